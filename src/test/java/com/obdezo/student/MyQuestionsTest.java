/*
 * Checks the my-questions tab, which lists questions newest first in pages of five and groups them
 * by day under a date header. Each row shows the question's status or, once rated, its cost and
 * stars. The tests create questions through the server and answer some as a teacher. They then
 * read rows from the pull-to-refresh list: paging after a lost reply, a day boundary forced by
 * changing the default time zone, and the notice shown when a question is tapped. The pull tip is
 * dismissed once, and its flag in user_info keeps it hidden when the tab is built again.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: my questions, from the my-questions tab of MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest extends AppTestBase {

	private String student;

	@Before
	public void setUp() throws Exception {
		student = signIn(newPhone(), "123456");
	}

	static int background(View v, int id) {
		// Returns the drawable resource the background was created from, so rows can be compared
		// with R.drawable ids.
		return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void myQuestionsByDayWithStatusPagedAndAnAnsweredOneOpens() throws Exception {
		// The 10 points cover the reward of 5 on the first question.
		post("/api/pay/addOrder", "cardNumber=&price=10&integral=10&uuid=" + student);
		String rated = ask(student, 5, "第一题");
		answer(rated, "tch009", "content", "移项得x=2。");
		String answer = field(get("/api/question/answer?questionUuid=" + rated), "answerUuid");
		// A 4-star rating of the first question's answer, shown later as four lit stars and a gray
		// fifth.
		post("/api/question/assess", "star=4&answerUuid=" + answer);
		answer(ask(student, 0, "第二题"), "tch009", "content", "先通分,再约分。");
		answer(ask(student, 0, "第三题"), "tch009");
		for (String q : new String[] { "第四题", "第五题", "第六题" }) {
			ask(student, 0, q);
		}

		PullToRefreshListView list = (PullToRefreshListView) shown(tabs("MSG")).findViewById(R.id.my_ask_list);
		// Six questions exist, but the first page holds five.
		waitFor(() -> rows(list).size() == 5);
		List<View> rows = rows(list);
		long now = System.currentTimeMillis();
		assertEquals(SafeUtils.convertLongToString(now, "yyyy年MM月dd日"), text(rows.get(0), R.id.item_ask_datetime));
		assertEquals(SafeUtils.getWeekday(now), text(rows.get(0), R.id.item_ask_weekday));
		// Only the first row of a day shows the date header; later rows of that day hide it.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.my_ask_item_toplayout).getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.my_ask_item_toplayout).getVisibility());
		// Rows 0 to 2 hold the sixth, fifth and fourth questions, row 3 the taken third one, and
		// row 4 the answered second one.
		assertEquals(R.drawable.my_ask1, background(rows.get(2), R.id.statusImg)); // waiting
		assertEquals(R.drawable.my_ask2, background(rows.get(3), R.id.statusImg)); // answering
		assertEquals(R.drawable.my_ask3, background(rows.get(4), R.id.statusImg)); // answered
		assertEquals(View.GONE, rows.get(4).findViewById(R.id.xiaofeiLayout).getVisibility());

		post("/network/loseReply", "path=/api/question/history");
		pull(list, false); // the reply is lost: the next pull asks for that page again
		// The failed page shows an error notice, which is closed before pulling again.
		waitFor(() -> "出错啦!".equals(notice()));
		closeNotice();
		pull(list, false);
		waitFor(() -> rows(list).size() == 6);
		View last = rows(list).get(5);
		assertEquals(View.GONE, last.findViewById(R.id.statusImg).getVisibility());
		// The sixth row is the rated first question: no status image, a cost of 5 points and four
		// stars.
		assertEquals("消费 5分", text(last, R.id.xiaofeiText));
		assertEquals(R.drawable.star, background(last, R.id.star4));
		assertEquals(R.drawable.star_gray, background(last, R.id.star5));
		pull(list, false);
		waitFor(() -> "已无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));
		pull(list, true);
		// Pulling down reloads the first page, leaving five rows again.
		waitFor(() -> rows(list).size() == 5);

		// Row 4 is the answered second question; its chat shows the question at position 1 and the
		// answer at 2.
		rows(list).get(4).findViewById(R.id.askItemLayout).performClick();
		Intent next = nextStarted();
		AnswerDetailsActivity detail = start(next);
		ListView chat = (ListView) detail.findViewById(R.id.answerdetail_list);
		assertEquals("第二题", text(chat.getAdapter().getView(1, null, chat), R.id.tv_chatcontent_text));
		assertEquals("先通分,再约分。", text(chat.getAdapter().getView(2, null, chat), R.id.tv_chatcontent_text));
	}

	@Test
	public void aDayKeepsItsHeaderWhenANewDayComesAbove() throws Exception {
		ask(student, 0, "昨天的题");
		long midnight = System.currentTimeMillis() + 1; // a time zone whose day ends right after the first question
		// midnight = now + 1, and offset = -(midnight mod one day) puts local midnight at exactly
		// that instant. Example: remainder 30000000 gives offset -30000000. An offset below -12h
		// is moved up a day, e.g. -50000000 becomes 36400000, which is still midnight at the same
		// instant.
		int offset = (int) -(midnight % 86400000L);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone(offset < -43200000 ? offset + 86400000 : offset, "H8"));
		try {
			PullToRefreshListView before = (PullToRefreshListView) shown(tabs("MSG")).findViewById(R.id.my_ask_list);
			waitFor(() -> rows(before).size() == 1);
			// The short sleep puts the second question strictly after midnight, on the new day.
			Thread.sleep(5);
			ask(student, 0, "今天的题");
			PullToRefreshListView list = (PullToRefreshListView) shown(tabs("MSG")).findViewById(R.id.my_ask_list);
			waitFor(() -> rows(list).size() == 2);
			View yesterday = rows(list).get(1);
			// The older question, now the second row, keeps its own header, dated the day before
			// midnight.
			assertEquals(View.VISIBLE, yesterday.findViewById(R.id.my_ask_item_toplayout).getVisibility());
			assertEquals(SafeUtils.convertLongToString(midnight - 1, "yyyy年MM月dd日"), text(yesterday, R.id.item_ask_datetime));
			assertEquals(SafeUtils.convertLongToString(midnight, "yyyy年MM月dd日"),
					text(rows(list).get(0), R.id.item_ask_datetime));
		} finally {
			// Restores the default zone so that later tests see the usual time zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void waitingAndAnsweringShowTheirNoticeALostAnswerSaysSoAndThePullTipShowsOnce() throws Exception {
		answer(ask(student, 0, "已解答的题"), "tch009", "content", "x=3");
		ask(student, 0, "等待中的题");
		answer(ask(student, 0, "解答中的题"), "tch009");
		MyAskActivity my = shown(tabs("MSG"));
		View tip = my.findViewById(R.id.pushdownLayout);
		// The pull tip shows on first open; a click hides it and stores pushdown_tip as false.
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals("false", HelpUtils.getValue("user_info", "pushdown_tip", my));

		PullToRefreshListView list = (PullToRefreshListView) my.findViewById(R.id.my_ask_list);
		waitFor(() -> rows(list).size() == 3);
		// Row 0 is the newest question (being answered), row 1 the waiting one, and row 2 the
		// answered one.
		rows(list).get(0).findViewById(R.id.askItemLayout).performClick();
		assertEquals("老师正在解答中,请耐心等待!", notice());
		closeNotice();
		rows(list).get(1).findViewById(R.id.askItemLayout).performClick();
		assertEquals("正在等待老师抢答,请耐心等待!", notice());
		closeNotice();
		// The answer reply is lost, so opening the answered question shows the failure notice and
		// starts no activity.
		post("/network/loseReply", "path=/api/question/answer");
		rows(list).get(2).findViewById(R.id.askItemLayout).performClick();
		waitFor(() -> "获取答案详情失败".equals(notice()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		closeNotice();

		// A newly built tab reads the stored flag and keeps the tip hidden.
		assertEquals(View.GONE, shown(tabs("MSG")).findViewById(R.id.pushdownLayout).getVisibility());
	}
}
