package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 8-10: a signed-in student, an SD card and a photo of a question, as on a phone. */
public abstract class AskTestBase extends AppTestBase {

	/** One SD card for the run: the app's classes keep the path they first saw. */
	private static Path sdcard;

	@Before
	public void phoneWithSdCard() throws IOException {
		if (sdcard == null) {
			sdcard = Files.createTempDirectory("sdcard");
		}
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HelpUtils.clearAllValue("crop_tip_show_preferencesname", context());
		try {
			HelpUtils.closePopMenu(); // HelpUtils keeps one message popup for the process
		} catch (NullPointerException neverShown) {
		}
	}

	protected static File sd(String path) {
		return new File(sdcard.toFile(), path);
	}

	protected static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url.startsWith("http") ? url : server() + url).openStream()) {
			return in.readAllBytes();
		}
	}

	protected static JSONObject json(String body) throws Exception {
		return new JSONObject(body);
	}

	protected static JSONObject getJson(String path) throws Exception {
		return json(new String(fetch(path), "UTF-8"));
	}

	/** Registers a student through the server, tops up points, and stores the login as LoginActivity does. */
	protected static String student(String phone, int points) throws Exception {
		post("/api/student/verifyCode", "phone=" + phone + "&type=0");
		String code = getJson("/sms/last?phone=" + phone).getJSONObject("datas").getString("code");
		String uuid = json(post("/api/student/register", "phone=" + phone + "&password=abc123&address=北京&grade=初一&verifyCode=" + code))
				.getJSONObject("datas").getString("uuid");
		if (points > 0) {
			post("/api/pay/addOrder", "uuid=" + uuid + "&cardNumber=&price=" + points / 10 + "&integral=" + points);
		}
		HelpUtils.clearAllValue("user_info", context());
		HelpUtils.setValue("user_info", "user_name", phone, context());
		HelpUtils.setValue("user_info", "user_pwd", "abc123", context());
		HelpUtils.setValue("user_info", "user_uuid", uuid, context());
		HelpUtils.setValue("user_info", "loginname", phone, context());
		TApplication.account = points;
		return uuid;
	}

	/** A 400x300 JPEG of a question. */
	protected static byte[] questionJpeg() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** A picture in the phone's gallery folder. */
	protected static String galleryPhoto() throws IOException {
		File f = sd("DCIM/question.jpg");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), questionJpeg());
		return f.getPath();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Crops the picture at path and uploads it (CropImageActivity): the similar-questions screen. */
	protected static SolrQuestionListActivity uploadQuestion(String path) {
		CropImageActivity crop = start(new Intent(context(), CropImageActivity.class).putExtra("path", path));
		idle();
		crop.findViewById(R.id.ImageButton_upload).performClick();
		Intent next = nextStarted();
		assertEquals(SolrQuestionListActivity.class.getName(), next.getComponent().getClassName());
		return start(next);
	}

	/** The content of the popup shown last (a HelpUtils message, the reward choice). */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
