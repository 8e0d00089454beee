/*
 * Tests the meeting manager: invitation and own-meeting lists, a meeting's detail and receipts,
 * minutes checks, and creating, editing, revoking and deleting meetings. Each test signs in via
 * NoticeTest.open into "会议" and selects a side-menu position, whose list lives in a fragment
 * tagged with that position. row builds each adapter row and tags it with its position so clicks
 * can target it. Assertions compare flattened view texts (StartApp.texts, NoticeTest.screen) with
 * the server seed's "meeting" arrays that the app's requests change. createScreen, then plan
 * (using time and choose), fills and submits the create form in that order.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
	/**
	 * The seed's meetings array, fetched again before each test. Assertions index into it (1 is
	 * the second seeded meeting, 2 the third) and read its end for newly planned ones.
	 */
	private JSONArray meetings;

	@Before
	public void startBackend() throws Exception {
		meetings = AppRun.server().store.seed.getJSONObject("meeting").getJSONArray("meetings");
		// The shared static member name is cleared before each test.
		GlobalVar.UserInfo.member_name = "";
	}

	/** The view of the screen's fragment tagged tag, or null. */
	static View fragment(Activity screen, int tag) {
		// Fragments are tagged with their menu position as a string, so position 5 is looked up as
		// "5"; a missing fragment gives null.
		android.support.v4.app.Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("" + tag);
		return fragment == null ? null : fragment.getView();
	}

	/** The list of the menu's entry index (0 the meetings one is invited to, 1 one's own), once it has the row titled title. */
	static ListView list(Activity meetings, int index, String title) throws Exception {
		AppRun.waitUntil(() -> fragment(meetings, index) != null);
		// PullToRefreshListView wraps the real list, and getRefreshableView returns the ListView
		// that holds the adapter.
		ListView list = AppRun.find(fragment(meetings, index), PullToRefreshListView.class).getRefreshableView();
		AppRun.waitUntil(() -> row(list, title) != null);
		return list;
	}

	/** The row titled title (its position in the tag), or null. */
	static View row(ListView list, String title) {
		// Rows come fresh from the adapter with no view to reuse, so rows off screen are found
		// too. A missing adapter, or no match, returns null, and the first matching row wins.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && AppRun.findText(row, title) != null) {
				// The position tag is what openMeeting and choose read back to click that row.
				row.setTag(i);
				return row;
			}
		}
		return null;
	}

	/** 张伟 plans title with 王强 from day start to day end, and opens it from his own meetings. */
	static Activity planAndOpen(String title, int start, int end) throws Exception {
		// The meeting runs from day start to day end of the picker's month, at 09:30 and 10:30,
		// since time always sets minute 30.
		plan(createScreen("zhangwei", "张伟"), title, start, end, "1003", "王强");
		AppRun.waitUntil(() -> ShadowToast.showedToast("会议已发起"));
		Activity screen = NoticeTest.open("zhangwei", "张伟", "会议");
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		return openMeeting(list(screen, 1, title), title);
	}

	/** Opens a meeting's detail from its row of the list. */
	static Activity openMeeting(ListView list, String title) throws Exception {
		int index = (Integer) row(list, title).getTag();
		list.performItemClick(null, index, index);
		Activity detail;
		// the stand-in answers once the screen is laid out, as a server does over a network
		synchronized (AppRun.server().store) {
			detail = AppRun.followStartedActivity();
		}
		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains(title));
		return detail;
	}

	@Test
	public void meetingListsShowTheInvitationsAndOwnMeetings() throws Exception {
		Activity screen = NoticeTest.open("lina", "李娜", "会议");
		View row = row(list(screen, 0, "市场推广评审"), "市场推广评审");

		// The whole row flattened, one view's text per line in view order, including its members
		// and answer buttons.
		assertEquals("市场推广评审\n未开始\n2030-03-02  Sat  14:00 - 16:00\n二号会议室\n现场会议\nM002\n李娜、王强、刘洋\n参加\n",
				StartApp.texts(row, new StringBuilder()).toString());
		// An own meeting is not listed among the invitations.
		assertEquals(null, row(list(screen, 0, "市场推广评审"), "市场部周会"));
		assertTrue(StartApp.texts(row(list(screen, 0, "产品需求评审"), "产品需求评审"), new StringBuilder()).toString().startsWith("产品需求评审\n已结束\n"));
		ListView menu = screen.findViewById(R.id.menu_list);
		menu.performItemClick(null, 1, 1);
		View own = row(list(screen, 1, "客户答谢会"), "客户答谢会");
		// One's own rows end in the organiser and the delete, revoke and edit buttons.
		assertTrue(StartApp.texts(own, new StringBuilder()).toString(), StartApp.texts(own, new StringBuilder()).toString().endsWith("张伟\n删除\n撤销\n编辑\n"));
	}

	@Test
	public void aMeetingsDetailShowsWhoAnsweredAndTakesAnAnswer() throws Exception {
		Activity detail = openMeeting(list(NoticeTest.open("wangqiang", "王强", "会议"), 0, "市场推广评审"), "市场推广评审");

		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("发起人\n张伟\n主持人\n张伟\n记录人\n王强\n"));
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("回执：共2人\n李娜（参加）\n参加\n刘洋（待定）\n可能出差\n"));
		detail.findViewById(R.id.join).performClick();
		android.app.Dialog answer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) AppRun.find(answer.getWindow().getDecorView(), android.widget.EditText.class)).setText("准时到");
		answer.findViewById(R.id.approval_confirm).performClick();

		AppRun.waitUntil(() -> ShadowToast.showedToast("回执已提交"));
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("刘洋（待定）\n可能出差\n王强（参加）\n准时到\n"));
		// The answer is stored as the second receipt of the second seeded meeting, compared as
		// "member_id|receipt_status|receipt_content".
		JSONObject receipt = meetings.getJSONObject(1).getJSONArray("receipts").getJSONObject(1);
		assertEquals("1003|1|准时到", receipt.getString("member_id") + "|" + receipt.getInt("receipt_status") + "|" + receipt.getString("receipt_content"));
	}

	@Test
	public void ownMeetingIsCancelledAndDeletedFromTheList() throws Exception {
		Activity screen = NoticeTest.open("lina", "李娜", "会议");
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		ListView own = list(screen, 1, "市场部周会");
		// On an own row, undetermined revokes: the stored status becomes 2, and the row then
		// offers only delete.
		row(own, "市场部周会").findViewById(R.id.undetermined).performClick();

		AppRun.waitUntil(() -> ShadowToast.showedToast("操作成功"));
		assertEquals(2, meetings.getJSONObject(2).getInt("status"));
		assertTrue(StartApp.texts(row(own, "市场部周会"), new StringBuilder()).toString().endsWith("王强\n删除\n"));
		// nojoin deletes: the row leaves the list and the stored meeting gets deleted set to true.
		row(own, "市场部周会").findViewById(R.id.nojoin).performClick();
		AppRun.waitUntil(() -> row(own, "市场部周会") == null);
		assertEquals(null, row(own, "市场部周会"));
		assertTrue(meetings.getJSONObject(2).getBoolean("deleted"));
	}

	/** Writes comment in the minutes' check dialog that shows and confirms it. */
	static void check(String comment) {
		// Relies on the check dialog being the last one shown.
		android.app.Dialog check = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) check.findViewById(R.id.approval_edit)).setText(comment);
		check.findViewById(R.id.approval_confirm).performClick();
	}

	/** The stand-in's minutes at index: "audit_status|its first check's audit_status|that check's content". */
	static String audit(int index) throws Exception {
		// index points into the seed's summaries; only the first audit entry is read.
		JSONObject minutes = AppRun.server().store.seed.getJSONObject("meeting").getJSONArray("summaries").getJSONObject(index);
		return minutes.getInt("audit_status") + "|" + minutes.getJSONArray("audits").getJSONObject(0).getInt("audit_status")
				+ "|" + minutes.getJSONArray("audits").getJSONObject(0).getString("content");
	}

	@Test
	public void minutesWaitingForACheckArePassed() throws Exception {
		Activity screen = NoticeTest.open("zhangwei", "张伟", "会议");
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 5, 5);
		ListView waiting = list(screen, 5, "年度经营分析会");
		assertEquals("待我审核的纪要", ((android.widget.TextView) fragment(screen, 5).findViewById(R.id.title_text)).getText().toString());
		assertEquals("年度经营分析会\n待审核\n2026-11-20 15:00\n张伟\n未归档\n审核不通过\n审核通过\n",
				StartApp.texts(row(waiting, "年度经营分析会"), new StringBuilder()).toString());
		row(waiting, "年度经营分析会").findViewById(R.id.pass).performClick();
		check("同意");

		AppRun.waitUntil(() -> row(waiting, "年度经营分析会") == null);
		// Passing sets both the minutes' audit_status and the first audit's status to 1, with the
		// comment stored as content.
		assertEquals("1|1|同意", audit(0));
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 4, 4);
		assertTrue(StartApp.texts(row(list(screen, 4, "年度经营分析会"), "年度经营分析会"), new StringBuilder()).toString().contains("审核通过"));
	}

	@Test
	public void minutesNotPassedInTheirDetailShowSoInTheWritersList() throws Exception {
		Activity screen = NoticeTest.open("zhangwei", "张伟", "会议");
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 5, 5);
		Activity detail = openMeeting(list(screen, 5, "产品需求评审"), "产品需求评审");
		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains("需求按优先级分三批上线。"));
		detail.findViewById(R.id.see_recorddetails).performClick();
		assertTrue(NoticeTest.screen(AppRun.followStartedActivity()).startsWith("会议纪要\n产品需求评审\n需求按优先级分三批上线。\n"));
		// The detail offers not-pass and pass buttons while the minutes wait for a check.
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("不通过\n通过\n"));
		detail.findViewById(R.id.nojoin).performClick();
		check("排期再议");

		AppRun.waitUntil(detail::isFinishing);
		// Not passing sets both statuses to 2, and the detail closes.
		assertEquals("2|2|排期再议", audit(1));
		Activity writer = NoticeTest.open("lina", "李娜", "会议");
		((ListView) writer.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
		assertTrue(StartApp.texts(row(list(writer, 3, "产品需求评审"), "产品需求评审"), new StringBuilder()).toString().startsWith("产品需求评审\n审核不通过\n"));
	}

	@Test
	public void ownMinutesAreTakenBackFromTheList() throws Exception {
		Activity screen = NoticeTest.open("lina", "李娜", "会议");
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
		ListView written = list(screen, 3, "季度财务复盘");
		row(written, "季度财务复盘").findViewById(R.id.no_pass).performClick();

		AppRun.waitUntil(() -> ShadowToast.showedToast("纪要已撤销"));
		// Taking minutes back sets their audit_status to 4, and a fresh list shows them as taken
		// back.
		assertEquals(4, AppRun.server().store.seed.getJSONObject("meeting").getJSONArray("summaries").getJSONObject(2).getInt("audit_status"));
		Activity again = NoticeTest.open("lina", "李娜", "会议");
		((ListView) again.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
		assertTrue(StartApp.texts(row(list(again, 3, "季度财务复盘"), "季度财务复盘"), new StringBuilder()).toString().startsWith("季度财务复盘\n已撤销\n"));
	}

	/** The create screen, opened by the list's add button, once the choices and the projects have come. */
	static Activity createScreen(String account, String name) throws Exception {
		Activity screen = NoticeTest.open(account, name, "会议");
		AppRun.waitUntil(() -> fragment(screen, 0) != null);
		fragment(screen, 0).findViewById(R.id.right_button).performClick();
		Activity create = AppRun.followStartedActivity();
		// The form is ready once the choice lists are saved under "pramsKey" and the progress view
		// is gone; filling it earlier would find no choices.
		AppRun.waitUntil(() -> create.getSharedPreferences("meettingPramsCake", 0).contains("pramsKey")
				&& create.findViewById(R.id.approvalprocessitem_progress).getVisibility() == View.GONE);
		return create;
	}

	/** Taps the row that opens a list of choices and picks the one reading item. */
	static void choose(Activity create, int wrapper, String item) {
		create.findViewById(wrapper).performClick();
		// The choice list shows in the latest dialog; the item's position comes from row's tag.
		ListView items = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem);
		int position = (Integer) row(items, item).getTag();
		items.performItemClick(null, position, position);
	}

	/** Sets a time with the date and time picker that the row opens. */
	static void time(Activity create, int wrapper, int day, int hour) {
		create.findViewById(wrapper).performClick();
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2031, 4, day);
		((android.widget.TimePicker) picker.findViewById(R.id.timePicker)).setHour(hour);
		((android.widget.TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
		picker.findViewById(R.id.btn_positive).performClick();
	}

	/** Fills in the create screen: subject, content, times (days and hours of May 2031), kinds, room, project and people (invitees: ids and names). */
	static void plan(Activity create, String title, int startDay, int endDay, String... invitees) throws Exception {
		((android.widget.EditText) create.findViewById(R.id.edit_subject)).setText(title);
		((android.widget.EditText) create.findViewById(R.id.edit_meettingstate)).setText("讨论下季度安排");
		time(create, R.id.startdate_wrapper, startDay, 9);
		time(create, R.id.enddate_wrapper, endDay, 10);
		choose(create, R.id.meettingtype_wrapper, "项目会议");
		choose(create, R.id.select_participation_way_wrapper, "现场会议");
		create.findViewById(R.id.select_address_wrapper).performClick();
		Activity rooms = AppRun.followStartedActivity();
		ListView roomList = rooms.findViewById(R.id.lstv_list);
		AppRun.waitUntil(() -> row(roomList, "第二会议室") != null);
		int position = (Integer) row(roomList, "第二会议室").getTag();
		roomList.performItemClick(null, position, position);
		// The picked room's result is handed to the create screen by hand, since Robolectric does
		// not deliver it.
		shadowOf(create).receiveResult(new android.content.Intent(create, rooms.getClass()), Activity.RESULT_OK, shadowOf(rooms).getResultIntent());
		choose(create, R.id.relevance_progjct_wrapper, "移动办公二期");
		// The presenter and the recorder are picked by member id and name, and the invitees from
		// the id and name pairs passed in.
		MailTest.pickReceivers(create, R.id.img_selecte_meeting_presenter, "1001", "张伟");
		MailTest.pickReceivers(create, R.id.img_selecte_meeting_recordder, "1002", "李娜");
		MailTest.pickReceivers(create, R.id.img_meeting_joinedpeoples, invitees);
		// title_right submits the form.
		create.findViewById(R.id.title_right).performClick();
	}

	@Test
	public void aPlannedMeetingShowsInTheInviteesList() throws Exception {
		Activity create = createScreen("zhangwei", "张伟");
		plan(create, "季度规划会", 6, 6, "1003", "王强");

		AppRun.waitUntil(() -> ShadowToast.showedToast("会议已发起"));
		JSONObject meeting = meetings.getJSONObject(meetings.length() - 1);
		// The stored fields are joined with "|"; room id 2 is the room picked in plan, and
		// meeting_members holds only the invitee ids.
		assertEquals("季度规划会|2031-05-06 09:30|2031-05-06 10:30|项目会议|现场会议|2|移动办公二期|1001|1002|1003",
				meeting.getString("title") + "|" + meeting.getString("start_time") + "|" + meeting.getString("end_time") + "|"
						+ meeting.getString("type_name") + "|" + meeting.getString("meeting_type_name") + "|" + meeting.getInt("meeting_room_id")
						+ "|" + meeting.getString("project") + "|" + meeting.getString("emcee_id") + "|" + meeting.getString("noter_id")
						+ "|" + meeting.getString("meeting_members"));
		View row = row(list(NoticeTest.open("wangqiang", "王强", "会议"), 0, "季度规划会"), "季度规划会");
		assertTrue(StartApp.texts(row, new StringBuilder()).toString(), StartApp.texts(row, new StringBuilder()).toString().contains("第二会议室"));
	}

	@Test
	public void aMeetingThatEndsBeforeItStartsIsRefused() throws Exception {
		Activity create = createScreen("zhangwei", "张伟");
		int before = meetings.length();
		// The end day comes before the start day, so the meeting is refused: nothing is stored and
		// the form stays open.
		plan(create, "倒序会议", 8, 7, "1003", "王强");

		AppRun.waitUntil(() -> ShadowToast.showedToast("会议结束时间不能早于开始时间"));
		assertEquals(before, meetings.length());
		assertTrue(!create.isFinishing());
	}

	@Test
	public void aMeetingOverSeveralDaysShowsItsStartAndEndInItsDetail() throws Exception {
		Activity detail = planAndOpen("跨天培训", 20, 22);

		// A meeting spanning days shows its full start and end, each with date and time, on one
		// line.
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("2031-05-20 09:30  2031-05-22 10:30\n"));
	}

	@Test
	public void aMeetingsProjectIsTakenOffInItsEdit() throws Exception {
		// On one's own meeting detail, nojoin opens the edit screen.
		planAndOpen("项目碰头会", 26, 26).findViewById(R.id.nojoin).performClick();
		Activity edit = AppRun.followStartedActivity();
		AppRun.waitUntil(() -> edit.findViewById(R.id.approvalprocessitem_progress).getVisibility() == View.GONE);
		// Choosing "无" clears the stored project to an empty string.
		choose(edit, R.id.relevance_progjct_wrapper, "无");
		edit.findViewById(R.id.title_right).performClick();

		AppRun.waitUntil(() -> ShadowToast.showedToast("会议已修改"));
		assertEquals("", meetings.getJSONObject(meetings.length() - 1).getString("project"));
	}

	@Test
	public void ownMeetingIsEditedAndRevokedFromItsDetail() throws Exception {
		Activity detail = planAndOpen("周例会", 12, 12);
		detail.findViewById(R.id.nojoin).performClick();
		Activity edit = AppRun.followStartedActivity();
		assertEquals("周例会", ((android.widget.EditText) edit.findViewById(R.id.edit_subject)).getText().toString());
		((android.widget.EditText) edit.findViewById(R.id.edit_subject)).setText("周例会（延后）");
		time(edit, R.id.startdate_wrapper, 13, 14);
		time(edit, R.id.enddate_wrapper, 13, 15);
		edit.findViewById(R.id.title_right).performClick();

		AppRun.waitUntil(() -> ShadowToast.showedToast("会议已修改"));
		// The edit result is passed back to the detail by hand so that it reloads and shows the
		// new subject.
		shadowOf(detail).receiveResult(new android.content.Intent(detail, edit.getClass()), Activity.RESULT_OK, null);
		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains("周例会（延后）"));
		JSONObject meeting = meetings.getJSONObject(meetings.length() - 1);
		// Editing keeps status 0, and revoking from the detail later sets it to 2.
		assertEquals("周例会（延后）|2031-05-13 14:30|2031-05-13 15:30|1003|0", meeting.getString("title") + "|" + meeting.getString("start_time")
				+ "|" + meeting.getString("end_time") + "|" + meeting.getString("meeting_members") + "|" + meeting.getInt("status"));
		detail.findViewById(R.id.undetermined).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("会议已撤销"));
		assertEquals(2, meeting.getInt("status"));
	}
}
