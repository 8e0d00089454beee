/*
 * Drives the attendance screens end to end: each test signs in through AppRun, opens the
 * attendance function, switches its side-menu page with select, then taps views and feeds dialogs
 * and activity results by hand through Robolectric shadows. Outcomes are checked twice, on screen
 * through text and row, and in the JSON lists that stored reads from the server's seed under
 * "clocking". The simulated location and the signed-in member id are static state shared between
 * tests, so noFix clears both after each one. apply pauses the attendance activity before the
 * application screen and resumes it after submitting, and the record pages rely on that to reload.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.clocking.CheckInStepThree;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.clocking.ExtraWorkApply;
import cn.com.pelrovio.projectk.act.clocking.WorkRecordDetailAct;
import cn.com.pelrovio.projectk.domain.Person;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import com.baidu.location.LocationClient;

import hirondelle.date4j.DateTime;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** Attendance, standard edition (home grid entry 考勤标准版): each job from sign-in on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the lists' rows all shown at once
public class ClockingTest {

	@After
	public void noFix() {
		// Clears the simulated fix, so a test that sets no position of its own does not inherit
		// the previous test's location.
		LocationClient.setPosition(0, 0, null);
		// An empty member id makes the next test's sign-in count as a first one again.
		cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id = "";
	}

	/** Signs in as account and opens attendance; its side menu's entry label is tapped. */
	static ClockingAct open(String account, String entry) throws Exception {
		// Signs in first, and opens the attendance function from the home screen that sign-in
		// returns, by its grid label.
		ClockingAct clocking = (ClockingAct) AppRun.openFunction(AppRun.signIn(account), "考勤标准版");
		select(clocking, entry);
		return clocking;
	}

	/**
	 * Clicks every row whose label equals entry, so an unknown label clicks nothing and leaves the
	 * current page showing.
	 */
	static void select(ClockingAct clocking, String entry) {
		ListView menu = (ListView) clocking.getSlidChildView(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((SlideMenuBean) menu.getAdapter().getItem(i)).getContent().equals(entry)) {
				menu.performItemClick(null, i, i);
			}
		}
	}

	static JSONArray stored(String list) throws Exception {
		// Tests take this list's length before an action and read the entry at that index
		// afterwards, so an action is expected to append its record at the end.
		return AppRun.server().store.seed.getJSONObject("clocking").getJSONArray(list);
	}

	static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A missing view reads as "" rather than throwing, so waitUntil predicates can poll before
		// the page has been inflated.
		return view == null ? "" : view.getText().toString();
	}

	@Test
	public void checkInAtTheNearestPlaceShowsInTheDaysRecord() throws Exception {
		// The located address differs from the nearest configured place, so the tests can tell
		// which one the screen shows and which one the server stores.
		LocationClient.setPosition(39.9090, 116.4676, "北京市朝阳区建国路89号");
		ClockingAct clocking = open("liuyang", "手机打卡");
		// The position and the place list arrive asynchronously, so the test waits for the nearest
		// place to be filled in before asserting.
		AppRun.waitUntil(() -> text(clocking, R.id.txt_select_address).equals("北京市朝阳区建国路88号"));
		assertEquals("北京市朝阳区建国路88号", text(clocking, R.id.txt_select_address));
		assertEquals("有效范围:300米", text(clocking, R.id.txt_range));
		// The distance must be 20 to 29.x metres, inside the 300 metre range, or the check-in
		// button would not be expected to submit.
		assertTrue(text(clocking, R.id.txt_distance), text(clocking, R.id.txt_distance).matches("当前距离:2\\d\\.\\d+米"));
		int before = stored("check_ins").length();

		// The header's right icon submits the check-in.
		clocking.mClockingHeadView.mRightIcon.performClick();
		Activity done = AppRun.followStartedActivity();
		assertTrue(done instanceof CheckInStepThree);
		// Because before was the old length, index before is the record this check-in appended; it
		// carries the located address, not the place's own.
		JSONObject checkIn = stored("check_ins").getJSONObject(before);
		assertEquals("1004", checkIn.getString("member_id"));
		assertEquals("1", checkIn.getString("checkin_place_id"));
		assertEquals("北京市朝阳区建国路89号", checkIn.getString("address"));
		// Later comparisons use time.substring(11), which drops the first 11 characters of this
		// field and keeps only the part that the record page's work-time field shows.
		String time = text(done, R.id.check_in_step_three_check_time);

		done.finish();
		// Reopening attendance builds a fresh record page, which must fetch the new check-in from
		// the server.
		ClockingAct record = open("liuyang", "考勤记录");
		AppRun.waitUntil(() -> text(record, R.id.clocking_workrecord_worktime).equals(time.substring(11)));
		assertEquals(time.substring(11), text(record, R.id.clocking_workrecord_worktime));
	}

	@Test
	public void aCheckInRefreshesTheRecordAlreadyOpen() throws Exception {
		LocationClient.setPosition(39.9090, 116.4676, "北京市朝阳区建国路89号");
		// This time the record page is created first, and the check-in is made from the check-in
		// page afterwards.
		ClockingAct clocking = open("lina", "考勤记录");
		select(clocking, "手机打卡");
		AppRun.waitUntil(() -> text(clocking, R.id.txt_select_address).equals("北京市朝阳区建国路88号"));
		clocking.mClockingHeadView.mRightIcon.performClick();
		String time = text(AppRun.followStartedActivity(), R.id.check_in_step_three_check_time);
		// Switching back to an already-built record page must show the new time, so that page has
		// to refresh after a check-in.
		select(clocking, "考勤记录");
		AppRun.waitUntil(() -> text(clocking, R.id.clocking_workrecord_worktime).equals(time.substring(11)));
		assertEquals(time.substring(11), text(clocking, R.id.clocking_workrecord_worktime));
	}

	@Test
	public void aPlacePickedFromTheFilteredListIsTheOneShown() throws Exception {
		LocationClient.setPosition(39.9090, 116.4676, "北京市朝阳区建国路89号");
		ClockingAct clocking = open("liuyang", "手机打卡");
		AppRun.waitUntil(() -> text(clocking, R.id.txt_select_address).equals("北京市朝阳区建国路88号"));
		// Tapping the address opens the place chooser.
		clocking.findViewById(R.id.txt_select_address).performClick();
		Activity places = AppRun.followStartedActivity();
		((EditText) places.findViewById(R.id.filter_edit)).setText("海淀");
		((ListView) places.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// Robolectric does not carry results between activities, so the chooser's result code and
		// intent are passed back to the attendance screen by hand.
		shadowOf(clocking).receiveResult(shadowOf(clocking).getNextStartedActivityForResult().intent,
				shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals("北京市海淀区中关村大街27号", text(clocking, R.id.txt_select_address));
	}

	@Test
	public void whereThePlacesAskForAPhotoTheCheckInSendsTheOneTaken() throws Exception {
		// This changes the shared seed's place settings, so the finally block resets
		// need_take_photo to 0 for the tests that follow.
		JSONObject places = AppRun.server().store.seed.getJSONObject("clocking").getJSONObject("check_in_place");
		places.put("need_take_photo", 1);
		try {
			// Marks external storage as mounted, so the photo path for the camera intent can be
			// created.
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			LocationClient.setPosition(39.9090, 116.4676, "北京市朝阳区建国路89号");
			ClockingAct clocking = open("wangqiang", "手机打卡");
			AppRun.waitUntil(() -> text(clocking, R.id.txt_select_address).equals("北京市朝阳区建国路88号"));
			clocking.mClockingHeadView.mRightIcon.performClick();
			// Without a photo, submitting only raises the reminder toast, and no record is stored.
			assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());

			clocking.findViewById(R.id.img_camera).performClick();
			android.content.Intent camera = shadowOf(clocking).getNextStartedActivityForResult().intent;
			// Also takes the camera intent off the plain started-activity queue, so that the later
			// followStartedActivity gets the result screen and not the camera.
			shadowOf(clocking).getNextStartedActivity();
			assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The app names the file it wants through EXTRA_OUTPUT, and the test plays the camera
			// by writing to that path.
			java.io.File photo = new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
			try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
				// Writes a real 400x300 JPEG at quality 90, so the app's decoding and thumbnailing
				// have real data to work on.
				android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(clocking).receiveResult(camera, Activity.RESULT_OK, new android.content.Intent());
			// The thumbnail is shown only after the photo has been processed, which happens
			// asynchronously.
			AppRun.waitUntil(() -> clocking.findViewById(R.id.imageViewThumb).getVisibility() == android.view.View.VISIBLE);
			// The file sent is the "_thumb_small" variant next to the photo; its length is read
			// now so it can be compared with what the server stored.
			java.io.File sent = new java.io.File(photo.getPath().replace(".jpg", "_thumb_small.jpg"));
			long size = sent.length();
			int before = stored("check_ins").length();
			clocking.mClockingHeadView.mRightIcon.performClick();
			assertTrue(AppRun.followStartedActivity() instanceof CheckInStepThree);
			JSONObject checkIn = stored("check_ins").getJSONObject(before);
			assertEquals("1003", checkIn.getString("member_id"));
			assertEquals(sent.getName(), checkIn.getString("photo"));
			assertTrue(size > 0);
			// A positive size that matches photo_size shows the real thumbnail bytes were
			// described to the server, not an empty file.
			assertEquals(size, checkIn.getLong("photo_size"));
		} finally {
			places.put("need_take_photo", 0);
		}
	}

	/** Taps the row wrapper, picks today at hour:minute in the date and time dialog and confirms it. */
	static void pickToday(Activity apply, int wrapper, int hour, int minute) {
		apply.findViewById(wrapper).performClick();
		// Runs the queued click handling, so the date and time dialog exists before
		// getLatestDialog is read.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The date is always today; only the hour and minute vary between calls.
		Calendar today = Calendar.getInstance();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(minute);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's confirm handler update the row, or raise its toast, before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	/** On the application screen the record's write button opens: type (if asked), today from..to, reason; then submits. */
	static void apply(ClockingAct clocking, String type, int fromHour, int toHour, String reason) throws Exception {
		// The write button in the header opens the application screen.
		clocking.mClockingHeadView.mRightIcon.performClick();
		// Pausing the attendance activity here, and resuming it at the end, copies a real return
		// from the application screen, which the record page is expected to reload on.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(clocking);
		Activity apply = AppRun.followStartedActivity();
		assertTrue(apply instanceof ExtraWorkApply);
		if (type != null) {
			apply.findViewById(R.id.clocking_extra_work_apply_type_wrapper).performClick();
			// Flushes the main looper, so the type chooser dialog is showing before its list is
			// read.
			ShadowLooper.idleMainLooper();
			ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_type_list_listview);
			// The types arrive asynchronously, so the test waits until a row with that label has
			// been laid out.
			AppRun.waitUntil(() -> AppRun.findText(types, type) != null);
			for (int i = 0; i < types.getAdapter().getCount(); i++) {
				// Reads laid-out children with getChildAt, which covers every row only because the
				// tall-screen config lays the whole list out.
				if (AppRun.findText(types.getChildAt(i), type) != null) {
					types.performItemClick(types.getChildAt(i), i, i);
				}
			}
			assertEquals(type, text(apply, R.id.clocking_extra_work_apply_txt_typename));
		}
		pickToday(apply, R.id.clocking_extra_work_apply_startime_wrapper, fromHour, 0);
		pickToday(apply, R.id.clocking_extra_work_apply_endtime_wrapper, toHour, 0);
		((EditText) apply.findViewById(R.id.clocking_extra_work_apply_edit)).setText(reason);
		// Submitting while a picker is still open would not reach the title button, so the test
		// waits until no dialog is showing.
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		apply.findViewById(R.id.title_right).performClick();
		// The screen finishes itself only after the server accepted the application.
		AppRun.waitUntil(apply::isFinishing);
		assertTrue(apply.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(clocking);
	}

	/** The record list's rows now shown, as text. */
	static String rows(ClockingAct clocking) {
		// Collects every text under the sliding content, which is the page the side menu currently
		// shows.
		return StartApp.texts(clocking.findViewById(R.id.sliding_content), new StringBuilder()).toString();
	}

	@Test
	public void leaveWithHoursFromTheServerShowsInMyApplications() throws Exception {
		ClockingAct clocking = open("wangqiang", "请假记录");
		// 09:00 to 18:00 within a working day of 08:30 to 17:30: 8.5 hours less an hour's rest
		apply(clocking, "事假", 9, 18, "孩子生病");
		JSONArray actions = stored("actions");
		JSONObject leave = actions.getJSONObject(actions.length() - 1);
		assertEquals("1003", leave.getString("member_id"));
		assertEquals(1, leave.getInt("action_type_id"));
		assertEquals("事假", leave.getString("type_name"));
		assertEquals("7", leave.getString("action_run_time"));
		// The approver is filled in from the account's superior, not chosen on the screen.
		assertEquals("1002", leave.getString("audit_member_id"));
		AppRun.waitUntil(() -> rows(clocking).contains("孩子生病"));
		assertTrue(rows(clocking).contains("备注:孩子生病"));
	}

	@Test
	public void leaveEndingBeforeItStartsIsRefused() throws Exception {
		ClockingAct clocking = open("wangqiang", "请假记录");
		clocking.mClockingHeadView.mRightIcon.performClick();
		Activity apply = AppRun.followStartedActivity();
		pickToday(apply, R.id.clocking_extra_work_apply_startime_wrapper, 14, 0);
		pickToday(apply, R.id.clocking_extra_work_apply_endtime_wrapper, 9, 0);
		// An end earlier than the start is rejected as soon as it is picked, and the end field
		// stays empty.
		assertEquals("结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(apply, R.id.clocking_extra_work_apply_txt_endtime));
		int before = stored("actions").length();
		apply.findViewById(R.id.title_right).performClick();
		// Submitting with no end time only raises a toast, and the unchanged list length shows
		// nothing was sent.
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals(before, stored("actions").length());
	}

	@Test
	public void aTimePickerOutlivesTheSystemRecreatingTheApplication() throws Exception {
		timePickerOutlivesRecreation(open("wangqiang", "请假记录").mClockingHeadView.mRightIcon, ExtraWorkApply.class);
	}

	/** The write button opens the application screen of type; the system recreates it while the start time's picker shows. */
	static void timePickerOutlivesRecreation(android.view.View write, Class<? extends FragmentActivity> type) throws Exception {
		write.performClick();
		// Takes the started application screen into an ActivityController, so the test can
		// recreate it the way the system would.
		ActivityController<? extends FragmentActivity> apply = AssetTest.follow(type);
		apply.get().findViewById(R.id.clocking_extra_work_apply_startime_wrapper).performClick();
		ShadowLooper.idleMainLooper();
		// Recreation happens while the start-time picker is still open, so the picker has to be
		// restored by the fragment manager.
		apply.recreate();
		// The restored picker is looked up again under its tag "picker", because the dialog shown
		// before recreation no longer belongs to the new activity.
		AlertDialog picker = AssetTest.dialog(apply.get(), "picker");
		assertEquals("选择开始时间", shadowOf(picker).getTitle().toString());
		// the screen that asked is gone: OK only closes the picker
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(picker.isShowing());
		// After confirming, the new activity's start field stays empty.
		assertEquals("", text(apply.get(), R.id.clocking_extra_work_apply_txt_starttime));
	}

	@Test
	public void overtimeAndOutworkShowInMyApplications() throws Exception {
		ClockingAct clocking = open("lina", "加班记录");
		apply(clocking, "周末加班", 18, 21, "赶制投标书");
		JSONArray actions = stored("actions");
		JSONObject overtime = actions.getJSONObject(actions.length() - 1);
		assertEquals(2, overtime.getInt("action_type_id"));
		assertEquals("周末加班", overtime.getString("type_name"));
		// 18:00 to 21:00 is stored as 3 hours.
		assertEquals("3", overtime.getString("action_run_time"));
		AppRun.waitUntil(() -> rows(clocking).contains("赶制投标书"));
		assertTrue(rows(clocking).contains("备注:赶制投标书"));

		ListView menu = (ListView) clocking.getSlidChildView(R.id.menu_list);
		// Menu row 9 opens the out-of-office records, whose form has no type chooser, hence the
		// null type below.
		menu.performItemClick(null, 9, 9);
		apply(clocking, null, 9, 17, "拜访客户");
		// actions is the array read before the first submit and is read again at its end, so the
		// second application is expected to land in that same list.
		JSONObject outwork = actions.getJSONObject(actions.length() - 1);
		assertEquals(5, outwork.getInt("action_type_id"));
		assertEquals("1001", outwork.getString("audit_member_id"));
		AppRun.waitUntil(() -> rows(clocking).contains("拜访客户"));
		assertTrue(rows(clocking).contains("备注:拜访客户"));
	}

	/** The shown list row under view with a text that contains text, or null. */
	static android.view.View row(android.view.View view, String text) {
		// Hidden views and everything under them are skipped, so rows that have been removed or
		// hidden do not count as found.
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			android.view.View row = view;
			// Climbs from the matching text to the child whose parent is a ListView, which is the
			// row itself; with no ListView above, the climb ends at null.
			while (row != null && !(row.getParent() instanceof ListView)) {
				row = row.getParent() instanceof android.view.View ? (android.view.View) row.getParent() : null;
			}
			return row;
		}
		// Depth-first in child order, so the first match wins, and a match that has no list row
		// above it ends the search with null.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void approvalsAgreeAndRefuseWithARemarkThenShowAsHandled() throws Exception {
		ClockingAct clocking = open("zhangwei", "待我审批");
		android.view.View list = clocking.findViewById(R.id.sliding_content);
		AppRun.waitUntil(() -> row(list, "准备客户方案") != null && row(list, "去客户现场部署") != null);
		// Agreeing removes the row from the pending list, and the other application must stay.
		row(list, "准备客户方案").findViewById(R.id.approval_agree).performClick();
		AppRun.waitUntil(() -> row(list, "准备客户方案") == null && row(list, "去客户现场部署") != null);
		// Refusing opens a remark dialog, and the refusal is sent only once the remark is
		// confirmed.
		row(list, "去客户现场部署").findViewById(R.id.approval_denied).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.approval_edit)).setText("下周再去");
		remark.findViewById(R.id.approval_confirm).performClick();
		AppRun.waitUntil(() -> row(list, "去客户现场部署") == null);
		assertEquals(null, row(list, "去客户现场部署"));

		JSONArray actions = stored("actions");
		// Active 1 marks the agreed application, and active 2 the refused one.
		assertEquals(2, actions.getJSONObject(1).getInt("action_id"));
		assertEquals(1, actions.getJSONObject(1).getInt("active"));
		assertEquals(3, actions.getJSONObject(2).getInt("action_id"));
		assertEquals(2, actions.getJSONObject(2).getInt("active"));
		// The refusal remark is stored as the second entry of the application's content list.
		assertEquals("下周再去", actions.getJSONObject(2).getJSONArray("content_list").getJSONObject(1).getString("content"));

		ListView menu = (ListView) clocking.getSlidChildView(R.id.menu_list);
		// Menu row 5 opens the handled approvals, where both applications come back with their
		// outcome.
		menu.performItemClick(null, 5, 5);
		AppRun.waitUntil(() -> row(list, "准备客户方案") != null && row(list, "去客户现场部署") != null);
		assertTrue(AppRun.findText(row(list, "准备客户方案"), "已通过") != null);
		assertTrue(AppRun.findText(row(list, "去客户现场部署"), "已拒绝") != null);
		assertTrue(AppRun.findText(row(list, "去客户现场部署"), "张伟拒绝了此申请") != null);
	}

	/** The latest working day up to today (weekends are rest days): the work record calendar shows it, a month back if need be. */
	static DateTime lastWorkday() {
		DateTime day = DateTime.today(TimeZone.getDefault());
		// In date4j weekday 1 is Sunday and 7 is Saturday; a Sunday steps back twice to Friday,
		// and a Saturday once.
		while (day.getWeekDay() == 1 || day.getWeekDay() == 7) {
			day = day.minusDays(1);
		}
		return day;
	}

	/** Taps day on the work record's calendar (its shown month page). */
	static void tapDay(ClockingAct clocking, DateTime day) throws Exception {
		// lastWorkday steps back two days at most, so at most one step to the previous month is
		// ever needed.
		if (!day.getMonth().equals(DateTime.today(TimeZone.getDefault()).getMonth())) {
			clocking.mCalendarUtil.caldroidFragment.getLeftArrowButton().performClick();
		}
		android.support.v4.view.ViewPager pages = AppRun.find(clocking.findViewById(R.id.clocking_overview_calendar), android.support.v4.view.ViewPager.class);
		// Days are tapped only after the month's records have loaded, which is when the progress
		// view is hidden.
		AppRun.waitUntil(() -> clocking.findViewById(R.id.clocking_workrecord_progress_wrapper).getVisibility() != android.view.View.VISIBLE);
		for (int page = 0; page < pages.getChildCount(); page++) {
			android.widget.GridView days = (android.widget.GridView) pages.getChildAt(page);
			// Only the page scrolled into view, whose left edge equals the pager's scrollX, is
			// searched; the pager also keeps neighbouring month pages.
			for (int i = 0; days.getLeft() == pages.getScrollX() && i < days.getCount(); i++) {
				if (day.isSameDayAs((DateTime) days.getAdapter().getItem(i))) {
					days.performItemClick(days.getChildAt(i), i, i);
				}
			}
		}
	}

	@Test
	public void workRecordDayAppealDetailAndASubordinatesRecord() throws Exception {
		DateTime day = lastWorkday();
		ClockingAct clocking = open("wangqiang", "考勤记录");
		tapDay(clocking, day);
		// A weekday with no check-ins offers the appeal button.
		AppRun.waitUntil(() -> text(clocking, R.id.clocking_workrecord_worktime).equals("无打卡记录"));
		clocking.findViewById(R.id.clocking_workrecord_worktime_btn).performClick();
		Activity appeal = AppRun.followStartedActivity();
		((EditText) appeal.findViewById(R.id.clocking_submit_apply_edit)).setText("早上忘了打卡");
		appeal.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(appeal::isFinishing);
		JSONArray actions = stored("actions");
		JSONObject stored = actions.getJSONObject(actions.length() - 1);
		assertEquals(3, stored.getInt("action_type_id"));
		// The appeal starts at the tapped day's midnight in the default zone, stored in seconds,
		// so the test divides by 1000.
		assertEquals(day.getMilliseconds(TimeZone.getDefault()) / 1000, stored.getLong("action_start_time"));
		AppRun.waitUntil(() -> text(clocking, R.id.clocking_workrecord_worktime_status).equals("补卡审批中"));
		assertEquals("补卡审批中", text(clocking, R.id.clocking_workrecord_worktime_status));

		clocking.findViewById(R.id.clocking_work_record_worktime_wrapper).performClick();
		Activity detail = AppRun.followStartedActivity();
		assertTrue(detail instanceof WorkRecordDetailAct);
		AppRun.waitUntil(() -> text(detail, R.id.workrecord_detail_txt_remark).equals("早上忘了打卡"));
		assertEquals("上午忘记打卡", text(detail, R.id.workrecord_detail_txt_title));
		assertEquals("审批中", text(detail, R.id.workrecord_detail_btn_state));
		// The detail lists the account's approver.
		assertEquals("李娜", text(detail, R.id.workrecord_detail_status_txt_content));

		ClockingAct manager = open("lina", "考勤记录");
		tapDay(manager, day);
		// The arrow appears only for an account that has subordinates, and it opens their list.
		AppRun.waitUntil(() -> manager.findViewById(R.id.clocking_head_arrow).getVisibility() == android.view.View.VISIBLE);
		manager.findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		// The member list is the content of the latest popup window, and the chosen person's
		// record replaces the manager's own.
		ListView members = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			if (((Person) members.getAdapter().getItem(i)).getMember_name().equals("王强")) {
				members.performItemClick(null, i, i);
			}
		}
		AppRun.waitUntil(() -> text(manager, R.id.clocking_workrecord_worktime_status).equals("补卡审批中"));
		assertEquals("王强", text(manager, R.id.clocking_head_title));
		assertEquals("补卡审批中", text(manager, R.id.clocking_workrecord_worktime_status));
	}

	@Test
	public void withdrawAPendingApplication() throws Exception {
		ClockingAct clocking = open("liuyang", "加班记录");
		apply(clocking, "平时加班", 19, 22, "上线新版本");
		JSONArray actions = stored("actions");
		// Keeps the new application's id so the test can check later that the server dropped it.
		int actionId = actions.getJSONObject(actions.length() - 1).getInt("action_id");
		android.view.View list = clocking.findViewById(R.id.sliding_content);
		AppRun.waitUntil(() -> row(list, "上线新版本") != null);
		row(list, "上线新版本").findViewById(R.id.txt_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> row(list, "上线新版本") == null);
		assertTrue(ShadowToast.showedToast("撤销成功"));
		assertEquals(null, row(list, "上线新版本"));
		// No stored action may still carry the withdrawn id.
		for (int i = 0; i < actions.length(); i++) {
			assertTrue(actions.getJSONObject(i).getInt("action_id") != actionId);
		}
	}
}
