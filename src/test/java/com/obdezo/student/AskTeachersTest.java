/*
 * Robolectric tests for asking teachers about an uploaded question through UserAskActivity: typing
 * text, recording voice by holding a button, choosing a reward and submitting. The results are
 * checked on the app's screens and in what the teachers' side of the server lists. Microphone
 * makes each started recording write VOICE to the recorder's output path, giving the app a real
 * file to keep, delete or upload. hold drives the voice button with real time passing because the
 * app times it by the wall clock. submit works the reward popup, and waiting looks up the question
 * among those the server lists as waiting for a teacher.
 */
package com.obdezo.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obdezo.student.service.TApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Job 10: ask all / ask my teachers > UserAskActivity: text, voice, reward, submit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AskTeachersTest.Microphone.class)
public class AskTeachersTest extends AskTestBase {

	/**
	 * The bytes begin with the AMR file header; the rest is only there for the final byte-for-byte
	 * comparison.
	 */
	static final byte[] VOICE = "#!AMR\n the student speaking".getBytes();

	/** Robolectric's recorder, writing its file as a recorder does. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			super.start();
			try {
				// Written as soon as recording starts, so the file exists even when the recording
				// is later dropped; the slid-up case checks that the app deletes it.
				Files.write(Path.of(getOutputPath()), VOICE);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Holds the voice button ms of real time (the app times it by the wall clock); lets go dy px below its top. */
	private static void hold(UserAskActivity ask, long ms, int dy) throws InterruptedException {
		int[] at = new int[2];
		ask.findViewById(R.id.user_ask_btn_rcd).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Pressed 10 px inside the button's top-left corner, using its position in the window.
		ask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Each pass idles the main looper by 100 ms, so the app's posted timers run while real
			// time passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		t = SystemClock.uptimeMillis();
		// A negative dy releases above the button, which the app treats as sliding up to drop the
		// recording.
		ask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + dy, 0));
		ask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 10, at[1] + dy, 0));
	}

	private static UserAskActivity open(Intent intent) {
		UserAskActivity ask = start(intent);
		// Opens the asking panel; the test then checks that this layout is gone.
		ask.findViewById(R.id.submitLayout).performClick();
		return ask;
	}

	private static void say(UserAskActivity ask, String text) {
		((EditText) ask.findViewById(R.id.user_ask_sendmessage)).setText(text);
		ask.findViewById(R.id.btn_send).performClick();
	}

	private static int messages(UserAskActivity ask) {
		return ((ListView) ask.findViewById(R.id.user_ask_list)).getAdapter().getCount();
	}

	/** 完成, the reward buttons given, 提交问题. */
	private static void submit(UserAskActivity ask, String points, int... rewards) {
		ask.findViewById(R.id.user_ask_done).performClick();
		// The popup first shows the student's current points; the test passes them as the text it
		// expects.
		assertEquals("我的积分: " + points, text(popup(), R.id.myaccount));
		for (int id : rewards) {
			popup().findViewById(id).performClick();
		}
		popup().findViewById(R.id.userask_confirm).performClick();
	}

	/** The question as the teachers' app lists it while it waits for a teacher, else null. */
	private static JSONObject waiting(String question) {
		try {
			// status=2 lists the questions waiting for a teacher. JSON errors are rethrown
			// unchecked because this runs inside waitFor lambdas.
			JSONArray all = getJson("/teacher/questions?status=2").getJSONArray("datas");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("uuid").equals(question)) {
					return all.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void askAllTeachersWithTextVoiceAndReward() throws Exception {
		student("13811001001", 50);
		SolrQuestionListActivity list = uploadQuestion(galleryPhoto());
		String question = list.getIntent().getStringExtra("question_uuid");
		list.findViewById(R.id.ask_all).performClick();
		UserAskActivity ask = open(nextStarted());
		assertEquals(View.GONE, ask.findViewById(R.id.submitLayout).getVisibility());
		say(ask, "");
		say(ask, "第二问怎么做?");
		ask.findViewById(R.id.user_ask_ivPopUp).performClick();
		idle();
		// under a second: refused; slid up: dropped and its file deleted
		hold(ask, 300, 20);
		// A 300 ms hold is under the one-second minimum, so the too-short hint shows.
		assertEquals(View.VISIBLE, ask.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		int files = sd("askmath/userrecord").list().length;
		hold(ask, 1200, -40);
		assertEquals(files, sd("askmath/userrecord").list().length);
		// Neither the too-short nor the slid-up recording adds a message; the kept 1200 ms
		// recording raises the count from 2 to 3.
		assertEquals(2, messages(ask));
		hold(ask, 1200, 20);
		assertEquals(3, messages(ask));

		// Starting from 50 points, button3's reward leaves an account of 20, so that reward is 30,
		// matching the price the teachers see.
		submit(ask, "50", R.id.button3);
		waitFor(() -> "12".equals(text(ask, R.id.find_count)));
		// Four more seconds of idling show the count stops at 12 instead of running on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("12", text(ask, R.id.find_count)); // the tip ends on the real count
		assertEquals(View.VISIBLE, ask.findViewById(R.id.user_ask_tip).getVisibility());
		assertTrue(list.isFinishing());
		assertEquals(20, TApplication.account); // the reward counts once, not once per part
		ask.findViewById(R.id.alert_confirm).performClick();
		// Confirming opens the main tabs on the tab tagged "THREE".
		assertEquals("THREE", ((MainTabActivity) start(nextStarted())).getTabHost().getCurrentTabTag());

		// the teachers see the cropped photo, the text and the voice, with the reward
		JSONObject q = waiting(question);
		assertEquals("30", q.getString("price"));
		assertEquals("1", q.getString("askType"));
		assertArrayEquals(Files.readAllBytes(sd("askmath/imgcrop/temp_crop.jpg").toPath()), fetch(q.getString("imgHttpUrl")));
		// The text and the voice travel as one string joined by "&question&"; a
		// questionProfileType starting with "2" puts the voice first.
		String[] parts = q.getString("questionProfile").split("&question&");
		int voice = q.getString("questionProfileType").startsWith("2") ? 0 : 1;
		assertEquals("第二问怎么做?", parts[1 - voice]);
		// The matching duration entry for the 1200 ms hold is "1".
		assertEquals("1", q.getString("questionProfileTime").split("&question&")[voice]);
		assertArrayEquals(VOICE, fetch(parts[voice]));
	}

	@Test
	public void askMyTeachersRefusedThenReplyLost() throws Exception {
		String uuid = student("13811001003", 0);
		SolrQuestionListActivity list = uploadQuestion(galleryPhoto());
		String question = list.getIntent().getStringExtra("question_uuid");
		list.findViewById(R.id.ask_my).performClick();
		// With no teacher followed, the app only shows this message and starts nothing.
		shows("您还没有关注老师哦,先关注自己心仪的老师吧");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		post("/api/teacher/follow", "uuid=" + uuid + "&teacherUuid=tch002");
		list.findViewById(R.id.ask_my).performClick();
		UserAskActivity ask = open(nextStarted());
		say(ask, "求证明");
		// button6's reward is more than 0 points can pay, so nothing reaches the teachers' list.
		submit(ask, "0", R.id.button6);
		shows("积分不足,请先充值");
		assertNull(waiting(question));
		// leaving asks first
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back shows a confirmation layout; cancelling it closes the screen.
		assertEquals(View.VISIBLE, ask.findViewById(R.id.bclayout).getVisibility());
		ask.findViewById(R.id.answeralert_cancel).performClick();
		assertTrue(ask.isFinishing());

		// asked again for free; the reply is lost, and the phone collects garbage before the app gets to it
		list.findViewById(R.id.ask_my).performClick();
		UserAskActivity again = open(nextStarted());
		say(again, "求证明");
		// The server is told to drop its reply to the help request, so the question is stored but
		// the app never hears back.
		post("/network/loseReply", "path=/api/question/help");
		submit(again, "0");
		// Waits up to 5 seconds for the server to list the question, then gives the app a moment
		// and forces a collection before it notices the lost reply.
		for (long end = System.currentTimeMillis() + 5000; waiting(question) == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		System.gc();
		shows("求助失败,系统内部错误");
		// the server had taken it: the app has it taken back
		waitFor(() -> waiting(question) == null);

		submit(again, "0");
		waitFor(() -> again.findViewById(R.id.user_ask_tip).getVisibility() == View.VISIBLE);
		// A second submit with no reward succeeds: the count shown is 1, askType becomes "2" (my
		// teachers, against "1" for all teachers) and the price is "0".
		assertEquals("1", text(again, R.id.find_count));
		assertEquals("2", waiting(question).getString("askType"));
		assertEquals("0", waiting(question).getString("price"));
	}
}
