/*
 * Drives the answer screen for a question the signed-in student asked and a teacher answered
 * through the server API. The first test checks the chat rows, voice playback and a recycled voice
 * bubble's animation, the full-size image, a five-star rating and the share flow with its reward;
 * the second checks how star taps light stars, the prompt for a low rating and how a rated answer
 * reopens.
 */
package com.obdezo.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdezo.student.chat.ChatMsgViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 14: answer detail, from an answered question of the my-questions tab. */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailTest extends AppTestBase {

	private String student;

	@Before
	public void setUp() throws Exception {
		// A fresh phone number gives each test its own student with no earlier questions.
		student = signIn(newPhone(), "123456");
	}

	/** Taps the newest question in the my-questions tab and opens the answer it starts. */
	private static AnswerDetailsActivity openAnswer() {
		PullToRefreshListView list = (PullToRefreshListView) shown(tabs("MSG")).findViewById(R.id.my_ask_list);
		// Each test's student has asked one question, so exactly one row is expected once loading
		// is done.
		waitFor(() -> rows(list).size() == 1);
		rows(list).get(0).findViewById(R.id.askItemLayout).performClick();
		return start(nextStarted());
	}

	private static View row(AnswerDetailsActivity a, int i) {
		ListView chat = (ListView) a.findViewById(R.id.answerdetail_list);
		// A null convertView makes the adapter build a new row on each call, so the view is not
		// one on screen.
		return chat.getAdapter().getView(i, null, chat);
	}

	/** The voice icon beside a bubble's text, on its left or its right. */
	private static Drawable icon(TextView bubble) {
		Drawable[] d = bubble.getCompoundDrawables();
		// Compound drawables come as left, top, right, bottom, so index 0 or 2.
		return d[0] != null ? d[0] : d[2];
	}

	private static int star(AnswerDetailsActivity a, int id) {
		return MyQuestionsTest.background(a.getWindow().getDecorView(), id);
	}

	private String answerOf(String question, String name) throws Exception {
		return field(get("/api/question/answer?questionUuid=" + question), name);
	}

	@Test
	public void answerChatVoiceImageRateAndShareToWeChatForACoupon() throws Exception {
		String q = ask(student, 0, "这道题怎么做?", new byte[] { 1, 2, 3 });
		answer(q, "tch012", "content", "看图:", "voice:ans.amr", new byte[] { 4, 5, 6 }, "time", "12",
				"image:ans.png", picture());
		// The test uses element 1 as the voice clip URL and element 2 as the image URL.
		String[] answer = answerOf(q, "answerProfile").split("&answer&");
		AnswerDetailsActivity detail = openAnswer();

		// Row order: photo, question text, the student's 3 s voice, the teacher's text, 12 s voice
		// and image.
		assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.tv_chatcontent_img).getVisibility()); // the photo
		assertEquals("这道题怎么做?", text(row(detail, 1), R.id.tv_chatcontent_text));
		assertEquals("3'", text(row(detail, 2), R.id.tv_voice_time1));
		assertEquals("看图:", text(row(detail, 3), R.id.tv_chatcontent_text));
		View voice = row(detail, 4);
		assertEquals("12'", text(voice, R.id.tv_voice_time2));
		// Robolectric's player needs media info for a data source before it can prepare it; here a
		// 12 s clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(answer[1]), new ShadowMediaPlayer.MediaInfo(12000, 0));
		voice.findViewById(R.id.tv_chatcontent_voice2).performClick();
		assertTrue(ChatMsgViewAdapter.mMediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(answer[1]), shadowOf(ChatMsgViewAdapter.mMediaPlayer).getDataSource());
		// the row drawn for "看图:" drawn again for the voice, as a scrolled list does: its bubble animates
		ListView chat = (ListView) detail.findViewById(R.id.answerdetail_list);
		View recycled = row(detail, 3);
		// Passing row 3's view as convertView for position 4 makes the adapter rebind a recycled
		// view.
		chat.getAdapter().getView(4, recycled, chat);
		TextView bubble = (TextView) recycled.findViewById(R.id.tv_chatcontent_voice1);
		Drawable resting = icon(bubble);
		bubble.performClick(); // stops the clip
		bubble.performClick(); // plays it again
		// The animation shows once the icon comes from a different resource than before the taps.
		waitFor(() -> shadowOf(icon(bubble)).getCreatedFromResId() != shadowOf(resting).getCreatedFromResId());

		View image = row(detail, 5);
		// The full-size screen is opened only after the loader's disk cache holds the image.
		waitFor(() -> ImageLoader.getInstance().getDiscCache().get(answer[2]).exists());
		image.findViewById(R.id.tv_chatcontent_img).performClick();
		Intent full = nextStarted();
		assertEquals(AskImageShowActivity.class.getName(), full.getComponent().getClassName());
		ImageView shown = (ImageView) start(full).findViewById(R.id.show_img);
		// 64 px is the width of the picture() PNG, so the shown bitmap keeps the source width.
		assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		detail.findViewById(R.id.assessStar5).performClick();
		detail.findViewById(R.id.assess_done).performClick();
		waitFor(() -> "评价成功,快快分享给小伙伴吧!".equals(notice()));
		assertEquals("5", answerOf(q, "answerStar"));
		assertEquals(View.GONE, detail.findViewById(R.id.assess_done).getVisibility());
		closeNotice();

		detail.findViewById(R.id.btn_share).performClick();
		View share = popup();
		share.findViewById(R.id.imageView1).performClick(); // friends
		// With no messaging app package installed, sharing stops at a toast.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(context().getPackageManager()).installPackage(wechat);
		share.findViewById(R.id.imageView2).performClick(); // timeline
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(server() + "/set_html/share.html", sent.getStringExtra("url"));
		assertEquals("你造吗！我又用“问数学”APP应用解了道题。", sent.getStringExtra("title"));
		assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
		assertEquals(1, sent.getIntExtra("scene", -1));
		// Sharing a rated answer adds an entry of value 5 to the student's card list on the
		// server.
		waitFor(() -> get("/api/card/list?start=0&length=5&uuid=" + student).contains("\"value\":\"5\""));
	}

	@Test
	public void starRulesSecondQuestionUnderThreeAndARatedAnswerShowsShare() throws Exception {
		String q = ask(student, 0, "求解方程");
		answer(q, "tch012", "content", "x=1");
		AnswerDetailsActivity detail = openAnswer();
		View done = detail.findViewById(R.id.assess_done);
		// Submitting with no stars lit is refused with a prompt.
		done.performClick();
		assertEquals("请给老师的答案一个评价哦!", notice());
		closeNotice();

		int[] stars = { R.id.assessStar1, R.id.assessStar2, R.id.assessStar3, R.id.assessStar4, R.id.assessStar5 };
		// Tapping the highest lit star again dims it: with 2 lit, tapping star 2 leaves 1, then
		// tapping star 1 leaves 0; the table ends with 2 lit.
		int[][] taps = { { 4, 4 }, { 2, 2 }, { 2, 1 }, { 1, 0 }, { 5, 5 }, { 5, 4 }, { 3, 3 }, { 3, 2 } }; // tap, stars lit after
		for (int[] tap : taps) {
			detail.findViewById(stars[tap[0] - 1]).performClick();
			int[] lit = new int[5], expected = new int[5];
			for (int i = 0; i < 5; i++) {
				lit[i] = star(detail, stars[i]);
				expected[i] = i < tap[1] ? R.drawable.star : R.drawable.star_gray;
			}
			assertArrayEquals("tap " + tap[0], expected, lit);
		}
		View again = detail.findViewById(R.id.assess_commit_layout);
		// Two stars is below three, so submitting first asks for confirmation.
		done.performClick();
		assertEquals(View.VISIBLE, again.getVisibility());
		detail.findViewById(R.id.assess_commit_view).performClick(); // think again
		assertEquals(View.GONE, again.getVisibility());
		// Choosing to think again sent nothing, so the stored star count is still 0.
		assertEquals("0", answerOf(q, "answerStar"));
		done.performClick();
		detail.findViewById(R.id.assess_commit_goon).performClick(); // submit anyway
		waitFor(() -> detail.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
		assertEquals("2", answerOf(q, "answerStar"));
		closeNotice();

		AnswerDetailsActivity rated = openAnswer();
		assertEquals(View.VISIBLE, rated.findViewById(R.id.btn_share).getVisibility());
		// A rated answer reopens with share shown and the submit button hidden but still taking
		// space.
		assertEquals(View.INVISIBLE, rated.findViewById(R.id.assess_done).getVisibility());
		assertEquals(R.drawable.star, star(rated, R.id.assessStar2));
		assertEquals(R.drawable.star_gray, star(rated, R.id.assessStar3));
		rated.findViewById(R.id.btn_share).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
