/*
 * Checks that MainTabActivity shows the right activity for each radio button and for the tab name
 * it is started with. Before each test a fresh student signs in on a phone with a fixed IMEI. Tags
 * ONE, TWO and THREE are the ask, find-teacher and my-questions tabs. The selected button is
 * swapped for its gray twin, and a name the tabs don't match, such as lowercase "msg" or null,
 * opens the ask tab.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the main tabs, from MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestBase {

	private String phone;

	@Before
	public void setUp() throws Exception {
		phoneWithImei("860000000009901");
		phone = newPhone();
		signIn(phone, "123456");
	}

	@Test
	public void eachRadioButtonShowsItsTab() {
		MainTabActivity tabs = tabs("FINDTEACHER");
		assertEquals("TWO", tabs.getTabHost().getCurrentTabTag());
		assertTrue(shown(tabs) instanceof HomeTeachersActivity);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.radio_findTeacher_gray).getVisibility());
		// While find-teacher is selected its gray button shows and the normal one is gone; leaving
		// the tab brings the normal one back.
		assertEquals(View.GONE, tabs.findViewById(R.id.radio_findTeacher).getVisibility());

		tabs.findViewById(R.id.radio_msg).performClick();
		assertEquals("THREE", tabs.getTabHost().getCurrentTabTag());
		assertTrue(shown(tabs) instanceof MyAskActivity);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.radio_findTeacher).getVisibility());

		tabs.findViewById(R.id.radio_setting).performClick();
		Activity setting = shown(tabs);
		assertTrue(setting instanceof MySettingActivity);
		// The settings tab shows the phone this student signed in with.
		assertEquals(phone, text(setting, R.id.tv_loginname));

		tabs.findViewById(R.id.radio_ask).performClick();
		assertEquals("ONE", tabs.getTabHost().getCurrentTabTag());
		assertTrue(shown(tabs) instanceof MainActivity);
		assertTrue(shown(tabs).findViewById(R.id.main_ask).isShown());
	}

	@Test
	public void theNamedTabOpensAndAnUnknownNameOpensAsk() {
		assertTrue(shown(tabs("MSG")) instanceof MyAskActivity);
		assertTrue(shown(tabs("SETTING")) instanceof MySettingActivity);
		assertTrue(shown(tabs("MAIN")) instanceof MainActivity);
		// Names are matched by case, so "msg" opens the ask tab instead of my questions.
		MainTabActivity unknown = tabs("msg");
		assertEquals("ONE", unknown.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.radio_ask_gray).getVisibility());
		assertTrue(shown(tabs(null)) instanceof MainActivity);
	}
}
