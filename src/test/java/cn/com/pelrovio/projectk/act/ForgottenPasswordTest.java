/*
 * Drives the forgotten-password flow through Robolectric screens. askCode opens the sign-in
 * screen, follows its forget link to ModifyPw_AuthAct and requests a code. The tests then read the
 * code that AccountHandler recorded in sentCodes and enter either it or a different one. The
 * static field asking holds the code screen so that endProcess can cancel its countdown after
 * every test. endProcess also clears the member id and writes member 1002's password back to
 * "123456", so each test starts from the seeded account. signIn builds a fresh Login screen per
 * call and resets the toast shadow first, so its result reflects only that attempt.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.ModifyPw_AuthAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.server.AccountHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password (忘记密码), from the sign-in screen: a code to the mobile, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {

	/** The screen that asked for a code: its countdown timer runs on after the test, as the process would end it. */
	static Activity asking;

	/** Stops the countdown of the screen that asked for a code, as the end of the process would. */
	static void stopCountdown() {
		// Null when askCode never ran; clearing the field after cancelling makes a second call do
		// nothing.
		if (asking != null) {
			((java.util.Timer) ReflectionHelpers.getField(asking, "mTimer")).cancel();
			asking = null;
		}
	}

	@After
	public void endProcess() throws Exception {
		stopCountdown();
		// as when the app's process ends, and the member's password as the seed has it for the next test
		GlobalVar.UserInfo.member_id = "";
		// changesTheForgottenPassword stores "new-pass-7" in this same entry, so without this
		// reset a later sign-in with "123456" would be refused.
		AppRun.server().store.members.get("1002").put("password", "123456");
	}

	/** Asks for a code for the mobile number on the screen the sign-in screen's link opens, and returns that screen. */
	static Activity askCode(String mobile) throws Exception {
		// The result is discarded; the call is made before any screen exists, ahead of the code
		// request.
		AppRun.server();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_forget).performClick();
		Activity auth = AppRun.followStartedActivity();
		// Assigned before the class assertion, so the countdown is still cancelled in endProcess
		// even when that assertion fails.
		asking = auth;
		assertEquals(ModifyPw_AuthAct.class, auth.getClass());
		((EditText) auth.findViewById(R.id.register_phonenumb)).setText(mobile);
		auth.findViewById(R.id.register_bt_authcode).performClick();
		return auth;
	}

	/** Signs in on a new sign-in screen and returns the toast it ends with, or the screen it opened. */
	static Object signIn(String account, String password) throws Exception {
		ShadowToast.reset();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Either outcome ends the wait: a refused sign-in shows a toast and an accepted one starts
		// an activity.
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
		// A toast takes precedence; otherwise the short class name is returned, which the caller
		// matches with endsWith rather than equality.
		return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: shadowOf(login).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void changesTheForgottenPassword() throws Exception {
		Activity auth = askCode("13800000002");
		// The code arrives asynchronously, so sentCodes is polled until it holds this mobile
		// before it is read.
		AppRun.waitUntil(() -> AccountHandler.sentCodes.containsKey("13800000002"));
		((EditText) auth.findViewById(R.id.register_authcode)).setText(AccountHandler.sentCodes.get("13800000002"));
		auth.findViewById(R.id.register_bt_next).performClick();
		Activity change = AppRun.followStartedActivity();
		((EditText) change.findViewById(R.id.register_password)).setText("new-pass-7");
		((EditText) change.findViewById(R.id.register_repassword)).setText("new-pass-7");
		change.findViewById(R.id.register_bt_next).performClick();
		AppRun.waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null);
		// A successful change returns to the sign-in screen rather than staying on the change
		// screen.
		assertEquals(Login.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals(change.getString(R.string.toast_modifypw_4), ShadowToast.getTextOfLatestToast());
		assertEquals("new-pass-7", AppRun.server().store.members.get("1002").getString("password"));
		// The old password is now refused with the error_10003 text, and the new one opens a
		// screen whose name ends in MainActivity.
		assertEquals(change.getString(R.string.error_10003), signIn("lina", "123456"));
		assertTrue(String.valueOf(signIn("lina", "new-pass-7")).endsWith("MainActivity"));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		Activity auth = askCode("13800000003");
		AppRun.waitUntil(() -> AccountHandler.sentCodes.containsKey("13800000003"));
		// Picks a guess certain to differ from the sent code: "4321" when the code is "1234",
		// otherwise "1234".
		String wrong = AccountHandler.sentCodes.get("13800000003").equals("1234") ? "4321" : "1234";
		((EditText) auth.findViewById(R.id.register_authcode)).setText(wrong);
		auth.findViewById(R.id.register_bt_next).performClick();
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(auth.getString(R.string.error_50002), ShadowToast.getTextOfLatestToast());
		// A refused code must leave the user on this screen, with no activity started.
		assertEquals(null, shadowOf(auth).getNextStartedActivity());
	}
}
