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
import android.view.View;
import android.widget.EditText;

import cn.com.pelrovio.projectk.act.main.M_ListView;
import cn.com.pelrovio.projectk.act.schedule2.EditEventActivity;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleDetailActivity;
import cn.com.pelrovio.projectk.act.main.Newsbean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.server.CalendarHandler;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Schedule (日程): sign in, open it from the home list's schedule message, and work its calendar, events and shared schedules. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@After
	public void endProcess() {
		// as when the app's process ends: the next test's sign-in finds no member from this one
		GlobalVar.UserInfo.member_id = "";
	}

	/** Signs in as zhangwei and taps the schedule message (app 998) on the home list. */
	static Activity openSchedule() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		M_ListView messages = AppRun.find(home.getWindow().getDecorView(), M_ListView.class);
		AppRun.waitUntil(() -> messages.getAdapter().getCount() > 1);
		for (int i = 1; i < messages.getAdapter().getCount(); i++) {
			if (messages.getAdapter().getItem(i) instanceof Newsbean && ((Newsbean) messages.getAdapter().getItem(i)).getApp_id() == 998) {
				messages.performItemClick(null, i, i);
				break;
			}
		}
		Activity schedule = AppRun.followStartedActivity();
		return schedule;
	}

	static String shown(Activity screen) {
		return StartApp.texts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
	}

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
		schedule.findViewById(R.id.btn_create).performClick();
		Activity edit = AppRun.followStartedActivity();
		assertEquals(title, ((EditText) edit.findViewById(R.id.title)).getText().toString());
		edit.findViewById(R.id.edit_event_remind_value).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(remind);
		edit.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(edit::isFinishing);
		return edit;
	}

	@Test
	public void monthAndDayWithCreatedEvent() throws Exception {
		Activity schedule = openSchedule();
		AppRun.waitUntil(() -> shown(schedule).contains("部门周会"));
		assertTrue(shown(schedule), shown(schedule).contains("我的日程") && shown(schedule).contains("部门周会"));
		create(schedule, "客户来访", 2);
		JSONObject event = stored("客户来访");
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
		CalendarHandler.running.events.remove(event);
	}
}
