/*
 * Builds a question from one student that a teacher answers, then uploads a photo as a second
 * student and follows the similar-questions screen. It checks the server page the screen loads,
 * its state once loaded, the full-screen photo, and the JavaScript bridges that open the answered
 * question's detail. It also checks that the back key leads to the tabs.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Job 9: SolrQuestionListActivity, its photo full screen and a similar question's detail. */
@RunWith(RobolectricTestRunner.class)
public class SimilarQuestionsTest extends AskTestBase {

	@Test
	public void similarQuestionsPhotoAndDetail() throws Exception {
		// another student's question, answered by a teacher
		String other = student("13811000901", 0);
		// uploadQuestion returns the list screen, whose intent carries the new question's uuid.
		String answered = uploadQuestion(galleryPhoto()).getIntent().getStringExtra("question_uuid");
		post("/api/question/help", "uuid=" + answered + "&userUuid=" + other + "&type=1&contentType=1&content=求x&price=0");
		post("/teacher/take", "questionUuid=" + answered + "&teacherUuid=tch001");
		// The teacher takes the question and answers it with x=4, which the detail page is later
		// checked for.
		assertEquals(200, new JSONObject(post("/teacher/answer", "questionUuid=" + answered + "&teacherUuid=tch001&content=x=4"))
				.getInt("resultCode"));

		student("13811000902", 0);
		SolrQuestionListActivity list = uploadQuestion(galleryPhoto());
		String mine = list.getIntent().getStringExtra("question_uuid");
		WebView page = (WebView) list.findViewById(R.id.solr_question_list);
		ShadowWebView web = shadowOf(page);
		String url = server() + "/solr_html/question_list.html?questionUuid=" + mine;
		assertEquals(url, web.getLastLoadedUrl());
		// The served page must link the first student's answered question, which makes it a
		// similar one.
		assertTrue(get(url).contains("detailListener.openDetailById('" + answered + "')"));
		// Robolectric does not run the page, so the finished load is signalled by hand; after it
		// the result title shows and the latest dialog is no longer showing.
		web.getWebViewClient().onPageFinished(page, url); // the page has loaded
		assertEquals("搜索到的相似题", text(list, R.id.solr_result_text));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the cropped photo, full screen; a touch closes it
		ImageView photo = (ImageView) list.findViewById(R.id.question_img);
		assertNotNull(photo.getDrawable());
		photo.performClick();
		AskImageShowActivity show = start(nextStarted());
		assertNotNull(((ImageView) show.findViewById(R.id.show_img)).getDrawable());
		long now = SystemClock.uptimeMillis();
		// A single down event is enough to close the photo.
		show.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertTrue(show.isFinishing());

		// the page's script asks for the question and opens a similar one
		SolrQuestionListActivity.JavascriptInterface script = (SolrQuestionListActivity.JavascriptInterface) web
				.getJavascriptInterface("detailListener");
		assertEquals(mine, script.getId());
		script.openDetailById(answered);
		SolrQuestionDetailActivity detail = start(nextStarted());
		String detailUrl = server() + "/solr_html/question_detail.html?id=" + answered;
		assertEquals(detailUrl, shadowOf((WebView) detail.findViewById(R.id.solr_question_detail)).getLastLoadedUrl());
		assertTrue(get(detailUrl).contains("x=4"));
		// The detail screen's own bridge, detailByIdListener, hands its page the answered uuid.
		assertEquals(answered, ((SolrQuestionDetailActivity.JavascriptInterface) shadowOf((WebView) detail
				.findViewById(R.id.solr_question_detail)).getJavascriptInterface("detailByIdListener")).getId());
		detail.findViewById(R.id.slor_detail_back).performClick();
		assertTrue(detail.isFinishing());

		// back leaves for the tabs, not the cropping screen
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent tabs = nextStarted();
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue(list.isFinishing());
	}
}
