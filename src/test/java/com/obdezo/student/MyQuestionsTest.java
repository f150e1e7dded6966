package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: my questions, from the my-questions tab of MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest extends AppTestBase {

	private SignedInStudent student;

	@Before
	public void signIn() throws Exception {
		student = SignedInStudent.register(SignedInStudent.newPhone());
	}

	/** The my-questions tab as the app opens it after a question is asked. */
	static MyAskActivity myQuestionsTab() {
		Intent i = new Intent(context(), MainTabActivity.class).putExtra("activity_name", "MSG");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, i).setup().get();
		return (MyAskActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	static int background(View v, int id) {
		return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myQuestionsByDayWithStatusPagedAndAnAnsweredOneOpens() throws Exception {
		student.topUp(10);
		String rated = student.ask(5, "第一题");
		SignedInStudent.answer(rated, "tch009", "content", "移项得x=2。");
		String answer = SignedInStudent.field(SignedInStudent.get("/api/question/answer?questionUuid=" + rated), "answerUuid");
		post("/api/question/assess", "star=4&answerUuid=" + answer);
		SignedInStudent.answer(student.ask(0, "第二题"), "tch009", "content", "先通分,再约分。");
		SignedInStudent.answer(student.ask(0, "第三题"), "tch009");
		for (String q : new String[] { "第四题", "第五题", "第六题" }) {
			student.ask(0, q);
		}

		PullToRefreshListView list = (PullToRefreshListView) myQuestionsTab().findViewById(R.id.my_ask_list);
		waitFor(() -> TeachersTest.rows(list).size() == 5);
		List<View> rows = TeachersTest.rows(list);
		long now = System.currentTimeMillis();
		assertEquals(SafeUtils.convertLongToString(now, "yyyy年MM月dd日"), text(rows.get(0), R.id.item_ask_datetime));
		assertEquals(SafeUtils.getWeekday(now), text(rows.get(0), R.id.item_ask_weekday));
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.my_ask_item_toplayout).getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.my_ask_item_toplayout).getVisibility());
		assertEquals(R.drawable.my_ask1, background(rows.get(2), R.id.statusImg)); // waiting
		assertEquals(R.drawable.my_ask2, background(rows.get(3), R.id.statusImg)); // answering
		assertEquals(R.drawable.my_ask3, background(rows.get(4), R.id.statusImg)); // answered
		assertEquals(View.GONE, rows.get(4).findViewById(R.id.xiaofeiLayout).getVisibility());

		SignedInStudent.pull(list, false);
		waitFor(() -> TeachersTest.rows(list).size() == 6);
		View last = TeachersTest.rows(list).get(5);
		assertEquals(View.GONE, last.findViewById(R.id.statusImg).getVisibility());
		assertEquals("消费 5分", text(last, R.id.xiaofeiText));
		assertEquals(R.drawable.star, background(last, R.id.star4));
		assertEquals(R.drawable.star_gray, background(last, R.id.star5));
		SignedInStudent.pull(list, false);
		waitFor(() -> "已无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));
		SignedInStudent.pull(list, true);
		waitFor(() -> TeachersTest.rows(list).size() == 5);

		TeachersTest.rows(list).get(4).findViewById(R.id.askItemLayout).performClick();
		Intent next = nextStarted();
		AnswerDetailsActivity detail = start(next);
		ListView chat = (ListView) detail.findViewById(R.id.answerdetail_list);
		assertEquals("第二题", text(chat.getAdapter().getView(1, null, chat), R.id.tv_chatcontent_text));
		assertEquals("先通分,再约分。", text(chat.getAdapter().getView(2, null, chat), R.id.tv_chatcontent_text));
	}

	@Test
	public void aDayKeepsItsHeaderWhenANewDayComesAbove() throws Exception {
		student.ask(0, "昨天的题");
		long midnight = System.currentTimeMillis() + 1; // a time zone whose day ends right after the first question
		int offset = (int) -(midnight % 86400000L);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone(offset < -43200000 ? offset + 86400000 : offset, "H8"));
		try {
			PullToRefreshListView before = (PullToRefreshListView) myQuestionsTab().findViewById(R.id.my_ask_list);
			waitFor(() -> TeachersTest.rows(before).size() == 1);
			Thread.sleep(5);
			student.ask(0, "今天的题");
			PullToRefreshListView list = (PullToRefreshListView) myQuestionsTab().findViewById(R.id.my_ask_list);
			waitFor(() -> TeachersTest.rows(list).size() == 2);
			View yesterday = TeachersTest.rows(list).get(1);
			assertEquals(View.VISIBLE, yesterday.findViewById(R.id.my_ask_item_toplayout).getVisibility());
			assertEquals(SafeUtils.convertLongToString(midnight - 1, "yyyy年MM月dd日"), text(yesterday, R.id.item_ask_datetime));
			assertEquals(SafeUtils.convertLongToString(midnight, "yyyy年MM月dd日"),
					text(TeachersTest.rows(list).get(0), R.id.item_ask_datetime));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void waitingAndAnsweringShowTheirNoticeALostAnswerSaysSoAndThePullTipShowsOnce() throws Exception {
		SignedInStudent.answer(student.ask(0, "已解答的题"), "tch009", "content", "x=3");
		student.ask(0, "等待中的题");
		SignedInStudent.answer(student.ask(0, "解答中的题"), "tch009");
		MyAskActivity my = myQuestionsTab();
		View tip = my.findViewById(R.id.pushdownLayout);
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals("false", HelpUtils.getValue("user_info", "pushdown_tip", my));

		PullToRefreshListView list = (PullToRefreshListView) my.findViewById(R.id.my_ask_list);
		waitFor(() -> TeachersTest.rows(list).size() == 3);
		TeachersTest.rows(list).get(0).findViewById(R.id.askItemLayout).performClick();
		assertEquals("老师正在解答中,请耐心等待!", SignedInStudent.notice());
		SignedInStudent.closeNotice();
		TeachersTest.rows(list).get(1).findViewById(R.id.askItemLayout).performClick();
		assertEquals("正在等待老师抢答,请耐心等待!", SignedInStudent.notice());
		SignedInStudent.closeNotice();
		post("/network/loseReply", "path=/api/question/answer");
		TeachersTest.rows(list).get(2).findViewById(R.id.askItemLayout).performClick();
		waitFor(() -> "获取答案详情失败".equals(SignedInStudent.notice()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		SignedInStudent.closeNotice();

		assertEquals(View.GONE, myQuestionsTab().findViewById(R.id.pushdownLayout).getVisibility());
	}
}
