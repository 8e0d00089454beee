/*
 * Robolectric tests that drive the network-meeting screens against the local backend and media
 * server: an account signs in, opens the meetings area's network list, and joins a room by code or
 * from a row. Each test then reads the screens, the backend's stored seed and the shared
 * RtmpClient singleton. Other people in the room are played by Member objects, each with its own
 * RTMP connection logged in to the same room; they record what the server forwards to them, so a
 * test can check what the app sent. The @Before hook gives the shadow microphone a paced source,
 * and the @After hook disconnects the app's client and closes every Member. The static helpers
 * follow the screens in order, and each one waits until its content has appeared.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.meetingmanager.NetworkMeetingActivity;
import cn.com.pelrovio.projectk.rmtp.RtmpClient;

import com.smaxe.uv.client.NetConnection;
import com.smaxe.uv.client.NetStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;

/**
 * Runs under Robolectric, so Activities, dialogs, toasts and AudioRecord are shadowed in the JVM;
 * the RtmpClient instance is shared across tests, which is why leave() disconnects it after each
 * one.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMeetingTest {
	/** Another member's client in the room, as the media server sees it: what it was sent. */
	public static class Member {
		/**
		 * Each Member has its own connection; this Member is registered as the connection's client
		 * before connecting, so the server's calls named receive and audioIn reach the public
		 * methods below, which fill heard.
		 */
		final NetConnection connection = new NetConnection();
		/**
		 * Arrival-ordered text of each forwarded chat message and audio-stream notice; a test
		 * compares its toString, for example "[sender→1001: text, ...]".
		 */
		final List<String> heard = new ArrayList<String>();

		/**
		 * Connects and logs in at once, without waiting for a reply. Only the room code, id and
		 * display name vary between Members; the admin fields are the same for all of them.
		 */
		Member(String meetingCode, String id, String name) {
			connection.client(this);
			connection.connect("rtmp://127.0.0.1/meeting/" + meetingCode);
			Map<String, Object> login = new HashMap<String, Object>();
			login.put("mId", meetingCode);
			login.put("mUserId", id);
			login.put("mUserpetname", name);
			login.put("mAdmin", "1001");
			login.put("mAdminName", "张伟");
			login.put("mURL", "127.0.0.1/meeting/" + meetingCode);
			// The null responder means no result of the login call is read; tests wait on the
			// app's own screens instead.
			connection.call("login", null, login);
		}

		/**
		 * Formats a message as nickname→target id: text; a key the message lacks is printed as
		 * "null" by string concatenation.
		 */
		public void receive(Map<String, ?> message) {
			heard.add(message.get("mUserpetname") + "→" + message.get("targetUserId") + ": " + message.get("msg"));
		}

		/**
		 * Only the stream name is recorded, so audio notices and chat lines can be told apart in
		 * heard.
		 */
		public void audioIn(LinkedHashMap<String, ?> stream) {
			heard.add("audioIn " + stream.get("streamName"));
		}

		/**
		 * The server relays text to targetId; in the app that received it, the text counts as
		 * unread until its chat is opened.
		 */
		void send(String targetId, String text) {
			Map<String, Object> message = new HashMap<String, Object>();
			message.put("targetUserId", targetId);
			message.put("msg", text);
			connection.call("send", null, message);
		}
	}

	/**
	 * Every Member a test creates must be added here, or leave() will not close its connection.
	 */
	private final List<Member> members = new ArrayList<Member>();

	/**
	 * Each read blocks for 20 ms and reports the whole requested size as read, so the app's
	 * recording loop runs at roughly real time instead of spinning.
	 */
	@Before
	public void microphone() {
		// a device's microphone gives its samples as they are spoken, 160 each 20 ms
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// Restores the interrupt flag, which catching the exception cleared, so the
					// recording thread can still see it.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	@After
	public void leave() throws Exception {
		// As an @After hook this runs even when the test failed partway; any exception from
		// disconnecting is swallowed so teardown still reaches the Members.
		try {
			RtmpClient.getInstance().disConnect();
		} catch (Exception noMeeting) {
			// the test opened no meeting
		}
		for (Member member : members) {
			member.connection.close();
		}
	}

	/** The network meetings list of the meetings area (its menu's last entry), once it shows title. */
	static Activity networkMeetings(String account, String name, String title) throws Exception {
		// Index 6 is both the row tapped in the meetings menu and the fragment index MeetingTest
		// reads the list from; waiting for a known title shows the list has loaded.
		Activity screen = NoticeTest.open(account, name, "会议");
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 6, 6);
		MeetingTest.list(screen, 6, title);
		return screen;
	}

	/** Types a meeting code and taps the join button. */
	static void joinByCode(Activity screen, String code) {
		((EditText) MeetingTest.fragment(screen, 6).findViewById(R.id.j_n_e_m_edittext)).setText(code);
		// Does not wait: callers either follow the started activity or wait for the refusal toast.
		MeetingTest.fragment(screen, 6).findViewById(R.id.j_n_e_m_btn).performClick();
	}

	/** Opens the meeting from its row's join button; returns once the meeting server took the member in. */
	static Activity joinFromList(Activity screen, String title) throws Exception {
		// Uses the row's own join button rather than a click on the row.
		MeetingTest.row(MeetingTest.list(screen, 6, title), title).findViewById(R.id.nojoin).performClick();
		Activity meeting = AppRun.followStartedActivity();
		// The "已进入会议" toast is taken as the sign that the meeting server accepted the member.
		AppRun.waitUntil(() -> ShadowToast.showedToast("已进入会议"));
		return meeting;
	}

	/** The member list tab, once it lists name. */
	static ListView memberList(Activity meeting, String name) throws Exception {
		// The participants fragment (index 2) is created asynchronously after the tab is tapped,
		// hence the two waits.
		meeting.findViewById(R.id.participants_rb).performClick();
		AppRun.waitUntil(() -> MeetingTest.fragment(meeting, 2) != null);
		ListView list = MeetingTest.fragment(meeting, 2).findViewById(R.id.listview);
		AppRun.waitUntil(() -> MeetingTest.row(list, name) != null);
		return list;
	}

	/**
	 * The visible texts of view joined with newlines; a member row reads "name\n" or
	 * "name\ncount\n" when it has unread messages.
	 */
	static String texts(View view) {
		return StartApp.texts(view, new StringBuilder()).toString();
	}

	/**
	 * The resource id the row's voice icon was created from, compared against notice_on and
	 * notice_off.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_ic_voice)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aMeetingIsJoinedByItsCodeAndThenListed() throws Exception {
		Activity screen = networkMeetings("zhangwei", "张伟", "产品发布线上会");
		// Before joining, the coded meeting is not in the list.
		assertNull(MeetingTest.row(MeetingTest.list(screen, 6, "产品发布线上会"), "渠道合作沟通会"));
		joinByCode(screen, "N2003");

		Activity meeting = AppRun.followStartedActivity();
		assertTrue(meeting instanceof NetworkMeetingActivity);
		// The header naming the meeting's organiser and speaker appears only after the meeting
		// data has loaded.
		AppRun.waitUntil(() -> NoticeTest.screen(meeting).contains("组织者：\n李娜\n主讲人：\n李娜"));
		assertTrue(NoticeTest.screen(meeting), NoticeTest.screen(meeting).contains("组织者：\n李娜\n主讲人：\n李娜"));
		JSONArray network = AppRun.server().store.seed.getJSONObject("networkmeeting").getJSONArray("meetings");
		// Joining by code appends the account's id to meeting_members of the seeded meeting at
		// index 2, giving "1004,1001".
		assertEquals("1004,1001", network.getJSONObject(2).getString("meeting_members"));
		// Reopening the list now shows the joined meeting, with its code in the row.
		assertTrue(texts(MeetingTest.row(MeetingTest.list(networkMeetings("zhangwei", "张伟", "渠道合作沟通会"), 6, "渠道合作沟通会"),
				"渠道合作沟通会")).contains("N2003"));
	}

	@Test
	public void aWrongMeetingCodeIsRefused() throws Exception {
		Activity screen = networkMeetings("wangqiang", "王强", "产品发布线上会");
		joinByCode(screen, "N9999");

		// An unknown code produces only a toast; the check below confirms that no screen was
		// started.
		AppRun.waitUntil(() -> ShadowToast.showedToast("没有这个会议号"));
		assertTrue(ShadowToast.showedToast("没有这个会议号"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** 张伟 in 产品发布线上会 from the list, with 李娜 in the room too, who speaks and writes to him. */
	Activity meetingWithLina() throws Exception {
		Activity meeting = joinFromList(networkMeetings("zhangwei", "张伟", "产品发布线上会"), "产品发布线上会");
		// The Member joins after the signed-in organiser is already in, and writes before any tab
		// is opened, so the message arrives as unread.
		Member lina = new Member("N2001", "1002", "李娜");
		members.add(lina);
		lina.send("1001", "张总，资料已发");
		return meeting;
	}

	@Test
	public void theMemberListShowsWhoSpeaksAndWhatIsUnread() throws Exception {
		Activity meeting = meetingWithLina();
		// The stream name is the room code plus the member id plus "audio"; publishing it marks
		// that member as speaking.
		new NetStream(members.get(0).connection).publish("N20011002audio?type=audio", "live");
		ListView list = memberList(meeting, "李娜");

		// "\n1\n" after the name is one unread message from this member.
		AppRun.waitUntil(() -> texts(MeetingTest.row(list, "李娜")).equals("李娜\n1\n"));
		assertEquals("李娜\n1\n", texts(MeetingTest.row(list, "李娜")));
		assertEquals(R.drawable.notice_on, icon(MeetingTest.row(list, "李娜")));
		assertEquals(R.drawable.notice_on, icon(MeetingTest.row(list, "张伟 (组织者)")));
		assertEquals("1", ((android.widget.TextView) meeting.findViewById(R.id.txt_unread_number)).getText().toString());
		// RtmpClient counts unread messages per sender id.
		assertEquals(Integer.valueOf(1), RtmpClient.getInstance().mUnReadNumber.get("1002"));
	}

	@Test
	public void aChatWithAMemberIsReadAndAnswered() throws Exception {
		Activity meeting = meetingWithLina();
		ListView list = memberList(meeting, "李娜");
		AppRun.waitUntil(() -> texts(MeetingTest.row(list, "李娜")).equals("李娜\n1\n"));
		// The row's tag carries its adapter position, which the item click needs.
		int position = (Integer) MeetingTest.row(list, "李娜").getTag();
		list.performItemClick(null, position, position);
		Activity chat = AppRun.followStartedActivity();

		assertTrue(NoticeTest.screen(chat), NoticeTest.screen(chat).startsWith("李娜\n李娜\n张总，资料已发\n"));
		// Opening the chat clears the row's count and hides the unread badge on the meeting
		// screen.
		assertEquals("李娜\n", texts(MeetingTest.row(list, "李娜")));
		assertEquals(View.GONE, meeting.findViewById(R.id.txt_unread_number).getVisibility());
		((EditText) chat.findViewById(R.id.edit_content)).setText("好的，我看一下");
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.waitUntil(() -> NoticeTest.screen(chat).contains("张伟\n好的，我看一下"));
		assertTrue(NoticeTest.screen(chat), NoticeTest.screen(chat).contains("张伟\n好的，我看一下"));
		// Both directions passed through the server in order: the Member's own message, then the
		// reply addressed to id 1002.
		assertEquals("[李娜→1001: 张总，资料已发, 张伟→1002: 好的，我看一下]", members.get(0).heard.toString());
	}

	@Test
	public void theControlMenuOutlivesTheSystemRecreatingTheMeeting() throws Exception {
		MeetingTest.row(MeetingTest.list(networkMeetings("zhangwei", "张伟", "产品发布线上会"), 6, "产品发布线上会"), "产品发布线上会").findViewById(R.id.nojoin).performClick();
		// A controller is needed instead of a plain Activity so that the meeting screen can be
		// recreated below.
		ActivityController<NetworkMeetingActivity> meeting = AssetTest.follow(NetworkMeetingActivity.class);
		AppRun.waitUntil(() -> ShadowToast.showedToast("已进入会议"));
		members.add(new Member("N2001", "1002", "李娜"));
		ListView list = memberList(meeting.get(), "李娜");
		int position = (Integer) MeetingTest.row(list, "李娜").getTag();
		// Calls the long-click listener directly; that is what opens the member control dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		meeting.recreate();
		// The control dialog is found again under the tag "dialog" after recreation, with its
		// first entry unchanged.
		AlertDialog control = AssetTest.dialog(meeting.get(), "dialog");
		assertEquals("设为主讲人", control.getListView().getAdapter().getItem(0).toString());
		// its entries act through the recreated meeting screen
		control.getListView().performItemClick(null, 0, 0);
		// Choosing an entry dismisses the dialog.
		assertFalse(control.isShowing());
	}

	@Test
	public void voiceIsTurnedOffAndOnAndASharedDesktopIsOpened() throws Exception {
		Activity meeting = meetingWithLina();
		meeting.findViewById(R.id.micro_rb).performClick();
		AppRun.waitUntil(() -> MeetingTest.fragment(meeting, 1) != null);
		// Switches the signed-in member's own voice off, which the member list shows as
		// notice_off.
		MeetingTest.fragment(meeting, 1).findViewById(R.id.rl_my_voice_switch_wrapper).performClick();
		ListView list = memberList(meeting, "李娜");

		assertEquals(R.drawable.notice_off, icon(MeetingTest.row(list, "张伟 (组织者)")));
		// The right title button turns voice back on; the icon update arrives asynchronously.
		meeting.findViewById(R.id.right_button).performClick();
		AppRun.waitUntil(() -> icon(MeetingTest.row(list, "张伟 (组织者)")) == R.drawable.notice_on);
		assertEquals(R.drawable.notice_on, icon(MeetingTest.row(list, "张伟 (组织者)")));

		meeting.findViewById(R.id.desktop_rb).performClick();
		// A desktop stream published by the Member is handed to the player.
		new NetStream(members.get(0).connection).publish("N20011002desk?type=desk", "live");
		LibVLC player = org.videolan.vlc.Util.getLibVlcInstance();
		AppRun.waitUntil(() -> player.getMediaList().size() == 1);
		// The media location is the room URL plus the stream name, without the ?type query.
		assertEquals("rtmp://127.0.0.1/meeting/N2001/N20011002desk", player.getMediaList().get(0).getLocation());
		// the stand-in player can play nothing, and says so
		assertEquals("播放出错", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The meeting header is still shown after the desktop stream opened.
		assertTrue(NoticeTest.screen(meeting), NoticeTest.screen(meeting).contains("产品发布线上会\n组织者：\n张伟\n主讲人：\n张伟\n"));
	}
}
