/*
 * Tests the teacher lists on the find-teacher tab. It covers paging with pull-up, refreshing with
 * pull-down, the my-teachers list and reopening the tabs. It also covers a lost server reply, the
 * grade and region filters with their clear bar, a recycled adapter row and two overlapping
 * loading dialogs. list and names are shared with TeacherDetailTest; names reads the teacher_name
 * text of each row that rows returns.
 */
package com.obdezo.student;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.adapter.TeachersListAdapter;
import com.obdezo.student.jsonmodel.Teacher;
import com.obdezo.student.utils.HelpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: teachers, from the find-teacher tab of MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class TeachersTest extends AppTestBase {

	static PullToRefreshListView list(Activity screen, int id) {
		return (PullToRefreshListView) screen.findViewById(id);
	}

	static List<String> names(PullToRefreshListView list) {
		List<String> names = new ArrayList<>();
		for (View row : rows(list)) {
			names.add(text(row, R.id.teacher_name));
		}
		return names;
	}

	@Test
	public void allTeachersFivePerPullLeavingOutTheStudentsOwnAndMyFollowed() throws Exception {
		phoneWithImei("860000000000007"); // 赵磊's phone
		String student = signIn("13900000003", "123456"); // 张敏 is a student too
		HomeTeachersActivity home = shown(tabs("FINDTEACHER"));
		PullToRefreshListView all = list(shown(home), R.id.teachers_list);
		// The signed-in student is also a teacher in the data, and that entry is left out: this
		// first page has four rows, while the second test's first page lists five, including the
		// teacher missing here.
		waitFor(() -> names(all).size() == 4);
		assertEquals(asList("王丽", "李强", "刘洋", "陈静"), names(all));
		assertEquals(" 初一/北京", text(rows(all).get(0), R.id.teacher_address));
		assertEquals(" 好评:98%", text(rows(all).get(0), R.id.teacher_price));

		// pull(list, false) loads the next page, so the rows grow 4, 8, 10; one more pull only
		// shows the no-more-data toast.
		pull(all, false);
		waitFor(() -> names(all).size() == 8);
		assertEquals(asList("王丽", "李强", "刘洋", "陈静", "杨帆", "周婷", "吴刚", "郑华"), names(all));
		pull(all, false);
		waitFor(() -> names(all).size() == 10);
		pull(all, false);
		waitFor(() -> "已无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, names(all).size());
		// pull(list, true) refreshes back to the first page only.
		pull(all, true);
		waitFor(() -> names(all).size() == 4);

		post("/api/teacher/follow", "uuid=" + student + "&teacherUuid=tch005");
		post("/api/teacher/follow", "uuid=" + student + "&teacherUuid=tch002");
		home.findViewById(R.id.home_my).performClick();
		PullToRefreshListView mine = list(shown(home), R.id.myteachers_list);
		// My list holds exactly the two teachers just followed.
		waitFor(() -> names(mine).equals(asList("陈静", "李强")));
		home.findViewById(R.id.home_all).performClick();
		// This is read without waiting: switching back shows the all list as the refresh left it,
		// with the followed teachers still in it.
		assertEquals(asList("王丽", "李强", "刘洋", "陈静"), names(list(shown(home), R.id.teachers_list)));
	}

	@Test
	public void tabsOpenedAgainListFromTheFirstPage() throws Exception {
		phoneWithImei("860000000009903");
		String student = signIn(newPhone(), "123456");
		// Six follows give my list a full first page of five and a second page of one.
		for (String t : new String[] { "tch001", "tch002", "tch003", "tch004", "tch005", "tch006" }) {
			post("/api/teacher/follow", "uuid=" + student + "&teacherUuid=" + t);
		}
		HomeTeachersActivity home = shown(tabs("FINDTEACHER"));
		PullToRefreshListView all = list(shown(home), R.id.teachers_list);
		waitFor(() -> names(all).size() == 5);
		pull(all, false);
		waitFor(() -> names(all).size() == 10);
		home.findViewById(R.id.home_my).performClick();
		PullToRefreshListView mine = list(shown(home), R.id.myteachers_list);
		waitFor(() -> names(mine).size() == 5);
		pull(mine, false);
		waitFor(() -> names(mine).size() == 6);

		// as after asking a question, the app opens the tabs anew
		home = shown(tabs("FINDTEACHER"));
		PullToRefreshListView again = list(shown(home), R.id.teachers_list);
		waitFor(() -> names(again).size() == 5);
		assertEquals(asList("王丽", "李强", "张敏", "刘洋", "陈静"), names(again));
		home.findViewById(R.id.home_my).performClick();
		PullToRefreshListView mineAgain = list(shown(home), R.id.myteachers_list);
		waitFor(() -> names(mineAgain).size() == 5);
		pull(mineAgain, false);
		waitFor(() -> names(mineAgain).size() == 6);
		assertEquals(asList("王丽", "李强", "张敏", "刘洋", "陈静", "杨帆"), names(mineAgain));
	}

	@Test
	public void aLostListSaysSoAndGradeAndRegionFilterTillTheClearBarRemovesThem() throws Exception {
		phoneWithImei("860000000009902");
		signIn(newPhone(), "123456");
		// The server is told to lose the reply for the teacher list, so the tab shows the error
		// notice instead of rows.
		post("/network/loseReply", "path=/api/teacher/list");
		Activity screen = shown(shown(tabs("FINDTEACHER")));
		waitFor(() -> "出错啦!".equals(notice()));
		closeNotice();
		PullToRefreshListView all = list(screen, R.id.teachers_list);
		// Once the notice is closed, a pull-down refresh loads the first page normally.
		pull(all, true);
		waitFor(() -> names(all).size() == 5);
		View clear = screen.findViewById(R.id.all_layout);
		// The clear bar stays hidden while no filter is set.
		assertEquals(View.GONE, clear.getVisibility());

		screen.findViewById(R.id.teacher_grade).performClick();
		Intent pick = nextStarted();
		// The grade picker is told which screen opened it through activity_name.
		assertEquals("allteacher", pick.getStringExtra("activity_name"));
		GradeActivity grades = start(pick);
		GridView senior = (GridView) grades.findViewById(R.id.senior_grid);
		senior.getAdapter().getView(0, null, senior).findViewById(R.id.content).performClick(); // 高一
		assertTrue(grades.isFinishing());
		waitFor(() -> names(all).equals(asList("刘洋", "孙悦")));
		assertEquals("高一", text(screen, R.id.teacher_grade));
		assertEquals(View.VISIBLE, clear.getVisibility());

		screen.findViewById(R.id.teacher_address).performClick();
		AddressActivity regions = start(nextStarted());
		ListView cities = (ListView) regions.findViewById(R.id.city_list);
		// No row view is passed, only position 0 and id 0.
		cities.performItemClick(null, 0, 0); // 北京
		// The grade filter alone left two teachers, and the region narrows them to one, so both
		// filters apply together.
		waitFor(() -> names(all).equals(asList("孙悦")));

		// Clearing restores the full first page, the default labels and the hidden bar.
		clear.performClick();
		waitFor(() -> names(all).size() == 5);
		assertEquals("年级", text(screen, R.id.teacher_grade));
		assertEquals("地区", text(screen, R.id.teacher_address));
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void aPhoneWithNoDeviceIdListsTeachersARecycledRowShowsItsOwnStarsAndLoadingsClose() throws Exception {
		// The permission is granted but phoneWithImei is not called, and the list must still load.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		signIn(newPhone(), "123456");
		HomeTeachersActivity home = shown(tabs("FINDTEACHER"));
		PullToRefreshListView all = list(shown(home), R.id.teachers_list);
		waitFor(() -> names(all).size() == 5);

		// 王丽's row (five stars) drawn again for a new teacher, not yet rated
		Teacher unrated = new Teacher();
		unrated.setStar("0");
		// The adapter holds the first loaded teacher and an unrated one, and getView(1, row, null)
		// redraws the row built for position 0.
		TeachersListAdapter adapter = new TeachersListAdapter(home, new ArrayList<>(asList(AllTeachersActivity.teacherList.get(0), unrated)));
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		// The recycled row must show the unrated teacher's gray first star, not the stars left
		// from the earlier teacher.
		assertEquals(R.drawable.star_gray, shadowOf(((ImageView) row.findViewById(R.id.star1)).getDrawable()).getCreatedFromResId());

		// the all and my lists loading at once, each closing the loading when its reply comes
		HelpUtils.loading(home);
		HelpUtils.loading(home);
		HelpUtils.closeLoading();
		HelpUtils.closeLoading();
		// After two opens and two closes, no dialog may still be showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
	}
}
