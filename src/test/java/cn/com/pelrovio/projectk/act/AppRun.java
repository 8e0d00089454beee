/*
 * Test helper that runs the app under Robolectric against BackendServer: it signs in through the
 * real sign-in screen, taps home grid entries and builds each activity or service the app asked to
 * start. All waiting goes through waitUntil, which idles the main looper where the app's replies
 * land, so helpers poll a condition rather than assume a reply has come. Screens are followed one
 * step at a time, each action that starts one being matched by a followStartedActivity call.
 */
package cn.com.pelrovio.projectk.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.init.Login;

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

	/** Signs in on the sign-in screen as account (password 123456) and returns the home screen it opens, once the member is known. */
	public static Activity signIn(String account) throws Exception {
		// Called for its effect only; the server it returns is not needed here.
		server();
		// a fresh process: the member a previous test signed in is not already loaded
		cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id = "";
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Activity home = followStartedActivity();
		// the member's details are in, as the home screen's header shows them
		waitUntil(() -> !cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id.isEmpty());
		return home;
	}

	/** Taps the home grid's entry labelled label (turning the grid's pages to find it) and returns the screen it opens. */
	public static Activity openFunction(Activity home, String label) throws Exception {
		View screen = home.getWindow().getDecorView();
		// The grid may be scrolled out of the list, so each poll that misses it scrolls up; the
		// wait also needs the adapter to report more than one page.
		waitUntil(() -> {
			ViewPager grid = find(screen, ViewPager.class);
			if (grid == null) {
				scrollHomeUp(home);
			}
			return grid != null && grid.getAdapter().getCount() > 1;
		});
		ViewPager pages = find(screen, ViewPager.class);
		for (int page = 0; page < pages.getAdapter().getCount(); page++) {
			pages.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < pages.getChildCount(); i++) {
				// the page a child shows is in its layout parameters
				java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
				position.setAccessible(true);
				TextView entry = findText(pages.getChildAt(i), label);
				// A match counts only on the page now showing, and the click goes to the label's
				// parent rather than the label itself.
				if (entry != null && position.getInt(pages.getChildAt(i).getLayoutParams()) == page) {
					((View) entry.getParent()).performClick();
					return followStartedActivity();
				}
			}
		}
		throw new AssertionError("no entry " + label + " on the home grid");
	}

	/** The grid heads the home list, which loading more messages may have scrolled past: scrolls back up. */
	public static void scrollHomeUp(Activity home) {
		android.widget.ListView list = find(home.getWindow().getDecorView(), android.widget.ListView.class);
		list.scrollListBy(-list.getHeight());
	}

	/** The first view of type under view, depth first, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The loop condition also guards the cast, so a leaf view ends the search at itself.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown TextView under view whose text is text, or null. */
	public static TextView findText(View view, String text) {
		// A view that is not visible hides its whole subtree from the search.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Idles the main looper until condition holds (20 s at most: a loaded machine answers slowly); the app's callbacks land there. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20_000;
		// Returns without error when the deadline passes; callers check the condition again or
		// fail in their next step.
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			// The real sleep gives server threads time to answer; idling 50 ms of looper time then
			// runs posted callbacks and delayed ones now due.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The screen the app started last, created and resumed as the system would. */
	public static Activity followStartedActivity() throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
		// array.
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (started[0] == null) {
			throw new AssertionError("no screen was started");
		}
		return Robolectric.buildActivity(activityClass(started[0]), started[0]).setup().get();
	}

	/** Runs the service of type once the app has started it (other services may be started before it), created and started as the system would. */
	public static <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> runStartedService(Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		// Each poll consumes one started service intent, so intents for other services are dropped
		// until the wanted one arrives.
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(type.getName()));
		if (started[0] == null || !started[0].getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("no " + type.getName() + " was started");
		}
		return Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}
}
