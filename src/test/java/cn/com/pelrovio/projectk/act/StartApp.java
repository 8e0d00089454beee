/*
 * Launches the app the way a phone does and reports what the first screens show. It goes from the
 * splash and guide to sign-in, using the account and password given as system properties or the
 * built-in defaults. It then waits for either a sign-in message or the next screen to start. On
 * success it prints the home screen's texts and renders the decor view into a PNG. texts() is the
 * text collector the other test classes reuse to read screens.
 */
package cn.com.pelrovio.projectk.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): launches the app as a phone does, with the backend stand-in up:
 * splash, guide, sign-in as the seeded user, home; prints the texts on the home screen and draws
 * it to target/home.png. When the sign-in fails, it prints the sign-in screen's texts and the
 * message shown there instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before any screen so the sign-in request has a server to reach.
		AppRun.server();
		Login login = StartPathTest.openLoginFromFirstLaunch();
		((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("account", "zhangwei"));
		((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", "123456"));
		login.findViewById(R.id.login_btn).performClick();
		// Sign-in ends either with a toast, when it fails, or with a started activity, when it
		// succeeds; the wait stops at whichever comes first.
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
			System.out.println("== " + login.getClass().getSimpleName() + ":\n" + texts(login.getWindow().getDecorView(), new StringBuilder())
					+ "== message: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		Activity home = AppRun.followStartedActivity();
		// member_name is filled once the sign-in's member data arrives, and stays empty until
		// then.
		AppRun.waitUntil(() -> !GlobalVar.UserInfo.member_name.isEmpty());
		AppRun.waitUntil(() -> false == home.isFinishing() && texts(home.getWindow().getDecorView(), new StringBuilder()).length() > 0);
		View screen = home.getWindow().getDecorView();
		System.out.println("== " + home.getClass().getSimpleName() + ":\n" + texts(screen, new StringBuilder()));
		// The decor view is measured and laid out at exactly 480×800 so that drawing fills the
		// bitmap at that size; PNG is lossless, so the quality argument has no effect.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== drawn to target/home.png");
	}

	/**
	 * Walks the view tree depth first and appends the text of each non-empty TextView, EditText
	 * and Button included, followed by a newline. Any view that is not VISIBLE is skipped together
	 * with its whole subtree. The same builder is returned so calls can be chained.
	 */
	static StringBuilder texts(View view, StringBuilder into) {
		if (view.getVisibility() != View.VISIBLE) {
			return into;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}
}
