/*
 * Drives the schedule screens end to end under Robolectric, against the backend reached through
 * AppRun.server() and the event list in CalendarHandler.running.events. Each test signs in through
 * openSchedule and works the calendar, the editor, the member picker or the shared view by
 * clicking real views. It then checks both the rendered text, gathered by shown, and the stored
 * event JSON. The event list and the message inbox are shared by every test in the class, so tests
 * that add, change or delete events undo that at their end, most of them in finally blocks.
 * endProcess clears the signed-in member id after each test.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.app.Notification;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.EditText;

import cn.com.pelrovio.projectk.act.main.M_ListView;
import cn.com.pelrovio.projectk.act.schedule.MemberListActivity;
import cn.com.pelrovio.projectk.act.schedule2.CustomCalendarFragment;
import cn.com.pelrovio.projectk.act.schedule2.EditEventActivity;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleBaseActivity;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleDetailActivity;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleLayout;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.server.CalendarHandler;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Schedule (日程): sign in, open it from the home list's schedule message, and work its calendar, events and shared schedules. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void endProcess() {
		// as when the app's process ends: the next test's sign-in finds no member from this one
		GlobalVar.UserInfo.member_id = "";
	}

	/** Signs in as zhangwei, whom the stand-in told of a shared event, and taps that message (app 998) on the home list. */
	static Activity openSchedule() throws Exception {
		// Member 1001's inbox is a live JSONArray on the backend, so writing to it changes what
		// the home list loads on sign-in.
		JSONArray inbox = AppRun.server().store.messages.get("1001");
		// opt returns null on an empty inbox, and the finally block uses that to choose between
		// removing the inserted message and putting the old one back.
		Object first = inbox.opt(0);
		// The content is stored as a JSON string inside the message, not as a nested object, hence
		// the toString.
		inbox.put(0, new JSONObject().put("message_id", "26001").put("app_id", 998).put("company_id", "1")
				.put("member_id", "1001").put("send_time", "2026-12-14 09:00").put("status", 0).put("type_id", 26)
				.put("content", new JSONObject().put("type", 1).put("member_name", "李娜").put("title", "市场活动筹备").toString()));
		try {
			Activity home = AppRun.signIn("zhangwei");
			M_ListView messages = AppRun.find(home.getWindow().getDecorView(), M_ListView.class);
			// Waits for at least two rows because the click below targets position 1.
			AppRun.waitUntil(() -> messages.getAdapter().getCount() > 1);
			messages.performItemClick(null, 1, 1);
			// The opened schedule activity is returned only after the restore in finally has run,
			// which happens even when sign-in or the click throws.
			return AppRun.followStartedActivity();
		} finally {
			if (first == null) {
				inbox.remove(0);
			} else {
				inbox.put(0, first);
			}
		}
	}

	/**
	 * Joins every text under the window's decor view; tests use the result both as the condition
	 * and as the failure message.
	 */
	static String shown(Activity screen) {
		return StartApp.texts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/**
	 * Scans the shared event list linearly and returns the first event with this exact title, or
	 * null, which the deletion tests assert on.
	 */
	static JSONObject stored(String title) throws Exception {
		for (JSONObject event : CalendarHandler.running.events) {
			if (event.getString("title").equals(title)) {
				return event;
			}
		}
		return null;
	}

	/** Writes title in the quick entry, taps create, picks the reminder at position remind and saves; returns the edit screen. */
	static Activity create(Activity schedule, String title, int remind) throws Exception {
		((EditText) schedule.findViewById(R.id.edit_content)).setText(title);
		// The quick-entry text is carried into the editor's title field, as the assertion below
		// checks.
		schedule.findViewById(R.id.btn_create).performClick();
		Activity edit = AppRun.followStartedActivity();
		assertEquals(title, ((EditText) edit.findViewById(R.id.title)).getText().toString());
		edit.findViewById(R.id.edit_event_remind_value).performClick();
		// The remind argument is the item index in the reminder list dialog, not a stored value;
		// for example, index 2 is stored as alarm_millis_type 5 (see the test below).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(remind);
		edit.findViewById(R.id.head_right).performClick();
		// The editor finishing marks a completed save, and callers read stored right after this
		// returns, so the wait has to come first.
		AppRun.waitUntil(edit::isFinishing);
		return edit;
	}

	@Test
	public void monthAndDayWithCreatedEvent() throws Exception {
		Activity schedule = openSchedule();
		AppRun.waitUntil(() -> shown(schedule).contains("部门周会"));
		assertTrue(shown(schedule), shown(schedule).contains("我的日程") && shown(schedule).contains("部门周会"));
		// Reminder index 2, which must be stored as type 5.
		create(schedule, "客户来访", 2);
		JSONObject event = stored("客户来访");
		// New events belong to the signed-in member, 1001.
		assertEquals("1001", event.getString("member_id"));
		assertEquals(5, event.getInt("alarm_millis_type"));
		// the day shows it once the calendar has loaded the month again
		AppRun.waitUntil(() -> shown(schedule).contains("客户来访"));
		assertTrue(shown(schedule), shown(schedule).contains("客户来访") && shown(schedule).contains("部门周会"));
		// the month's list has it too
		schedule.findViewById(R.id.img_check_datas).performClick();
		Activity list = AppRun.followStartedActivity();
		AppRun.waitUntil(() -> shown(list).contains("客户来访"));
		assertTrue(shown(list), shown(list).contains("客户来访") && shown(list).contains("本月日程"));
		// Takes the created event out so later tests see the list as before.
		CalendarHandler.running.events.remove(event);
	}

	/** Taps the event that says title on the screen's day list and returns the screen it opens. */
	static Activity open(Activity schedule, String title) throws Exception {
		AppRun.waitUntil(() -> shown(schedule).contains(title));
		// Stays null when no fragment is visible; the loop below then never runs and the method
		// falls through to the AssertionError.
		ViewGroup day = null;
		for (Fragment fragment : ((FragmentActivity) schedule).getSupportFragmentManager().getFragments()) {
			// Later visible fragments overwrite earlier ones, so the last visible page's
			// ScheduleLayout is used, and null fragment slots are skipped.
			day = fragment != null && fragment.isVisible() ? AppRun.find(fragment.getView(), ScheduleLayout.class) : day;
		}
		for (int i = 0; day != null && i < day.getChildCount(); i++) {
			if (StartApp.texts(day.getChildAt(i), new StringBuilder()).indexOf(title) >= 0) {
				// Clicks the first row whose text contains the title.
				day.getChildAt(i).performClick();
				return AppRun.followStartedActivity();
			}
		}
		throw new AssertionError("no event " + title + " in " + shown(schedule));
	}

	@Test
	public void markDoneAndDelete() throws Exception {
		// The very JSONObject the backend holds, captured before any change, so the waits below
		// can watch fields that the backend updates in place.
		JSONObject event = stored("部门周会");
		try {
			Activity edit = open(openSchedule(), "部门周会");
			assertTrue(shown(edit), shown(edit).contains("未完成") && shown(edit).contains("删除日程"));
			// Tapping the status area toggles the event to finished.
			edit.findViewById(R.id.finish_status_wrapper).performClick();
			AppRun.waitUntil(() -> event.getInt("is_finish") == 1);
			assertEquals(1, event.getInt("is_finish"));
			assertTrue(shown(edit), shown(edit).contains("已完成"));
			edit.findViewById(R.id.del).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.waitUntil(edit::isFinishing);
			assertEquals(null, stored("部门周会"));
		} finally {
			// Deleting removed the event, so it goes back at index 0 with is_finish reset; put
			// returns the same object.
			CalendarHandler.running.events.add(0, event.put("is_finish", 0));
		}
	}

	/** Switches the schedule to 分享给我的日程 with its head's menu. */
	static void sharedWithMe(Activity schedule) {
		schedule.findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		// The head's choice popup is read from a private field by reflection, and its row 1 is the
		// shared-with-me choice.
		PopupWindow choice = ReflectionHelpers.getField(schedule, "mPopupWindow");
		((ListView) choice.getContentView()).performItemClick(null, 1, 1);
	}

	@Test
	public void sharedSchedules() throws Exception {
		Activity schedule = openSchedule();
		// The list of members who share with the signed-in user loads asynchronously; two are
		// expected.
		AppRun.waitUntil(() -> GlobalVar.calendarAuthMembers.size() == 2);
		assertEquals("李娜", GlobalVar.calendarAuthMembers.get(0).getMember_name());
		sharedWithMe(schedule);
		AppRun.waitUntil(() -> shown(schedule).contains("研发进度评审"));
		// liuyang lets zhangwei see his; wangqiang doesn't
		assertTrue(shown(schedule), shown(schedule).contains("分享给我的日程") && !shown(schedule).contains("拜访华东客户"));
		Activity detail = open(schedule, "研发进度评审");
		// Opening an event shared by someone else leads to the read-only detail screen, not to the
		// editor the other tests reach.
		assertTrue(detail instanceof ScheduleDetailActivity);
		assertTrue(shown(detail), shown(detail).contains("研发进度评审") && shown(detail).contains("刘洋"));
	}

	@Test
	public void aRecreatedScheduleSwitchesToTheSharedOnes() throws Exception {
		// Used only to sign in; the screen it opens is not used.
		openSchedule();
		ActivityController<ScheduleBaseActivity> controller = Robolectric.buildActivity(ScheduleBaseActivity.class).setup();
		// recreate takes the fresh activity through destroy and create as a configuration change
		// does, and get then returns the new instance.
		controller.recreate();
		Activity schedule = controller.get();
		AppRun.waitUntil(() -> GlobalVar.calendarAuthMembers.size() == 2);
		sharedWithMe(schedule);
		AppRun.waitUntil(() -> shown(schedule).contains("研发进度评审"));
		assertTrue(shown(schedule), shown(schedule).contains("研发进度评审"));
	}

	@Test
	public void reminderFires() throws Exception {
		JSONObject event = stored("部门周会");
		// A text snapshot, so every field can be restored afterwards, not only the reminder.
		String before = event.toString();
		try {
			Activity edit = open(openSchedule(), "部门周会");
			edit.findViewById(R.id.edit_event_remind_value).performClick();
			// Reminder index 3, stored as type 10.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
			edit.findViewById(R.id.head_right).performClick();
			AppRun.waitUntil(edit::isFinishing);
			assertEquals(10, event.getInt("alarm_millis_type"));
			AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
			// start is in epoch seconds; the alarm is set 600 seconds earlier and expressed in
			// milliseconds, so a start of 1,000,000 gives 999,400,000.
			assertEquals((event.getLong("start") - 600) * 1000, alarm.getTriggerAtMs());
			// Fires the alarm's PendingIntent directly; idling the main looper then runs the
			// resulting work so the notification is posted.
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is posted under the event's id.
			Notification shown = shadowOf(notices).getNotification(event.getInt("id"));
			assertEquals("部门周会", shadowOf(shown).getContentText().toString());
		} finally {
			// Swaps the edited object for a parsed copy of the snapshot at the same index.
			CalendarHandler.running.events.set(CalendarHandler.running.events.indexOf(event), new JSONObject(before));
		}
	}

	@Test
	public void endBeforeStartIsRefused() throws Exception {
		Activity schedule = openSchedule();
		((EditText) schedule.findViewById(R.id.edit_content)).setText("提前结束的日程");
		schedule.findViewById(R.id.btn_create).performClick();
		Activity edit = AppRun.followStartedActivity();
		edit.findViewById(R.id.end_date).performClick();
		// Lets the date picker dialog be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar.MONTH is zero-based, which is what updateDate expects, so no offset is needed.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the earlier date is confirmed, the end label is followed by the start field's own
		// text.
		assertTrue(shown(edit), shown(edit).contains("结束\n" + ((TextView) edit.findViewById(R.id.start_date)).getText()));
		edit.findViewById(R.id.head_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving is refused with a toast, the editor stays open and nothing is stored.
		assertTrue(ShadowToast.showedToast("结束时间须晚于开始时间"));
		assertFalse(edit.isFinishing());
		assertEquals(null, stored("提前结束的日程"));
	}

	@Test
	public void eventSharedWithChosenPeople() throws Exception {
		Activity schedule = openSchedule();
		((EditText) schedule.findViewById(R.id.edit_content)).setText("产品发布会");
		schedule.findViewById(R.id.btn_create).performClick();
		Activity edit = AppRun.followStartedActivity();
		edit.findViewById(R.id.add_user_icon).performClick();
		Activity people = AppRun.followStartedActivity();
		assertTrue(people instanceof MemberListActivity);
		ListView list = (ListView) people.findViewById(R.id.micro_chat_memberlist);
		AppRun.waitUntil(() -> shown(people).contains("李娜"));
		// Clicks every row with that name; each row's item is a SortModel.
		for (int i = 0; i < list.getCount(); i++) {
			if (((SortModel) list.getItemAtPosition(i)).getMember_name().equals("李娜")) {
				list.performItemClick(null, i, i);
			}
		}
		people.findViewById(R.id.title_right).performClick();
		// Robolectric does not hand results back on its own, so the picker's result intent is fed
		// into the editor under the request it started.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(people).getResultIntent());
		assertTrue(shown(edit), shown(edit).contains("李娜"));
		edit.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(edit::isFinishing);
		JSONObject event = stored("产品发布会");
		// share_member_ids holds objects that map a member id to a name; the first maps 1002.
		assertEquals("李娜", event.getJSONArray("share_member_ids").getJSONObject(0).getString("1002"));

		// 李娜's newest message tells her; it opens her schedule, and the shared one has the event
		Activity hers = NoticeTest.openFirstMessage("lina");
		AppRun.waitUntil(() -> shown(hers).contains("我的日程"));
		assertTrue(shown(hers), hers instanceof ScheduleBaseActivity && shown(hers).contains("我的日程"));
		sharedWithMe(hers);
		AppRun.waitUntil(() -> shown(hers).contains("产品发布会"));
		assertTrue(shown(hers), shown(hers).contains("分享给我的日程") && shown(hers).contains("产品发布会"));
		CalendarHandler.running.events.remove(event);
	}

	/** The schedule's page now shown (mine or shared with me). */
	static Fragment page(Activity schedule) {
		// Stays null when no fragment is visible; otherwise the last visible one is returned.
		Fragment shown = null;
		for (Fragment fragment : ((FragmentActivity) schedule).getSupportFragmentManager().getFragments()) {
			shown = fragment != null && fragment.isVisible() ? fragment : shown;
		}
		return shown;
	}

	/** The month calendar on the page. */
	static CustomCalendarFragment calendar(Fragment page) {
		// The calendar is a child fragment of the page, not of the activity.
		for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
			if (fragment instanceof CustomCalendarFragment) {
				return (CustomCalendarFragment) fragment;
			}
		}
		// Fails the test instead of returning null when the page has no calendar.
		throw new AssertionError("no calendar");
	}

	/** How many rows of the page's day list say title. */
	static int times(Fragment page, String title) {
		ViewGroup day = AppRun.find(page.getView(), ScheduleLayout.class);
		int rows = 0;
		for (int i = 0; i < day.getChildCount(); i++) {
			// Counts rows, not occurrences, so an event listed twice gives 2.
			rows += StartApp.texts(day.getChildAt(i), new StringBuilder()).indexOf(title) >= 0 ? 1 : 0;
		}
		return rows;
	}

	/** Without network, a page shows the month it keeps (from its last load) once and ends loading for another month. */
	static void offlineMonths(Fragment page, String title) {
		View progress = page.getView().findViewById(R.id.progress_wrapper);
		// Offline, moving to a month the page has not kept must still hide the progress view.
		calendar(page).nextMonth();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		calendar(page).prevMonth();
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the kept month, exactly one row must carry the title, so kept events are not
		// added a second time.
		assertEquals(1, times(page, title));
	}

	@Test
	public void withoutNetworkTheKeptMonthShowsOnce() throws Exception {
		Activity online = openSchedule();
		// Loads both pages online first so each has a month to keep.
		AppRun.waitUntil(() -> GlobalVar.calendarAuthMembers.size() == 2 && shown(online).contains("部门周会"));
		sharedWithMe(online);
		AppRun.waitUntil(() -> shown(online).contains("研发进度评审"));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		// A new schedule screen is built only once the connection is gone.
		Activity schedule = Robolectric.buildActivity(ScheduleBaseActivity.class).setup().get();
		AppRun.waitUntil(() -> shown(schedule).contains("部门周会"));
		offlineMonths(page(schedule), "部门周会");
		sharedWithMe(schedule);
		AppRun.waitUntil(() -> shown(schedule).contains("研发进度评审"));
		offlineMonths(page(schedule), "研发进度评审");
	}

	@Test
	public void aSharedMonthVisitedAgainListsItsEventsOnce() throws Exception {
		// Starts the backend before its event list is used.
		AppRun.server();
		// liuyang's, on the 2nd of next month at 10:00
		long start = LocalDate.now().withDayOfMonth(2).plusMonths(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		// Member 1004 is one of the members who share with the signed-in user.
		JSONObject event = new JSONObject().put("id", 9001).put("member_id", "1004").put("title", "华南区域复盘")
				.put("start", start).put("end", start + 3600).put("allDay", false).put("editable", true)
				.put("is_finish", 0).put("is_meeting", 0);
		CalendarHandler.running.events.add(event);
		try {
			Activity schedule = openSchedule();
			AppRun.waitUntil(() -> GlobalVar.calendarAuthMembers.size() == 2);
			sharedWithMe(schedule);
			AppRun.waitUntil(() -> shown(schedule).contains("研发进度评审"));
			Fragment shared = page(schedule);
			View progress = shared.getView().findViewById(R.id.progress_wrapper);
			// Moves forward two months and back one, waiting for each load to end, so the event's
			// month is loaded a second time.
			calendar(shared).nextMonth();
			AppRun.waitUntil(() -> progress.getVisibility() == View.GONE);
			calendar(shared).nextMonth();
			AppRun.waitUntil(() -> progress.getVisibility() == View.GONE);
			calendar(shared).prevMonth();
			AppRun.waitUntil(() -> progress.getVisibility() == View.GONE);
			// Selects the event's day through the calendar's listener; Date takes milliseconds,
			// hence the factor of 1000.
			calendar(shared).getCaldroidListener().onSelectDate(new Date(start * 1000), null);
			assertEquals(shown(schedule), 1, times(shared, "华南区域复盘"));
		} finally {
			CalendarHandler.running.events.remove(event);
		}
	}

	@Test
	public void deletingTheMonthsLastEventEmptiesItsList() throws Exception {
		AppRun.server();
		JSONObject event = stored("部门周会");
		// Every other event of member 1001 is set aside so that this event is the only one in the
		// month.
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject one : CalendarHandler.running.events) {
			if (one != event && one.getString("member_id").equals("1001")) {
				others.add(one);
			}
		}
		CalendarHandler.running.events.removeAll(others);
		try {
			Activity schedule = openSchedule();
			AppRun.waitUntil(() -> shown(schedule).contains("部门周会"));
			schedule.findViewById(R.id.img_check_datas).performClick();
			Activity list = AppRun.followStartedActivity();
			AppRun.waitUntil(() -> shown(list).contains("部门周会"));
			// the first row under the list's pull header
			((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView().performItemClick(null, 1, 1);
			Activity edit = AppRun.followStartedActivity();
			edit.findViewById(R.id.del).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.waitUntil(edit::isFinishing);
			assertEquals(null, stored("部门周会"));
			AppRun.waitUntil(() -> !shown(list).contains("部门周会"));
			assertFalse(shown(list), shown(list).contains("部门周会"));
		} finally {
			// The event is put back only when the deletion happened, so it is never added twice.
			if (stored("部门周会") == null) {
				CalendarHandler.running.events.add(0, event);
			}
			// The events set aside go back at the end of the list.
			CalendarHandler.running.events.addAll(others);
		}
	}
}
