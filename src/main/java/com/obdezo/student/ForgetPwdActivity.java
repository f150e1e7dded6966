/*
 * Resets a forgotten password for the phone number passed in as the "user_name" extra. The user
 * requests an SMS verification code, types the new password twice and submits. Focus changes
 * restyle each input and set canSendVerifyCode, which gates the code button; a code request starts
 * a countdown that blocks the button until it finishes. On a successful reset the returned student
 * data is saved under "user_info" and the main tabs open, while Back returns to the login screen.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.DefaultResult;
import com.obdezo.student.jsonmodel.StudentResult;
import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 忘记密码页面，传入参数：
 * user_name
 */
@SuppressLint("NewApi")
public class ForgetPwdActivity extends Activity implements
		OnFocusChangeListener, OnClickListener {

	private static final String TAG = "RegisterActivity";
	private EditText new_pwd, confirm_pwd;// 新密码、确认密码
	private String newPwdStr, confirmPwdStr;// 新密码、确认密码字符串
	private LinearLayout new_pwd_layout, confirm_pwd_layout;// 新密码、确认密码父布局
	private RelativeLayout forgetpwdBtn;// 提交按钮
	private ImageView new_pwd_icon, confirm_pwd_icon, pwdDel1, pwdDel2;// 新密码图标、确认密码图标、清空新密码按钮、清空确认密码按钮
	private RelativeLayout verifyCode_layout;// 验证父布局
	private EditText verifyCode;
	private Button verifyCode_icon;
	private String verifycodeStr;
	/**
	 * Shared by the focus listener, click handler and countdown: set true when the code field
	 * gains focus or the countdown finishes, and false when it loses focus and on every countdown
	 * tick.
	 */
	private boolean canSendVerifyCode = false;
	/**
	 * Read once from the intent and never edited here, so it can be null when the extra is absent;
	 * onClick checks it with isBlank before use.
	 */
	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		this.initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forget_pwd, menu);
		return true;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		pwdDel1 = (ImageView) this.findViewById(R.id.pwd1_del);
		pwdDel2 = (ImageView) this.findViewById(R.id.pwd2_del);
		pwdDel1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new_pwd.setText("");
			}
		});
		pwdDel2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm_pwd.setText("");
			}
		});
		this.findViewById(R.id.forget_pwd_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						back();
					}
				});
		phoneStr = getIntent().getStringExtra("user_name");
		forgetpwdBtn = (RelativeLayout) this.findViewById(R.id.forget_pwd_btn);
		forgetpwdBtn.setOnClickListener(this);

		new_pwd_layout = (LinearLayout) this.findViewById(R.id.new_pwd_layout);
		new_pwd_icon = (ImageView) this.findViewById(R.id.new_pwd_icon);
		new_pwd = (EditText) this.findViewById(R.id.new_pwd);
		// All three inputs report to this activity's onFocusChange, which tells them apart by view
		// id.
		new_pwd.setOnFocusChangeListener(this);

		confirm_pwd_layout = (LinearLayout) this
				.findViewById(R.id.confirm_pwd_layout);
		confirm_pwd_icon = (ImageView) this.findViewById(R.id.confirm_pwd_icon);
		confirm_pwd = (EditText) this.findViewById(R.id.confirm_pwd);
		confirm_pwd.setOnFocusChangeListener(this);

		verifyCode = (EditText) this.findViewById(R.id.forget_verifycode);
		// The phone input type brings up a numeric keypad for the code.
		verifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
		verifyCode.setOnFocusChangeListener(this);
		verifyCode_layout = (RelativeLayout) this
				.findViewById(R.id.forget_verifycode_layout);
		verifyCode_icon = (Button) this.findViewById(R.id.forget_verifycode_icon);
		verifyCode_icon.setOnClickListener(this);
	}

	/**
	 * 返回按钮
	 */
	private void back() {
		// Opens LoginActivity through HelpUtils.skipActivity instead of calling finish().
		HelpUtils.skipActivity(this, LoginActivity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to login and is consumed, Menu is consumed and does nothing by falling through
		// to return true, and other keys get default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 输入框焦点变化监听
	 */
	public void onFocusChange(View view, boolean flag) {
		switch (view.getId()) {
		case R.id.new_pwd:
			// The clear button is shown on every focus change, gained or lost; on a loss
			// setBackground then hides both clear buttons again.
			pwdDel1.setVisibility(View.VISIBLE);
			setBackground(flag, new_pwd_layout, new_pwd_icon);
			break;
		case R.id.confirm_pwd:
			pwdDel2.setVisibility(View.VISIBLE);
			setBackground(flag, confirm_pwd_layout, confirm_pwd_icon);
			break;
		case R.id.forget_verifycode:
			// Styled like the password fields, but this field also decides whether the code button
			// may send.
			if (flag) {
				verifyCode_layout.setBackground(getResources().getDrawable(
						R.drawable.text_border));
				verifyCode_icon.setBackground(getResources().getDrawable(
						R.drawable.verifycode));
				canSendVerifyCode = true;
			} else {
				verifyCode_layout.setBackground(getResources().getDrawable(
						R.drawable.check_no));
				verifyCode_icon.setBackground(getResources().getDrawable(
						R.drawable.verfiycode_gray));
				canSendVerifyCode = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据焦点切换密码输入框背景
	 */
	private void setBackground(boolean hasFocus, View layout, View icon) {
		if (hasFocus) {
			layout.setBackground(getResources()
					.getDrawable(R.drawable.text_border));
			icon.setBackground(getResources().getDrawable(
					R.drawable.reg_pwd));
		} else {
			// Both clear buttons are hidden, not only this field's, because a focus loss in either
			// password field ends here.
			pwdDel1.setVisibility(View.INVISIBLE);
			pwdDel2.setVisibility(View.INVISIBLE);
			layout.setBackground(getResources().getDrawable(
					R.drawable.check_no));
			icon.setBackground(getResources().getDrawable(
					R.drawable.reg_pwd_gray));
		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_verifycode_icon:
			// Clicks do nothing while canSendVerifyCode is false, that is while the code field
			// lacks focus or a countdown tick has run since it gained focus.
			if (canSendVerifyCode) {
				if (StringUtils.isBlank(phoneStr)) {
					HelpUtils.showPopMenu(getApplicationContext(),
							verifyCode_icon, "请返回登录页输入您的手机号");
					break;
				} else if (phoneStr.length() != 11) {
					HelpUtils.showPopMenu(getApplicationContext(),
							verifyCode_icon, "请输入合法的手机号");
					break;
				}
				// The countdown starts before the request returns, so the button stays blocked
				// even if the request fails.
				startTimer();
				HttpServiceClient.getInstance().getVerifyCode(phoneStr, null,
						new Callback<DefaultResult>() {

							@Override
							public void success(DefaultResult result, Response response) {
								// A server-side rejection is shown next to the code button;
								// success shows nothing because the running countdown already
								// signals it.
								if (result.getResultCode() != SystemParams.SUCCESS) {
									HelpUtils.showPopMenu(
											getApplicationContext(),
											verifyCode_icon,
											result.getResultDesc());
								}
							}

							@Override
							public void failure(RetrofitError error) {
								// String.valueOf turns a null message into the text "null" for the
								// log.
								Log.i(TAG, String.valueOf(error.getMessage()));
								HelpUtils.showToast(ForgetPwdActivity.this,
										"获取验证码失败");
							}
						});
			}
			break;
		case R.id.forget_pwd_btn:
			newPwdStr = new_pwd.getText().toString();// 新密码
			confirmPwdStr = confirm_pwd.getText().toString();// 确认密码
			verifycodeStr = verifyCode.getText().toString();
			if (StringUtils.isBlank(verifycodeStr)) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn,
						"请输入验证码");
				break;
			}
			// Checks run in this order: code present, both passwords at least 6 characters, new
			// password not blank, both equal, and the first failure shows a popup and stops. For
			// example, new "abc12" with confirm "abc123" fails the length check, not the match
			// check.
			if (newPwdStr.length() < 6 || confirmPwdStr.length() < 6) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn,
						"密码长度不能小于6位哦");
				break;
			}
			if (StringUtils.isBlank(newPwdStr)) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn,
						"请输入新密码");
				break;
			} else if (!newPwdStr.equals(confirmPwdStr)) {
				HelpUtils.showPopMenu(ForgetPwdActivity.this, forgetpwdBtn,
						"密码不一致,请重新输入");
				break;
			}
			// The loading indicator stays up until one of the two callbacks closes it.
			HelpUtils.loading(this);
			HttpServiceClient.getInstance().forgetPwd(phoneStr, newPwdStr,
					verifycodeStr, "0", new Callback<StudentResult>() {

						@Override
						public void failure(RetrofitError error) {
							Log.i(TAG, String.valueOf(error.getMessage()));
							HelpUtils.showToast(ForgetPwdActivity.this,
									"设置新密码失败");
							HelpUtils.closeLoading();
						}

						@Override
						public void success(StudentResult result, Response response) {
							if (result.getResultCode() != SystemParams.SUCCESS) {
								HelpUtils.showPopMenu(ForgetPwdActivity.this,
										forgetpwdBtn, result.getResultDesc());
							} else {
								// 保存用户名、密码、uuid到本地
								HelpUtils.setValue("user_info", "user_name",
										phoneStr, ForgetPwdActivity.this);
								// The phone number and new password are stored as the login
								// credentials, together with the uuid from the response.
								HelpUtils.setValue("user_info", "user_pwd",
										newPwdStr, ForgetPwdActivity.this);
								HelpUtils
										.setValue(
												"user_info",
												"user_uuid",
												result.getDatas().getUuid(),
												ForgetPwdActivity.this);
								// The account value is kept in memory as an int via
								// SafeUtils.getInt and is also stored as a string under
								// "user_account" below.
								TApplication.account = SafeUtils.getInt(result.getDatas().getAccount());
								HelpUtils.setValue("user_info", "loginname", result.getDatas().getLoginName(), ForgetPwdActivity.this);
								HelpUtils.setValue("user_info", "user_address", result.getDatas().getAddress(), ForgetPwdActivity.this);
								HelpUtils.setValue("user_info", "user_grade", result.getDatas().getGrade(), ForgetPwdActivity.this);
								HelpUtils.setValue("user_info", "user_nickname", result.getDatas().getName(), ForgetPwdActivity.this);
								HelpUtils.setValue("user_info", "user_icon", result.getDatas().getIcon(), ForgetPwdActivity.this);
								HelpUtils.setValue("user_info", "user_account", result.getDatas().getAccount(), ForgetPwdActivity.this);
								// The main tabs open directly, so no separate login is needed
								// after a reset.
								HelpUtils.skipActivity(
										ForgetPwdActivity.this,
										MainTabActivity.class);
								HelpUtils.showToast(ForgetPwdActivity.this, "设置成功");
							}
							// Runs for both the rejected and the successful result.
							HelpUtils.closeLoading();
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码倒计时
	 */
	@SuppressLint("NewApi")
	protected void startTimer() {
		// Runs for HelpUtils.ConstParams.validTime milliseconds and ticks every 1000 ms; the label
		// shows whole seconds left by integer division, e.g. 59400 ms left gives "59(S)".
		CountDownTimer timer = new CountDownTimer(HelpUtils.ConstParams.validTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Reset to false on every tick, so gaining focus during the countdown re-enables
				// sending only until the next tick.
				canSendVerifyCode = false;
				verifyCode_icon.setBackground(getResources().getDrawable(
						R.drawable.verfiycode_gray));
				verifyCode_icon.setText(String.valueOf(millisUntilFinished
						/ 1000)
						+ "(S)");
			}

			@Override
			public void onFinish() {
				// Sending is re-enabled when the countdown ends, whether or not the code field has
				// focus.
				verifyCode_icon.setBackground(getResources().getDrawable(
						R.drawable.verifycode));
				verifyCode_icon.setText("发送验证码");
				canSendVerifyCode = true;
			}
		};

		timer.start();
	}

}
