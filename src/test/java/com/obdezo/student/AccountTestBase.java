package com.obdezo.student;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdezo.student.utils.HelpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** For the account jobs: the SMS gateway's side of the server, and the app's alert popup. */
public abstract class AccountTestBase extends AppTestBase {

	@Before
	public void clearLogin() throws Exception {
		context().getSharedPreferences("user_info", 0).edit().clear().commit();
		// HelpUtils keeps one popup for the process; one an earlier test left showing would ignore new messages
		Field popup = HelpUtils.class.getDeclaredField("mpopupWindow");
		popup.setAccessible(true);
		popup.set(null, null);
	}

	protected static String get(String pathAndQuery) {
		try (InputStream in = new URL(server() + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A string field of a server reply. */
	protected static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	/** Waits until the SMS gateway has sent phone a verify code, and returns it. */
	protected static String sentCode(String phone) {
		waitFor(() -> get("/sms/last?phone=" + phone).contains("\"code\""));
		return field(get("/sms/last?phone=" + phone), "code");
	}

	/** Registers a student (grade 高一, region 北京) as another phone would; returns its uuid. */
	protected static String registered(String phone, String pwd) throws IOException {
		post("/api/student/verifyCode", "phone=" + phone + "&type=0");
		return field(post("/api/student/register", "phone=" + phone + "&password=" + pwd
				+ "&address=%E5%8C%97%E4%BA%AC&grade=%E9%AB%98%E4%B8%80&verifyCode=" + sentCode(phone)), "uuid");
	}

	/** Waits for the app's alert popup to show text, then closes it with its 确定 button as the user would. */
	protected static void shows(String text) {
		String[] last = new String[1];
		try {
			waitFor(() -> {
				PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				last[0] = w == null || !w.isShowing() ? null
						: ((TextView) w.getContentView().findViewById(R.id.alert_content)).getText().toString();
				return text.equals(last[0]);
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected popup \"" + text + "\" but was \"" + last[0] + "\"");
		}
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.alert_confirm).performClick();
	}

	protected static String pref(String key) {
		return context().getSharedPreferences("user_info", 0).getString(key, null);
	}
}
