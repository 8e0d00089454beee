/*
 * Walks the app's launch and sign-in paths: the splash screen AppStart leads to the guide, the
 * guide to Login, and signing in opens MainActivity, while a relaunch with a saved token goes
 * straight to MainActivity. startBackend starts the backend and clears the global sign-in fields
 * before each test. The tests then check GlobalVar.UserInfo, the texts shown on screen, toasts,
 * dialogs and the stored user preferences.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.init.AppStart;
import cn.com.pelrovio.projectk.act.init.GuideVerticalActivity;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Before
	public void startBackend() throws Exception {
		// The backend has to be running before any screen signs in.
		AppRun.server();
		// a fresh process: the statics a previous test left behind start over
		GlobalVar.IS_LOGIN_SUCCESS = false;
		GlobalVar.UserInfo.member_name = "";
		GlobalVar.UserInfo.member_id = "";
	}

	/** Opens the sign-in screen the way a first launch does: splash, guide, the last page's start. */
	static Login openLoginFromFirstLaunch() throws Exception {
		// setup takes the splash screen through create, start and resume, and it starts the guide.
		Robolectric.buildActivity(AppStart.class).setup();
		Activity guide = AppRun.followStartedActivity();
		assertTrue(guide instanceof GuideVerticalActivity);
		((ViewPager) guide.findViewById(R.id.guide_viewPage)).setCurrentItem(5, false);
		// Idling lets the pager create that page's fragment.
		shadowOf(Looper.getMainLooper()).idle();
		((FragmentActivity) guide).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.guide_viewPage + ":5").getView()
				.findViewById(R.id.img_start).performClick();
		Activity login = AppRun.followStartedActivity();
		assertTrue(login instanceof Login);
		return (Login) login;
	}

	/**
	 * Returns whatever activity the sign-in starts; callers check its type.
	 */
	static Activity signIn(Login login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.login_username)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return AppRun.followStartedActivity();
	}

	@Test
	public void firstLaunchGoesThroughGuideAndSignInToHome() throws Exception {
		Activity home = signIn(openLoginFromFirstLaunch(), "zhangwei", "123456");

		assertTrue(home instanceof MainActivity);
		// The profile fields are filled in after the home screen opens, so the test waits for
		// them.
		AppRun.waitUntil(() -> GlobalVar.UserInfo.member_name.equals("张伟"));
		assertEquals("张伟", GlobalVar.UserInfo.member_name);
		assertEquals("总经理", GlobalVar.UserInfo.position_name);
		assertEquals("管理部", GlobalVar.UserInfo.department_name);
		// the home grid: the built-in functions, then those the company installed
		AppRun.waitUntil(() -> StartApp.texts(home.getWindow().getDecorView(), new StringBuilder()).indexOf("任务") >= 0);
		String screen = StartApp.texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		// The texts are joined with newlines, so this checks the built-in entries and their order.
		assertTrue(screen, screen.contains("公告\n私信\n微聊\n考勤标准版\n考勤专业版"));
		assertTrue(screen, screen.contains("任务"));
	}

	@Test
	public void eachTabOfTheMainScreenShowsItsScreen() throws Exception {
		Activity home = signIn(openLoginFromFirstLaunch(), "zhangwei", "123456");
		// Each pair is a radio button's id name and a text expected on the tab it shows.
		String[][] tabs = { { "rb_msg", "年" }, { "rb_schedule", "推荐" }, { "rb_recommend", "检查新版本" }, { "rb_home", "张伟" } };
		for (final String[] tab : tabs) {
			((RadioButton) home.findViewById(home.getResources().getIdentifier(tab[0], "id", home.getPackageName()))).setChecked(true);
			AppRun.waitUntil(() -> shownFragmentTexts(home).contains(tab[1]));
			assertTrue(tab[0] + ": " + shownFragmentTexts(home), shownFragmentTexts(home).contains(tab[1]));
		}
	}

	/** The texts of the tab that MainActivity shows now. */
	static String shownFragmentTexts(Activity home) {
		for (int tag = 0; tag < 4; tag++) { // MainActivity tags its tabs' fragments with their index
			Fragment fragment = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
			if (fragment != null && fragment.isVisible() && fragment.getView() != null) {
				return StartApp.texts(fragment.getView(), new StringBuilder()).toString();
			}
		}
		// An empty result keeps waitUntil polling until a tab is visible.
		return "";
	}

	@Test
	public void anExpiredSignInAsksToSignInAgain() throws Exception {
		// Goes through the first launch only; it does not sign in.
		openLoginFromFirstLaunch();
		SharedPreferences preferences = UserPreferenceUtil.getInstance().getUserPreference(RuntimeEnvironment.getApplication());
		// A token the server does not recognize.
		preferences.edit().putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "no-longer-known").commit();

		Robolectric.buildActivity(AppStart.class).setup();
		// A stored token is enough to skip sign-in; the rejection comes only after the home screen
		// opens.
		assertTrue(AppRun.followStartedActivity() instanceof MainActivity);

		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(com.example.androidwidgetlibrary.R.id.pub_dialog_message);
		assertEquals("登录已过期，请重新登录", message.getText().toString());
		// The app clears the stored token to an empty string, not null.
		assertEquals("", preferences.getString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, null));
	}

	@Test
	public void anAccountNamedLikeASettingLeavesThatSettingAlone() {
		SharedPreferences preferences = UserPreferenceUtil.getInstance().getUserPreference(RuntimeEnvironment.getApplication());
		preferences.edit().putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "token-of-the-sign-in").commit();
		// as Login_util keeps the account signed in, right after its token
		UserPreferenceUtil.getInstance().setNameList(RuntimeEnvironment.getApplication(), "TOKEN", "123456");
		assertEquals("token-of-the-sign-in", preferences.getString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, null));
	}

	@Test
	public void wrongPasswordStaysOnSignInWithTheServersMessage() throws Exception {
		Login login = openLoginFromFirstLaunch();
		((EditText) login.findViewById(R.id.login_username)).setText("zhangwei");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();

		// Waits for any toast, then checks that its text is the server's message.
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// Nothing is started, so the sign-in screen stays in front.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void laterLaunchWithSavedSignInSkipsSignIn() throws Exception {
		// A successful sign-in saves the token that the next launch uses.
		signIn(openLoginFromFirstLaunch(), "lina", "123456");

		Robolectric.buildActivity(AppStart.class).setup();
		Activity next = AppRun.followStartedActivity();

		assertTrue(next instanceof MainActivity);
		AppRun.waitUntil(() -> GlobalVar.UserInfo.member_name.equals("李娜"));
		// The profile shown is the second account's, loaded with the saved sign-in.
		assertEquals("市场部", GlobalVar.UserInfo.department_name);
	}
}
