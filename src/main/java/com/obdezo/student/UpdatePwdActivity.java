/*
 * Change-password screen with old, new and confirm fields. A focus change on a field swaps its
 * frame and icon drawables and shows its clear button, and each clear button empties its own
 * field. The submit button runs onClick, which checks length, then blanks, then matching, before
 * calling updatePwd with the user's uuid from the user_info store. A successful reply saves the
 * new password under user_pwd and leaves through back(), which goes to MyDetailsActivity via
 * HelpUtils.skipActivity. An error result shows the server's description at the button.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.StudentResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdatePwdActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener{
	private LinearLayout confirm_pwd_layout;
	private EditText confirm_pwd;
	private ImageView confirm_pwd_icon;
	private LinearLayout old_pwd_layout;
	private EditText old_pwd;
	private ImageView old_pwd_icon;
	private LinearLayout new_pwd_layout;
	private EditText new_pwd;
	private ImageView new_pwd_icon;
	private RelativeLayout updatepwd_btn;
	
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	private ImageView oldpwdDel;
	private ImageView newpwd1Del;
	private ImageView newpwd2Del;
	/**
	 * Read once in initView from the user_info store and sent with every update request.
	 */
	private String userUuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		initView();
	}

	private void initView() {
		oldpwdDel=(ImageView) findViewById(R.id.oldpwd_del);
		newpwd1Del=(ImageView) findViewById(R.id.newpwd1_del);
		newpwd2Del=(ImageView) findViewById(R.id.newpwd2_del);
		// Each clear icon empties only its own field; onFocusChange shows the icons and
		// setBackground hides them.
		oldpwdDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				old_pwd.setText("");
			}
		});
		newpwd1Del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_pwd.setText("");
			}
		});
		newpwd2Del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm_pwd.setText("");
			}
		});
		userUuid = HelpUtils.getValue("user_info", "user_uuid", this);
		findViewById(R.id.updatepwd_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		confirm_pwd_layout=(LinearLayout) findViewById(R.id.updatepwd_confirm_layout);
		confirm_pwd = (EditText) findViewById(R.id.updatepwd_confirm);
		confirm_pwd.setOnFocusChangeListener(this);
		confirm_pwd_icon = (ImageView) findViewById(R.id.updatepwd_confirm_icon);
		//原密码
		old_pwd_layout = (LinearLayout) findViewById(R.id.updatepwd_old_layout);
		old_pwd = (EditText) findViewById(R.id.updatepwd_old);
		old_pwd.setOnFocusChangeListener(this);
		old_pwd_icon = (ImageView) findViewById(R.id.updatepwd_old_icon);
		//新密码
		new_pwd_layout = (LinearLayout) findViewById(R.id.updatepwd_new_layout);
		new_pwd = (EditText) findViewById(R.id.updatepwd_new);
		new_pwd.setOnFocusChangeListener(this);
		new_pwd_icon = (ImageView) findViewById(R.id.updatepwd_new_icon);
		
		updatepwd_btn = (RelativeLayout) findViewById(R.id.updatepwd_btn);
		// Only the submit button uses this class as its click listener, so onClick's switch only
		// ever sees updatepwd_btn.
		updatepwd_btn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_pwd, menu);
		return true;
	}
	private void back() {
		HelpUtils.skipActivity(UpdatePwdActivity.this, MyDetailsActivity.class);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MyDetailsActivity and Menu is swallowed; both return true, and other keys
		// get the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, before the view id is checked.
		oldPwd = this.old_pwd.getText().toString();
		newPwd = this.new_pwd.getText().toString();
		confirmPwd = this.confirm_pwd.getText().toString();
		switch (v.getId()) {
		// 提交修改密码
		case R.id.updatepwd_btn:
			// Runs before the blank check, so an empty new or confirm field gets this length
			// message. For example, new "abc12" fails here even if confirm matches.
			if (newPwd.length() < 6 || confirmPwd.length() < 6) {
				HelpUtils.showPopMenu(this, updatepwd_btn,"密码长度不能小于6位哦");
				break;
			}
			// After the length check, this test mainly guards the old password, which has no
			// length rule.
			if (!StringUtils.isBlank(oldPwd) && !StringUtils.isBlank(newPwd) && !StringUtils.isBlank(confirmPwd)) {
				if (newPwd.equals(confirmPwd)) {
					HelpUtils.loading(this);
					// The "0" argument is passed as is. The stored password changes only when the
					// result code equals SystemParams.SUCCESS.
					HttpServiceClient.getInstance().updatePwd(userUuid, oldPwd, newPwd, "0", new Callback<StudentResult>() {
						@Override
						public void success(StudentResult result, Response response) {
							if (result.getResultCode() == SystemParams.SUCCESS) {
								// Saved before back(), so the user_info store holds the new
								// password once this screen closes.
								HelpUtils.setValue("user_info", "user_pwd", newPwd, UpdatePwdActivity.this);
								HelpUtils.closeLoading();
								HelpUtils.showToast(UpdatePwdActivity.this, "密码修改成功");
								back();
							} else {
								HelpUtils.closeLoading();
								HelpUtils.showPopMenu(UpdatePwdActivity.this, updatepwd_btn, result.getResultDesc());
							}
						}

						@Override
						public void failure(RetrofitError error) {
							HelpUtils.closeLoading();
							HelpUtils.showToast(UpdatePwdActivity.this, "出错啦");
						}
					});
				} else {
					HelpUtils.showPopMenu(this, updatepwd_btn,"新密码不一致哦!");
				}
			} else {
				HelpUtils.showPopMenu(this, updatepwd_btn,"密码不能为空哦!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.updatepwd_old:
			// Shown before setBackground runs: on focus loss setBackground hides all three clear
			// icons, so the field that lost focus ends with its icon hidden too.
			oldpwdDel.setVisibility(View.VISIBLE);
			setBackground(hasFocus, old_pwd_layout, old_pwd_icon);
			break;
		case R.id.updatepwd_new:
			newpwd1Del.setVisibility(View.VISIBLE);
			setBackground(hasFocus, new_pwd_layout, new_pwd_icon);
			break;
		case R.id.updatepwd_confirm:
			newpwd2Del.setVisibility(View.VISIBLE);
			setBackground(hasFocus, confirm_pwd_layout, confirm_pwd_icon);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void setBackground(boolean hasFocus, View layout, View icon) {
		if (hasFocus) {
			layout.setBackground(getResources().getDrawable(R.drawable.text_border));
			icon.setBackground(getResources().getDrawable(R.drawable.reg_pwd));
		} else {
			oldpwdDel.setVisibility(View.INVISIBLE);
			newpwd2Del.setVisibility(View.INVISIBLE);
			newpwd1Del.setVisibility(View.INVISIBLE);
			layout.setBackground(getResources().getDrawable(R.drawable.check_no));
			icon.setBackground(getResources().getDrawable(R.drawable.reg_pwd_gray));
		}
	}

}
