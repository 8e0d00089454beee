/*
 * Robolectric tests that drive the attendance feature end to end. Each test signs in through
 * AppRun, opens the attendance entry from the home grid, picks a side-menu page with menu, then
 * works the views and checks both the screen text and the JSON records in KaoqinHandler.running's
 * checkins and applies lists. The helpers (open, menu, pick, listed, listOf, rowText, waiting)
 * walk view trees, adapters and dialogs, so tests find rows by their content rather than by a
 * fixed position. Several tests seed pending applications straight into the handler's list before
 * opening a screen, and endProcess clears the member id and the simulated device position after
 * each test.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.kaoqin.BuKaSubmitAct;
import cn.com.pelrovio.projectk.act.kaoqin.CheckInStepThree;
import cn.com.pelrovio.projectk.act.kaoqin.CheckRecordBean;
import cn.com.pelrovio.projectk.act.kaoqin.ClockingAct;
import cn.com.pelrovio.projectk.act.kaoqin.ExtraWorkApply;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.domain.Person;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.server.KaoqinHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hirondelle.date4j.DateTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Attendance, professional edition (考勤专业版): its side menu's pages, from the home grid's entry. */
@RunWith(RobolectricTestRunner.class)
public class KaoqinTest {

	/**
	 * Runs after every test. It resets two pieces of static state that tests set: the signed-in
	 * member id, and LocationClient's position (back to 0,0 with no address). Without this, they
	 * would carry into the next test run in the same process.
	 */
	@After
	public void endProcess() {
		GlobalVar.UserInfo.member_id = "";
		LocationClient.setPosition(0, 0, null);
	}

	/**
	 * Collects every text under the activity window's decor view into one string through
	 * StartApp.texts. Tests poll it to wait for data to arrive and then assert on substrings.
	 * Texts in a separate dialog window are not part of it.
	 */
	static String shown(Activity screen) {
		return StartApp.texts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/** Signs in as account, opens the entry and picks the side menu's row label. */
	static ClockingAct open(String account, String label) throws Exception {
		// The entry's screen is cast to ClockingAct, so a ClassCastException here means the entry
		// opened some other screen.
		return menu((ClockingAct) AppRun.openFunction(AppRun.signIn(account), "考勤专业版"), label);
	}

	/**
	 * Scans the slide menu's adapter for the SlideMenuBean whose content equals label and clicks
	 * that position; the first match wins. It returns the same activity so calls can chain, and a
	 * label that isn't there fails the test instead of leaving it on the current page.
	 */
	static ClockingAct menu(ClockingAct kaoqin, String label) {
		ListView menu = (ListView) ((BaseFragActivity) kaoqin).getSlidChildView(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((SlideMenuBean) menu.getAdapter().getItem(i)).getContent().equals(label)) {
				// performItemClick with a null view still reaches the list's item listener, with
				// both position and id set to i.
				menu.performItemClick(null, i, i);
				return kaoqin;
			}
		}
		throw new AssertionError("no menu row " + label);
	}

	/** Picks a day of this month and a time in the date-time dialog that the row opens. */
	static void pick(Activity screen, int row, int day, int hour) throws Exception {
		// The row click is expected to open an AlertDialog. The wait loops until the latest dialog
		// is one and is showing, because it may appear only after the main looper runs.
		screen.findViewById(row).performClick();
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker date = dialog.findViewById(R.id.datePicker);
		// Only the day changes; year and month keep the picker's initial values, so day must exist
		// in the current month. The tests use days 8 and 9, which every month has.
		date.updateDate(date.getYear(), date.getMonth(), day);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentMinute(0);
		// The positive button commits both pickers' values to the form's row. Waiting for the
		// dialog to close keeps the next pick from taking this old dialog as the latest one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> !dialog.isShowing());
	}

	@Test
	public void checkInAtTheNearestPoint() throws Exception {
		// the device stands a few metres from the seeded head office
		LocationClient.setPosition(39.9831, 116.3161, "中关村大街1号门口");
		// The stored member_id assertion below expects this account to be member 1002.
		ClockingAct kaoqin = open("lina", "手机打卡");
		// The screen shows the nearest punch point's address once location and points have loaded.
		// The device's own address, given to setPosition, must be shown beside it.
		AppRun.waitUntil(() -> shown(kaoqin).contains("北京市海淀区中关村大街1号"));
		assertTrue(shown(kaoqin).contains("中关村大街1号门口"));
		// The new check-in's index is the list's old size, because the test expects the handler to
		// append to checkins.
		int before = KaoqinHandler.running.checkins.size();
		// The header's right icon submits the check-in and starts CheckInStepThree as the result
		// screen.
		kaoqin.mClockingHeadView.mRightIcon.performClick();
		Activity done = AppRun.followStartedActivity();
		assertTrue(done instanceof CheckInStepThree);
		JSONObject stored = KaoqinHandler.running.checkins.get(before);
		assertEquals("1002", stored.getString("member_id"));
		assertEquals("北京市海淀区中关村大街1号", stored.getString("address"));
		// checkin_date is expected as yyyy-MM-dd HH:mm:ss, so substring(11, 16) takes HH:mm, and
		// the result screen must show the stored hour and minute.
		assertTrue(shown(done).contains(stored.getString("checkin_date").substring(11, 16)));
		// the day's check-ins list it
		assertTrue(stored.getString("checkin_date").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
	}

	@Test
	public void applyForLeave() throws Exception {
		// On the leave-record page, the header's right icon opens the application form,
		// ExtraWorkApply.
		ClockingAct kaoqin = open("wangqiang", "请假记录");
		kaoqin.mClockingHeadView.mRightIcon.performClick();
		Activity apply = AppRun.followStartedActivity();
		assertTrue(apply instanceof ExtraWorkApply);
		assertTrue(shown(apply).contains("请假申请"));
		apply.findViewById(R.id.clocking_extra_work_apply_type_wrapper).performClick();
		// The type picker's list fills only after its types load. Waiting for the first expected
		// type's text makes sure row 0 exists before it is clicked, and the type_name assertion
		// later expects that type.
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "事假") != null);
		ListView types = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		types.performItemClick(null, 0, 0);
		// Start is day 8 at 9:00 and end is day 9 at 18:00 of this month; both minutes are set to
		// 0 by pick.
		pick(apply, R.id.clocking_extra_work_apply_startime_wrapper, 8, 9);
		pick(apply, R.id.clocking_extra_work_apply_endtime_wrapper, 9, 18);
		// two days: the stand-in counts 16 hours, shown as 2 days 0 hours
		AppRun.waitUntil(() -> "2".equals(((EditText) apply.findViewById(R.id.clocking_extra_apply_day)).getText().toString()));
		((EditText) apply.findViewById(R.id.clocking_extra_work_apply_edit)).setText("家中有事");
		// The count before submitting, so the assertion below can prove that exactly one
		// application was added.
		int before = KaoqinHandler.running.applies.size();
		apply.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(apply::isFinishing);
		// Reads index 0, not the end: the test expects the new application at the front of
		// applies, the same place pending inserts its records.
		JSONObject stored = KaoqinHandler.running.applies.get(0);
		assertEquals(before + 1, KaoqinHandler.running.applies.size());
		assertEquals("家中有事", stored.getString("content"));
		assertEquals("事假", stored.getString("type_name"));
		// The form is expected to send member 1002 as approver for this account; the test checks
		// only the id.
		assertEquals("1002", stored.getString("approver_id"));
		// the leave list shows it once pulled down
		AppRun.find(kaoqin.getWindow().getDecorView(), PullToRefreshListView.class).setRefreshing();
		AppRun.waitUntil(() -> listed(kaoqin, "家中有事") != null);
		assertEquals("事假", listed(kaoqin, "家中有事").getType_name());
	}

	@Test
	public void aTimePickerOutlivesTheSystemRecreatingTheApplication() throws Exception {
		// Delegates to ClockingTest's shared check, passing the icon that opens the form and the
		// activity class it should start.
		ClockingTest.timePickerOutlivesRecreation(open("wangqiang", "请假记录").mClockingHeadView.mRightIcon, ExtraWorkApply.class);
	}

	@Test
	public void invertedSpanIsRefused() throws Exception {
		ClockingAct kaoqin = open("wangqiang", "请假记录");
		kaoqin.mClockingHeadView.mRightIcon.performClick();
		Activity apply = AppRun.followStartedActivity();
		// Start is day 9 at 18:00 and end is day 9 at 9:00, nine hours before the start.
		pick(apply, R.id.clocking_extra_work_apply_startime_wrapper, 9, 18);
		pick(apply, R.id.clocking_extra_work_apply_endtime_wrapper, 9, 9);
		// The end is refused as soon as it is picked, with a toast, and the end-time field stays
		// empty, so the form never holds an inverted span.
		assertEquals("结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((android.widget.TextView) apply.findViewById(R.id.clocking_extra_work_apply_txt_endtime)).getText().toString());
	}

	/** A pending application of member's that the test gives the stand-in, starting now. */
	static JSONObject pending(String member, String approver, int type, String content) throws Exception {
		// Seconds since the epoch, the unit that action_start_time and action_end_time use here.
		// The end is three hours, 10800 seconds, after the start.
		long now = System.currentTimeMillis() / 1000;
		// action_id adds the current seconds modulo 100000, 1000 and the list's size. For example,
		// 42000 seconds and 2 existing applications give 43002, so applications seeded one after
		// another get different ids.
		JSONObject apply = new JSONObject().put("action_id", (int) (now % 100000) + 1000 + KaoqinHandler.running.applies.size())
				.put("member_id", member).put("approver_id", approver).put("action_type_id", type).put("type_id", 1)
				.put("type_name", "事假").put("leave_unit", 0).put("action_start_time", now).put("action_end_time", now + 3 * 3600)
				.put("content", content).put("action_content", "").put("active", 0).put("add_date", "2026-01-01 08:00:00");
		// The record is inserted at the front of the handler's list and the same object is
		// returned. A test can then read or change the record the handler holds:
		// approveWaitingApplication expects active to go from 0 to 1 on it.
		KaoqinHandler.running.applies.add(0, apply);
		return apply;
	}

	/** The items the screen's shown lists hold. */
	@SuppressWarnings("unchecked")
	static <T> List<T> listed(View view, List<T> into) {
		// An invisible or gone view is skipped along with its whole subtree, so lists on pages
		// that aren't shown contribute nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return into;
		}
		// A ListView with an adapter contributes every adapter item. Callers filter by type
		// because adapters may hold items of other kinds.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
				// Because of erasure the cast is not checked here. A wrong T shows up only where a
				// caller reads an element as T.
				into.add((T) ((ListView) view).getAdapter().getItem(i));
			}
		}
		// The recursion continues into every child of a ViewGroup, so lists nested at any depth
		// are gathered in tree order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			listed(((ViewGroup) view).getChildAt(i), into);
		}
		return into;
	}

	/** The shown list holding the application with content. */
	static ListView listOf(View view, String content) {
		// A ListView is returned only when its own items, gathered through listed, include a
		// ClockingApply with that content. Since listed yields nothing for an invisible view,
		// hidden lists never match.
		if (view instanceof ListView && listed(view, new ArrayList<Object>()).stream().anyMatch(a -> a instanceof ClockingApply && content.equals(((ClockingApply) a).getContent()))) {
			return (ListView) view;
		}
		// Depth-first through the visible children; the first list found wins, and null means none
		// holds the content.
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listOf(((ViewGroup) view).getChildAt(i), content);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the shown row whose item matches, or null. */
	static String rowText(View view, java.util.function.Predicate<Object> item) {
		// Only a ListView with an adapter enters this loop. The first item that passes the
		// predicate is rendered fresh with getView(i, null, list), so its texts can be read even
		// when that row isn't laid out on screen.
		for (int i = 0; view instanceof ListView && ((ListView) view).getAdapter() != null && i < ((ListView) view).getAdapter().getCount(); i++) {
			if (item.test(((ListView) view).getAdapter().getItem(i))) {
				return StartApp.texts(((ListView) view).getAdapter().getView(i, null, (ListView) view), new StringBuilder()).toString();
			}
		}
		// Otherwise the search goes depth-first through visible children, returning the first row
		// text found or null.
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String found = rowText(((ViewGroup) view).getChildAt(i), item);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first ClockingApply with that content among all visible lists of the window, or
	 * null. Tests poll it to wait for an application to appear in a list or leave it.
	 */
	static ClockingApply listed(Activity screen, String content) {
		for (Object apply : listed(screen.getWindow().getDecorView(), new ArrayList<Object>())) {
			if (apply instanceof ClockingApply && content.equals(((ClockingApply) apply).getContent())) {
				return (ClockingApply) apply;
			}
		}
		return null;
	}

	/** The row of the waiting list (待我审批) for the application with content. */
	static View waiting(ClockingAct kaoqin, String content) {
		// getRefreshableView gives the inner ListView that PullToRefreshListView wraps.
		ListView list = ((PullToRefreshListView) kaoqin.findViewById(R.id.wait_me_list_listview)).getRefreshableView();
		// Scans from the last adapter position backwards, so when several rows share the content
		// the last one is taken. The loop stops only on a match, so the content must be in the
		// list.
		int row = list.getAdapter().getCount() - 1;
		while (!(list.getAdapter().getItem(row) instanceof ClockingApply) || !content.equals(((ClockingApply) list.getAdapter().getItem(row)).getContent())) {
			row--;
		}
		// A fresh row view is built with getView so the test can click its approve button for that
		// item.
		return list.getAdapter().getView(row, null, list);
	}

	@Test
	public void approveWaitingApplication() throws Exception {
		AppRun.server();
		// Member 1002 applies and member 1001 approves. The approver account opened below is
		// expected to be 1001, as the handled_by check shows.
		JSONObject apply = pending("1002", "1001", 1, "下午去医院");
		// the list on an earlier screen, that stays as it was
		ClockingAct stale = open("zhangwei", "待我审批");
		AppRun.waitUntil(() -> listed(stale, "下午去医院") != null);
		// A second screen opens on the same page. The first keeps the list it loaded and later
		// tries to decide on an item already approved here.
		ClockingAct kaoqin = open("zhangwei", "待我审批");
		AppRun.waitUntil(() -> listed(kaoqin, "下午去医院") != null);
		View item = waiting(kaoqin, "下午去医院");
		String text = StartApp.texts(item, new StringBuilder()).toString();
		// nobody has passed it yet: no progress line
		assertTrue(text, text.contains("李娜") && !text.contains("通过了此申请"));
		// Approving through the fresh row. The handler is expected to set active to 1 on the very
		// object pending returned, so it is read directly.
		item.findViewById(R.id.approval_agree).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("操作成功"));
		assertEquals(1, apply.getInt("active"));
		// it leaves the waiting list, a second decision on it is refused, and it shows among those handled
		AppRun.waitUntil(() -> listed(kaoqin, "下午去医院") == null);
		assertEquals(null, listed(kaoqin, "下午去医院"));
		// The stale screen still has the row, so its approve button sends a second decision. That
		// decision is refused, and handled_by keeping a single id shows it was not recorded again.
		waiting(stale, "下午去医院").findViewById(R.id.approval_agree).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("该审批已处理或不属于你"));
		assertTrue(ShadowToast.showedToast("该审批已处理或不属于你"));
		assertEquals("[\"1001\"]", apply.getString("handled_by"));
		// The handled page lists the application again, now with action_active 1.
		menu(kaoqin, "我已审批");
		AppRun.waitUntil(() -> listed(kaoqin, "下午去医院") != null);
		assertEquals(1, listed(kaoqin, "下午去医院").getAction_active());
	}

	@Test
	public void withdrawMyLeave() throws Exception {
		AppRun.server();
		// Member 1004 owns the application, so it shows among the signed-in account's leave
		// records.
		JSONObject apply = pending("1004", "1001", 1, "搬家");
		ClockingAct kaoqin = open("liuyang", "请假记录");
		AppRun.waitUntil(() -> listed(kaoqin, "搬家") != null);
		// a long press on the row asks, and withdraws it
		ListView list = listOf(kaoqin.getWindow().getDecorView(), "搬家");
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof ClockingApply) || !"搬家".equals(((ClockingApply) list.getAdapter().getItem(row)).getContent())) {
			row++;
		}
		// The long-click listener is called directly with a null view, and it is expected to open
		// the confirmation dialog that is read next.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(StartApp.texts(ask.getWindow().getDecorView(), new StringBuilder()).toString().contains("确定撤销这条申请吗?"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("撤销成功"));
		// The confirmed withdrawal must remove the seeded record object from the handler's list.
		assertFalse(KaoqinHandler.running.applies.contains(apply));
		AppRun.waitUntil(() -> listed(kaoqin, "搬家") == null);
		assertEquals(null, listed(kaoqin, "搬家"));
	}

	@Test
	public void makeUpAMissedPunch() throws Exception {
		// last month's first Monday: both punches missed
		java.util.Calendar day = java.util.Calendar.getInstance();
		// From the 1st of last month, the loop steps forward to the first Monday. For example, if
		// the 1st is a Thursday it advances four days to the 5th; last month keeps the whole day
		// in the past.
		day.add(java.util.Calendar.MONTH, -1);
		day.set(java.util.Calendar.DAY_OF_MONTH, 1);
		while (day.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.MONDAY) {
			day.add(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		// a notice's date opens the record there, as the push's intent does
		ClockingAct kaoqin = (ClockingAct) AppRun.openFunction(AppRun.signIn("wangqiang"), "考勤专业版");
		// onNewIntent is a protected Activity method, so it is invoked reflectively. The Intent
		// carries the sub-page id SUB_ID_THREE and the date as yyyy-MM-dd, opening the record page
		// at that day.
		ReflectionHelpers.callInstanceMethod(kaoqin, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
				new Intent().putExtra("subId", ClockingAct.SUB_ID_THREE).putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()))));
		// The Monday's two punch points, 8:30 in and 17:30 out, both show as forgotten.
		AppRun.waitUntil(() -> shown(kaoqin).contains("上班[签到]：8:30 (忘记打卡)"));
		assertTrue(shown(kaoqin).contains("下班[签退]：17:30 (忘记打卡)"));
		// that week's Saturday has no punch points, and no dot as the Monday has
		DateTime monday = CalendarHelper.convertDateToDateTime(day.getTime());
		// Monday plus five days is that week's Saturday.
		day.add(java.util.Calendar.DAY_OF_MONTH, 5);
		// The caldroid listener is called directly with a null view, as a tap on that date would
		// call it.
		kaoqin.mRecordCalendarUtil.caldroidFragment.getCaldroidListener().onSelectDate(day.getTime(), null);
		assertEquals(0, ((ViewGroup) kaoqin.findViewById(R.id.checkin_list_wrapper)).getChildCount());
		// The background map holds the dates that get a dot. The Monday must be in it, and the
		// Saturday, monday.plusDays(5), must not.
		java.util.Map<DateTime, ?> dots = kaoqin.mRecordCalendarUtil.caldroidFragment.getBackgroundForDateTimeMap();
		assertTrue(dots.containsKey(monday) && !dots.containsKey(monday.plusDays(5)));
		// Back to the Monday, so the list shows its two missed punches again.
		day.add(java.util.Calendar.DAY_OF_MONTH, -5);
		kaoqin.mRecordCalendarUtil.caldroidFragment.getCaldroidListener().onSelectDate(day.getTime(), null);
		ViewGroup points = kaoqin.findViewById(R.id.checkin_list_wrapper);
		// The first point is the check-in one, as the stored checkin_point assertion expects.
		points.getChildAt(0).performClick();
		AppRun.findText(kaoqin.getWindow().getDecorView(), "补卡申请").performClick();
		Activity buka = AppRun.followStartedActivity();
		assertTrue(buka instanceof BuKaSubmitAct);
		assertTrue(shown(buka).contains("补卡申请"));
		((EditText) buka.findViewById(R.id.clocking_submit_apply_edit)).setText("早上忘记打卡");
		int before = KaoqinHandler.running.applies.size();
		buka.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(buka::isFinishing);
		assertTrue(ShadowToast.showedToast("补卡申请已提交"));
		assertEquals(before + 1, KaoqinHandler.running.applies.size());
		JSONObject stored = KaoqinHandler.running.applies.get(0);
		// The submitted make-up is expected with action_type_id 3, while pending seeds leave with
		// 1.
		assertEquals(3, stored.getInt("action_type_id"));
		assertEquals("上班", stored.getString("checkin_point"));
		assertEquals("早上忘记打卡", stored.getString("content"));
		// the record behind refreshes: the day's make-up now waits for approval
		AppRun.waitUntil(() -> kaoqin.findViewById(R.id.btn_buka).getVisibility() == View.GONE);
		assertEquals(View.GONE, kaoqin.findViewById(R.id.btn_buka).getVisibility());
	}

	@Test
	public void overviewOfMyMembersAndWhoIsAway() throws Exception {
		AppRun.server();
		// 李娜 passed 3 hours of annual leave, 5 of overtime and 3 off in lieu of it (of 80 hours' annual leave)
		JSONObject[] passed = { pending("1002", "1001", 1, "年假半天").put("type_name", "年假").put("active", 1),
				pending("1002", "1001", 2, "赶标书").put("active", 1), pending("1002", "1001", 1, "调休半天").put("type_name", "调休").put("active", 1) };
		// The overtime application ends five hours after its start; the others keep pending's
		// three-hour span.
		passed[1].put("action_end_time", passed[1].getLong("action_start_time") + 5 * 3600);
		// A type 5 outwork record, already passed, that today's outwork list should show.
		JSONObject away = pending("1002", "1001", 5, "外出拜访客户").put("type_name", "外勤").put("active", 1);
		// This account is expected to be member 1001, the approver of all four records.
		ClockingAct kaoqin = open("zhangwei", "考勤概况");
		// to be at work: the month's Mondays to Fridays up to today
		java.util.Calendar day = java.util.Calendar.getInstance();
		int days = 0;
		// Counts Monday to Friday from the 1st to today. DAY_OF_WEEK runs from Sunday = 1 to
		// Saturday = 7, so % 7 maps Saturday to 0 and Sunday to 1, and only Monday through Friday
		// (2 to 6) are counted. For a month starting on a Monday, the 10th gives 8.
		for (int today = day.get(java.util.Calendar.DAY_OF_MONTH), d = 1; d <= today; d++) {
			day.set(java.util.Calendar.DAY_OF_MONTH, d);
			days += day.get(java.util.Calendar.DAY_OF_WEEK) % 7 > 1 ? 1 : 0;
		}
		// A final copy, because the lambdas below can't capture days, which the loop changes.
		int workDays = days;
		AppRun.waitUntil(() -> shown(kaoqin).contains("应出勤\n" + workDays + "天"));
		assertTrue(shown(kaoqin), shown(kaoqin).contains("应出勤\n" + workDays + "天"));
		// weekends have no punch points: at most two missed a working day
		java.util.regex.Matcher missed = java.util.regex.Pattern.compile("未签到\n(\\d+)次").matcher(shown(kaoqin));
		assertTrue(shown(kaoqin), missed.find() && Integer.parseInt(missed.group(1)) <= 2 * workDays && missed.find()
				&& Integer.parseInt(missed.group(1)) <= 2 * workDays);
		// the title's list holds the members under me; pick 李娜
		kaoqin.findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		// The member list is the head view's mContentListView, read through reflection after the
		// arrow opened it.
		ListView members = ReflectionHelpers.getField(kaoqin.mClockingHeadView, "mContentListView");
		int row = 0;
		// Finds the member's row by name; the loop runs until it matches, so the row must be
		// there.
		while (!"李娜".equals(((Person) members.getAdapter().getItem(row)).getMember_name())) {
			row++;
		}
		members.performItemClick(null, row, row);
		// Picking the row switches the page to member 1002.
		assertEquals(1002, kaoqin.mCurrentMemberId);
		// Worked from the seeded records: 5 hours of overtime less 3 hours taken in lieu leaves 2,
		// and 80 hours of annual leave less 3 leaves 77.
		AppRun.waitUntil(() -> shown(kaoqin).contains("77小时"));
		assertTrue(shown(kaoqin), shown(kaoqin).contains("李娜") && shown(kaoqin).contains("剩余调休\n2小时") && shown(kaoqin).contains("剩余年假\n77小时"));
		// her outwork now shows on today's list
		menu(kaoqin, "今日外出");
		// The outwork list view may not exist until its page is built, hence the null check before
		// its count is read.
		AppRun.waitUntil(() -> kaoqin.findViewById(R.id.clocking_outworklist_list) != null && ((ListView) kaoqin.findViewById(R.id.clocking_outworklist_list)).getCount() > 0);
		ListView today = kaoqin.findViewById(R.id.clocking_outworklist_list);
		String row0 = StartApp.texts(today.getAdapter().getView(0, null, today), new StringBuilder()).toString();
		assertTrue(row0, row0.contains("李娜") && row0.contains("外勤"));
		// The four seeded records are set to active 2 after the checks. This changes the very
		// objects that KaoqinHandler.running holds.
		for (JSONObject apply : new JSONObject[] { away, passed[0], passed[1], passed[2] }) {
			apply.put("active", 2);
		}
	}

	@Test
	public void outworkCheckInShowsInMyCheckIns() throws Exception {
		// The simulated fix and its address are what the stored outwork check-in must carry.
		LocationClient.setPosition(39.9087, 116.4605, "北京市朝阳区建国门外大街1号");
		ClockingAct kaoqin = open("liuyang", "外勤打卡");
		AppRun.waitUntil(() -> shown(kaoqin).contains("北京市朝阳区建国门外大街1号"));
		int before = KaoqinHandler.running.checkins.size();
		kaoqin.mClockingHeadView.mRightIcon.performClick();
		Activity done = AppRun.followStartedActivity();
		assertTrue(done instanceof CheckInStepThree);
		JSONObject stored = KaoqinHandler.running.checkins.get(before);
		assertEquals(1, stored.getInt("outwork"));
		assertEquals("北京市朝阳区建国门外大街1号", stored.getString("address"));
		// today's check-ins list it
		done.finish();
		menu(kaoqin, "签到记录");
		// Waits on the items of all visible lists, then renders the matching row with rowText to
		// check the shown HH:mm and address.
		AppRun.waitUntil(() -> listed(kaoqin.getWindow().getDecorView(), new ArrayList<Object>()).stream()
				.anyMatch(r -> r instanceof CheckRecordBean && "北京市朝阳区建国门外大街1号".equals(((CheckRecordBean) r).getAddress())));
		String row = rowText(kaoqin.getWindow().getDecorView(), r -> r instanceof CheckRecordBean && "北京市朝阳区建国门外大街1号".equals(((CheckRecordBean) r).getAddress()));
		assertTrue(row, row.contains(stored.getString("checkin_date").substring(11, 16)) && row.contains("建国门外大街"));
	}

	@Test
	public void workPlanOfTheDay() throws Exception {
		// 刘洋 works to a plan (is_kaoqin_dynamically_member): the menu has its row
		ClockingAct kaoqin = open("liuyang", "排班管理");
		// Whether today is a Saturday or Sunday decides what the plan is expected to show.
		int weekday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
		boolean weekend = weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY;
		AppRun.waitUntil(() -> shown(kaoqin).contains("下班[签退]：17:30"));
		// weekdays plan the work time, weekends nothing
		assertEquals(!weekend, shown(kaoqin).contains("上班[签到]：8:30"));
		assertEquals(!weekend, shown(kaoqin).contains("下班[签退]：17:30"));
	}
}
