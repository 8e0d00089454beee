package cn.com.pelrovio.projectk.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.com.pelrovio.projectk.server.BackendServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as a phone does under Robolectric, against the backend stand-in: waits while the
 * app's HTTP calls come back on the main looper, and follows the screens that the app starts.
 */
public final class AppRun {
	private AppRun() {
	}

	public static BackendServer server() throws Exception {
		return BackendServer.start();
	}

	/** Idles the main looper until condition holds (10 s at most); the app's callbacks land there. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The screen the app started last, created and resumed as the system would. */
	public static Activity followStartedActivity() throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (started[0] == null) {
			throw new AssertionError("no screen was started");
		}
		return Robolectric.buildActivity(activityClass(started[0]), started[0]).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}
}
