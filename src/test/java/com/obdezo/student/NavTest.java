/*
 * Drives the first-run guide with synthetic swipes and checks that the flipper's page and the
 * highlighted indicator point move together, that a swipe past the last page is ignored, and that
 * the button on the last page starts MainGuideActivity and finishes the guide. swipe builds one
 * gesture from down, move and up events, and point finds which indicator image came from the
 * selected drawable.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the first-run guide, NavActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavTest extends AppTestBase {

	/** A quick swipe across the screen by dx pixels. */
	private static void swipe(NavActivity nav, float dx) {
		long t = SystemClock.uptimeMillis();
		// A left swipe (negative dx) starts at x=300 and a right one at 20, so both stay on
		// screen: dx=-250 runs from 300 to 50, and dx=250 runs from 20 to 270.
		float x = dx < 0 ? 300 : 20;
		nav.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		for (int i = 1; i <= 3; i++) {
			// The moves come in quarter steps 10 ms apart, so for dx=-250 they land at 237.5, 175
			// and 112.5, and the whole 250 pixels take 40 ms.
			nav.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, 200, 0));
		}
		nav.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 200, 0));
	}

	/** The page whose indicator point is highlighted. */
	private static int point(NavActivity nav) {
		// Stays -1 when no point matches; if several match, the last index wins.
		int selected = -1;
		int[] ids = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4 };
		for (int i = 0; i < ids.length; i++) {
			ImageView p = (ImageView) nav.findViewById(ids[i]);
			if (shadowOf(p.getDrawable()).getCreatedFromResId() == R.drawable.login_point_selected) {
				selected = i;
			}
		}
		return selected;
	}

	@Test
	public void stepsThroughThePagesToTheGuide() {
		NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) nav.findViewById(R.id.viewpager);
		assertEquals(4, pages.getChildCount());
		assertEquals(0, point(nav));
		for (int page = 1; page < 4; page++) {
			swipe(nav, -250);
			assertEquals(page, pages.getDisplayedChild());
			assertEquals(page, point(nav));
		}
		swipe(nav, -250);
		assertEquals("the last page stays", 3, pages.getDisplayedChild());
		swipe(nav, 250);
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(2, point(nav));
		// Returns to the last page, since the start button is looked up in the page now shown.
		swipe(nav, -250);

		pages.getCurrentView().findViewById(R.id.button1).performClick();
		assertEquals(MainGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(nav.isFinishing());
	}
}
