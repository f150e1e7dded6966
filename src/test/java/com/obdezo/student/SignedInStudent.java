package com.obdezo.student;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.utils.HelpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/** Test set-up for jobs 7, 11-14: a student registered through the server and signed in as the app's login does. */
final class SignedInStudent {

	private static long seq = System.nanoTime() % 10000000L;

	final String phone, uuid;

	private SignedInStudent(String phone, String uuid) {
		this.phone = phone;
		this.uuid = uuid;
	}

	/** A new phone number no other test uses. */
	static String newPhone() {
		return "157" + String.format("%08d", ++seq % 100000000L);
	}

	/**
	 * Registers phone with the server (verify code from the SMS gateway), or logs in if it is
	 * registered already, and stores user_info as LoginActivity does.
	 */
	static SignedInStudent register(String phone) throws IOException {
		String body = AppTestBase.post("/api/student/verifyCode", "type=0&phone=" + phone);
		if (body.contains("已注册")) {
			body = AppTestBase.post("/api/student/login", "type=0&password=123456&loginName=" + phone);
		} else {
			String code = field(get("/sms/last?phone=" + phone), "code");
			body = AppTestBase.post("/api/student/register", "phone=" + phone + "&password=123456&grade="
					+ URLEncoder.encode("初一", StandardCharsets.UTF_8) + "&verifyCode=" + code);
		}
		SignedInStudent s = new SignedInStudent(phone, field(body, "uuid"));
		noNoticeLeftOver();
		Context c = RuntimeEnvironment.getApplication();
		HelpUtils.clearAllValue("user_info", c);
		String[] info = { "user_name", phone, "user_pwd", "123456", "user_uuid", s.uuid, "loginname", phone, "user_address", "",
				"user_grade", "初一", "user_nickname", "", "user_icon", "", "user_account", "0" };
		for (int i = 0; i < info.length; i += 2) {
			HelpUtils.setValue("user_info", info[i], info[i + 1], c);
		}
		return s;
	}

	/**
	 * A phone with an IMEI that lets the app read it. Each activity has its own TelephonyManager,
	 * so the IMEI is given to each one before it is created.
	 */
	static void phoneWithImei(String imei) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				SignedInStudent.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
				(proxy, method, args) -> {
					if (method.getName().equals("onActivityPreCreated")) {
						shadowOf(((Activity) args[0]).getSystemService(TelephonyManager.class)).setDeviceId(imei);
					}
					return null;
				}));
	}

	/** Adds points to the student, as a paid top-up order does. */
	void topUp(int points) throws IOException {
		AppTestBase.post("/api/pay/addOrder", "cardNumber=&price=" + points + "&integral=" + points + "&uuid=" + uuid);
	}

	/**
	 * A question as the app asks it: the photo, then one help call per part (a String is a text
	 * part, a byte[] a voice part of 3 s). Returns the question's uuid.
	 */
	String ask(int price, Object... parts) throws IOException {
		String q = field(multipart("/api/question/uploadImg", "uuid", uuid, "file:temp_crop.png", picture()), "uuid");
		for (Object part : parts) {
			if (part instanceof byte[]) {
				multipart("/api/question/help", "profile:rec.amr", part, "uuid", q, "type", "1", "contentType", "2",
						"contentTime", "3", "content", "", "price", "" + price, "userUuid", uuid);
			} else {
				multipart("/api/question/help", "uuid", q, "type", "1", "contentType", "1", "contentTime", "0",
						"content", part, "price", "" + price, "userUuid", uuid);
			}
		}
		return q;
	}

	/** The teachers' app: takes the question, and answers it if parts are given (multipart names content, voice, image, time). */
	static void answer(String question, String teacher, Object... parts) throws IOException {
		AppTestBase.post("/teacher/take", "questionUuid=" + question + "&teacherUuid=" + teacher);
		if (parts.length > 0) {
			Object[] all = new Object[parts.length + 4];
			System.arraycopy(new Object[] { "questionUuid", question, "teacherUuid", teacher }, 0, all, 0, 4);
			System.arraycopy(parts, 0, all, 4, parts.length);
			multipart("/teacher/answer", all);
		}
	}

	/** A small real PNG (the server's share icon). */
	static byte[] picture() throws IOException {
		try (InputStream in = new URL(AppTestBase.server() + "/set_html/share_icon.png").openStream()) {
			return in.readAllBytes();
		}
	}

	/** A multipart POST as android-async-http sends it; a name "field:file.ext" with a byte[] value is a file part. */
	static String multipart(String path, Object... kv) throws IOException {
		String boundary = "h8" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < kv.length; i += 2) {
			String[] name = ((String) kv[i]).split(":", 2);
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name[0] + "\""
					+ (name.length > 1 ? "; filename=\"" + name[1] + "\"" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(kv[i + 1] instanceof byte[] ? (byte[]) kv[i + 1] : kv[i + 1].toString().getBytes(StandardCharsets.UTF_8));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(AppTestBase.server() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (!reply.contains("\"resultCode\":200")) {
				throw new AssertionError(path + ": " + reply);
			}
			return reply;
		}
	}

	static String get(String path) throws IOException {
		try (InputStream in = new URL(AppTestBase.server() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		if (!m.find()) {
			throw new AssertionError(name + " not in " + json);
		}
		return m.group(1);
	}

	/**
	 * The app keeps one notice popup in a static field for the whole process; one an earlier test
	 * left showing would keep every later notice from showing, so a fresh start drops it.
	 */
	static void noNoticeLeftOver() {
		try {
			Field f = HelpUtils.class.getDeclaredField("mpopupWindow");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of the app's notice popup (HelpUtils.showPopMenu) if it is showing, else null. */
	static String notice() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView t = p == null || !p.isShowing() ? null : (TextView) p.getContentView().findViewById(R.id.alert_content);
		return t == null ? null : t.getText().toString();
	}

	/** Closes the showing notice popup with its own button. */
	static void closeNotice() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.alert_confirm).performClick();
	}

	/** A finger pull on a pull-to-refresh list (once its last refresh is done), scrolled first to its top (down) or its end. */
	static void pull(PullToRefreshListView list, boolean down) {
		AppTestBase.waitFor(() -> !list.isRefreshing());
		ListView lv = list.getRefreshableView();
		lv.setSelection(down ? 0 : lv.getCount() - 1 - lv.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, from = down ? 20 : list.getHeight() - 20;
		int[] steps = { 0, 30, 60, 100, 200, 300, 500 };
		for (int i = 0; i < steps.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, from + (down ? steps[i] : -steps[i]), 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, from + (down ? 500 : -500), 0));
	}
}
