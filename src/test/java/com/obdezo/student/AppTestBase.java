package com.obdezo.student;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obdezo.server.AppServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in once for the whole run, on a free port of 127.0.0.1, from a copy of
 * its data folder, and points the app's server setting at it.
 */
public abstract class AppTestBase {

	static {
		if (System.getProperty("obdezo.server") == null) {
			try {
				Path data = Files.createTempDirectory("obdezo-server");
				try (var files = Files.list(Path.of("stubs/server"))) {
					for (Path f : (Iterable<Path>) files::iterator) {
						if (Files.isRegularFile(f)) {
							Files.copy(f, data.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
				AppServer server = AppServer.start(0, data.toFile());
				System.setProperty("obdezo.server.data", data.toString());
				System.setProperty("obdezo.server", "http://127.0.0.1:" + server.port());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static String server() {
		return System.getProperty("obdezo.server");
	}

	protected static File serverData(String name) {
		return new File(System.getProperty("obdezo.server.data"), name);
	}

	/** Runs the main looper, letting time pass, until done holds or 10 s have gone. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next activity the app started, once it has started one. */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Does the host's part: starts the activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A form POST to the server stand-in, as the teachers' app or the SMS gateway would make it. */
	protected static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
