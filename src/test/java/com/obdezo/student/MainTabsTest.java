package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the main tabs, from MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestBase {

	private SignedInStudent student;

	@Before
	public void signIn() throws Exception {
		SignedInStudent.phoneWithImei("860000000009901");
		student = SignedInStudent.register(SignedInStudent.newPhone());
	}

	private static MainTabActivity open(String name) {
		Intent i = new Intent(context(), MainTabActivity.class);
		if (name != null) {
			i.putExtra("activity_name", name);
		}
		return Robolectric.buildActivity(MainTabActivity.class, i).setup().get();
	}

	private static Activity shown(MainTabActivity tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void eachRadioButtonShowsItsTab() {
		MainTabActivity tabs = open("FINDTEACHER");
		assertEquals("TWO", tabs.getTabHost().getCurrentTabTag());
		assertTrue(shown(tabs) instanceof HomeTeachersActivity);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.radio_findTeacher_gray).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.radio_findTeacher).getVisibility());

		tabs.findViewById(R.id.radio_msg).performClick();
		assertEquals("THREE", tabs.getTabHost().getCurrentTabTag());
		assertTrue(shown(tabs) instanceof MyAskActivity);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.radio_findTeacher).getVisibility());

		tabs.findViewById(R.id.radio_setting).performClick();
		Activity setting = shown(tabs);
		assertTrue(setting instanceof MySettingActivity);
		assertEquals(student.phone, ((TextView) setting.findViewById(R.id.tv_loginname)).getText().toString());

		tabs.findViewById(R.id.radio_ask).performClick();
		assertEquals("ONE", tabs.getTabHost().getCurrentTabTag());
		assertTrue(shown(tabs) instanceof MainActivity);
		assertTrue(shown(tabs).findViewById(R.id.main_ask).isShown());
	}

	@Test
	public void theNamedTabOpensAndAnUnknownNameOpensAsk() {
		assertTrue(shown(open("MSG")) instanceof MyAskActivity);
		assertTrue(shown(open("SETTING")) instanceof MySettingActivity);
		assertTrue(shown(open("MAIN")) instanceof MainActivity);
		MainTabActivity unknown = open("msg");
		assertEquals("ONE", unknown.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.radio_ask_gray).getVisibility());
		assertTrue(shown(open(null)) instanceof MainActivity);
	}
}
