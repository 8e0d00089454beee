/*
 * Drives the daily and weekly report screens end to end under Robolectric. Each test signs in,
 * opens the report entry, and works its list, compose and detail screens, checking screen texts
 * and the server store's reports and comments arrays. freshProcess clears the leader's name and
 * WriteDayWeekAct's static draft before each test, and signedInMemberGoes clears the member id
 * after, so no test starts on another's state. Helpers find the unhidden fragment's view, tap
 * side-menu rows by label, follow started activities, and open list rows with real touch events
 * because the list handles taps through its touch listener. Tests that alter a stored report
 * restore it in finally.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.dailyweekly.Reporter;
import cn.com.pelrovio.projectk.act.dailyweekly.SubMemberBean;
import cn.com.pelrovio.projectk.act.dailyweekly.WriteDayWeekAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.DateTools;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.lidroid.xutils.DbUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily and weekly reports, from the home grid's 周报日报 entry. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void freshProcess() throws Exception {
		// a fresh process: the leader's name and the draft a previous test left behind start over
		GlobalVar.UserInfo.superior_name = "";
		// mCacheBean is static (it is set with a null target), so it outlives the activities of an
		// earlier test.
		Field draft = WriteDayWeekAct.class.getDeclaredField("mCacheBean");
		draft.setAccessible(true);
		draft.set(null, null);
	}

	@After
	public void signedInMemberGoes() {
		// the next test's sign-in starts as in a fresh process, with no member known from before
		GlobalVar.UserInfo.member_id = "";
	}

	@Test
	public void listsSubordinatesReportsAndOneSubordinates() throws Exception {
		// zhangwei signs in as a leader, so the list opens on subordinates' daily reports.
		Activity reports = openReports("zhangwei");
		// a leader opens on the daily reports sent to them
		waitForText(reports, "李娜2026-12-10的工作日报");
		assertTrue(screen(reports).contains("下属日报\n"));
		assertTrue(screen(reports).contains("王强2026-12-10的工作日报"));

		// the title lists the subordinates; picking one lists only theirs
		shown(reports).findViewById(R.id.title_layout_dayweekly).performClick();
		// The title tap opens a popup, read from the application's shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView subs = (ListView) menu.getContentView();
		// zhangwei has two subordinates, so the popup holds two rows.
		assertEquals(2, subs.getCount());
		int lina = 0;
		// Finds 李娜's position instead of assuming an order. If the name is absent, the index runs
		// past the end and getItemAtPosition fails.
		while (!"李娜".equals(((SubMemberBean) subs.getItemAtPosition(lina)).getMember_name())) {
			lina++;
		}
		// A freshly built row view is passed, as a real tap would supply one.
		subs.performItemClick(subs.getAdapter().getView(lina, null, subs), lina, lina);
		// Waits for the other subordinate's report to leave, which shows the filtered list has
		// replaced the full one.
		AppRun.waitUntil(() -> !screen(reports).contains("王强2026-12-10的工作日报"));
		assertTrue(screen(reports).contains("李娜2026-12-10的工作日报"));

		pickMenu(reports, "下属周报");
		waitForText(reports, "李娜2026-12-07至2026-12-11的工作周报");
	}

	@Test
	public void writesDailyReportToLeader() throws Exception {
		Activity reports = openReports("wangqiang");
		// The write button lives in the shown fragment's view, not in the activity's own layout.
		Activity write = tap(shown(reports).findViewById(R.id.write_dayweekly));
		assertTrue(write instanceof WriteDayWeekAct);
		// the leader is the first recipient
		AppRun.waitUntil(() -> screen(write).contains("李娜"));
		assertTrue(screen(write).contains("写日报\n王强" + DateTools.getCurrentDate() + "的工作日报"));
		// Each section starts with one row; the first row of today's work and of the next plan are
		// filled.
		View today = ((android.view.ViewGroup) write.findViewById(R.id.report_new_today_layout)).getChildAt(0);
		((EditText) today.findViewById(R.id.report_item_today_content)).setText("整理合同");
		((RadioButton) today.findViewById(R.id.report_item_today_finish)).setChecked(true);
		View next = ((android.view.ViewGroup) write.findViewById(R.id.report_new_next_layout)).getChildAt(0);
		((EditText) next.findViewById(R.id.next_content)).setText("拜访客户");
		((EditText) write.findViewById(R.id.report_new_today_help)).setText("需要样品");
		write.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(write::isFinishing);

		// A sent report is appended to the store, so it is the last entry.
		JSONObject stored = last(reports());
		assertEquals("1003", stored.getString("member_id"));
		// 1003 is wangqiang and 1002 his leader; checking the finish button is stored as status 1.
		assertEquals("1002", stored.getString("send_to"));
		assertEquals(DateTools.getCurrentDate(), stored.getString("report_date"));
		assertEquals("整理合同", stored.getJSONArray("done_data").getJSONObject(0).getString("work"));
		assertEquals(1, stored.getJSONArray("done_data").getJSONObject(0).getInt("status"));
		assertEquals("拜访客户", stored.getJSONArray("next_data").getJSONObject(0).getString("work"));
		assertEquals("需要样品", stored.getString("needhelp"));
		// the list shows it again
		shadowOf(reports).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		waitForText(reports, "王强" + DateTools.getCurrentDate() + "的工作日报");
	}

	@Test
	public void workReadBeforeAnEmptyRowIsSentOnce() throws Exception {
		Activity reports = openReports("wangqiang");
		Activity write = tap(shown(reports).findViewById(R.id.write_dayweekly));
		AppRun.waitUntil(() -> screen(write).contains("李娜"));
		android.view.ViewGroup today = write.findViewById(R.id.report_new_today_layout);
		((EditText) today.getChildAt(0).findViewById(R.id.report_item_today_content)).setText("整理合同");
		// a second row, still empty at the first send
		write.findViewById(R.id.report_layout_nexttoday).performClick();
		write.findViewById(R.id.title_right).performClick();
		// The empty second row makes the send stop with a toast.
		assertEquals("工作内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) today.getChildAt(1).findViewById(R.id.report_item_today_content)).setText("拜访客户");
		write.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(write::isFinishing);

		// Exactly two entries, so the first row's work is not repeated after the refused send.
		JSONArray done = last(reports()).getJSONArray("done_data");
		assertEquals(2, done.length());
		assertEquals("整理合同", done.getJSONObject(0).getString("work"));
		assertEquals("拜访客户", done.getJSONObject(1).getString("work"));
	}

	@Test
	public void aDepartmentsLookupLeavesNoProgressWhenNothingIsSent() throws Exception {
		Activity reports = openReports("wangqiang");
		Activity write = tap(shown(reports).findViewById(R.id.write_dayweekly));
		AppRun.waitUntil(() -> screen(write).contains("李娜"));
		// Opens the copy-to picker, whose started intent is answered below.
		write.findViewById(R.id.report_new_copyto_add).performClick();
		SortModel market = new SortModel();
		market.setDepartment_id("2");
		market.setDepartment_name("市场部");
		// Type 1 marks a department, here id 2.
		market.setType(1);
		shadowOf(write).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("selectMembers", new HashSet<SortModel>(Collections.singleton(market))));
		// the department is looked up, then the empty row stops the send
		write.findViewById(R.id.title_right).performClick();
		// The send looks the department up before the empty-content check stops it.
		AppRun.waitUntil(() -> ShadowToast.showedToast("工作内容不能为空"));
		Dialog progress = ShadowDialog.getLatestDialog();
		// Either no dialog was shown or the progress dialog is closed again.
		assertTrue(progress == null || !progress.isShowing());
		// without the department, the report goes to the leader alone
		TextView copy = write.findViewById(R.id.report_new_copyto);
		((Spanned) copy.getText()).getSpans(0, copy.length(), ClickableSpan.class)[0].onClick(copy);
		((EditText) write.findViewById(R.id.report_item_today_content)).setText("整理合同");
		// After the span removes the department and content is filled in, the send succeeds and
		// send_cc is stored empty.
		write.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(write::isFinishing);
		assertTrue(write.isFinishing());
		assertEquals("", last(reports()).getString("send_cc"));
	}

	@Test
	public void unsentReportIsKeptAsDraft() throws Exception {
		Activity reports = openReports("wangqiang");
		// The weekly list is picked first, so the write screen opens on a weekly report.
		pickMenu(reports, "我的周报");
		Activity write = tap(shown(reports).findViewById(R.id.write_dayweekly));
		AppRun.waitUntil(() -> screen(write).contains("李娜"));
		((EditText) write.findViewById(R.id.report_item_today_content)).setText("本周走访五家客户");
		// Back goes through onKeyDown, where the screen asks whether to keep a draft.
		write.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(StartApp.texts(ask.getWindow().getDecorView(), new StringBuilder()).toString().contains("是否保存为草稿？"));
		// Confirming saves the draft and closes the screen.
		ask.findViewById(R.id.pub_dialog_ok).performClick();
		assertTrue(write.isFinishing());
		// the recipients are in the phone's database
		List<Reporter> kept = DbUtils.create(RuntimeEnvironment.getApplication()).findAll(Reporter.class);
		assertEquals(1, kept.size());
		assertEquals("1002", kept.get(0).getMember_id());
		assertEquals(2, kept.get(0).getReport_type());

		// Reopening restores the text from the static draft and the recipient from the database.
		Activity again = tap(shown(reports).findViewById(R.id.write_dayweekly));
		assertEquals("本周走访五家客户", ((EditText) again.findViewById(R.id.report_item_today_content)).getText().toString());
		assertTrue(screen(again).contains("写周报"));
		assertTrue(screen(again).contains("李娜"));
	}

	@Test
	public void emptyReportIsRefused() throws Exception {
		Activity reports = openReports("wangqiang");
		Activity write = tap(shown(reports).findViewById(R.id.write_dayweekly));
		AppRun.waitUntil(() -> screen(write).contains("李娜"));
		// Counted before, so the refused send must leave the stored reports unchanged.
		int before = reports().length();
		write.findViewById(R.id.title_right).performClick();
		assertEquals("工作内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		assertEquals(before, reports().length());
	}

	@Test
	public void readsSubordinatesReport() throws Exception {
		Activity reports = openReports("lina");
		// lina opens a report that her subordinate 王强 sent to her.
		Activity detail = openRow(reports, "王强2026-12-10的工作日报");
		waitForText(detail, "电话回访老客户");
		// The assertions check that labels and values appear next to each other in the collected
		// text, in order.
		String screen = screen(detail);
		assertTrue(screen, screen.contains("日报详情\n王强2026-12-10的工作日报\n"));
		assertTrue(screen, screen.contains("部门：\n市场部\n岗位：\n销售专员"));
		assertTrue(screen, screen.contains("今日工作\n1\n电话回访老客户\n进行中"));
		assertTrue(screen, screen.contains("需要协助\n需要新的产品手册"));
		assertTrue(screen, screen.contains("明日计划\n1\n准备展会资料\n中"));
		assertTrue(screen, screen.contains("发送给：\n\t李娜\t"));
		assertTrue(screen, screen.contains("抄送给：\n\t张伟\t"));
	}

	@Test
	public void aReportGoneSinceTheListShowedItIsNoLongerThere() throws Exception {
		Activity reports = openReports("lina");
		waitForText(reports, "王强2026-12-10的工作日报");
		// meanwhile it goes from the store
		JSONObject gone = reports().getJSONObject(1).put("report_id", -2);
		try {
			openRow(reports, "王强2026-12-10的工作日报");
			AppRun.waitUntil(() -> ShadowToast.showedToast("记录不存在"));
			assertTrue(ShadowToast.showedToast("记录不存在"));
		} finally {
			gone.put("report_id", 2);
		}
	}

	@Test
	public void commentsOnReport() throws Exception {
		Activity reports = openReports("zhangwei");
		Activity detail = openRow(reports, "李娜2026-12-10的工作日报");
		// the comment button opens the comments so far
		waitForText(detail, "拜访华东区三家客户");
		// The first tap only opens the comments so far. The tap after typing sends.
		detail.findViewById(R.id.dayweek_comment_bt).performClick();
		waitForText(detail, "客户跟进得不错");
		int before = comments().length();
		((EditText) detail.findViewById(R.id.dayweek_comment_content)).setText("继续保持");
		detail.findViewById(R.id.dayweek_comment_bt).performClick();
		AppRun.waitUntil(() -> comments().length() > before);

		JSONObject stored = last(comments());
		// The comment belongs to report 1 and member 1001 (zhangwei), stored as numbers.
		assertEquals(1, stored.getInt("report_id"));
		assertEquals(1001, stored.getInt("member_id"));
		assertEquals("继续保持", stored.getString("content"));
		waitForText(detail, "继续保持");
		// The earlier comment plus the new one gives 2.
		assertEquals("2", ((TextView) detail.findViewById(R.id.information_detail_txt_commentnum)).getText().toString());
	}

	@Test
	public void deletesMyReport() throws Exception {
		Activity reports = openReports("liuyang");
		Activity detail = openRow(reports, "刘洋2026-12-11的工作日报");
		waitForText(detail, "修复考勤模块的问题");
		// On one's own report, title_right deletes it; report 4 must then be gone from the store.
		detail.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(detail::isFinishing);
		for (int i = 0; i < reports().length(); i++) {
			assertFalse(reports().getJSONObject(i).getInt("report_id") == 4);
		}
		shadowOf(reports).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		AppRun.waitUntil(() -> !screen(reports).contains("刘洋2026-12-11的工作日报"));
		assertFalse(screen(reports).contains("刘洋2026-12-11的工作日报"));
	}

	// ---- helpers ----

	private static Activity openReports(String account) throws Exception {
		return AppRun.openFunction(AppRun.signIn(account), "周报日报");
	}

	private static JSONArray reports() throws Exception {
		// Reads the live seed data of the server's store, so tests see and change what the app's
		// requests reach.
		return AppRun.server().store.seed.getJSONObject("reports").getJSONArray("reports");
	}

	private static JSONArray comments() throws Exception {
		return AppRun.server().store.seed.getJSONObject("reports").getJSONArray("comments");
	}

	private static JSONObject last(JSONArray list) throws Exception {
		// The newest entry of an append-only array. An empty array makes getJSONObject(-1) throw
		// JSONException.
		return list.getJSONObject(list.length() - 1);
	}

	private static String screen(Activity activity) {
		// All texts of the window, unlike the list helpers that read a single fragment's view.
		return StartApp.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	private static void waitForText(Activity activity, String text) throws Exception {
		AppRun.waitUntil(() -> screen(activity).contains(text));
		// Asserts again with the screen texts as the message, so a failure shows what was on
		// screen.
		assertTrue(screen(activity), screen(activity).contains(text));
	}

	/** The view of the report list the screen shows now. */
	private static View shown(Activity reports) {
		// The first fragment that is not hidden is taken as the shown list.
		for (Fragment fragment : ((FragmentActivity) reports).getSupportFragmentManager().getFragments()) {
			if (!fragment.isHidden()) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no list shown");
	}

	/** Taps the side menu's row labelled label. */
	private static void pickMenu(Activity reports, String label) {
		ListView menu = (ListView) ((BaseFragActivity) reports).getSlidChildView(R.id.menu_list);
		// Matches by label, not position, so a reordered menu still works.
		for (int i = 0; i < menu.getCount(); i++) {
			if (label.equals(((cn.com.pelrovio.projectk.domain.SlideMenuBean) menu.getItemAtPosition(i)).getContent())) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				// Runs the work the menu tap posted, so the chosen list is in place when the
				// method returns.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + label);
	}

	private static Activity tap(View button) throws Exception {
		button.performClick();
		// Returns the activity the button's tap started.
		return AppRun.followStartedActivity();
	}

	/** Taps the list row showing text (the list reads taps from its touch listener) and returns the report it opens. */
	private static Activity openRow(Activity reports, String text) throws Exception {
		waitForText(reports, text);
		// The pull-to-refresh wrapper is found in the shown fragment and unwrapped to its
		// ListView.
		ListView list = AppRun.find(shown(reports), com.handmark.pulltorefresh.library.PullToRefreshListView.class).getRefreshableView();
		View row = AppRun.findText(list, text);
		// Climbs from the text view to the row that is a direct child of the list, since touches
		// are aimed at the row.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		// The row's centre, in the list's own coordinates, which dispatchTouchEvent expects.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap for the list's touch listener.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return AppRun.followStartedActivity();
	}
}
