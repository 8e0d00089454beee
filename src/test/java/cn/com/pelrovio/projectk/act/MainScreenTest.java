/*
 * Tests the main screen's tabs and their jobs, starting from a sign-in that goes through the app's
 * own launch path. The tests cover the home grid and its counts, message taps, weather, the
 * recommend and schedule tabs, settings and sign-out, the push switch, version checks, keys,
 * network loss, an expired sign-in and the command-line start. Some tests edit the backend's store
 * objects in place and put them back in finally blocks. Setup clears the statics and the private
 * dialog field that earlier tests leave set, so every test signs in from a known state.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.init.AppStart;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.main.NetworkWarningActivity;
import cn.com.pelrovio.projectk.act.notice.NoticeAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.person.PersonScoreList;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.R.id;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, their jobs and their error paths, from a real sign-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void startBackend() throws Exception {
		AppRun.server();
		// a fresh process: the statics a previous test left behind start over
		GlobalVar.IS_LOGIN_SUCCESS = false;
		GlobalVar.UserInfo.member_name = "";
		GlobalVar.UserInfo.member_id = "";
		// (the sign-in-again dialog a previous test left showing too)
		Field shown = ShowServiceMessage.class.getDeclaredField("dialog");
		// The field is private and static, so it is opened by reflection, and set(null, ...) needs
		// no instance.
		shown.setAccessible(true);
		shown.set(null, null);
	}

	private static String texts(View view) {
		return StartApp.texts(view, new StringBuilder()).toString();
	}

	/** Taps the main screen's tab labelled label and returns the texts of the tab then shown once they hold expected. */
	private static String openTab(Activity home, String label, String expected) throws Exception {
		// The group's touchables are its radio buttons; every button whose label matches is
		// clicked.
		for (View tab : home.findViewById(R.id.radiogroup).getTouchables()) {
			if (((RadioButton) tab).getText().toString().equals(label)) {
				tab.performClick();
			}
		}
		// Tabs fill in after the backend answers, so the text is awaited before the whole tab is
		// returned.
		AppRun.waitUntil(() -> StartPathTest.shownFragmentTexts(home).contains(expected));
		return StartPathTest.shownFragmentTexts(home);
	}

	private static Fragment tab(Activity home, int index) {
		// Fragments are tagged with their tab index as text; the tests use 0 for home and 2 for
		// recommend.
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
	}

	/** Taps the row of list whose texts hold text, as a finger does, and returns the screen it starts. */
	private static Intent tapRow(ListView list, String text) throws Exception {
		// Rows are looked up among laid-out children, so the view handed to performItemClick is
		// the real row, and getPositionForView gives its adapter position including any header.
		AppRun.waitUntil(() -> row(list, text) != null);
		View row = row(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The started screen is taken from the application's record of started activities; null
		// means the tap started nothing.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("nothing started from " + text, started != null);
		return started;
	}

	private static View row(ListView list, String text) {
		// Only laid-out children are searched, so rows scrolled out of view are not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A network location fix at longitude, latitude, as the phone's location service reports one. */
	private static BDLocation networkFix(double longitude, double latitude) throws Exception {
		// BDLocation's (int, String) constructor and its coordinate fields are reached by
		// reflection with setAccessible.
		Constructor<BDLocation> constructor = BDLocation.class.getDeclaredConstructor(int.class, String.class);
		constructor.setAccessible(true);
		BDLocation fix = constructor.newInstance(BDLocation.TypeNetWorkLocation, "2026-12-14 09:00:00");
		// Each coordinate goes through a string and back to a double, so 116.39 is stored as
		// 116.39 in the longitude field.
		for (String[] value : new String[][] { { "longitude", "" + longitude }, { "latitude", "" + latitude } }) {
			Field field = BDLocation.class.getDeclaredField(value[0]);
			field.setAccessible(true);
			field.setDouble(fix, Double.parseDouble(value[1]));
		}
		return fix;
	}

	/** Signs in as account the way a first launch does (splash, guide, sign-in), so that a later launch remembers it. */
	private static Activity signInFromLaunch(String account) throws Exception {
		// Goes through the splash, guide and sign-in screens so the sign-in is saved for relaunch.
		return StartPathTest.signIn(StartPathTest.openLoginFromFirstLaunch(), account, "123456");
	}

	/** Launches the app again, as a phone does later: the saved sign-in leads to the home screen. */
	private static Activity relaunch() throws Exception {
		// setup runs the launch screen, which with a saved sign-in starts MainActivity;
		// followStartedActivity builds that screen.
		Robolectric.buildActivity(AppStart.class).setup();
		Activity home = AppRun.followStartedActivity();
		assertTrue(home instanceof MainActivity);
		return home;
	}

	/**
	 * 张伟's home with his administrator's entry: the grid knows him for an administrator once his details are in,
	 * which on the first launch may come after the grid, so it is taken from the next opening of home.
	 */
	static Activity adminHome() throws Exception {
		// signIn returns once his details are in
		AppRun.signIn("zhangwei");
		// as Login_util opens home with a saved sign-in
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void homeTabPagesTheFunctionsWithTheirUnreadCountsAndShowsTheWeather() throws Exception {
		Activity home = adminHome();
		AppRun.waitUntil(() -> AppRun.find(home.getWindow().getDecorView(), ViewPager.class) != null);
		// 4 built-in functions and 16 of those the company installed (人事管理 only for its admin, 张伟): 8 a page
		ViewPager pages = AppRun.find(home.getWindow().getDecorView(), ViewPager.class);
		// Twenty functions at eight a page give pages of 8, 8 and 4, so there are three pages and
		// the last holds four.
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2, false);
		AppRun.waitUntil(() -> AppRun.findText(pages, "人事管理") != null);
		assertEquals("固定资产\n项目管理\n会议室\n人事管理\n", texts(pages.getChildAt(pages.getChildCount() - 1)));

		// a private message pushed to the phone, as the push service broadcasts it, counts on 私信
		PmNotification pm = new PmNotification();
		pm.setFrom_member_id("1002");
		pm.setFrom_member_name("李娜");
		pm.setContent("下午三点开会");
		pm.setSend_date("2026-12-14 09:00:00");
		try {
			// The broadcast uses the push receiver's action with the message as the
			// pm_notification extra.
			home.sendBroadcast(new Intent("cn.com.pelrovio.projectk.service.PmPushReceiver").putExtra("pm_notification", pm));
			// the grid is built anew with the count
			View screen = home.getWindow().getDecorView();
			// The grid is rebuilt, so the label's parent is looked up again on every pass until it
			// reads the count 1.
			AppRun.waitUntil(() -> AppRun.findText(screen, "私信") != null
					&& texts((View) AppRun.findText(screen, "私信").getParent()).equals("私信\n1\n"));
			assertEquals("私信\n1\n", texts((View) AppRun.findText(screen, "私信").getParent()));
		} finally {
			// Cleared in finally so the pending message does not carry over into later tests.
			NotificationUtil.getInstance(home).clearPMNotification();
		}

		// no location device here: the test hands the home tab the fix the phone would report in Beijing
		((BDLocationListener) tab(home, 0)).onReceiveLocation(networkFix(116.39, 39.91));
		AppRun.waitUntil(() -> texts(home.findViewById(R.id.main_lay_weatherlayout)).contains("℃"));
		// The weather row shows the temperature range and the sky, one per line.
		assertEquals("-2~8℃\n晴\n", texts(home.findViewById(R.id.main_lay_weatherlayout)));
	}

	@Test
	public void tappingAMessageOpensWhatItIsAboutAndTakesItOutOfTheList() throws Exception {
		// The backend's message list for member 1001, the account signed in below.
		JSONArray messages = AppRun.server().store.messages.get("1001");
		JSONObject notice = new JSONObject().put("message_id", "5901").put("member_id", "1001").put("company_id", "1")
				.put("app_id", 1000).put("type_id", 15).put("status", 0).put("send_time", "2025-12-12 10:00:00")
				.put("content", new JSONObject().put("announce_id", "9").put("send_member_name", "王强")
						.put("add_date", "2025-12-12").put("title", "联欢会节目征集").toString());
		List<Object> before = new ArrayList<Object>();
		// JSONArray.put(index, value) replaces rather than inserts, so the old entries are saved
		// first. For example, [a, b] becomes [n, b] after the put at 0, [n, a] after the first
		// copy and [n, a, b] after the second.
		for (int i = 0; i < messages.length(); i++) {
			before.add(messages.get(i));
		}
		messages.put(0, notice);
		for (int i = 0; i < before.size(); i++) {
			messages.put(i + 1, before.get(i));
		}
		Activity home = signInFromLaunch("zhangwei");
		ListView list = (ListView) home.findViewById(R.id.main_lstv_main);

		// The row text is built from the message's content fields: publisher, date and title.
		Intent started = tapRow(list, "王强于2025-12-12发布了公告：联欢会节目征集");

		assertEquals(NoticeDetialAct.class.getName(), started.getComponent().getClassName());
		assertEquals("联欢会节目征集", ((Noticeslist_bean) started.getSerializableExtra("NoticeBean")).getTitle());
		// Tapping clears the row's unread prompt, once the backend has taken the message out.
		AppRun.waitUntil(() -> row(list, "联欢会节目征集").findViewById(R.id.home_item_img_prompt).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(list, "联欢会节目征集").findViewById(R.id.home_item_img_prompt).getVisibility());
		// The backend has removed message 5901 from the member's list.
		assertFalse(messages.toString().contains("5901"));
		// the next list (a later launch) no longer holds it
		Activity later = relaunch();
		// Waits for a seeded message first, so the absence check runs on a list that has loaded.
		AppRun.waitUntil(() -> texts(later.findViewById(R.id.main_lstv_main)).contains("市场部季度总结会"));
		assertFalse(texts(later.findViewById(R.id.main_lstv_main)).contains("联欢会节目征集"));
	}

	@Test
	public void recommendTabListsTheNewestFirstAndOpensTheFunctionOfAnItem() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		String shown = openTab(home, "推荐", "销售合同模板");

		// The newest item comes first, so the later notice appears before the template.
		assertTrue(shown, shown.indexOf("元旦放假安排") < shown.indexOf("销售合同模板"));
		assertTrue(shown, shown.contains("发布人：李娜"));
		assertTrue(shown, shown.contains("文件大小：51kb"));
		// Tab 2 holds the recommend list; its pull-to-refresh wrapper gives the inner ListView.
		PullToRefreshListView list = AppRun.find(tab(home, 2).getView(), PullToRefreshListView.class);
		Intent started = tapRow(list.getRefreshableView(), "元旦放假安排");
		assertEquals(NoticeAct.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void scheduleTabShowsTodaysEventsAndTheMembersWhoseSchedulesMayBeSeen() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		String shown = openTab(home, "日程", "部门周会");

		LocalDate today = LocalDate.now();
		// The month header follows the date the test runs on.
		assertTrue(shown, shown.startsWith(today.getYear() + "年" + today.getMonthValue() + "月\n"));
		assertTrue(shown, shown.contains("09:30\n部门周会"));
		assertFalse(shown, shown.contains("市场活动筹备")); // 李娜's
		List<String> members = new ArrayList<String>();
		// The tab fills this global list with the members whose schedules this account may see.
		for (Member_id_info member : GlobalVar.calendarAuthMembers) {
			members.add(member.getMember_name());
		}
		assertEquals("[李娜, 刘洋]", members.toString());
	}

	@Test
	public void moreTabOpensTheScoreListAndSignsOut() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		// The version label shows that the 更多 tab has loaded.
		openTab(home, "更多", "V 1.8.2");

		home.findViewById(R.id.main_set_scorelist).performClick();
		assertEquals(PersonScoreList.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.login_out).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("切换账号或退出应用？", ((TextView) dialog.findViewById(id.pub_dialog_message)).getText().toString());
		dialog.findViewById(id.pub_dialog_ok).performClick();

		assertEquals(Login.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Sign-out leaves the saved token as an empty string; the null default tells that apart
		// from a missing key.
		assertEquals("", UserPreferenceUtil.getInstance().getUserPreference(home)
				.getString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, null));
	}

	@Test
	public void thePushSwitchKeepsItsSettingAcrossARestart() throws Exception {
		Activity home = signInFromLaunch("zhangwei");
		openTab(home, "更多", "消息推送");
		// The switch state is read from the drawable resource its background was created from.
		assertEquals(R.drawable.botton_kai, shadowOf(home.findViewById(R.id.setting_push_switch).getBackground()).getCreatedFromResId());

		home.findViewById(R.id.main_set_push_switch).performClick();
		assertEquals(R.drawable.botton_guan, shadowOf(home.findViewById(R.id.setting_push_switch).getBackground()).getCreatedFromResId());

		// The relaunch reads the saved setting, so the switch stays off.
		Activity later = relaunch();
		openTab(later, "更多", "消息推送");
		assertEquals(R.drawable.botton_guan, shadowOf(later.findViewById(R.id.setting_push_switch).getBackground()).getCreatedFromResId());
	}

	@Test
	public void checkingForANewVersionSaysTheAppIsCurrent() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		openTab(home, "更多", "检查新版本");

		home.findViewById(R.id.main_set_version).performClick();

		AppRun.waitUntil(() -> ShadowToast.showedToast("已是最新版本"));
		assertTrue(ShadowToast.showedToast("已是最新版本"));
	}

	@Test
	public void aNewerVersionIsOfferedWithItsDescriptionAndLink() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		openTab(home, "更多", "检查新版本");
		// The backend's version record is edited in place; the copy keeps the old values so the
		// finally block can put them back for later tests.
		JSONObject latest = AppRun.server().store.company.getJSONObject("version");
		JSONObject current = new JSONObject(latest.toString());
		String link = "http://127.0.0.1/download/projectk-1.9.0.apk";
		// The description holds a literal backslash-n, which the dialog shows as a line break.
		latest.put("version_number", 39).put("download_link", link).put("description", "1.新增天气\\n2.修复已知问题");
		try {
			home.findViewById(R.id.main_set_version).performClick();

			AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof M_Dialog);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本", ((TextView) dialog.findViewById(id.pub_dialog_title)).getText().toString());
			assertEquals("1.新增天气\n2.修复已知问题", ((TextView) dialog.findViewById(id.pub_dialog_message)).getText().toString());
			dialog.findViewById(id.pub_dialog_ok).performClick();
			// Confirming opens the download link with ACTION_VIEW.
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(link, download.getDataString());
		} finally {
			latest.put("version_number", current.get("version_number")).put("download_link", current.get("download_link"))
					.put("description", current.get("description"));
		}
	}

	@Test
	public void backKeepsTheAppAndTheMenuKeyAsksBeforeExit() throws Exception {
		Activity home = AppRun.signIn("zhangwei");

		// Back is consumed (onKeyDown returns true) and the screen stays open.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isFinishing());

		// The menu key asks before exiting: cancel keeps the screen, and OK finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(id.pub_dialog_message)).getText().toString());
		dialog.findViewById(id.pub_dialog_cancel).performClick();
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(id.pub_dialog_ok).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void withoutNetworkTheHomeGridLeadsToTheNetworkWarning() throws Exception {
		signInFromLaunch("zhangwei");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection on the relaunch.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		Activity home = relaunch();
		AppRun.waitUntil(() -> {
			// Scrolls the home screen up on every pass before looking, so the warning row is
			// found.
			AppRun.scrollHomeUp(home);
			return AppRun.findText(home.getWindow().getDecorView(), "网络不可用，点击查看") != null;
		});
		((View) AppRun.findText(home.getWindow().getDecorView(), "网络不可用，点击查看").getParent()).performClick();

		Activity warning = AppRun.followStartedActivity();
		assertTrue(warning instanceof NetworkWarningActivity);
		assertEquals("网络不可用", ((TextView) warning.findViewById(R.id.head_title)).getText().toString());
	}

	@Test
	public void anExpiredSignInKeepsTheCachedUserOnHomeAndSaysWhy() throws Exception {
		Activity first = signInFromLaunch("lina");
		AppRun.waitUntil(() -> GlobalVar.UserInfo.member_name.equals("李娜"));
		// Replaces the saved token with one the backend does not know, and blanks the name. The
		// name shown after relaunch then has to come from the cached user.
		UserPreferenceUtil.getInstance().getUserPreference(first).edit()
				.putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "no-longer-known").commit();
		GlobalVar.UserInfo.member_name = "";

		Activity home = relaunch();

		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof M_Dialog);
		assertEquals("登录已过期，请重新登录",
				((TextView) ShadowDialog.getLatestDialog().findViewById(id.pub_dialog_message)).getText().toString());
		assertEquals("李娜", ((TextView) home.findViewById(R.id.main_txt_username)).getText().toString());
		assertEquals("市场经理", ((TextView) home.findViewById(R.id.main_txt_position_name)).getText().toString());
		// Nothing is started, so the app stays on home instead of going to the sign-in screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theStartCommandGivenAFailingSignInPrintsTheSignInScreenAndItsMessage() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The start command takes its password from this property; "wrong" makes the sign-in fail.
		System.setProperty("password", "wrong");
		// Standard output is captured as UTF-8 to read what the command prints, and both it and
		// the property are restored in finally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new StartApp().start();
		} finally {
			System.setOut(out);
			System.clearProperty("password");
		}
		String shown = printed.toString("UTF-8");
		assertTrue(shown, shown.contains("== Login:\n"));
		assertTrue(shown, shown.contains("zhangwei\nwrong\n登录\n"));
		// The printed sign-in screen lists the account, the password and the button. The output
		// ends with the failure message.
		assertTrue(shown, shown.endsWith("== message: 账号或密码错误\n"));
	}
}
