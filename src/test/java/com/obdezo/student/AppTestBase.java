package com.obdezo.student;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.server.AppServer;
import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in once for the whole run, on a free port of 127.0.0.1, from a copy of
 * its data folder, and points the app's server setting at it. Also the helpers the tests share:
 * the server's HTTP API as the other phones and the teachers' app use it, a signed-in student,
 * the app's notice popup, and reading the screens.
 */
public abstract class AppTestBase {

	static {
		if (System.getProperty("obdezo.server") == null) {
			try {
				Path data = Files.createTempDirectory("obdezo-server");
				try (var files = Files.list(Path.of("stubs/server"))) {
					for (Path f : (Iterable<Path>) files::iterator) {
						if (Files.isRegularFile(f)) {
							Files.copy(f, data.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
				AppServer server = AppServer.start(0, data.toFile());
				System.setProperty("obdezo.server.data", data.toString());
				System.setProperty("obdezo.server", "http://127.0.0.1:" + server.port());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static String server() {
		return System.getProperty("obdezo.server");
	}

	protected static File serverData(String name) {
		return new File(System.getProperty("obdezo.server.data"), name);
	}

	/** Runs the main looper, letting time pass, until done holds or 10 s have gone. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next activity the app started, once it has started one. */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Does the host's part: starts the activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A form POST to the server stand-in, as the teachers' app or the SMS gateway would make it. */
	protected static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each test starts signed out and with no notice or loading left over: HelpUtils keeps one notice
	 * popup and one loading dialog for the process, and those an earlier test left showing belong to
	 * a process that is gone.
	 */
	@Before
	public void freshStart() throws ReflectiveOperationException {
		HelpUtils.clearAllValue("user_info", context());
		for (String name : new String[] { "mpopupWindow", "mDialog" }) {
			Field f = HelpUtils.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** A GET of a server path or a whole URL: the body. */
	protected static byte[] fetch(String url) {
		try (InputStream in = new URL(url.startsWith("http") ? url : server() + url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected static String get(String url) {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	protected static JSONObject getJson(String url) throws JSONException {
		return new JSONObject(get(url));
	}

	protected static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The first field of that name in a server reply: a string's text, else the value as written. */
	protected static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":(?:\"([^\"]*)\"|([^,}]*))").matcher(json);
		assertTrue(name + " not in " + json, m.find());
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	/** A multipart POST as android-async-http sends it; a name "field:file.ext" with a byte[] value is a file part. */
	protected static String multipart(String path, Object... kv) throws IOException {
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
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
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

	private static long seq = System.nanoTime() % 10000000L;

	/** A new phone number no other test uses. */
	protected static String newPhone() {
		return "157" + String.format("%08d", ++seq % 100000000L);
	}

	/** Waits until the SMS gateway has sent phone a verify code, and returns it. */
	protected static String sentCode(String phone) {
		waitFor(() -> get("/sms/last?phone=" + phone).contains("\"code\""));
		return field(get("/sms/last?phone=" + phone), "code");
	}

	/** Registers a student (region 北京) through the server's API, as another phone would; the server's reply. */
	protected static String register(String phone, String pwd, String grade) throws IOException {
		post("/api/student/verifyCode", "phone=" + phone + "&type=0");
		return post("/api/student/register", "phone=" + phone + "&password=" + pwd + "&address=" + enc("北京") + "&grade="
				+ enc(grade) + "&verifyCode=" + sentCode(phone));
	}

	/** A student (grade 高一) registered by another phone, this one still signed out; its uuid. */
	protected static String registered(String phone, String pwd) throws IOException {
		return field(register(phone, pwd, "高一"), "uuid");
	}

	/**
	 * Registers a student (grade 初一) and signs in as the app's login does: user_info from the server's
	 * reply, and TApplication.account. Also resets what the avatar screens keep in statics, the storage
	 * folder included (each test has its own). Returns the student's uuid.
	 */
	protected static String signIn(String phone, String pwd) throws Exception {
		JSONObject s = new JSONObject(register(phone, pwd, "初一")).getJSONObject("datas");
		String[][] prefs = { { "user_name", phone }, { "user_pwd", pwd }, { "user_uuid", s.getString("uuid") },
				{ "loginname", s.getString("loginName") }, { "user_address", s.getString("address") },
				{ "user_grade", s.getString("grade") }, { "user_nickname", s.getString("name") },
				{ "user_icon", s.getString("icon") }, { "user_account", s.getString("account") } };
		for (String[] kv : prefs) {
			HelpUtils.setValue("user_info", kv[0], kv[1], context());
		}
		TApplication.account = s.getInt("account");
		MySettingActivity.bitmap = null;
		MySettingActivity.iconUrl = null;
		MySettingActivity.extDir = MyDetailsActivity.extDir = CropUserIconActivity.extDir = Environment.getExternalStorageDirectory();
		return s.getString("uuid");
	}

	protected static String pref(String key) {
		return context().getSharedPreferences("user_info", 0).getString(key, null);
	}

	/**
	 * A phone with an IMEI that lets the app read it. Each activity has its own TelephonyManager,
	 * so the IMEI is given to each one before it is created.
	 */
	protected static void phoneWithImei(String imei) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				AppTestBase.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
				(proxy, method, args) -> {
					if (method.getName().equals("onActivityPreCreated")) {
						shadowOf(((Activity) args[0]).getSystemService(TelephonyManager.class)).setDeviceId(imei);
					}
					return null;
				}));
	}

	/**
	 * The student asks a question as the app asks it: the photo, then one help call per part (a String
	 * is a text part, a byte[] a voice part of 3 s). Returns the question's uuid.
	 */
	protected static String ask(String student, int price, Object... parts) throws IOException {
		String q = field(multipart("/api/question/uploadImg", "uuid", student, "file:temp_crop.png", picture()), "uuid");
		for (Object part : parts) {
			if (part instanceof byte[]) {
				multipart("/api/question/help", "profile:rec.amr", part, "uuid", q, "type", "1", "contentType", "2",
						"contentTime", "3", "content", "", "price", "" + price, "userUuid", student);
			} else {
				multipart("/api/question/help", "uuid", q, "type", "1", "contentType", "1", "contentTime", "0",
						"content", part, "price", "" + price, "userUuid", student);
			}
		}
		return q;
	}

	/** The teachers' app: takes the question, and answers it if parts are given (multipart names content, voice, image, time). */
	protected static void answer(String question, String teacher, Object... parts) throws IOException {
		post("/teacher/take", "questionUuid=" + question + "&teacherUuid=" + teacher);
		if (parts.length > 0) {
			Object[] all = new Object[parts.length + 4];
			System.arraycopy(new Object[] { "questionUuid", question, "teacherUuid", teacher }, 0, all, 0, 4);
			System.arraycopy(parts, 0, all, 4, parts.length);
			multipart("/teacher/answer", all);
		}
	}

	/** A small real PNG (the server's share icon). */
	protected static byte[] picture() {
		return fetch("/set_html/share_icon.png");
	}

	/** The content of the popup shown last: a notice, the reward or the share choice. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The text of the app's notice popup (HelpUtils.showPopMenu) if it is showing, else null. */
	protected static String notice() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView t = p == null || !p.isShowing() ? null : (TextView) p.getContentView().findViewById(R.id.alert_content);
		return t == null ? null : t.getText().toString();
	}

	/** Closes the showing notice with its 确定 button, as the user would. */
	protected static void closeNotice() {
		popup().findViewById(R.id.alert_confirm).performClick();
	}

	/** Waits for the notice to show text, then closes it. */
	protected static void shows(String text) {
		String[] last = new String[1];
		try {
			waitFor(() -> text.equals(last[0] = notice()));
		} catch (AssertionError e) {
			throw new AssertionError("expected popup \"" + text + "\" but was \"" + last[0] + "\"");
		}
		closeNotice();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The main tabs as the app opens them, on the tab named (activity_name; null names none). */
	protected static MainTabActivity tabs(String name) {
		Intent i = new Intent(context(), MainTabActivity.class);
		if (name != null) {
			i.putExtra("activity_name", name);
		}
		return start(i);
	}

	/** The activity a group shows: the tabs' current tab, or a tab's own current page. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T shown(ActivityGroup group) {
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** The rows a pull-to-refresh list shows, as its adapter draws them. */
	protected static List<View> rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add(a.getView(i, null, lv));
		}
		return rows;
	}

	/** A finger pull on a pull-to-refresh list (once its last refresh is done), scrolled first to its top (down) or its end. */
	protected static void pull(PullToRefreshListView list, boolean down) {
		waitFor(() -> !list.isRefreshing());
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
