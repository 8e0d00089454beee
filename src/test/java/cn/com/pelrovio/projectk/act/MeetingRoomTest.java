/*
 * Exercises the meeting-room screens under Robolectric, from sign-in to the server's stored data.
 * Each test signs in through AppRun, opens the meeting-room function and picks a side-menu entry
 * with open. It then taps rows, forms and pickers, and checks both what the views show and what
 * was written into the server seed's "meetingroom" JSON. The helpers book and dialog are shared
 * across tests, and followStartedActivity is called right after each click that starts a screen,
 * so it picks up that screen. Tests add to and read from the stored bookings list, so several look
 * at its last entry for the booking they just made.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomDetailActivity2;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Meeting rooms (home grid entry 会议室), from sign-in on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the lists' rows all shown at once
public class MeetingRoomTest {

	/** Signs in as account, opens meeting rooms and taps its side menu's entry. */
	static MeetingRoomActivity open(String account, String entry) throws Exception {
		// The cast holds only because the "会议室" grid entry starts MeetingRoomActivity; the
		// signed-in home activity from signIn is where the entry is looked up.
		MeetingRoomActivity rooms = (MeetingRoomActivity) AppRun.openFunction(AppRun.signIn(account), "会议室");
		ListView menu = (ListView) rooms.getSlidChildView(R.id.menu_list);
		// Every menu entry whose content equals entry is clicked; if none matches, nothing is
		// clicked, no error is raised and the default page stays. A null view is passed, and the
		// position doubles as the item id.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((SlideMenuBean) menu.getAdapter().getItem(i)).getContent().equals(entry)) {
				menu.performItemClick(null, i, i);
			}
		}
		return rooms;
	}

	/**
	 * Clears the static member id after every test, so a sign-in in one test does not leak into
	 * the next one run in the same JVM.
	 */
	@org.junit.After
	public void signedInMemberGoes() {
		cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id = "";
	}

	/**
	 * Tests read this array and, in one finally block, remove from it, so the result is treated as
	 * the list the server itself keeps.
	 */
	static JSONArray stored(String list) throws Exception {
		return AppRun.server().store.seed.getJSONObject("meetingroom").getJSONArray(list);
	}

	@Test
	public void allRoomsAreListed() throws Exception {
		MeetingRoomActivity rooms = open("zhangwei", "全部会议室");
		View content = rooms.findViewById(R.id.content_place);
		// Waiting for this room's text first makes sure the list has loaded before single rows are
		// looked up.
		AppRun.waitUntil(() -> AppRun.findText(content, "洽谈室") != null);
		View first = ClockingTest.row(content, "第一会议室");
		assertTrue(AppRun.findText(first, "80平方米，可容纳40人") != null);
		assertTrue(AppRun.findText(first, "投影仪, 音响") != null);
		assertTrue(AppRun.findText(ClockingTest.row(content, "洽谈室"), "总部1楼大厅") != null);
	}

	/**
	 * Walks one booking through edit and cancel; the first stored booking is the one the list row
	 * stands for.
	 */
	@Test
	public void myBookingIsListedChangedAndCancelled() throws Exception {
		MeetingRoomActivity rooms = open("lina", "我的预订");
		View content = rooms.findViewById(R.id.content_place);
		AppRun.waitUntil(() -> ClockingTest.row(content, "季度经营分析会") != null);
		assertTrue(AppRun.findText(ClockingTest.row(content, "季度经营分析会"), "第一会议室") != null);

		ClockingTest.row(content, "季度经营分析会").findViewById(R.id.txt_edit).performClick();
		// The edit form comes back prefilled with the existing subject, which is what the next
		// assertion checks.
		android.app.Activity form = AppRun.followStartedActivity();
		assertEquals("季度经营分析会", ((android.widget.EditText) form.findViewById(R.id.edit_subject)).getText().toString());
		((android.widget.EditText) form.findViewById(R.id.edit_subject)).setText("季度经营复盘");
		form.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(() -> ClockingTest.row(content, "季度经营复盘") != null);
		assertTrue(form.isFinishing());
		// Index 0 is the booking that was edited, so the save changed the stored entry in place
		// rather than adding a new one.
		assertEquals("季度经营复盘", stored("bookings").getJSONObject(0).getString("title"));

		ClockingTest.row(content, "季度经营复盘").findViewById(R.id.txt_cancel).performClick();
		AppRun.waitUntil(() -> ClockingTest.row(content, "季度经营复盘") == null);
		assertTrue(ShadowToast.showedToast("取消成功"));
		// After the cancel, no stored booking may keep id 1, the id of the booking that was
		// cancelled.
		for (int i = 0; i < stored("bookings").length(); i++) {
			assertTrue(stored("bookings").getJSONObject(i).getInt("id") != 1);
		}
	}

	/** From the room list's row of room, the booking form: subject, the proposed hour, confirm. */
	static android.app.Activity book(MeetingRoomActivity rooms, String room, String subject) throws Exception {
		View content = rooms.findViewById(R.id.content_place);
		AppRun.waitUntil(() -> ClockingTest.row(content, room) != null);
		ClockingTest.row(content, room).findViewById(R.id.btn_reserve).performClick();
		android.app.Activity form = AppRun.followStartedActivity();
		assertEquals(room, ((android.widget.TextView) form.findViewById(R.id.new_meeting_starttime_title)).getText().toString());
		((android.widget.EditText) form.findViewById(R.id.edit_subject)).setText(subject);
		form.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(form::isFinishing);
		return form;
	}

	/**
	 * Books a room and then tries the same slot again from the blank form, where the room has to
	 * be picked from a list.
	 */
	@Test
	public void bookingShowsInMineAndInTheRoomsDayAndAClashIsRefused() throws Exception {
		MeetingRoomActivity rooms = open("wangqiang", "全部会议室");
		android.app.Activity form = book(rooms, "洽谈室", "客户来访");
		assertTrue(form.isFinishing());
		JSONArray bookings = stored("bookings");
		org.json.JSONObject booking = bookings.getJSONObject(bookings.length() - 1);
		assertEquals("客户来访", booking.getString("title"));
		// The booking must carry the room id, the booker's member id and a span of 3600 seconds,
		// which is the one proposed hour.
		assertEquals(3, booking.getInt("meeting_room_id"));
		assertEquals("1003", booking.getString("member_id"));
		assertEquals(3600, booking.getLong("end_time") - booking.getLong("start_time"));

		// the same hour in the same room, the room picked from the form's list of rooms
		View content = rooms.findViewById(R.id.content_place);
		// The content's own add button opens the form with no room preset, unlike btn_reserve on a
		// row.
		content.findViewById(R.id.head_right).performClick();
		android.app.Activity again = AppRun.followStartedActivity();
		again.findViewById(R.id.select_room).performClick();
		android.app.Activity list = AppRun.followStartedActivity();
		ListView names = (ListView) list.findViewById(R.id.listview);
		AppRun.waitUntil(() -> AppRun.findText(names, "洽谈室") != null);
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			// getChildAt counts on-screen children, which match adapter positions here only
			// because the tall-screen qualifier lays out every row at once.
			if (AppRun.findText(names.getChildAt(i), "洽谈室") != null) {
				names.performItemClick(names.getChildAt(i), i, i);
			}
		}
		// Robolectric does not hand a finished activity's result to its caller, so the list's
		// result code and intent are passed to the form by hand.
		shadowOf(again).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("洽谈室", ((android.widget.TextView) again.findViewById(R.id.new_meeting_starttime_title)).getText().toString());
		((android.widget.EditText) again.findViewById(R.id.edit_subject)).setText("内部讨论");
		// Earlier toasts are cleared so the wait below can only be satisfied by the clash message.
		ShadowToast.reset();
		again.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("该会议室这段时间已被预订"));
		assertTrue(ShadowToast.showedToast("该会议室这段时间已被预订"));
		// A refused booking leaves the form open and adds nothing to the store.
		assertEquals(false, again.isFinishing());
		assertEquals(bookings.length(), stored("bookings").length());

		ListView menu = (ListView) rooms.getSlidChildView(R.id.menu_list);
		// Menu position 1 must list the new booking with its room name.
		menu.performItemClick(null, 1, 1);
		AppRun.waitUntil(() -> ClockingTest.row(content, "客户来访") != null);
		assertTrue(AppRun.findText(ClockingTest.row(content, "客户来访"), "洽谈室") != null);

		menu.performItemClick(null, 0, 0);
		// The row can appear before its check button does, so the wait covers both.
		AppRun.waitUntil(() -> ClockingTest.row(content, "洽谈室") != null && ClockingTest.row(content, "洽谈室").findViewById(R.id.btn_check) != null);
		ClockingTest.row(content, "洽谈室").findViewById(R.id.btn_check).performClick();
		MeetingRoomDetailActivity2 day = (MeetingRoomDetailActivity2) AppRun.followStartedActivity();
		// mMeetingDetails is read directly from the day screen, and the newest booking is expected
		// last.
		AppRun.waitUntil(() -> day.mMeetingDetails != null && !day.mMeetingDetails.isEmpty());
		assertEquals("洽谈室", ((android.widget.TextView) day.findViewById(R.id.head_title)).getText().toString());
		assertEquals("客户来访", day.mMeetingDetails.get(day.mMeetingDetails.size() - 1).title);
	}

	@Test
	public void aRepeatingBookingAtAPickedTimeShowsOnEachOfItsDays() throws Exception {
		MeetingRoomActivity rooms = open("liuyang", "全部会议室");
		View content = rooms.findViewById(R.id.content_place);
		AppRun.waitUntil(() -> ClockingTest.row(content, "第二会议室") != null);
		ClockingTest.row(content, "第二会议室").findViewById(R.id.btn_reserve).performClick();
		android.support.v4.app.FragmentActivity form = (android.support.v4.app.FragmentActivity) AppRun.followStartedActivity();
		((android.widget.EditText) form.findViewById(R.id.edit_subject)).setText("晨会");
		// The start day is yesterday, so a daily repeat later covers yesterday through the day
		// after tomorrow.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, -1);
		form.findViewById(R.id.startdate_wrapper).performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) dialog(form, "datepicker");
		date.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
		date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		android.app.AlertDialog time = (android.app.AlertDialog) dialog(form, "timepicker");
		AppRun.find(time.getWindow().getDecorView(), android.widget.TimePicker.class).setHour(7);
		AppRun.find(time.getWindow().getDecorView(), android.widget.TimePicker.class).setMinute(30);
		time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the time dialog's result reach the start field before it is
		// read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		String[] days = new String[4];
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
		// Fills in four days, yesterday through the day after tomorrow, while moving day forward.
		// For example, if today is the 10th, days holds the 9th to the 12th and day ends on the
		// 13th.
		for (int i = 0; i < 4; i++, day.add(java.util.Calendar.DATE, 1)) {
			days[i] = format.format(day.getTime());
		}
		// The first 16 characters are exactly "yyyy-MM-dd HH:mm", so anything the field shows
		// after the time is ignored.
		assertEquals(days[0] + " 07:30", ((android.widget.TextView) form.findViewById(R.id.txt_startdate)).getText().toString().substring(0, 16));

		// every day until the day after tomorrow
		form.findViewById(R.id.repeat_wrapper).performClick();
		// Item 1 of the repeat choices opens the custom recurrence picker shown under
		// "recurrencePicker".
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		android.app.AlertDialog repeat = (android.app.AlertDialog) dialog(form, "recurrencePicker");
		((android.widget.RadioButton) AppRun.findText(repeat.getWindow().getDecorView(), "每天")).setChecked(true);
		// Moving day back one from where the loop left it gives the day after tomorrow as the
		// repeat's end date; in the example above, the 13th becomes the 12th.
		day.add(java.util.Calendar.DATE, -1);
		AppRun.find(repeat.getWindow().getDecorView(), android.widget.DatePicker.class).updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
		repeat.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		form.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(form::isFinishing);
		org.json.JSONObject booking = stored("bookings").getJSONObject(stored("bookings").length() - 1);
		assertEquals(days[0] + " 07:30", booking.getString("start"));
		// The stored start keeps the picked first day and time, and loop_type "1" is what the
		// daily choice is sent as.
		assertEquals("1", booking.getJSONObject("loop").getString("loop_type"));

		ListView menu = (ListView) rooms.getSlidChildView(R.id.menu_list);
		menu.performItemClick(null, 1, 1);
		// Waiting for the last occurrence's time means all four are loaded before each day is
		// checked.
		AppRun.waitUntil(() -> AppRun.findText(content, days[3] + " 07:30") != null);
		for (String each : days) {
			assertTrue(AppRun.findText(ClockingTest.row(content, each + " 07:30"), "晨会") != null);
		}

		menu.performItemClick(null, 0, 0);
		AppRun.waitUntil(() -> ClockingTest.row(content, "第二会议室") != null && ClockingTest.row(content, "第二会议室").findViewById(R.id.btn_check) != null);
		ClockingTest.row(content, "第二会议室").findViewById(R.id.btn_check).performClick();
		MeetingRoomDetailActivity2 today = (MeetingRoomDetailActivity2) AppRun.followStartedActivity();
		AppRun.waitUntil(() -> today.mMeetingDetails != null && today.mMeetingDetails.stream().anyMatch(m -> m.title.equals("晨会")));
		// The room's day screen opens on today, so it shows the occurrence dated days[1].
		assertEquals(days[1] + " 07:30", today.mMeetingDetails.stream().filter(m -> m.title.equals("晨会")).findFirst().get().start);
	}

	@Test
	public void aRoomsDayDrawsTheBookingsItLoads() throws Exception {
		MeetingRoomActivity rooms = open("wangqiang", "全部会议室");
		book(rooms, "第一会议室", "客户洽谈");
		// The finally block removes the booking made here, but only if it is still last, so that
		// later tests read the list as it was.
		try {
			View content = rooms.findViewById(R.id.content_place);
			AppRun.waitUntil(() -> ClockingTest.row(content, "第一会议室") != null && ClockingTest.row(content, "第一会议室").findViewById(R.id.btn_check) != null);
			ClockingTest.row(content, "第一会议室").findViewById(R.id.btn_check).performClick();
			MeetingRoomDetailActivity2 day = (MeetingRoomDetailActivity2) AppRun.followStartedActivity();
			// what the shown day view draws
			android.widget.ViewSwitcher switcher = org.robolectric.util.ReflectionHelpers.getField(day.mDayFrag, "mViewSwitcher");
			// One Callable serves both as the wait condition and as the final assertion.
			java.util.concurrent.Callable<Boolean> drawn = () -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(switcher.getCurrentView(), "mEvents"))
					.stream().anyMatch(e -> "客户洽谈".equals(((cn.com.pelrovio.projectk.act.schedule.Event) e).title));
			AppRun.waitUntil(drawn);
			assertTrue(drawn.call());
		} finally {
			if (stored("bookings").getJSONObject(stored("bookings").length() - 1).getString("title").equals("客户洽谈")) {
				stored("bookings").remove(stored("bookings").length() - 1);
			}
		}
	}

	@Test
	public void leavingARoomsDayBeforeItHasLoaded() throws Exception {
		MeetingRoomActivity rooms = open("zhangwei", "全部会议室");
		View content = rooms.findViewById(R.id.content_place);
		AppRun.waitUntil(() -> ClockingTest.row(content, "洽谈室") != null && ClockingTest.row(content, "洽谈室").findViewById(R.id.btn_check) != null);
		// the room's day answers only once its screen is gone
		java.util.Map<String, cn.com.pelrovio.projectk.server.BackendServer.Route> routes = org.robolectric.util.ReflectionHelpers.getField(AppRun.server(), "routes");
		// Routes are keyed by URL path only, so the path is cut out of the full address constant.
		String path = java.net.URI.create(cn.com.pelrovio.projectk.http.HttpAddress.MEETING_ROOM_DETAIL).getPath();
		cn.com.pelrovio.projectk.server.BackendServer.Route answer = routes.get(path);
		java.util.concurrent.CountDownLatch gone = new java.util.concurrent.CountDownLatch(1);
		routes.put(path, request -> {
			try {
				gone.await();
			} catch (InterruptedException e) {
				// An interrupt while waiting fails that request instead of answering it.
				throw new IllegalStateException(e);
			}
			return answer.answer(request);
		});
		try {
			ClockingTest.row(content, "洽谈室").findViewById(R.id.btn_check).performClick();
			// The started intent is taken without followStartedActivity, so this test can build
			// the screen itself and drive it straight through to destroy.
			android.content.Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			org.robolectric.Robolectric.buildActivity(MeetingRoomDetailActivity2.class, started).setup().pause().stop().destroy();
		} finally {
			// The original route is put back before the latch opens, so only the request already
			// waiting was delayed.
			routes.put(path, answer);
			gone.countDown();
		}
		// Once the late answer reaches a destroyed screen, the progress dialog must still end up
		// hidden.
		AppRun.waitUntil(() -> !cn.com.pelrovio.projectk.util.ProgressDialogUtils.isShowing());
		assertTrue(!cn.com.pelrovio.projectk.util.ProgressDialogUtils.isShowing());
	}

	/** The dialog of the form's picker shown under tag, once shown. */
	static android.app.Dialog dialog(android.support.v4.app.FragmentActivity form, String tag) throws Exception {
		// The fragment is added before its dialog is created, so the wait checks for both.
		AppRun.waitUntil(() -> form.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((android.support.v4.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
		return ((android.support.v4.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}
}
