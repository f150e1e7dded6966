/*
 * Walks the about screen from the settings tab: its version label, its two information pages, the
 * feedback form with and without its contact field, and the update check.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 17: about - version, pages, feedback, check for update. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestBase {

	@Test
	public void aboutShowsVersionPagesFeedbackAndNoUpdate() throws Exception {
		signIn(newPhone(), "123456");
		shown(tabs("SETTING")).findViewById(R.id.set_about_layout).performClick();
		AboutActivity about = start(nextStarted());
		assertEquals("1.0", text(about, R.id.tv_appVersionName));
		about.findViewById(R.id.rl_aboutus).performClick();
		SettingsTest.assertPage(nextStarted(), "/set_html/about_us_student.html", "关于我们");
		about.findViewById(R.id.rl_service).performClick();
		SettingsTest.assertPage(nextStarted(), "/set_html/ask_protocol.html", "提问协议");

		about.findViewById(R.id.my_advice).performClick();
		AdviceActivity advice = start(nextStarted());
		((EditText) advice.findViewById(R.id.et_advice_context)).setText("希望多一些几何题");
		advice.findViewById(R.id.btn_advice_ok).performClick();
		// Only the advice text is filled, so the form refuses it and stays open.
		shows("请填写完整的信息");
		assertFalse(advice.isFinishing());
		((EditText) advice.findViewById(R.id.et_advice_qq)).setText("12345678");
		// Standard output is captured so the submitted advice can be checked; the finally restores
		// it even if the wait times out.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			advice.findViewById(R.id.btn_advice_ok).performClick();
			waitFor(advice::isFinishing);
		} finally {
			System.setOut(out);
		}
		assertEquals("提交成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
		// The captured output is the failure message, for diagnosis.
		assertTrue(log.toString(StandardCharsets.UTF_8), log.toString(StandardCharsets.UTF_8)
				.contains("Advice from QQ 12345678: 希望多一些几何题"));

		about.findViewById(R.id.rl_upload).performClick();
		// The leading space is part of the expected notice, since shows compares the text exactly.
		shows(" 版本已是最新");
	}
}
