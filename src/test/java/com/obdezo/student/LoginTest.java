/*
 * Opens LoginActivity from the MainGuideActivity login button and submits a phone and password
 * through its form. A correct login opens MainTabActivity and stores the name, password, uuid,
 * grade, region and balance, and the stored password fills the form the next time it opens. Bad
 * input and a wrong password each show their own message and store no uuid.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.obdezo.student.service.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: log in, from MainGuideActivity > login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	private static LoginActivity openLogin() {
		MainGuideActivity guide = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		guide.findViewById(R.id.main_login).performClick();
		return start(nextStarted());
	}

	private static void login(LoginActivity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logsInAndOpensTheTabs() throws Exception {
		String uuid = registered("17604000301", "secret1");
		// The server cannot send -1, so the check for 0 below shows that login set the balance of
		// a student with no orders.
		TApplication.account = -1;
		login(openLogin(), "17604000301", "secret1");
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("17604000301", pref("user_name"));
		assertEquals("secret1", pref("user_pwd"));
		assertEquals(uuid, pref("user_uuid"));
		assertEquals("高一", pref("user_grade"));
		assertEquals("北京", pref("user_address"));
		assertEquals(0, TApplication.account);

		assertEquals("the stored login fills the form next time", "secret1", text(openLogin(), R.id.password));
	}

	@Test
	public void badInputAndWrongPasswordShowTheirMessages() throws Exception {
		registered("17604000302", "secret1");
		LoginActivity login = openLogin();
		// One screen takes every try: first a ten-digit phone, then an empty password, then the
		// wrong password.
		login(login, "1760400030", "secret1");
		shows("请输入合法的手机号");
		login(login, "17604000302", "");
		shows("请输入密码");
		login(login, "17604000302", "secret2");
		shows("密码错误");
		assertEquals(null, pref("user_uuid"));
	}
}
