/*
 * Robolectric tests for field work: position tracking and work orders. Before each test,
 * startBackend keeps the seeded legwork JSON, whose positions, tickets and track_settings the
 * tests read and change in place, and clears the static sign-in fields. Tracking tests place the
 * simulated device with LocationClient.setPosition, sign in and run TrackLocationService, then
 * inspect what was appended to positions. Order tests append tickets with dispatch, open the order
 * list through NoticeTest.open, and act on a row's PopupMenu with operate, checking both the row
 * text and the ticket object.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.service.TrackLocationService;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LegworkTest {
	/**
	 * The same array object that the store's seed holds, so tickets appended here are part of what
	 * the backend serves.
	 */
	private JSONArray tickets;

	/**
	 * The seed's legwork object, holding positions, tickets and track_settings.
	 */
	private JSONObject legwork;

	@Before
	public void startBackend() throws Exception {
		legwork = AppRun.server().store.seed.getJSONObject("legwork");
		tickets = legwork.getJSONArray("tickets");
		// Both UserInfo fields are static, so a previous test's sign-in would otherwise remain.
		GlobalVar.UserInfo.member_name = "";
		// as on a device's first sign-in (MainActivity checks the tracking settings for a newly signed-in member)
		GlobalVar.UserInfo.member_id = "";
	}

	@After
	public void noFix() {
		// Removes the fix that trackFrom set, so later tests start without a position.
		LocationClient.setPosition(0, 0, null);
	}

	/** Signs in as a field worker at the device position given and runs the tracking service that the settings start. */
	static void trackFrom(String account, String address) throws Exception {
		// Every tracking test reports from this one coordinate; only the address differs.
		LocationClient.setPosition(39.908, 116.459, address);
		AppRun.signIn(account);
		// Runs the TrackLocationService that sign-in started, so it can read the fix and send
		// positions.
		AppRun.runStartedService(TrackLocationService.class);
	}

	@Test
	public void trackingInTheSetHoursSendsTheDevicesPositions() throws Exception {
		JSONArray positions = legwork.getJSONArray("positions");
		int before = positions.length();
		trackFrom("wangqiang", "北京市朝阳区建国路88号");

		// Waits for at least one new entry, then checks the last one.
		AppRun.waitUntil(() -> positions.length() > before);
		JSONObject sent = positions.getJSONObject(positions.length() - 1);
		// The last appended entry must carry member 1003's id and the fix's coordinates and
		// address. They are joined with | so one comparison covers all four.
		assertEquals("1003|39.908|116.459|北京市朝阳区建国路88号", sent.getString("member_id") + "|" + sent.getDouble("latitude") + "|"
				+ sent.getDouble("longitude") + "|" + sent.getString("address"));
	}

	@Test
	public void trackingOutsideTheSetHoursSendsNothing() throws Exception {
		// the hour on the app's clock (Robolectric's, not the wall clock)
		android.text.format.Time now = new android.text.format.Time();
		now.setToNow();
		// Twelve hours from the app's current hour, so the window is outside now. For example,
		// hour 14 becomes 2, giving a window from 2:00 to 2:30.
		int hour = (now.hour + 12) % 24;
		// The settings for member 1004 are seconds since midnight: hour × 3600 to that plus 1800.
		legwork.getJSONObject("track_settings").getJSONObject("1004").put("get_start_time", hour * 3600).put("get_end_time", hour * 3600 + 1800);
		JSONArray positions = legwork.getJSONArray("positions");
		int before = positions.length();
		trackFrom("liuyang", "北京市海淀区中关村大街1号");

		// There is no condition to wait for, so the main looper is idled ten times with 50 ms
		// pauses, about 500 ms in all, before checking that nothing was sent.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(before, positions.length());
	}

	/** Signs in and opens 外勤管理's work orders, once they have loaded. */
	static ListView orders(String account, String name) throws Exception {
		// The entry must open LegWorkActivity.
		Activity legwork = NoticeTest.open(account, name, "外勤管理");
		assertTrue(legwork instanceof LegWorkActivity);
		ListView rows = ((PullToRefreshListView) legwork.findViewById(R.id.listview)).getRefreshableView();
		// Two adapter positions are not orders: operate skips one with index + 1, and the test
		// loop stops at count - 2. So a count above two means at least one order has loaded.
		AppRun.waitUntil(() -> rows.getAdapter().getCount() > 2);
		return rows;
	}

	/** A new order dispatched to 王强 and 刘洋. */
	JSONObject dispatch(String content) throws Exception {
		// Copies the third seeded ticket through its JSON text, so the seed's ticket stays
		// unchanged. The copy gets the new content and an id one above the last ticket's (105
		// gives 106) and is appended to tickets.
		JSONObject ticket = new JSONObject(tickets.getJSONObject(2).toString()).put("ticket_source_content", content)
				.put("ticket_id", tickets.getJSONObject(tickets.length() - 1).getInt("ticket_id") + 1);
		tickets.put(ticket);
		return ticket;
	}

	/** Taps row index's operation button and picks the menu's item. */
	static void operate(ListView rows, int index, int item) {
		// index + 1 skips the adapter's first position. The row is built fresh, and its operation
		// button opens a PopupMenu.
		rows.getAdapter().getView(index + 1, null, rows).findViewById(R.id.work_order_list_item_operation).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The menu's click listener is called directly with the item found by id, as a tap on it
		// would call it.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	@Test
	public void workOrdersShowByStateAndTakingOneMovesItInHand() throws Exception {
		JSONObject ticket = dispatch("会议室投影仪安装");
		ListView rows = orders("wangqiang", "王强");

		// The newest order is expected first, showing its id, state, content, address, time and
		// due date.
		assertEquals(NoticeTest.row(rows, 0), "工单号:\n" + ticket.getInt("ticket_id") + "\n新工单\n会议室投影仪安装\n北京市东城区东直门南大街5号\n2026-12-11 13:20\n要求完成:\n2026-12-20\n", NoticeTest.row(rows, 0));
		// count - 3 is the last order row; the seeded finished order sits there.
		assertTrue(NoticeTest.row(rows, rows.getAdapter().getCount() - 3),
				NoticeTest.row(rows, rows.getAdapter().getCount() - 3).contains("已完成\n客户机房空调巡检"));
		operate(rows, 0, R.id.action_read);
		AppRun.waitUntil(() -> NoticeTest.row(rows, 0).contains("进行中"));
		assertTrue(NoticeTest.row(rows, 0), NoticeTest.row(rows, 0).contains("\n进行中\n会议室投影仪安装"));
		// Taking the order records taker 1003 and active 1 on the ticket object.
		assertEquals("1003|1", ticket.getString("taken_by") + "|" + ticket.getInt("active"));

		// Cleared as in startBackend, before signing in as the other worker.
		GlobalVar.UserInfo.member_name = "";
		ListView others = orders("liuyang", "刘洋");
		// None of the other worker's order rows shows the order just taken, although it was
		// dispatched to both.
		for (int i = 0; i < others.getAdapter().getCount() - 2; i++) {
			assertFalse(NoticeTest.row(others, i).contains("会议室投影仪安装"));
		}
	}

	@Test
	public void finishingAnOrderWithFeedbackMarksItDone() throws Exception {
		// Seeded as taken by 1003 with active 1, so the row starts in progress.
		JSONObject ticket = dispatch("打印机卡纸维修").put("taken_by", "1003").put("active", 1);
		ListView rows = orders("wangqiang", "王强");
		assertTrue(NoticeTest.row(rows, 0), NoticeTest.row(rows, 0).contains("\n进行中\n打印机卡纸维修"));
		operate(rows, 0, R.id.action_complete);
		Activity feedback = AppRun.followStartedActivity();
		((EditText) feedback.findViewById(R.id.work_order_feedback_edit_content)).setText("更换搓纸轮，打印正常");
		// head_right submits the feedback form.
		feedback.findViewById(R.id.head_right).performClick();

		AppRun.waitUntil(feedback::isFinishing);
		// Completing the order sets active to 2 and stores the text as the first feedback entry.
		assertEquals("2|更换搓纸轮，打印正常", ticket.getInt("active") + "|" + ticket.getJSONArray("feedback").getJSONObject(0).getString("content"));
		assertTrue(NoticeTest.row(rows, 0), NoticeTest.row(rows, 0).contains("\n已完成\n打印机卡纸维修"));
	}

	@Test
	public void takingAnOrderThatAnotherTookIsRefused() throws Exception {
		JSONObject ticket = dispatch("仓库监控调试");
		ListView rows = orders("liuyang", "刘洋");
		assertTrue(NoticeTest.row(rows, 0), NoticeTest.row(rows, 0).contains("仓库监控调试"));
		// The ticket is taken by 1003 after the list loaded, so the screen still shows it as new
		// while the backend already has another taker.
		ticket.put("taken_by", "1003").put("active", 1);
		operate(rows, 0, R.id.action_read);

		AppRun.waitUntil(() -> ShadowToast.showedToast("该工单已被他人接单"));
		assertTrue(ShadowToast.showedToast("该工单已被他人接单"));
		// The refusal leaves the taker unchanged and the row still shown as new.
		assertEquals("1003", ticket.getString("taken_by"));
		assertTrue(NoticeTest.row(rows, 0), NoticeTest.row(rows, 0).contains("新工单"));
	}

	@Test
	public void tappingTheAvatarOpensOnesOwnInfo() throws Exception {
		Activity legwork = NoticeTest.open("wangqiang", "王强", "外勤管理");
		legwork.findViewById(R.id.contact_main_user).performClick();
		// The started intent is read from the application's shadow rather than followed. It must
		// target PersonInfoAct with isME set to true.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonInfoAct.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("isME", false));
	}
}
