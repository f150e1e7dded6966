/*
 * Robolectric tests for asking by photo: open the camera from the ask tab, zoom, use the flash,
 * autofocus on movement, shoot, pass the crop tip, crop and upload, or pick a picture from the
 * gallery instead. PhoneCamera replaces the shutter so the picture arrives through the main looper
 * and each press is counted. The counter and the JPEG are static fields, reset in the @Before
 * method because they outlive each test. openCamera fires the preview surface's callbacks by hand
 * so the app starts previewing. The tests then check files written to storage and the server's
 * reply for the uploaded question.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.obdezo.student.view.CustomCameraView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 8: ask tab > CameraActivity > CropTipActivity > CropImageActivity > upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AskByPhotoTest.PhoneCamera.class)
public class AskByPhotoTest extends AskTestBase {

	/** Robolectric's camera, whose shutter hands over a JPEG a moment later, as a camera does. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/**
		 * Static so the test can set the picture and read the count on whatever camera instance
		 * the app opens.
		 */
		static byte[] jpeg;
		static int shots;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
			shots++;
			// Posting instead of calling at once delays the picture the way a real camera does, so
			// a second shutter press can land before the first picture arrives.
			new Handler(Looper.getMainLooper()).post(() -> jpg.onPictureTaken(jpeg, null));
		}
	}

	private SensorManager sensors;

	@Before
	public void cameraAndSensor() throws Exception {
		// Zoom support and a maximum of 30 are set on a camera opened and released here; the test
		// relies on the app's own camera seeing them, which the seek bar's max of 30 checks.
		Camera c = Camera.open();
		c.getParameters().set("zoom-supported", "true");
		c.getParameters().set("max-zoom", 30);
		c.release();
		PhoneCamera.jpeg = questionJpeg();
		PhoneCamera.shots = 0;
		sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer the camera screen would have no sensor events to react to in
		// tilt.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** The ask tab's button, then the camera screen with its preview surface created. */
	private static CameraActivity openCamera() {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_ask).performClick();
		CameraActivity camera = start(nextStarted());
		// Robolectric's fake holder never creates a surface by itself, so every registered
		// callback is told it was created; the app starts the preview in response.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(camera.findViewById(R.id.SurfaceView_ShowPhoto)))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		return camera;
	}

	private void tilt(float x) {
		Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The y value is about gravity (9.8), so only the x value differs from one call to the
		// next.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { x, 9.8f, 0f }).build());
	}

	private static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static String size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the bounds are read, so the image's pixels are never decoded, and the result comes
		// back as "widthxheight".
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outWidth + "x" + o.outHeight;
	}

	/** Presses the shutter: the screen the app opens next. */
	private static Intent shoot(CameraActivity camera) {
		camera.findViewById(R.id.Button_TakePhoto).performClick();
		return nextStarted();
	}

	@Test
	public void takePhotoCropAndUpload() throws Exception {
		student("13811000801", 0);
		CameraActivity camera = openCamera();
		Camera device = ((CustomCameraView) camera.findViewById(R.id.SurfaceView_ShowPhoto)).camera;
		ShadowCamera cam = Shadow.extract(device);
		assertTrue(cam.isPreviewing());

		// zoom by the bar, then by the volume keys, 5 a step and never under 0
		SeekBar bar = (SeekBar) camera.findViewById(R.id.seekBar1);
		assertEquals(30, bar.getMax());
		// Trace: the bar sets zoom 12, volume up gives 17, then four volume downs give 12, 7, 2
		// and 0, clamped rather than going to -3.
		bar.setProgress(12);
		key(camera, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(17, device.getParameters().getZoom());
		for (int i = 0; i < 4; i++) {
			key(camera, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals(0, bar.getProgress());
		assertEquals(0, device.getParameters().getZoom());

		// The first button turns the torch on and shows a second button, which turns the flash
		// off.
		camera.findViewById(R.id.shanguang).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.shanguang_open).getVisibility());
		camera.findViewById(R.id.shanguang_open).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());

		// a slight shake does not refocus, a move does
		tilt(0f);
		// A change of 0.2 in x is too small to request autofocus; the jump to 2 is big enough.
		tilt(0.2f);
		assertFalse(cam.hasRequestedAutoFocus());
		tilt(2f);
		assertTrue(cam.hasRequestedAutoFocus());

		// the shutter pressed twice takes one picture, saved upright (400x300 turned to 300x400)
		camera.findViewById(R.id.Button_TakePhoto).performClick();
		CropTipActivity tip = start(shoot(camera));
		assertEquals(1, PhoneCamera.shots);
		// The saved file is the camera's 400x300 JPEG turned upright to 300x400.
		assertEquals("300x400", size(CustomCameraView.PHOTO_PATH));
		// "crop_tip_no" goes on to the crop screen; idle() lets it load the picture before
		// rotating.
		tip.findViewById(R.id.crop_tip_no).performClick();
		CropImageActivity crop = start(nextStarted());
		idle();
		crop.findViewById(R.id.ImageButton_rotate).performClick();
		idle();
		crop.findViewById(R.id.ImageButton_upload).performClick();
		Intent list = nextStarted();
		assertEquals(SolrQuestionListActivity.class.getName(), list.getComponent().getClassName());
		// The create time is passed on in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(list.getStringExtra("question_createtime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// turned back and cropped to the middle
		assertEquals("320x240", size(sd("askmath/imgcrop/temp_crop.jpg").getPath()));
		// The server's answer for this question's uuid shows that the upload reached it.
		assertEquals("老师还未解答该问题", getJson("/api/question/answer?questionUuid=" + list.getStringExtra("question_uuid"))
				.getString("resultDesc"));
	}

	@Test
	public void galleryPickAndTheCropTip() throws Exception {
		student("13811000802", 0);
		CameraActivity camera = openCamera();
		camera.findViewById(R.id.ImageButton_pic).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Cancelling the gallery pick finishes the camera screen.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());

		// the gallery's row for the picked picture holds its path in the _data column, here not column 1
		Uri picked = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
		row.setResults(new Object[][] { { 7, "question.jpg", galleryPhoto() } });
		shadowOf(context().getContentResolver()).setCursor(picked, row);
		camera = openCamera();
		camera.findViewById(R.id.ImageButton_pic).performClick();
		shadowOf(camera).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropIntent = nextStarted();
		// The path handed to the crop screen comes from the _data column of the cursor registered
		// for the picked URI.
		assertEquals(sd("DCIM/question.jpg").getPath(), cropIntent.getStringExtra("path"));

		// cancel goes back to the camera; the tip shows until "不再提示" is chosen
		start(cropIntent).findViewById(R.id.ImageButton_Cancel).performClick();
		camera = start(nextStarted());
		// After "yes" the next shot shows the tip again; after "no" the shutter goes straight to
		// CropImageActivity.
		start(shoot(camera)).findViewById(R.id.crop_tip_yes).performClick();
		start(nextStarted()).findViewById(R.id.ImageButton_Cancel).performClick();
		camera = start(nextStarted());
		start(shoot(camera)).findViewById(R.id.crop_tip_no).performClick();
		start(nextStarted()).findViewById(R.id.ImageButton_Cancel).performClick();
		camera = start(nextStarted());
		assertEquals(CropImageActivity.class.getName(), shoot(camera).getComponent().getClassName());
	}
}
