/*
 * Tests of push delivery: after sign-in the app starts PushServiceRemote2, which the test runs
 * through a ServiceController and which connects to the server's PushHandler. Other members act
 * through callAs, posting form requests under their own token. Tests then check the notification,
 * the home grid's unread count, the per-member push records and their delivered flag, and which
 * screen the notification's intents open. signInConnected first resets notifications, open
 * conversations and delivery flags, and the @After method destroys the service and clears the
 * global member id, so each test starts as a fresh process would.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleBaseActivity;
import cn.com.pelrovio.projectk.act.task2.NewCreatTaskActivity;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.CalendarHandler;
import cn.com.pelrovio.projectk.server.PushHandler;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.PushServiceRemote2;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.androidwidgetlibrary.R.id;

/** Pushes: the push service MainActivity starts after sign-in, and what the stand-in pushes to it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Controller of the service the last sign-in started; null when none runs or a test has
	 * already destroyed it.
	 */
	private ServiceController<PushServiceRemote2> service;

	@After
	public void serviceGoes() {
		if (service != null) {
			// Destroys the service left running so the next test starts a new one.
			service.destroy();
		}
		// Cleared so the next sign-in finds no member from this test.
		GlobalVar.UserInfo.member_id = "";
	}

	/** Signs in as account and runs the push service from the intent the app started, until it is connected. */
	private Activity signInConnected(String account, String memberId) throws Exception {
		return signInConnected(account, memberId, null);
	}

	/** The same, with missed the one push for the member that reached no device yet. */
	private Activity signInConnected(String account, String memberId, JSONObject missed) throws Exception {
		// Holds the store's lock while rewriting push records, as connections does while reading
		// handler state.
		synchronized (AppRun.server().store) {
			for (JSONObject push : PushHandler.running.pushes.getOrDefault(memberId, new ArrayList<JSONObject>())) {
				// Compared by identity: every push is marked delivered except missed, which stays
				// pending so the new connection must resend it; with missed null, all are marked
				// delivered.
				push.put("delivered", push != missed);
			}
		}
		// as in a fresh process: no pushes counted and no conversation open from an earlier test
		NotificationUtil.getInstance(RuntimeEnvironment.getApplication()).clearAllNotifications();
		// Repeats until getActivity returns null, so every registered conversation screen is
		// removed, not just the first.
		for (Activity stale; (stale = ActivityManager.getInstant().getActivity(PersonMessageAct.class)) != null;) {
			ActivityManager.getInstant().removeActivity(stale);
		}
		Activity home = AppRun.signIn(account);
		// Runs the service from the intent the sign-in started.
		service = AppRun.runStartedService(PushServiceRemote2.class);
		AppRun.waitUntil(() -> connections(memberId) > 0);
		// Waiting for at least one connection and then asserting exactly one makes a duplicate
		// connection fail the test.
		assertEquals(1, connections(memberId));
		return home;
	}

	private static int connections(String memberId) throws Exception {
		synchronized (AppRun.server().store) {
			List<?> open = PushHandler.running.connections.get(memberId);
			// A member with no list yet counts as zero connections.
			return open == null ? 0 : open.size();
		}
	}

	/** Another member's device calls the stand-in at address with params. */
	static void callAs(String account, String address, String params) throws Exception {
		// A fresh token is issued for the account so the request is handled as that member.
		String token = AppRun.server().store.issueToken(AppRun.server().store.findByAccount(account));
		HttpURLConnection call = (HttpURLConnection) new URL(address).openConnection();
		call.setDoOutput(true);
		try (OutputStream out = call.getOutputStream()) {
			// The body puts the token first and appends params after an ampersand, so params must
			// already be form-encoded.
			out.write(("token=" + token + "&" + params).getBytes(StandardCharsets.UTF_8));
		}
		// Any status but 200 fails the test; the response stream is opened and closed to finish
		// the exchange.
		assertEquals(200, call.getResponseCode());
		call.getInputStream().close();
	}

	/** The notification on the device whose text starts with text, once it is there. */
	static Notification notification(String text) throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array because the lambda cannot assign a local; if several notifications
		// match, the last one iterated is kept.
		Notification[] found = new Notification[1];
		AppRun.waitUntil(() -> {
			for (Notification shown : shadowOf(manager).getAllNotifications()) {
				// String.valueOf turns a missing content text into "null", so it never matches
				// instead of throwing.
				if (String.valueOf(shadowOf(shown).getContentText()).startsWith(text)) {
					found[0] = shown;
				}
			}
			return found[0] != null;
		});
		assertTrue("no notification " + text, found[0] != null);
		return found[0];
	}

	/** The unread count shown on the home grid's entry label ("" when none shows; null: the grid has no such entry yet). */
	static String count(Activity home, String label) {
		ViewPager pages = AppRun.find(home.getWindow().getDecorView(), ViewPager.class);
		// No ViewPager or no such label both yield null, which callers wait past.
		TextView entry = pages == null ? null : AppRun.findText(pages, label);
		if (entry == null) {
			return null;
		}
		// The count view is looked up inside the label's parent cell, so only this entry's count
		// is read.
		View cell = (View) entry.getParent();
		// Tries ids main_centratmsg_1 to 8 by name; the first present in the cell decides: its
		// text when visible, "" when hidden, and none present throws.
		for (int i = 1; i <= 8; i++) {
			View num = cell.findViewById(home.getResources().getIdentifier("main_centratmsg_" + i, "id", home.getPackageName()));
			if (num != null) {
				return num.getVisibility() == View.VISIBLE ? ((TextView) num).getText().toString() : "";
			}
		}
		throw new AssertionError("no count on " + label);
	}

	@Test
	public void afterSignInThePushServiceConnectsWithTheMembersToken() throws Exception {
		signInConnected("zhangwei", "1001");

		MessageConfig config = AppConfig.getPushConfig(RuntimeEnvironment.getApplication());
		JSONObject push = AppRun.server().store.company.getJSONObject("push");
		// Joins the three fields into one string so a mismatch shows all of them at once.
		assertEquals(push.getString("port") + " " + push.getString("message_channel") + " " + push.getString("pm_channel"),
				config.getPort() + " " + config.getMessage_channel() + " " + config.getPm_channel());
	}

	@Test
	public void aNoticeOrTaskPublishedForTheMemberIsPushedNotifiedAndOpensItsScreen() throws Exception {
		Activity home = signInConnected("zhangwei", "1001");
		AppRun.waitUntil(() -> count(home, "公告") != null);
		// Before any push the entry shows no count.
		assertEquals("", count(home, "公告"));

		callAs("lina", HttpAddress.ANNOUCE_PUBLISH, "title=" + URLEncoder.encode("年会安排", "UTF-8") + "&content=x");

		Notification shown = notification("李娜发布了新公告");
		assertEquals("您有新消息", String.valueOf(shadowOf(shown).getContentTitle()));
		AppRun.waitUntil(() -> "1".equals(count(home, "公告")));
		assertEquals("1", count(home, "公告"));
		List<JSONObject> hers = PushHandler.running.pushes.get("1001");
		JSONObject pushed = hers.get(hers.size() - 1);
		// The member's latest push must carry the title and be marked delivered.
		assertEquals("年会安排 true", pushed.getJSONObject("payload").getJSONObject("message").getString("title") + " " + pushed.getBoolean("delivered"));

		// the tap opens the home screen, then the notice
		Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
		// The notification holds two intents: the home screen first, then the notice, which is
		// built from the second.
		assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
		Activity notice = Robolectric.buildActivity(NoticeDetialAct.class, tap[1]).setup().get();
		AppRun.waitUntil(() -> NoticeTest.screen(notice).contains("年会安排"));
		assertTrue(NoticeTest.screen(notice), NoticeTest.screen(notice).contains("年会安排"));

		// a task given by another is pushed too, and its tap opens the task
		callAs("lina", HttpAddress.CREATNEWTASK, "uid=1001&end_time=2026-12-31&subject=" + URLEncoder.encode("年会场地", "UTF-8"));
		Notification task = notification("李娜给您分配了新任务：年会场地，需在2026-12-31前完成");
		Intent opens = shadowOf(task.contentIntent).getSavedIntents()[1];
		// The task id in the pushed payload must match the taskId extra the tap carries; -1 means
		// the extra is absent.
		assertEquals(NewCreatTaskActivity.class.getName() + " " + hers.get(hers.size() - 1).getJSONObject("payload").getJSONObject("message").getInt("task_id"),
				opens.getComponent().getClassName() + " " + opens.getIntExtra("taskId", -1));
	}

	/** The last push kept for the member. */
	private static JSONObject last(String memberId) {
		// Throws if the member has no push list.
		List<JSONObject> theirs = PushHandler.running.pushes.get(memberId);
		return theirs.get(theirs.size() - 1);
	}

	@Test
	public void aPlannedMeetingIsPushedToEachInviteeAndItsTapOpensTheMeeting() throws Exception {
		MeetingTest.plan(MeetingTest.createScreen("lina", "李娜"), "渠道合作会", 20, 20, "1003", "王强", "1004", "刘洋");
		AppRun.waitUntil(() -> ShadowToast.showedToast("会议已发起"));
		JSONArray meetings = AppRun.server().store.seed.getJSONObject("meeting").getJSONArray("meetings");
		String id = meetings.getJSONObject(meetings.length() - 1).getString("meeting_id");
		// Waits until both invitees' latest pushes mention the meeting, then checks both carry the
		// stored meeting id.
		AppRun.waitUntil(() -> last("1003").toString().contains("渠道合作会") && last("1004").toString().contains("渠道合作会"));
		assertEquals(id + " " + id, last("1003").getJSONObject("payload").getJSONObject("message").getString("meeting_id") + " "
				+ last("1004").getJSONObject("payload").getJSONObject("message").getString("meeting_id"));

		// 王强 was away: signed in, the push comes
		JSONObject his = last("1003");
		// Member 1003 had no connection when the push was made; passing it as missed leaves it
		// undelivered, so his new connection must deliver it.
		signInConnected("wangqiang", "1003", his);
		Notification shown = notification("李娜");
		assertTrue(his.getBoolean("delivered"));
		Intent opens = shadowOf(shown.contentIntent).getSavedIntents()[1];
		Activity detail;
		synchronized (AppRun.server().store) {
			detail = Robolectric.buildActivity(MeetingDetialAct.class, opens).setup().get();
		}
		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains("渠道合作会"));
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("渠道合作会"));
	}

	@Test
	public void anEventSharedWithTheMemberIsPushedAndItsTapOpensTheSchedulesSharedWithHim() throws Exception {
		signInConnected("wangqiang", "1003");
		// The event is set on today's date by the system clock, at fixed hours.
		String day = URLEncoder.encode(java.time.LocalDate.now().toString(), "UTF-8");
		callAs("lina", HttpAddress.CALENDAR_V3_DO, "title=" + URLEncoder.encode("渠道沟通", "UTF-8") + "&start=" + day + "+15:00&end="
				+ day + "+16:00&share_member_ids=1003");

		Notification shown = notification("李娜");
		assertEquals("渠道沟通 true", last("1003").getJSONObject("payload").getJSONObject("message").getString("title") + " "
				+ last("1003").getBoolean("delivered"));
		Activity schedule = Robolectric.buildActivity(ScheduleBaseActivity.class, shadowOf(shown.contentIntent).getSavedIntents()[1]).setup().get();
		AppRun.waitUntil(() -> ScheduleTest.shown(schedule).contains("渠道沟通"));
		assertTrue(ScheduleTest.shown(schedule), ScheduleTest.shown(schedule).contains("分享给我的日程") && ScheduleTest.shown(schedule).contains("渠道沟通"));
		// Removes the created event and the first message kept for member 1003, leaving the seed
		// as later tests expect.
		CalendarHandler.running.events.remove(ScheduleTest.stored("渠道沟通"));
		AppRun.server().store.messages.get("1003").remove(0);
	}

	@Test
	public void aLetterIsNotifiedOnTheHomeScreenButShowsDirectlyInItsOpenConversation() throws Exception {
		Activity home = signInConnected("lina", "1002");
		AppRun.waitUntil(() -> count(home, "私信") != null);
		callAs("wangqiang", HttpAddress.SEND_LETTER, "to_member_id=1002&content=" + URLEncoder.encode("合同已寄出", "UTF-8"));
		Notification letter = notification("王强给您发来一条私信");
		AppRun.waitUntil(() -> "1".equals(count(home, "私信")));
		assertEquals("1", count(home, "私信"));
		// A letter's notification opens the conversation list through a single intent, not the
		// home-then-detail pair.
		assertEquals(PersonMessageList.class.getName(), shadowOf(letter.contentIntent).getSavedIntent().getComponent().getClassName());

		Activity list = AppRun.openFunction(home, "私信");
		ListView rows = (ListView) AppRun.find(list.findViewById(R.id.listview), ListView.class);
		AppRun.waitUntil(() -> AppRun.findText(rows, "王强") != null);
		// The row position comes from the view showing the sender, so it holds wherever the list
		// puts that row.
		int row = rows.getPositionForView(AppRun.findText(rows, "王强"));
		rows.performItemClick(null, row, row);
		Activity talk = AppRun.followStartedActivity();
		AppRun.waitUntil(() -> NoticeTest.screen(talk).contains("合同已寄出"));
		// The second letter arrives while the conversation is open.
		callAs("wangqiang", HttpAddress.SEND_LETTER, "to_member_id=1002&content=" + URLEncoder.encode("发票也寄了", "UTF-8"));

		AppRun.waitUntil(() -> NoticeTest.screen(talk).contains("发票也寄了"));
		assertTrue(NoticeTest.screen(talk), NoticeTest.screen(talk).contains("发票也寄了"));
		List<JSONObject> hers = PushHandler.running.pushes.get("1002");
		JSONObject pushed = hers.get(hers.size() - 1);
		// The second letter is still pushed and marked delivered even though no new notification
		// appears.
		assertEquals("1003 发票也寄了 true", pushed.getJSONObject("payload").getString("from_member_id") + " "
				+ pushed.getJSONObject("payload").getString("content") + " " + pushed.getBoolean("delivered"));
		// no new notification: the first one is still the one shown
		assertSame(letter, notification("王强给您发来一条私信"));
	}

	@Test
	public void missedPushesComeAgainAndOpeningTheirScreenMarksThemRead() throws Exception {
		// the seeded push, sent while 刘洋 was away, not yet read
		JSONObject missed = PushHandler.running.pushes.get("1004").get(0).put("read", false);
		Activity home = signInConnected("liuyang", "1004", missed);

		AppRun.waitUntil(() -> missed.getBoolean("delivered"));
		assertTrue(missed.getBoolean("delivered"));
		notification("张伟共享了公司文档考勤制度.pdf");
		AppRun.waitUntil(() -> "1".equals(count(home, "文档")));
		assertEquals("1", count(home, "文档"));
		// Delivery and the unread count alone must not mark the push read.
		assertFalse(missed.getBoolean("read"));

		AppRun.openFunction(home, "文档");
		// Opening the documents function is what marks it read.
		AppRun.waitUntil(() -> missed.getBoolean("read"));
		assertTrue(missed.getBoolean("read"));
	}

	/** Opens the home screen's 更多 tab. */
	private static void more(Activity home) throws Exception {
		for (View tab : home.findViewById(R.id.radiogroup).getTouchables()) {
			// Each touchable in the radio group is a tab; the one labelled with the more text is
			// clicked.
			if (((RadioButton) tab).getText().toString().equals("更多")) {
				tab.performClick();
			}
		}
		// The sign-out button existing shows the more tab's content has been built.
		AppRun.waitUntil(() -> home.findViewById(R.id.login_out) != null);
	}

	@Test
	public void thePushSwitchDisconnectsAndConnectsAgainWithThePushesComing() throws Exception {
		Activity home = signInConnected("zhangwei", "1001");
		more(home);

		// Turning the switch off must close the member's connection.
		home.findViewById(R.id.main_set_push_switch).performClick();
		AppRun.waitUntil(() -> connections("1001") == 0);
		assertEquals(0, connections("1001"));

		// the service connects again at most every 5 s (of the wall clock, which its switch reads)
		Thread.sleep(5000);
		// Turning it back on must reconnect, and pushes must arrive again.
		home.findViewById(R.id.main_set_push_switch).performClick();
		AppRun.waitUntil(() -> connections("1001") == 1);
		assertEquals(1, connections("1001"));
		callAs("lina", HttpAddress.ANNOUCE_PUBLISH, "title=" + URLEncoder.encode("周末加班", "UTF-8") + "&content=x");
		notification("李娜发布了新公告");
	}

	@Test
	public void signingOutStopsThePushService() throws Exception {
		Activity home = signInConnected("zhangwei", "1001");
		more(home);
		home.findViewById(R.id.login_out).performClick();
		// Confirms sign-out in the dialog, whose button id comes from the widget library's R.
		ShadowDialog.getLatestDialog().findViewById(id.pub_dialog_ok).performClick();

		// Sign-out must make the service stop itself.
		AppRun.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// a service that stops itself is destroyed
		service.destroy();
		// Cleared so the @After method does not destroy it again.
		service = null;
		AppRun.waitUntil(() -> connections("1001") == 0);
		assertEquals(0, connections("1001"));
	}

	@Test
	public void aDroppedConnectionReconnectsAndPushesComeAgain() throws Exception {
		signInConnected("zhangwei", "1001");
		// Kept to tell the replacement connection apart from the dropped one.
		Object dropped = PushHandler.running.connections.get("1001").get(0);

		PushHandler.running.drop("1001");

		// Requires exactly one connection and that it is a different object from the dropped one.
		AppRun.waitUntil(() -> connections("1001") == 1 && PushHandler.running.connections.get("1001").get(0) != dropped);
		assertEquals(1, connections("1001"));
		callAs("lina", HttpAddress.ANNOUCE_PUBLISH, "title=" + URLEncoder.encode("停电通知", "UTF-8") + "&content=x");
		notification("李娜发布了新公告");
	}
}
