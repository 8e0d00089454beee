package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomActivity;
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
		MeetingRoomActivity rooms = (MeetingRoomActivity) AppRun.openFunction(AppRun.signIn(account), "会议室");
		ListView menu = (ListView) rooms.getSlidChildView(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((SlideMenuBean) menu.getAdapter().getItem(i)).getContent().equals(entry)) {
				menu.performItemClick(null, i, i);
			}
		}
		return rooms;
	}

	static JSONArray stored(String list) throws Exception {
		return AppRun.server().store.seed.getJSONObject("meetingroom").getJSONArray(list);
	}

	@Test
	public void allRoomsAreListed() throws Exception {
		MeetingRoomActivity rooms = open("zhangwei", "全部会议室");
		View content = rooms.findViewById(R.id.content_place);
		AppRun.waitUntil(() -> AppRun.findText(content, "洽谈室") != null);
		View first = ClockingTest.row(content, "第一会议室");
		assertTrue(AppRun.findText(first, "80平方米，可容纳40人") != null);
		assertTrue(AppRun.findText(first, "投影仪, 音响") != null);
		assertTrue(AppRun.findText(ClockingTest.row(content, "洽谈室"), "总部1楼大厅") != null);
	}

	@Test
	public void myBookingIsListedAndCancelled() throws Exception {
		MeetingRoomActivity rooms = open("lina", "我的预订");
		View content = rooms.findViewById(R.id.content_place);
		AppRun.waitUntil(() -> ClockingTest.row(content, "季度经营分析会") != null);
		assertTrue(AppRun.findText(ClockingTest.row(content, "季度经营分析会"), "第一会议室") != null);
		ClockingTest.row(content, "季度经营分析会").findViewById(R.id.txt_cancel).performClick();
		AppRun.waitUntil(() -> ClockingTest.row(content, "季度经营分析会") == null);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < stored("bookings").length(); i++) {
			assertTrue(stored("bookings").getJSONObject(i).getInt("id") != 1);
		}
	}
}
