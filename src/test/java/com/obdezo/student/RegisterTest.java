/*
 * Exercises registration opened from the main guide. The first test fills phone and password,
 * picks grade and region on their own screens and sends a code. It then lets the 60-second
 * countdown run out, registers, and checks the stored prefs, the server's record through a login
 * and the settings tab. The second test clicks register after each field so every validation
 * message shows in turn. The third covers a wrong code and an already registered phone.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: register, from MainGuideActivity > register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

	/**
	 * Starts from a real MainGuideActivity, so the register screen is launched by the intent the
	 * guide queued.
	 */
	private static RegisterActivity openRegister() {
		MainGuideActivity guide = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		guide.findViewById(R.id.main_register).performClick();
		return start(nextStarted());
	}

	private static void type(RegisterActivity reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/** Focuses the code field, which enables its send button, and taps the button. */
	private static void sendCode(RegisterActivity reg) {
		reg.findViewById(R.id.reg_verifycode).requestFocus();
		reg.findViewById(R.id.verifycode_icon).performClick();
	}

	@Test
	public void registersAndOpensTheTabs() throws Exception {
		RegisterActivity reg = openRegister();
		type(reg, R.id.reg_phone, "17604000201");
		type(reg, R.id.reg_password, "secret1");

		reg.findViewById(R.id.reg_grade).performClick();
		GradeActivity grades = start(nextStarted());
		// Runs pending main-looper work before a grid child is read.
		idle();
		((GridView) grades.findViewById(R.id.middle_grid)).getChildAt(1).performClick();
		assertTrue(grades.isFinishing());
		assertEquals("初二", text(reg, R.id.reg_grade));

		reg.findViewById(R.id.reg_address).performClick();
		AddressActivity regions = start(nextStarted());
		ListView cities = (ListView) regions.findViewById(R.id.city_list);
		// Clicks the third row (position 2, id 2); the picker finishes and its choice lands in the
		// register form.
		cities.performItemClick(cities.getChildAt(2), 2, 2);
		assertTrue(regions.isFinishing());
		assertEquals("河北", text(reg, R.id.reg_address));

		sendCode(reg);
		idle();
		assertEquals("60(S)", text(reg, R.id.verifycode_icon));
		String code = sentCode("17604000201");
		// The main looper runs on fake time, so idling 60 seconds ends the countdown that began at
		// 60(S) and restores the button's label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("发送验证码", text(reg, R.id.verifycode_icon));

		type(reg, R.id.reg_verifycode, code);
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("17604000201", pref("user_name"));
		assertEquals("secret1", pref("user_pwd"));
		// A server-side login returns the student record, whose uuid must equal the one the app
		// stored.
		String student = post("/api/student/login", "loginName=17604000201&password=secret1&type=0");
		assertEquals(pref("user_uuid"), field(student, "uuid"));
		assertEquals("初二", field(student, "grade"));
		assertEquals("河北", field(student, "address"));
		assertEquals("17604000201", text(shown(tabs("SETTING")), R.id.tv_loginname));
	}

	@Test
	public void eachBadFieldShowsItsMessage() {
		// Each click stops at the first failing check, so the fields are filled one at a time in
		// the order the checks run: phone, password, length (12345 has five characters), grade,
		// region, code.
		RegisterActivity reg = openRegister();
		reg.findViewById(R.id.register_btn).performClick();
		shows("请输入合法的手机号");
		type(reg, R.id.reg_phone, "17604000202");
		reg.findViewById(R.id.register_btn).performClick();
		shows("请输入密码");
		type(reg, R.id.reg_password, "12345");
		reg.findViewById(R.id.register_btn).performClick();
		shows("密码长度不能小于6位哦");
		type(reg, R.id.reg_password, "123456");
		reg.findViewById(R.id.register_btn).performClick();
		shows("请选择年级");
		// grade and address are static views on RegisterActivity, set directly here instead of
		// through the pickers.
		RegisterActivity.grade.setText("高三");
		reg.findViewById(R.id.register_btn).performClick();
		shows("请选择地区");
		RegisterActivity.address.setText("上海");
		reg.findViewById(R.id.register_btn).performClick();
		shows("请输入验证码");

		// A number starting with 12 is refused before any code is sent, so the button keeps its
		// label and no countdown starts.
		type(reg, R.id.reg_phone, "12604000202");
		sendCode(reg);
		shows("请输入合法的手机号");
		assertEquals("发送验证码", text(reg, R.id.verifycode_icon));
	}

	@Test
	public void serverRefusalsAreShown() throws Exception {
		RegisterActivity reg = openRegister();
		type(reg, R.id.reg_phone, "17604000203");
		type(reg, R.id.reg_password, "secret1");
		RegisterActivity.grade.setText("高一");
		RegisterActivity.address.setText("北京");
		type(reg, R.id.reg_verifycode, "000000");
		reg.findViewById(R.id.register_btn).performClick();
		shows("验证码错误");
		// A refused code leaves no uuid stored.
		assertEquals(null, pref("user_uuid"));

		// registered creates the account first, so sending a code to that phone is refused and,
		// again, no countdown starts.
		registered("17604000204", "secret1");
		type(reg, R.id.reg_phone, "17604000204");
		sendCode(reg);
		shows("该手机号已注册");
		assertEquals("发送验证码", text(reg, R.id.verifycode_icon));
	}
}
