/*
 * Drives the my-details screen opened from the settings tab: editing nickname, grade and region,
 * setting an avatar from a camera shot or a gallery pick, changing the password, and logging out.
 * MediaStoreProvider plays the phone's media store. It hands out content Uris for file paths and
 * answers queries on them, so the helpers can write a picture at a path and give the app its Uri.
 * Each avatar path ends in CropUserIconActivity, whose upload toast is returned, and the colour
 * then shown is checked against the one written. Server state is read back through its JSON
 * endpoints.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdezo.student.utils.HelpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: my details - nickname, grade, region, avatar, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class MyDetailsTest extends AppTestBase {

	/**
	 * The picture is a one-colour PNG from SettingsTest; parent folders are made first because
	 * DCIM may not exist yet.
	 */
	static void writePicture(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), SettingsTest.png(color));
	}

	/** The phone's media store: file paths of pictures under content://media Uris, in the _data column (not column 1). */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, so a Uri handed out by one call still resolves in later calls; a Uri's id is its
		 * list index plus one.
		 */
		static final List<String> paths = new ArrayList<>();

		static Uri add(String path) {
			paths.add(path);
			// Example: the first path added gets id 1, so its Uri ends in /1, and path() reads
			// index 0.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
		}

		static String path(Uri uri) {
			return paths.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Returns one row of id, file name and path whatever projection is asked for, so a
			// reader of the DATA column gets the file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { ContentUris.parseId(uri), new File(path(uri)).getName(), path(uri) });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes change nothing here: insert returns no Uri, and delete and update report zero
		 * rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Takes the picture the camera app would: writes it where the media store keeps the output Uri. */
	static void playCamera(Activity details, int color) throws Exception {
		// The camera's EXTRA_OUTPUT must be a Uri this provider handed out. path() maps it back to
		// a file, and the picture is written there before the OK result arrives, so it exists when
		// the app reads the result.
		Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture(new File(MediaStoreProvider.path((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), color);
		shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Confirms the crop and waits for the upload; the toast it shows. */
	static String cropAndUpload() {
		CropUserIconActivity crop = start(nextStarted());
		// icon_y confirms the crop. The test waits until the activity is finishing, so the toast
		// read next is the upload's.
		crop.findViewById(R.id.icon_y).performClick();
		waitFor(() -> crop.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	static MyDetailsActivity openDetails() {
		shown(tabs("SETTING")).findViewById(R.id.set_my_layout).performClick();
		return start(nextStarted());
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void changeDetailsAndAvatarThenSeeThemInSettings() throws Exception {
		String uuid = signIn(newPhone(), "123456");
		MyDetailsActivity details = openDetails();
		details.findViewById(R.id.my_done).performClick();
		// Done with nothing changed shows the no-change message.
		shows("您未修改任何资料哦!");

		details.findViewById(R.id.my_nickname).performClick();
		((EditText) details.findViewById(R.id.nickname_text)).setText("小明");
		details.findViewById(R.id.my_grade).performClick();
		GradeActivity grade = start(nextStarted());
		((GridView) grade.findViewById(R.id.middle_grid)).getChildAt(1).findViewById(R.id.content).performClick();
		assertTrue(grade.isFinishing());
		details.findViewById(R.id.my_address).performClick();
		AddressActivity address = start(nextStarted());
		// Item 8 of the city list is expected to set the region to 上海.
		shadowOf((ListView) address.findViewById(R.id.city_list)).performItemClick(8);
		assertEquals("初二", text(details, R.id.my_grade_text));
		assertEquals("上海", text(details, R.id.my_address_text));
		details.findViewById(R.id.my_done).performClick();
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明", text(details, R.id.nickname_tip));
		// The server's account record must hold all three new values.
		JSONObject saved = getJson("/api/student/account?uuid=" + uuid).getJSONObject("datas");
		assertEquals("小明 初二 上海", saved.getString("name") + " " + saved.getString("grade") + " " + saved.getString("address"));
		// a second edit starts from the saved values
		details.findViewById(R.id.my_nickname).performClick();
		assertEquals("小明", text(details, R.id.nickname_text));
		details.findViewById(R.id.my_done).performClick();
		shows("您未修改任何资料哦!");

		details.findViewById(R.id.my_icon).performClick();
		popup().findViewById(R.id.icon_img_carema).performClick();
		playCamera(details, Color.RED);
		assertEquals("头像上传成功", cropAndUpload());
		// Worked: Color.RED is 0xFFFF0000, and OR with 0x0f0f0f gives 0xFFFF0F0F, the colour the
		// avatar views are expected to show.
		int red = Color.RED | 0x0f0f0f;
		assertEquals(red, SettingsTest.shownColor((ImageView) details.findViewById(R.id.usericon_img)));
		String icon = getJson("/api/student/account?uuid=" + uuid).getJSONObject("datas").getString("icon");
		// The uploaded icon is stored as a URL under the test server's /files/ path.
		assertTrue(icon, icon.startsWith(server() + "/files/"));

		details.findViewById(R.id.mydetails_back).performClick();
		Intent back = nextStarted();
		// Back reopens the tabs on SETTING, and that tab must show the new nickname and avatar.
		assertEquals("SETTING", back.getStringExtra("activity_name"));
		MySettingActivity setting = shown(start(back));
		assertEquals("小明", text(setting, R.id.my_set_nickname));
		assertEquals(red, SettingsTest.shownColor((ImageView) setting.findViewById(R.id.user_icon)));
	}

	@Test
	public void avatarFromTheGalleryAfterACancelledPhoto() throws Exception {
		signIn(newPhone(), "123456");
		MyDetailsActivity details = openDetails();
		details.findViewById(R.id.my_icon).performClick();
		popup().findViewById(R.id.icon_img_carema).performClick();
		Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
		shadowOf(details).receiveResult(camera, Activity.RESULT_CANCELED, null);
		idle();
		// After the cancel, the next intent the application recorded is that same camera intent,
		// so no crop screen was started.
		assertSame(camera, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/blue.jpg");
		writePicture(picture, Color.BLUE);
		// The picture is added to the provider directly, so the pick result can carry its Uri as a
		// gallery would.
		Uri inGallery = MediaStoreProvider.add(picture.getPath());
		details.findViewById(R.id.my_icon).performClick();
		popup().findViewById(R.id.icon_img_photo).performClick();
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(inGallery));
		assertEquals("头像上传成功", cropAndUpload());
		// Worked: Color.BLUE 0xFF0000FF OR 0x0f0f0f gives 0xFF0F0FFF.
		assertEquals(Color.BLUE | 0x0f0f0f, SettingsTest.shownColor((ImageView) details.findViewById(R.id.usericon_img)));
	}

	@Test
	public void changePassword() throws Exception {
		String phone = newPhone();
		signIn(phone, "123456");
		MyDetailsActivity details = openDetails();
		details.findViewById(R.id.my_pwd).performClick();
		UpdatePwdActivity pwd = start(nextStarted());
		// Each row holds old, new and confirm passwords and the expected message: a five-character
		// new password, a mismatch, an empty old password, then a wrong old one. The last row
		// leaves new and confirm at 654321, so only the old field is fixed before the final click.
		String[][] tries = { { "123456", "12345", "12345", "密码长度不能小于6位哦" },
				{ "123456", "654321", "654322", "新密码不一致哦!" }, { "", "654321", "654321", "密码不能为空哦!" },
				{ "111111", "654321", "654321", "原密码错误" } };
		for (String[] t : tries) {
			((EditText) pwd.findViewById(R.id.updatepwd_old)).setText(t[0]);
			((EditText) pwd.findViewById(R.id.updatepwd_new)).setText(t[1]);
			((EditText) pwd.findViewById(R.id.updatepwd_confirm)).setText(t[2]);
			pwd.findViewById(R.id.updatepwd_btn).performClick();
			shows(t[3]);
		}
		((EditText) pwd.findViewById(R.id.updatepwd_old)).setText("123456");
		pwd.findViewById(R.id.updatepwd_btn).performClick();
		assertEquals(MyDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password is stored in user_info and also accepted by the server's login with
		// result code 200.
		assertEquals("654321", HelpUtils.getValue("user_info", "user_pwd", context()));
		assertEquals(200, new JSONObject(post("/api/student/login", "type=0&loginName=" + phone + "&password=654321")).getInt("resultCode"));
	}

	@Test
	public void logOutThenLaunchNoLongerSignsIn() throws Exception {
		signIn(newPhone(), "123456");
		// Marks the guide as seen so launch tries the stored login; this first launch shows that
		// sign-in works before logout.
		context().getSharedPreferences("jike", 0).edit().putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());

		MyDetailsActivity details = openDetails();
		details.findViewById(R.id.my_logout).performClick();
		assertEquals("成功登出", ShadowToast.getTextOfLatestToast());
		// Logout finishes the settings tab through its static instance and opens the guide. The
		// next launch also goes to the guide, so the stored login is no longer used.
		assertTrue(MySettingActivity.instance.isFinishing());
		assertEquals(MainGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
