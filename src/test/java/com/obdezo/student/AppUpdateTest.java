/*
 * Robolectric tests for the app-update flow, run from the welcome screen and from the About
 * screen's check button, against a test server whose app.properties advertises the newer
 * versionCode 2 only inside newerVersion. setUp removes any earlier download and clears the "jike"
 * preferences, so each test starts with no file and no saved state. The tests then click through
 * the update alert or wait out a forced download. installAsked checks the install request and
 * compares the downloaded bytes with the server's copy, and updateAlert waits for the alert that
 * has the "now" button.
 */
package com.obdezo.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: app update, from WelcomeActivity and from About > check update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends AppTestBase {

	/**
	 * Where the tests expect the download to land: external storage, under the same name as the
	 * server's file.
	 */
	private File apk;

	@Before
	public void setUp() {
		apk = new File(Environment.getExternalStorageDirectory(), "student-2.apk");
		// A file left by an earlier test would let installAsked's byte comparison and the
		// apk.exists() check pass without a new download.
		apk.delete();
		// commit() writes synchronously, so nothing the app saved in an earlier test can change
		// what it does here.
		context().getSharedPreferences("jike", 0).edit().clear().commit();
	}

	/** The server offers versionCode 2 while body runs, then the app's own version again. */
	private static void newerVersion(String isForce, Runnable body) throws Exception {
		Path props = serverData("app.properties").toPath();
		// Read before overwriting, so the finally block can put back exactly what the server held.
		byte[] current = Files.readAllBytes(props);
		try {
			Files.writeString(props, "versionCode=2\nisForce=" + isForce + "\nfile=student-2.apk\n");
			body.run();
		} finally {
			// Runs even when an assertion inside body fails, so later tests still see the app's
			// own version and get no update offer.
			Files.write(props, current);
		}
	}

	/** Waits for the install request and checks it names the downloaded file, as the server holds it. */
	private void installAsked() {
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		try {
			// Comparing every byte proves the whole file arrived. IOException is rethrown
			// unchecked because callers run inside a Runnable, which can't throw checked
			// exceptions.
			assertArrayEquals(Files.readAllBytes(serverData("student-2.apk").toPath()), Files.readAllBytes(apk.toPath()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Dialog updateAlert() {
		// The progress dialog can also be the latest dialog, so this waits until the latest one is
		// the alert holding alert_now.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_now) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void welcomeOffersTheUpdateAndInstallsIt() throws Exception {
		newerVersion("0", () -> {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			updateAlert().findViewById(R.id.alert_now).performClick();
			// Pressing "now" replaces the alert with a progress dialog that holds the ProgressBar.
			Dialog updating = ShadowDialog.getLatestDialog();
			assertNotNull(updating.findViewById(R.id.ProgressBar));
			installAsked();
			// The percentage text can lag behind the install request, so this waits for it rather
			// than asserting it at once.
			waitFor(() -> "100%".equals(((TextView) updating.findViewById(R.id.tipTextView)).getText().toString()));
			ProgressBar bar = (ProgressBar) updating.findViewById(R.id.ProgressBar);
			assertEquals(bar.getMax(), bar.getProgress());
			assertFalse(updating.isShowing());
		});
	}

	@Test
	public void waitCarriesOn() throws Exception {
		newerVersion("0", () -> {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			Dialog alert = updateAlert();
			alert.findViewById(R.id.alert_wait).performClick();
			// "Wait" closes the alert, carries on to NavActivity and leaves no download behind.
			assertFalse(alert.isShowing());
			assertEquals(NavActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertFalse(apk.exists());
		});
	}

	@Test
	public void forcedUpdateDownloadsAtOnce() throws Exception {
		newerVersion("1", () -> {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			installAsked();
			// With isForce=1 no alert appears; the latest dialog is the progress dialog.
			assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.alert_now));
			// Deleted so the second installAsked proves the About screen downloaded the file
			// again.
			apk.delete();
			Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.rl_upload).performClick();
			installAsked();
			assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.alert_now));
		});
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
		apk.mkdirs(); // the phone's storage can't take the file: a folder of that name is in the way
		newerVersion("1", () -> {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			// A failed download still lets the welcome screen go on to NavActivity.
			assertEquals(NavActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("下载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		});
		newerVersion("0", () -> {
			Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.rl_upload).performClick();
			updateAlert().findViewById(R.id.alert_now).performClick();
			Dialog updating = ShadowDialog.getLatestDialog();
			waitFor(() -> !updating.isShowing());
			// The toast count covers the whole test: one toast from the welcome screen's failure
			// and one from the About screen's failure.
			assertEquals(2, ShadowToast.shownToastCount());
		});
		// The folder made above is empty, so delete() removes it.
		apk.delete();
	}

	@Test
	public void aboutChecksForUpdate() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// With the server still offering the app's own version, the check reports that the app is
		// already up to date.
		assertEquals("1.0", text(about, R.id.tv_appVersionName));
		about.findViewById(R.id.rl_upload).performClick();
		shows(" 版本已是最新");

		newerVersion("0", () -> {
			about.findViewById(R.id.rl_upload).performClick();
			updateAlert().findViewById(R.id.alert_now).performClick();
			installAsked();
		});
	}
}
