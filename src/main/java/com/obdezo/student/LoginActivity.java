/*
 * Signs a student in with a phone number and password. initView fills both fields from values
 * saved under "user_info" and wires the buttons. onFocusChange styles whichever field has focus.
 * onClick reads both fields and then does one of three things: returns to MainGuideActivity, opens
 * ForgetPwdActivity with the typed number, or validates the input and calls
 * HttpServiceClient.login. On a successful reply, TApplication.account is set from the returned
 * account, the credentials and profile are written back under "user_info" for the next initView to
 * read, and MainTabActivity is opened.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.StudentResult;
import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends Activity implements
		OnClickListener, OnFocusChangeListener{

	private static final String TAG = "LoginActivity";
	/**
	 * Clear icons beside each field that onFocusChange shows only while that field has focus;
	 * clicking one empties its field.
	 */
	private ImageView usernameDel;
	private ImageView pwdDel;

	private EditText username;
	private EditText pwd;
	private TextView forgetPwd;
	private RelativeLayout loginBtn;
	
	/**
	 * Snapshots of the two fields, taken at the start of every onClick. The login callback reads
	 * these fields when the reply arrives, so a click in between, such as on back or
	 * forgot-password, reloads them first.
	 */
	private String usernameStr;
	private String pwdStr;
	private LinearLayout username_layout;
	private LinearLayout pwd_layout;
	private ImageView pwd_icon;
	private ImageView username_icon;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
	}

	private void initView() {
		usernameDel = (ImageView) findViewById(R.id.username_del);
		usernameDel.setClickable(false);
		pwdDel = (ImageView) findViewById(R.id.pwd_del);
		pwdDel.setClickable(false);
		
		usernameDel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				username.setText("");
			}
		});

		pwdDel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwd.setText("");
			}
		});
		
		
		findViewById(R.id.login_back).setOnClickListener(this);
		
		forgetPwd = (TextView) findViewById(R.id.forget_pwd);
		// Underlines the forgot-password link; setFlags replaces the paint's whole flag set with
		// this one bit.
		forgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwd.setOnClickListener(this);
		
		username = (EditText) findViewById(R.id.username);
		username_layout = (LinearLayout) findViewById(R.id.login_user_layout);
		username_icon = (ImageView) findViewById(R.id.login_username_icon);
		
		// A phone keypad suits the isPhone check that onClick applies before logging in.
		username.setInputType(InputType.TYPE_CLASS_PHONE);
		username.setOnFocusChangeListener(this);
		
		// Prefills the number and password that an earlier successful login saved under these same
		// keys.
		username.setText(HelpUtils.getValue("user_info", "user_name", this));
		
		pwd = (EditText) findViewById(R.id.password);
		pwd.setOnFocusChangeListener(this);
		
		pwd.setText(HelpUtils.getValue("user_info", "user_pwd", this));
		
		pwd_layout = (LinearLayout) findViewById(R.id.login_pwd_layout);
		pwd_icon = (ImageView) findViewById(R.id.login_pwd_icon);
		
		loginBtn = (RelativeLayout) findViewById(R.id.login_btn);
		
		loginBtn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back goes to MainGuideActivity and returns true, so the framework's own back handling
		// does not run; Menu is consumed with no action.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//返回上层
			HelpUtils.skipActivity(this, MainGuideActivity.class);
			return true;
		}else if(keyCode ==KeyEvent.KEYCODE_MENU){
			//进入系统菜单
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * View.setBackground(Drawable) was added in API 16; the annotation silences lint's warning
	 * about it.
	 */
	@SuppressLint("NewApi")
	@Override
//焦点处理，输入框有焦点时显示删除按钮并切换高亮背景
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.username:
			if (hasFocus) {
				usernameDel.setVisibility(View.VISIBLE);
				usernameDel.setClickable(true);
				username_layout.setBackground(changeBackground(R.drawable.text_border));
				username_icon.setBackground(changeBackground(R.drawable.login_user));
			} else {
				usernameDel.setVisibility(View.INVISIBLE);
				usernameDel.setClickable(false);
				username_layout.setBackground(changeBackground(R.drawable.check_no));
				username_icon.setBackground(changeBackground(R.drawable.login_user_gray));
			}
			break;
		case R.id.password:
			if (hasFocus) {
				pwdDel.setVisibility(View.VISIBLE);
				pwdDel.setClickable(true);
				pwd_layout.setBackground(changeBackground(R.drawable.text_border));
				pwd_icon.setBackground(changeBackground(R.drawable.login_pwd));
			} else {
				pwdDel.setVisibility(View.INVISIBLE);
				pwdDel.setClickable(false);
				pwd_layout.setBackground(changeBackground(R.drawable.check_no));
				pwd_icon.setBackground(changeBackground(R.drawable.login_pwd_gray));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so the forgot-password branch can pass the typed number along.
		pwdStr = pwd.getText().toString();
		usernameStr = username.getText().toString();
		switch (v.getId()) {
		case R.id.login_back:
			//返回上层
			HelpUtils.skipActivity(this, MainGuideActivity.class);
			break;
		case R.id.login_btn:
				// The checks run in order: a bad phone number is reported first, and the password
				// is checked only once the number passes. Either failure shows a popup at the
				// login button and sends nothing.
				if(!HelpUtils.isPhone(usernameStr)){
					//如果不是手机号
					HelpUtils.showPopMenu(getApplicationContext(), loginBtn, "请输入合法的手机号");
				}else if(StringUtils.isBlank(pwdStr)){
					//如果密码为空
					HelpUtils.showPopMenu(getApplicationContext(), loginBtn, "请输入密码");
				}else{

					// Both the success and failure callbacks close this loading indicator before
					// doing anything else.
					HelpUtils.loading(this);
					// The call returns at once; the reply is handled in the callbacks below.
					HttpServiceClient.getInstance().login(usernameStr, pwdStr, "0", new Callback<StudentResult>() {
						@Override
						public void success(StudentResult result, Response response) {
							HelpUtils.closeLoading();
							// A reply can arrive and still be a rejection: any result code other
							// than SystemParams.SUCCESS shows the server's description and keeps
							// the user on this screen.
							if(result.getResultCode()!=SystemParams.SUCCESS){
								HelpUtils.showPopMenu(getApplicationContext(), loginBtn, result.getResultDesc());
							}else{
								//成功登陆
								TApplication.account = SafeUtils.getInt(result.getDatas().getAccount());
								//将用户信息保存到本地
								HelpUtils.setValue("user_info", "user_name", usernameStr,LoginActivity.this);
								// The password is stored with the number so that initView can
								// prefill both next time; the remaining keys copy the profile from
								// getDatas().
								HelpUtils.setValue("user_info", "user_pwd", pwdStr,LoginActivity.this);
								HelpUtils.setValue("user_info", "user_uuid", result.getDatas().getUuid(),LoginActivity.this);
								HelpUtils.setValue("user_info", "loginname", result.getDatas().getLoginName(),LoginActivity.this);
								HelpUtils.setValue("user_info", "user_address", result.getDatas().getAddress(),LoginActivity.this);
								HelpUtils.setValue("user_info", "user_grade", result.getDatas().getGrade(),LoginActivity.this);
								HelpUtils.setValue("user_info", "user_nickname", result.getDatas().getName(),LoginActivity.this);
								HelpUtils.setValue("user_info", "user_icon", result.getDatas().getIcon(),LoginActivity.this);
								HelpUtils.setValue("user_info", "user_account", result.getDatas().getAccount(),LoginActivity.this);
								//跳入主页
								HelpUtils.skipActivity(LoginActivity.this, MainTabActivity.class);
								HelpUtils.showToast(LoginActivity.this, "登录成功");
							}
						}
						
						
						@Override
						public void failure(RetrofitError error) {
							HelpUtils.closeLoading();
							HelpUtils.showError(error.getMessage(),LoginActivity.this, loginBtn, "出错啦!");
							// String.valueOf turns a null message into the text "null" before it
							// is logged.
							Log.e(TAG, String.valueOf(error.getMessage()));
						}
					});
				}
			
			break;
		case R.id.forget_pwd:
			//进入忘记密码页面
			Intent i = new Intent(this,ForgetPwdActivity.class);
			// This may be empty or not a valid number, since this branch does no validation.
			i.putExtra("user_name", usernameStr);
			startActivity(i);
			// Finishing removes the login screen from the back stack.
			finish();
			break;
		}

	}

	//图片的变换
	private Drawable changeBackground(int pic) {
		return getResources().getDrawable(pic);
	}

}
