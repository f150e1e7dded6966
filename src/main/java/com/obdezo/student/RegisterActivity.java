/*
 * Runs a registration screen that collects a phone number, password, grade, address and SMS
 * verification code, then requests the code and submits the registration through
 * HttpServiceClient. initView connects each field to this activity's focus and click handlers.
 * onFocusChange swaps highlight drawables and arms the send-code button, while onClick reads every
 * field's text and then dispatches on the view id. Requesting a code starts a CountDownTimer that
 * keeps the button greyed and counting down until the timer finishes or the request fails. A
 * successful registration saves the returned student data with HelpUtils.setValue and moves on to
 * MainTabActivity.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {
	private static final String TAG = "RegisterActivity";
	private EditText username, pwd, verifyCode;
	/**
	 * Public static, so code outside this class can reach these two fields without an instance.
	 * They hold whatever the most recently created RegisterActivity assigned in initView.
	 */
	public static EditText address, grade;
	private LinearLayout username_layout, pwd_layout, grade_layout,
			address_layout;
	private RelativeLayout verifyCode_layout;
	private ImageView username_icon, pwd_icon, grade_icon, address_icon,
			usernameDel, pwdDel;
	private Button verifyCode_icon;

	private RelativeLayout registerBtn;
	/**
	 * Kept as a field so the anonymous Retrofit callbacks can pass the activity, because inside
	 * those callbacks "this" is the callback object.
	 */
	private Activity context = this;
	/**
	 * Snapshots refreshed at the start of every onClick. The register callback later reads
	 * phoneStr and pwdStr, so it stores the values from the latest click.
	 */
	private String phoneStr, pwdStr, gradeStr, addressStr, verifyCodeStr;
	/**
	 * Gate for the send-code button: set when the code field gains focus or the timer finishes,
	 * and cleared on focus loss and on every timer tick.
	 */
	private boolean canSendVerifyCode = false;
	/**
	 * Null until the first startTimer call. Because startTimer always runs before getVerifyCode,
	 * the request callbacks can cancel it without a null check.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	private void initView() {
		usernameDel = (ImageView) findViewById(R.id.username_del);
		pwdDel = (ImageView) findViewById(R.id.pwd_del);
		// The clear icons start inert, and onFocusChange makes each one visible and clickable only
		// while its own field has focus.
		usernameDel.setClickable(false);
		pwdDel.setClickable(false);

		usernameDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});

		pwdDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwd.setText("");
			}
		});

		findViewById(R.id.reg_back).setOnClickListener(this);
		username = (EditText) findViewById(R.id.reg_phone);
		username_layout = (LinearLayout) findViewById(R.id.phone_layout);
		username_icon = (ImageView) findViewById(R.id.phone_logo_icon);
		// Phone input type brings up a numeric dial-style keypad.
		username.setInputType(InputType.TYPE_CLASS_PHONE);
		username.setOnFocusChangeListener(this);

		pwd = (EditText) findViewById(R.id.reg_password);
		pwd.setOnFocusChangeListener(this);
		pwd_layout = (LinearLayout) findViewById(R.id.login_pwd_layout);
		pwd_icon = (ImageView) findViewById(R.id.login_pwd_icon);

		grade = (EditText) findViewById(R.id.reg_grade);
		// TYPE_NULL stops the soft keyboard from opening, so the field is not typed into; focusing
		// it or clicking it opens GradeActivity instead.
		grade.setInputType(InputType.TYPE_NULL);
		grade.setOnFocusChangeListener(this);
		grade.setOnClickListener(this);
		grade_layout = (LinearLayout) findViewById(R.id.grade_layout);
		grade_icon = (ImageView) findViewById(R.id.grade_icon);

		address = (EditText) findViewById(R.id.reg_address);
		address.setOnFocusChangeListener(this);
		// Same treatment as grade: no keyboard, and focusing it or clicking it opens
		// AddressActivity.
		address.setInputType(InputType.TYPE_NULL);
		address.setOnClickListener(this);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		address_icon = (ImageView) findViewById(R.id.address_icon);

		verifyCode = (EditText) findViewById(R.id.reg_verifycode);
		verifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
		verifyCode.setOnFocusChangeListener(this);
		verifyCode_layout = (RelativeLayout) findViewById(R.id.verifycode_layout);
		verifyCode_icon = (Button) findViewById(R.id.verifycode_icon);
		verifyCode_icon.setOnClickListener(this);

		registerBtn = (RelativeLayout) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Every click reads all five fields, including back, grade and address clicks. This works
		// because initView has assigned every field before any listener can fire.
		phoneStr = username.getText().toString();
		verifyCodeStr = verifyCode.getText().toString();
		gradeStr = grade.getText().toString();
		addressStr = address.getText().toString();
		pwdStr = pwd.getText().toString();

		switch (v.getId()) {
		case R.id.reg_back:
			HelpUtils.skipActivity(RegisterActivity.this,
					MainGuideActivity.class);
			break;
		case R.id.reg_grade:
			HelpUtils.skipActivityNoFinish(RegisterActivity.this,
					GradeActivity.class);
			break;
		case R.id.reg_address:
			HelpUtils.skipActivityNoFinish(RegisterActivity.this,
					AddressActivity.class);
			break;
		case R.id.verifycode_icon:
			// Taps are ignored unless the flag is set, meaning the code field is focused and no
			// countdown is running.
			if (canSendVerifyCode) {
				// The number is validated before the timer starts, so an invalid number shows a
				// pop-up without starting the cooldown.
				if (!HelpUtils.isPhone(phoneStr)) {
					HelpUtils.showPopMenu(getApplicationContext(),
							verifyCode_icon, "请输入合法的手机号");
					return;
				}
				// The timer is started before the request is sent, so both callbacks find a timer
				// they can cancel.
				startTimer();
				HttpServiceClient.getInstance().getVerifyCode(phoneStr, "0",
						new Callback<DefaultResult>() {
							@Override
							public void success(DefaultResult result,
									Response arg1) {
								// Only a non-success result code is handled here. On success the
								// countdown simply continues until onFinish.
								if (result.getResultCode() != SystemParams.SUCCESS) {
									// Cancelling first keeps a later onTick from overwriting the
									// restored label and from clearing the flag again.
									countDownTimer.cancel();

									verifyCode_icon
											.setBackground(changeBackground(R.drawable.verifycode));
									verifyCode_icon.setText("发送验证码");
									canSendVerifyCode = true;
									HelpUtils.showPopMenu(
											getApplicationContext(),
											verifyCode_icon,
											result.getResultDesc());
								}
							}

							@Override
							public void failure(RetrofitError arg0) {
								// String.valueOf turns a null error message into the text "null"
								// for the log.
								Log.i(TAG, String.valueOf(arg0.getMessage()));
								countDownTimer.cancel();
								verifyCode_icon
										.setBackground(changeBackground(R.drawable.verifycode));
								verifyCode_icon.setText("发送验证码");
								canSendVerifyCode = true;
								HelpUtils.showError(arg0.getMessage(), context,
										verifyCode_icon, "出错啦!");
							}

						});
			}
			break;
		case R.id.register_btn:
			// Checks run in this order, and the first failure shows its pop-up at verifyCode_icon
			// and returns, so one tap reports one problem. The phone check here is only non-blank
			// and exactly 11 characters; for example, a 10-digit entry is rejected.
			if (StringUtils.isBlank(phoneStr) || phoneStr.length() != 11) {
				HelpUtils.showPopMenu(getApplicationContext(), verifyCode_icon,
						"请输入合法的手机号");
				return;
			}

			if (StringUtils.isBlank(pwdStr)) {
				HelpUtils.showPopMenu(getApplicationContext(), verifyCode_icon,
						"请输入密码");
				return;
			}

			// Example: "12345" (5 characters) is rejected, and "123456" passes.
			if (pwdStr.length() < 6) {
				HelpUtils.showPopMenu(getApplicationContext(), verifyCode_icon,
						"密码长度不能小于6位哦");
				return;
			}

			if (StringUtils.isBlank(gradeStr)) {
				HelpUtils.showPopMenu(getApplicationContext(), verifyCode_icon,
						"请选择年级");
				return;
			}

			if (StringUtils.isBlank(addressStr)) {
				HelpUtils.showPopMenu(getApplicationContext(), verifyCode_icon,
						"请选择地区");
				return;
			}

			if (StringUtils.isBlank(verifyCodeStr)) {
				HelpUtils.showPopMenu(getApplicationContext(), verifyCode_icon,
						"请输入验证码");
				return;
			}

			// The loading indicator opens before the request, and each callback path closes it.
			HelpUtils.loading(context);

			HttpServiceClient.getInstance().register(phoneStr, pwdStr,
					addressStr, gradeStr, verifyCodeStr,
					new Callback<StudentResult>() {

						@Override
						public void failure(RetrofitError arg0) {
							Log.i(TAG + " register", String.valueOf(arg0.getMessage()));
							HelpUtils.closeLoading();
							HelpUtils.showError(arg0.getMessage(), context,
									registerBtn, "出错啦!");
						}

						@Override
						public void success(StudentResult result, Response arg1) {
							HelpUtils.closeLoading();
							// A non-success code shows the server's description and leaves the
							// user on this screen.
							if (result.getResultCode() != SystemParams.SUCCESS) {
								HelpUtils.showPopMenu(getApplicationContext(),
										verifyCode_icon, result.getResultDesc());
							} else {
								// Saves the typed phone and password from the snapshot fields,
								// then each profile value from result.getDatas(), each under its
								// own key in "user_info", before switching screens.
								HelpUtils.setValue("user_info",
										"user_name", phoneStr, context);
								HelpUtils.setValue("user_info",
										"user_pwd", pwdStr, context);
								HelpUtils.setValue("user_info",
										"user_uuid", result.getDatas()
												.getUuid(), context);
								HelpUtils.setValue("user_info",
										"loginname", result.getDatas()
												.getLoginName(), context);
								HelpUtils.setValue(
										"user_info",
										"user_address",
										result.getDatas().getAddress(), context);
								HelpUtils.setValue("user_info",
										"user_grade", result.getDatas()
												.getGrade(), context);
								HelpUtils.setValue("user_info",
										"user_nickname", result
												.getDatas().getName(), context);
								HelpUtils.setValue("user_info",
										"user_icon", result.getDatas()
												.getIcon(), context);
								HelpUtils.setValue("user_info",
										"user_account", result
												.getDatas().getAccount(),
										context);
								HelpUtils.skipActivity(context,
										MainTabActivity.class);
							}
						}
					});
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field highlights its layout and icon while focused and greys them out when focus
		// leaves.
		switch (v.getId()) {
		case R.id.reg_phone:
			if (hasFocus) {
				usernameDel.setVisibility(View.VISIBLE);
				usernameDel.setClickable(true);
				username_layout
						.setBackground(changeBackground(R.drawable.text_border));
				username_icon
						.setBackground(changeBackground(R.drawable.phone_logo));
			} else {
				usernameDel.setVisibility(View.INVISIBLE);
				usernameDel.setClickable(false);
				username_layout
						.setBackground(changeBackground(R.drawable.check_no));
				username_icon
						.setBackground(changeBackground(R.drawable.phone_logo_gray));
			}
			break;
		case R.id.reg_password:
			if (hasFocus) {
				pwdDel.setVisibility(View.VISIBLE);
				pwdDel.setClickable(true);
				pwd_layout.setBackground(changeBackground(R.drawable.text_border));
				pwd_icon.setBackground(changeBackground(R.drawable.reg_pwd));
			} else {
				pwdDel.setVisibility(View.INVISIBLE);
				pwdDel.setClickable(false);
				pwd_layout.setBackground(changeBackground(R.drawable.check_no));
				pwd_icon.setBackground(changeBackground(R.drawable.reg_pwd_gray));
			}
			break;
		case R.id.reg_grade:
			if (hasFocus) {
				grade_layout.setBackground(changeBackground(R.drawable.text_border));
				grade_icon.setBackground(changeBackground(R.drawable.grade));
				// Gaining focus opens the grade picker as well, so it appears even when onClick
				// does not fire for that tap.
				HelpUtils.skipActivityNoFinish(RegisterActivity.this,
						GradeActivity.class);
			} else {
				grade_layout.setBackground(changeBackground(R.drawable.check_no));
				grade_icon.setBackground(changeBackground(R.drawable.grade_gray));
			}
			break;
		case R.id.reg_address:
			if (hasFocus) {
				address_layout
						.setBackground(changeBackground(R.drawable.text_border));
				address_icon.setBackground(changeBackground(R.drawable.address));
				HelpUtils.skipActivityNoFinish(RegisterActivity.this,
						AddressActivity.class);
			} else {
				address_layout
						.setBackground(changeBackground(R.drawable.check_no));
				address_icon.setBackground(changeBackground(R.drawable.address_gray));
			}
			break;
		case R.id.reg_verifycode:
			if (hasFocus) {
				verifyCode_layout
						.setBackground(changeBackground(R.drawable.text_border));
				verifyCode_icon
						.setBackground(changeBackground(R.drawable.verifycode));
				// Focusing the code field is the only focus change that enables sending a code.
				canSendVerifyCode = true;
			} else {
				verifyCode_layout
						.setBackground(changeBackground(R.drawable.check_no));
				verifyCode_icon
						.setBackground(changeBackground(R.drawable.verfiycode_gray));
				canSendVerifyCode = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves a drawable resource id; every background swap in this class goes through it.
	 */
	private Drawable changeBackground(int id) {
		return getResources().getDrawable(id);
	}

	@SuppressLint("NewApi")
	protected void startTimer() {
		// Cancels any running timer so two countdowns never update the same button.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Ticks every 1000 ms over HelpUtils.ConstParams.validTime. The label uses integer
		// division, so for example 59400 ms left shows 59400 / 1000 = 59, displayed as "59(S)".
		countDownTimer = new CountDownTimer(HelpUtils.ConstParams.validTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Clearing the flag on every tick overrides a focus gain during the countdown
				// within a second.
				canSendVerifyCode = false;
				verifyCode_icon
						.setBackground(changeBackground(R.drawable.verfiycode_gray));
				verifyCode_icon.setText(millisUntilFinished / 1000 + "(S)");
			}

			@Override
			public void onFinish() {
				// Finishing restores the label and re-arms sending even if the code field no
				// longer has focus.
				verifyCode_icon
						.setBackground(changeBackground(R.drawable.verifycode));
				verifyCode_icon.setText("发送验证码");
				canSendVerifyCode = true;
			}
		};
		countDownTimer.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to MainGuideActivity just like reg_back. The menu key is consumed and
		// does nothing, and every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HelpUtils.skipActivity(RegisterActivity.this,
					MainGuideActivity.class);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
