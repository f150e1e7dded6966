/*
 * Drives the forgot-password flow through the UI under Robolectric. Each test opens LoginActivity
 * with a phone typed, follows its forget link into ForgetPwdActivity, asks for a code, then
 * submits a code and the new password twice. The success test checks the stored login, the
 * balance, and the settings and details screens, then asks the server's login endpoint which
 * password now works. The other tests check the message shown for each bad input or server
 * refusal, and that a refused reset leaves no stored password.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obdezo.student.service.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: forgot password, from LoginActivity > forget. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest extends AppTestBase {

	/** The login screen with phone typed, then its forget link. */
	private static ForgetPwdActivity openForget(String phone) {
		// setup() runs the activity through create, start and resume, so the form is live before
		// text is typed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(phone);
		login.findViewById(R.id.forget_pwd).performClick();
		Intent next = nextStarted();
		// The forget link must pass the typed phone on in the user_name extra; the reset screen
		// gets the number only through it.
		assertEquals(phone, next.getStringExtra("user_name"));
		return start(next);
	}

	private static void sendCode(ForgetPwdActivity forget) {
		// Focus goes to the code field before the icon beside it is clicked, as a finger would.
		forget.findViewById(R.id.forget_verifycode).requestFocus();
		forget.findViewById(R.id.forget_verifycode_icon).performClick();
	}

	/**
	 * All three fields are set before each click, so every call replaces whatever an earlier call
	 * left in the form.
	 */
	private static void submit(ForgetPwdActivity forget, String code, String pwd, String again) {
		((EditText) forget.findViewById(R.id.forget_verifycode)).setText(code);
		((EditText) forget.findViewById(R.id.new_pwd)).setText(pwd);
		((EditText) forget.findViewById(R.id.confirm_pwd)).setText(again);
		forget.findViewById(R.id.forget_pwd_btn).performClick();
	}

	@Test
	public void setsANewPasswordAndSignsIn() throws Exception {
		String uuid = registered("17604000401", "secret1");
		// The order adds 30 points, which the reset's sign-in must bring back as the balance
		// checked below.
		post("/api/pay/addOrder", "uuid=" + uuid + "&price=3&integral=30");
		ForgetPwdActivity forget = openForget("17604000401");
		sendCode(forget);
		// The code the server sent to this phone is read back, so the submit uses the real one.
		String code = sentCode("17604000401");
		submit(forget, code, "newpwd1", "newpwd1");
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("17604000401", pref("user_name"));
		assertEquals("newpwd1", pref("user_pwd"));
		assertEquals(uuid, pref("user_uuid"));
		assertEquals(30, TApplication.account);
		// the settings tab and My details show the student the server holds
		MySettingActivity setting = shown(tabs("SETTING"));
		assertEquals("17604000401", text(setting, R.id.tv_loginname));
		setting.findViewById(R.id.set_my_layout).performClick();
		MyDetailsActivity details = start(nextStarted());
		// Grade and region are the registered student's, read from two fields and joined here.
		assertEquals("高一 北京", text(details, R.id.my_grade_text) + " " + text(details, R.id.my_address_text));
		// The new password must now sign in and the old one must be refused.
		assertTrue(post("/api/student/login", "loginName=17604000401&password=newpwd1&type=0").contains("登录成功"));
		assertTrue(post("/api/student/login", "loginName=17604000401&password=secret1&type=0").contains("密码错误"));
	}

	@Test
	public void badInputShowsItsMessage() throws Exception {
		sendCode(openForget(""));
		shows("请返回登录页输入您的手机号");
		// A ten-digit number fails the phone check.
		sendCode(openForget("1760400040"));
		shows("请输入合法的手机号");

		registered("17604000402", "secret1");
		ForgetPwdActivity forget = openForget("17604000402");
		// Each submit breaks one rule in turn: an empty code, a five-character password, then two
		// passwords that differ.
		submit(forget, "", "newpwd1", "newpwd1");
		shows("请输入验证码");
		submit(forget, "123456", "newpw", "newpw");
		shows("密码长度不能小于6位哦");
		submit(forget, "123456", "newpwd1", "newpwd2");
		shows("密码不一致,请重新输入");
	}

	@Test
	public void serverRefusalsAreShown() throws Exception {
		// This number was never registered, so the code request is refused.
		sendCode(openForget("17604000403"));
		shows("该手机号未注册");

		registered("17604000404", "secret1");
		ForgetPwdActivity forget = openForget("17604000404");
		sendCode(forget);
		String code = sentCode("17604000404");
		// Chooses a code that differs from the one sent: 000000, or 000001 if 000000 was the real
		// code.
		submit(forget, code.equals("000000") ? "000001" : "000000", "newpwd1", "newpwd1");
		shows("验证码错误");
		// After the refusal no password is stored, and the old password still signs in.
		assertEquals(null, pref("user_pwd"));
		assertTrue(post("/api/student/login", "loginName=17604000404&password=secret1&type=0").contains("登录成功"));
	}
}
