package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.clocking.CheckInStepThree;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import com.baidu.location.LocationClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attendance, standard edition (home grid entry 考勤标准版): each job from sign-in on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClockingTest {

	@After
	public void noFix() {
		LocationClient.setPosition(0, 0, null);
	}

	/** Signs in as account and opens attendance; its side menu's entry label is tapped. */
	static ClockingAct open(String account, String entry) throws Exception {
		ClockingAct clocking = (ClockingAct) AppRun.openFunction(AppRun.signIn(account), "考勤标准版");
		ListView menu = (ListView) clocking.getSlidChildView(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((SlideMenuBean) menu.getAdapter().getItem(i)).getContent().equals(entry)) {
				menu.performItemClick(null, i, i);
			}
		}
		return clocking;
	}

	static JSONArray stored(String list) throws Exception {
		return AppRun.server().store.seed.getJSONObject("clocking").getJSONArray(list);
	}

	static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	@Test
	public void checkInAtTheNearestPlaceShowsInTheDaysRecord() throws Exception {
		LocationClient.setPosition(39.9090, 116.4676, "北京市朝阳区建国路89号");
		ClockingAct clocking = open("liuyang", "手机打卡");
		AppRun.waitUntil(() -> text(clocking, R.id.txt_select_address).equals("北京市朝阳区建国路88号"));
		assertEquals("北京市朝阳区建国路88号", text(clocking, R.id.txt_select_address));
		assertEquals("有效范围:300米", text(clocking, R.id.txt_range));
		assertTrue(text(clocking, R.id.txt_distance), text(clocking, R.id.txt_distance).matches("当前距离:2\\d\\.\\d+米"));
		int before = stored("check_ins").length();

		clocking.mClockingHeadView.mRightIcon.performClick();
		Activity done = AppRun.followStartedActivity();
		assertTrue(done instanceof CheckInStepThree);
		JSONObject checkIn = stored("check_ins").getJSONObject(before);
		assertEquals("1004", checkIn.getString("member_id"));
		assertEquals("1", checkIn.getString("checkin_place_id"));
		assertEquals("北京市朝阳区建国路89号", checkIn.getString("address"));
		String time = text(done, R.id.check_in_step_three_check_time);
		System.out.println("TEXTS " + StartApp.texts(clocking.getWindow().getDecorView(), new StringBuilder()));
		System.out.println("TEXTS3 " + StartApp.texts(done.getWindow().getDecorView(), new StringBuilder()));

		done.finish();
		ClockingAct record = open("liuyang", "考勤记录");
		AppRun.waitUntil(() -> text(record, R.id.clocking_workrecord_worktime).equals(time.substring(11)));
		System.out.println("TEXTS2 " + StartApp.texts(record.getWindow().getDecorView(), new StringBuilder()));
		assertEquals(time.substring(11), text(record, R.id.clocking_workrecord_worktime));
	}
}
