package com.obdezo.student;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.Before;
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
	}

	protected static File sd(String path) {
		return new File(sdcard.toFile(), path);
	}

	/** A student signed in as LoginActivity does, then topped up with points, which the app holds as its balance. */
	protected static String student(String phone, int points) throws Exception {
		String uuid = signIn(phone, "abc123");
		if (points > 0) {
			post("/api/pay/addOrder", "uuid=" + uuid + "&cardNumber=&price=" + points / 10 + "&integral=" + points);
		}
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

	/** Crops the picture at path and uploads it (CropImageActivity): the similar-questions screen. */
	protected static SolrQuestionListActivity uploadQuestion(String path) {
		CropImageActivity crop = start(new Intent(context(), CropImageActivity.class).putExtra("path", path));
		idle();
		crop.findViewById(R.id.ImageButton_upload).performClick();
		Intent next = nextStarted();
		assertEquals(SolrQuestionListActivity.class.getName(), next.getComponent().getClassName());
		return start(next);
	}
}
