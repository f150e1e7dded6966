/*
 * Checks the settings tab for a signed-in student: the balance after a server order, the nickname
 * placeholder and the phone, and that each entry opens its screen, with the help entry loading a
 * server page. A second test stores a nickname and an avatar URL in prefs as a login would, then
 * waits until the avatar bitmap turns green. png, assertPage and shownColor build test pictures
 * and check web screens and shown images.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the settings tab. Also the picture and screen helpers of jobs 15-19. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/** A picture of one colour, as PNG bytes. */
	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored and every pixel keeps the exact
		// colour.
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** The web screen started loads the server's page at path, which says what. */
	static void assertPage(Intent started, String path, String says) throws Exception {
		MyWebViewActivity page = start(started);
		// The last URL the web view loaded must be the server base plus path, and fetching that
		// URL again must return text containing says.
		String url = shadowOf((WebView) page.findViewById(R.id.wv_help)).getLastLoadedUrl();
		assertEquals(server() + path, url);
		assertTrue(get(url).contains(says));
	}

	/** The colour in the middle of an image view's bitmap, or 0 while it shows none. */
	static int shownColor(ImageView v) {
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// ORing 0x0f0f0f sets the low four bits of each colour channel, so small scaling
		// differences don't matter: Color.GREEN 0xFF00FF00 and a pixel 0xFF03FC05 both give
		// 0xFF0FFF0F. The 0 returned for no bitmap can never equal an ORed colour.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0x0f0f0f;
	}

	@Test
	public void settingsTabShowsTheStudentAndOpensEachEntry() throws Exception {
		String phone = newPhone();
		String uuid = signIn(phone, "123456");
		post("/api/pay/addOrder", "uuid=" + uuid + "&price=20&integral=200");
		MySettingActivity setting = shown(tabs("SETTING"));
		// The balance arrives asynchronously, so the test waits for the text instead of reading it
		// once.
		waitFor(() -> text(setting, R.id.set_balance_text).equals("200"));
		assertEquals(200, TApplication.account);
		assertEquals("未设置", text(setting, R.id.my_set_nickname));
		assertEquals(phone, text(setting, R.id.tv_loginname));

		// entries and screens are parallel arrays: entry i must start screens[i], and index 1, the
		// help entry, also has its page checked.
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
		String uuid = signIn(newPhone(), "123456");
		// the student set a nickname and an avatar on another phone
		JSONObject updated = new JSONObject(multipart("/api/student/updateInfo", "uuid", uuid, "name", "小红", "profile:a.png",
				png(Color.GREEN)));
		// what the login stores from the server
		HelpUtils.setValue("user_info", "user_nickname", updated.getJSONObject("datas").getString("name"), context());
		// Only the server's name and icon URL are stored and no cropped file exists, so the green
		// avatar can only come from the server.
		HelpUtils.setValue("user_info", "user_icon", updated.getJSONObject("datas").getString("icon"), context());

		MySettingActivity setting = shown(tabs("SETTING"));
		assertEquals("小红", text(setting, R.id.my_set_nickname));
		ImageView icon = (ImageView) setting.findViewById(R.id.user_icon);
		waitFor(() -> shownColor(icon) == (Color.GREEN | 0x0f0f0f));
	}
}
