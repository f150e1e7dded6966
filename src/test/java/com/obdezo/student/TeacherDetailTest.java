/*
 * Opens teacher detail from a row of the find-teacher list and checks what it shows. The first
 * test follows and then unfollows a teacher, checking the count, the swapped buttons and the
 * server's record each time, then opens the sample answer. The second covers a teacher with no
 * profile or sample whom the student already follows. setUp clears the static follow map, calls
 * phoneWithImei and signs in a new student whose uuid the follow requests use.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.utils.SystemParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 12: teacher detail, from a teacher row of the find-teacher tab. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDetailTest extends AppTestBase {

	private String student;

	@Before
	public void setUp() throws Exception {
		// followMap is static, so without clearing it, follow state from an earlier test would
		// carry over.
		SystemParams.followMap.clear();
		phoneWithImei("860000000009904");
		student = signIn(newPhone(), "123456");
	}

	/** Taps the teacher's row in the list and opens the detail screen it starts. */
	private static TeacherDetailActivity open(PullToRefreshListView list, int row) {
		// The click goes to the row's inner teacher_item_layout, not to the list item itself.
		rows(list).get(row).findViewById(R.id.teacher_item_layout).performClick();
		Intent next = nextStarted();
		assertEquals(TeacherDetailActivity.class.getName(), next.getComponent().getClassName());
		TeacherDetailActivity detail = start(next);
		// bottomlayout turns visible once the detail has loaded, so open returns only then.
		waitFor(() -> detail.findViewById(R.id.bottomlayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	private String followed(String teacher) throws Exception {
		// The reply's datas holds the teacher uuid while the teacher is followed and null
		// otherwise, as the assertions below read it.
		return get("/api/teacher/isFollowed?uuid=" + student + "&teacherUuid=" + teacher);
	}

	@Test
	public void followUnfollowAndTheSampleAnswer() throws Exception {
		PullToRefreshListView list = TeachersTest.list(shown(shown(tabs("FINDTEACHER"))), R.id.teachers_list);
		waitFor(() -> TeachersTest.names(list).size() == 5);
		// The server's first teacher supplies the expected answer and follow counts.
		String server = get("/api/teacher/list?start=0&length=1"); // 王丽, tch001
		int follows = Integer.parseInt(field(server, "follows"));

		TeacherDetailActivity detail = open(list, 0);
		assertEquals("王丽", text(detail, R.id.td_name));
		assertEquals(" 初一/北京", text(detail, R.id.td_address));
		assertEquals("98%", text(detail, R.id.td_asses));
		assertEquals(field(server, "answers"), text(detail, R.id.td_answer));
		assertEquals("" + follows, text(detail, R.id.td_follow));
		assertEquals("北京重点中学数学教师,教龄十年", text(detail, R.id.td_profile));
		ImageView star5 = (ImageView) detail.findViewById(R.id.td_star5);
		assertEquals(R.drawable.star, shadowOf(star5.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.follow_text).getVisibility());

		detail.findViewById(R.id.follow_teacher).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Following raises the shown count by one and swaps follow_text for follow_cancel_text.
		assertEquals("" + (follows + 1), text(detail, R.id.td_follow));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.follow_cancel_text).getVisibility());
		assertTrue(followed("tch001").contains("\"datas\":\"tch001\""));

		detail.findViewById(R.id.td_back).performClick();
		assertTrue(detail.isFinishing());
		detail = open(list, 0); // the list's row still holds the old count
		// The raised count is expected even though the list row was not refreshed.
		assertEquals("" + (follows + 1), text(detail, R.id.td_follow));
		detail.findViewById(R.id.follow_cancel_text).performClick();
		waitFor(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("" + follows, text(detail, R.id.td_follow));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.follow_text).getVisibility());
		assertTrue(followed("tch001").contains("\"datas\":null"));

		detail.findViewById(R.id.showDemo).performClick();
		Intent next = nextStarted();
		// The extra carries its own key as its value.
		assertEquals("answerdetailmap", next.getStringExtra("answerdetailmap"));
		AnswerDetailsActivity sample = start(next);
		assertEquals("示范题", text(sample, R.id.answerDetailTitle));
		assertEquals("老师详情", text(sample, R.id.teacher_answer_back));
		assertEquals(View.GONE, sample.findViewById(R.id.assess_done).getVisibility());
		assertEquals(View.GONE, sample.findViewById(R.id.btn_share).getVisibility());
		ListView chat = (ListView) sample.findViewById(R.id.answerdetail_list);
		// Position 1 of the chat holds the sample's answer text.
		View answer = chat.getAdapter().getView(1, null, chat);
		assertEquals("设未知数x,由题意得2x+3=11,解得x=4。", text(answer, R.id.tv_chatcontent_text));
	}

	@Test
	public void noSampleNoProfileAndAlreadyFollowed() throws Exception {
		// The follow is made before the list loads, so tch010 opens with only the cancel button
		// showing.
		post("/api/teacher/follow", "uuid=" + student + "&teacherUuid=tch010");
		PullToRefreshListView list = TeachersTest.list(shown(shown(tabs("FINDTEACHER"))), R.id.teachers_list);
		waitFor(() -> TeachersTest.names(list).size() == 5);
		// Pulling up loads the second page of five, which makes row 9 the tenth teacher.
		pull(list, false);
		waitFor(() -> TeachersTest.names(list).size() == 10);

		TeacherDetailActivity detail = open(list, 9); // 郑华: no profile, no sample
		assertEquals("郑华", text(detail, R.id.td_name));
		assertEquals("暂无个人说明", text(detail, R.id.td_profile));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.follow_cancel_text).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.follow_text).getVisibility());

		detail.findViewById(R.id.showDemo).performClick();
		waitFor(() -> "老师暂无示范题".equals(notice()));
		// No screen is started; only the notice shows.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		closeNotice();
	}
}
