/*
 * Starts WelcomeActivity, the launcher, under different network states and stored preferences, and
 * checks which screen it opens next or which alert it shows. A first run with a network goes to
 * the NavActivity guide, a device with mobile and wifi both disconnected gets an alert, and a
 * wifi-only device still starts. laterRun writes the first-run flag and the stored login, so a
 * later launch either signs in again and opens MainTabActivity, refreshing the stored details and
 * balance, or falls back to MainGuideActivity.
 */
package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdezo.student.service.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1: launch, from the manifest's launcher WelcomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunOpensTheGuide() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(welcome.findViewById(android.R.id.content));
		// Nothing marks the guide as seen yet, so launch treats this as the first run.
		assertEquals(NavActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noNetworkSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both mobile and wifi are marked disconnected, so the app finds no usable network.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The alert is polled for instead of being read straight after setup.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络连接", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void aWifiOnlyTabletStarts() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		// With only wifi connected, launch must still reach the guide.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(NavActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A later run, with the login the app stored. */
	private static void laterRun(String phone, String pwd, String uuid) {
		// isFirstIn false marks the guide as seen. The login preferences are cleared first, so
		// nothing from an earlier test stays, and a null phone leaves them empty.
		context().getSharedPreferences("jike", 0).edit().putBoolean("isFirstIn", false).commit();
		SharedPreferences.Editor login = context().getSharedPreferences("user_info", 0).edit().clear();
		if (phone != null) {
			login.putString("user_name", phone).putString("user_pwd", pwd).putString("user_uuid", uuid);
		}
		login.commit();
	}

	@Test
	public void laterRunSignsInAgain() throws Exception {
		String uuid = registered("17604000101", "secret1");
		post("/api/pay/addOrder", "uuid=" + uuid + "&cardNumber=&price=1&integral=30");
		// The balance is zeroed so that the 30 checked below can only come from the sign-in at
		// launch.
		TApplication.account = 0;
		laterRun("17604000101", "secret1", uuid);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("17604000101", pref("loginname"));
		assertEquals("高一", pref("user_grade"));
		assertEquals("北京", pref("user_address"));
		// The balance is stored as the string "30" and also set in TApplication.account.
		assertEquals("30", pref("user_account"));
		assertEquals(30, TApplication.account);
	}

	@Test
	public void laterRunWithRefusedOrNoLoginOpensTheGuide() throws Exception {
		String uuid = registered("17604000102", "secret1");
		// The stored password no longer matches the registered one, so the server refuses the
		// sign-in and the guide opens; an empty login does the same.
		laterRun("17604000102", "changed", uuid);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainGuideActivity.class.getName(), nextStarted().getComponent().getClassName());

		laterRun(null, null, null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
