package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the settings tab. Also the sign-in and screen helpers of jobs 15-19. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	private static int seq;

	/** A new phone number for each student of the run. */
	static String newPhone() {
		return String.format("139%05d%03d", System.currentTimeMillis() / 1000 % 100000, ++seq % 1000);
	}

	/** A GET to the server stand-in; the reply's JSON. */
	static JSONObject get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(server() + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Registers a student through the server's API (grade 初一, region 北京) and stores user_info as
	 * the app's login does; also resets what the avatar screens keep in statics, the storage folder
	 * included (each test has its own).
	 */
	static JSONObject signIn(String phone, String pwd) throws Exception {
		post("/api/student/verifyCode", "type=0&phone=" + phone);
		String code = get("/sms/last?phone=" + phone).getJSONObject("datas").getString("code");
		JSONObject s = new JSONObject(post("/api/student/register", "phone=" + phone + "&password=" + pwd
				+ "&grade=" + enc("初一") + "&address=" + enc("北京") + "&verifyCode=" + code)).getJSONObject("datas");
		String[][] prefs = { { "user_name", phone }, { "user_pwd", pwd }, { "user_uuid", s.getString("uuid") },
				{ "loginname", s.getString("loginName") }, { "user_address", s.getString("address") },
				{ "user_grade", s.getString("grade") }, { "user_nickname", s.getString("name") },
				{ "user_icon", s.getString("icon") }, { "user_account", s.getString("account") } };
		for (String[] kv : prefs) {
			HelpUtils.setValue("user_info", kv[0], kv[1], context());
		}
		TApplication.account = 0;
		MySettingActivity.bitmap = null;
		MySettingActivity.iconUrl = null;
		MySettingActivity.extDir = MyDetailsActivity.extDir = CropUserIconActivity.extDir = Environment.getExternalStorageDirectory();
		return s;
	}

	/** A multipart POST to the server stand-in, as the app uploads files: the fields, then the file. */
	static JSONObject multipart(String path, String fileField, byte[] file, String... fields) throws Exception {
		String boundary = "----part";
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		StringBuilder head = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			head.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n")
					.append(fields[i + 1]).append("\r\n");
		}
		head.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"a.png\"\r\n\r\n");
		try (OutputStream out = c.getOutputStream()) {
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A picture of one colour, as PNG bytes. */
	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** The settings tab, as the tabs open it. */
	static MySettingActivity openSettings() {
		MainTabActivity tabs = start(new Intent(context(), MainTabActivity.class).putExtra("activity_name", "SETTING"));
		return (MySettingActivity) tabs.getCurrentActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the app's pop-up (HelpUtils.showPopMenu), once one shows. */
	static String popup() {
		PopupWindow[] p = new PopupWindow[1];
		waitFor(() -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && p[0].isShowing());
		p[0].dismiss();
		return ((TextView) p[0].getContentView().findViewById(R.id.alert_content)).getText().toString();
	}

	/** The web screen started loads the server's page at path, which says what. */
	static void assertPage(Intent started, String path, String says) throws Exception {
		MyWebViewActivity page = start(started);
		String url = shadowOf((WebView) page.findViewById(R.id.wv_help)).getLastLoadedUrl();
		assertEquals(server() + path, url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(says));
		}
	}

	/** The colour in the middle of an image view's bitmap, or 0 while it shows none. */
	static int shownColor(ImageView v) {
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0x0f0f0f;
	}

	@Test
	public void settingsTabShowsTheStudentAndOpensEachEntry() throws Exception {
		String phone = newPhone();
		JSONObject s = signIn(phone, "123456");
		post("/api/pay/addOrder", "uuid=" + s.getString("uuid") + "&price=20&integral=200");
		MySettingActivity setting = openSettings();
		waitFor(() -> text(setting, R.id.set_balance_text).equals("200"));
		assertEquals(200, TApplication.account);
		assertEquals("未设置", text(setting, R.id.my_set_nickname));
		assertEquals(phone, text(setting, R.id.tv_loginname));

		int[] entries = { R.id.set_about_layout, R.id.set_help_layout, R.id.set_balance_layout, R.id.set_my_layout,
				R.id.set_account_layout };
		Class<?>[] screens = { AboutActivity.class, MyWebViewActivity.class, AccountBalanceActivity.class,
				MyDetailsActivity.class, PayActivity.class };
		for (int i = 0; i < entries.length; i++) {
			setting.findViewById(entries[i]).performClick();
			Intent next = nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 1) {
				assertPage(next, "/set_html/ask_help.html", "提问帮助");
			}
		}
	}

	@Test
	public void avatarAndNicknameComeFromTheServerWithoutACroppedFile() throws Exception {
		JSONObject s = signIn(newPhone(), "123456");
		// the student set a nickname and an avatar on another phone
		JSONObject updated = multipart("/api/student/updateInfo", "profile", png(Color.GREEN), "uuid", s.getString("uuid"),
				"name", "小红");
		// what the login stores from the server
		HelpUtils.setValue("user_info", "user_nickname", updated.getJSONObject("datas").getString("name"), context());
		HelpUtils.setValue("user_info", "user_icon", updated.getJSONObject("datas").getString("icon"), context());

		MySettingActivity setting = openSettings();
		assertEquals("小红", text(setting, R.id.my_set_nickname));
		ImageView icon = (ImageView) setting.findViewById(R.id.user_icon);
		waitFor(() -> shownColor(icon) == (Color.GREEN | 0x0f0f0f));
	}
}
