package com.obdezo.student;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11: teachers, from the find-teacher tab of MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class TeachersTest extends AppTestBase {

	/** The find-teacher tab as the user opens it; returns the teachers group shown in it. */
	static HomeTeachersActivity teachersTab() {
		Intent i = new Intent(context(), MainTabActivity.class).putExtra("activity_name", "FINDTEACHER");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, i).setup().get();
		return (HomeTeachersActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	static Activity shown(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	static PullToRefreshListView list(Activity screen, int id) {
		return (PullToRefreshListView) screen.findViewById(id);
	}

	/** The rows the list shows, as the app's adapter draws them. */
	static List<View> rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add(a.getView(i, null, lv));
		}
		return rows;
	}

	static List<String> names(PullToRefreshListView list) {
		List<String> names = new ArrayList<>();
		for (View row : rows(list)) {
			names.add(((TextView) row.findViewById(R.id.teacher_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void allTeachersFivePerPullLeavingOutTheStudentsOwnAndMyFollowed() throws Exception {
		SignedInStudent.phoneWithImei("860000000000007"); // 赵磊's phone
		SignedInStudent student = SignedInStudent.register("13900000003"); // 张敏 is a student too
		HomeTeachersActivity home = teachersTab();
		PullToRefreshListView all = list(shown(home), R.id.teachers_list);
		waitFor(() -> names(all).size() == 4);
		assertEquals(asList("王丽", "李强", "刘洋", "陈静"), names(all));
		assertEquals(" 初一/北京", ((TextView) rows(all).get(0).findViewById(R.id.teacher_address)).getText().toString());
		assertEquals(" 好评:98%", ((TextView) rows(all).get(0).findViewById(R.id.teacher_price)).getText().toString());

		SignedInStudent.pull(all, false);
		waitFor(() -> names(all).size() == 8);
		assertEquals(asList("王丽", "李强", "刘洋", "陈静", "杨帆", "周婷", "吴刚", "郑华"), names(all));
		SignedInStudent.pull(all, false);
		waitFor(() -> names(all).size() == 10);
		SignedInStudent.pull(all, false);
		waitFor(() -> "已无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, names(all).size());
		SignedInStudent.pull(all, true);
		waitFor(() -> names(all).size() == 4);

		post("/api/teacher/follow", "uuid=" + student.uuid + "&teacherUuid=tch005");
		post("/api/teacher/follow", "uuid=" + student.uuid + "&teacherUuid=tch002");
		home.findViewById(R.id.home_my).performClick();
		PullToRefreshListView mine = list(shown(home), R.id.myteachers_list);
		waitFor(() -> names(mine).equals(asList("陈静", "李强")));
		home.findViewById(R.id.home_all).performClick();
		assertEquals(asList("王丽", "李强", "刘洋", "陈静"), names(list(shown(home), R.id.teachers_list)));
	}

	@Test
	public void tabsOpenedAgainListFromTheFirstPage() throws Exception {
		SignedInStudent.phoneWithImei("860000000009903");
		SignedInStudent student = SignedInStudent.register(SignedInStudent.newPhone());
		for (String t : new String[] { "tch001", "tch002", "tch003", "tch004", "tch005", "tch006" }) {
			post("/api/teacher/follow", "uuid=" + student.uuid + "&teacherUuid=" + t);
		}
		HomeTeachersActivity home = teachersTab();
		PullToRefreshListView all = list(shown(home), R.id.teachers_list);
		waitFor(() -> names(all).size() == 5);
		SignedInStudent.pull(all, false);
		waitFor(() -> names(all).size() == 10);
		home.findViewById(R.id.home_my).performClick();
		PullToRefreshListView mine = list(shown(home), R.id.myteachers_list);
		waitFor(() -> names(mine).size() == 5);
		SignedInStudent.pull(mine, false);
		waitFor(() -> names(mine).size() == 6);

		// as after asking a question, the app opens the tabs anew
		home = teachersTab();
		PullToRefreshListView again = list(shown(home), R.id.teachers_list);
		waitFor(() -> names(again).size() == 5);
		assertEquals(asList("王丽", "李强", "张敏", "刘洋", "陈静"), names(again));
		home.findViewById(R.id.home_my).performClick();
		PullToRefreshListView mineAgain = list(shown(home), R.id.myteachers_list);
		waitFor(() -> names(mineAgain).size() == 5);
		SignedInStudent.pull(mineAgain, false);
		waitFor(() -> names(mineAgain).size() == 6);
		assertEquals(asList("王丽", "李强", "张敏", "刘洋", "陈静", "杨帆"), names(mineAgain));
	}

	@Test
	public void aLostListSaysSoAndGradeAndRegionFilterTillTheClearBarRemovesThem() throws Exception {
		SignedInStudent.phoneWithImei("860000000009902");
		SignedInStudent.register(SignedInStudent.newPhone());
		post("/network/loseReply", "path=/api/teacher/list");
		Activity screen = shown(teachersTab());
		waitFor(() -> "出错啦!".equals(SignedInStudent.notice()));
		SignedInStudent.closeNotice();
		PullToRefreshListView all = list(screen, R.id.teachers_list);
		SignedInStudent.pull(all, true);
		waitFor(() -> names(all).size() == 5);
		View clear = screen.findViewById(R.id.all_layout);
		assertEquals(View.GONE, clear.getVisibility());

		screen.findViewById(R.id.teacher_grade).performClick();
		Intent pick = nextStarted();
		assertEquals("allteacher", pick.getStringExtra("activity_name"));
		GradeActivity grades = start(pick);
		GridView senior = (GridView) grades.findViewById(R.id.senior_grid);
		senior.getAdapter().getView(0, null, senior).findViewById(R.id.content).performClick(); // 高一
		assertTrue(grades.isFinishing());
		waitFor(() -> names(all).equals(asList("刘洋", "孙悦")));
		assertEquals("高一", ((TextView) screen.findViewById(R.id.teacher_grade)).getText().toString());
		assertEquals(View.VISIBLE, clear.getVisibility());

		screen.findViewById(R.id.teacher_address).performClick();
		AddressActivity regions = start(nextStarted());
		ListView cities = (ListView) regions.findViewById(R.id.city_list);
		cities.performItemClick(null, 0, 0); // 北京
		waitFor(() -> names(all).equals(asList("孙悦")));

		clear.performClick();
		waitFor(() -> names(all).size() == 5);
		assertEquals("年级", ((TextView) screen.findViewById(R.id.teacher_grade)).getText().toString());
		assertEquals("地区", ((TextView) screen.findViewById(R.id.teacher_address)).getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
	}
}
