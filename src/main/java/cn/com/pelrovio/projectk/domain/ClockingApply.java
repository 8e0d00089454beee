/*
 * A read-only view of one attendance application filled by Gson. getYear and getMonth turn the
 * start time into local calendar fields so that applications can be grouped by month.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One attendance application (leave, overtime, card fix, field work) as the lists and the
 * approval screens show it; filled by Gson. Times are Unix seconds.
 */
public class ClockingApply implements Serializable {

	private int action_id;
	private int action_type_id;// 1 请假 2 加班 3 补卡 5 外勤
	private String type_name;
	private int leave_unit;// 1 按小时
	/**
	 * Unix seconds; startCalendar multiplies by 1000 to get milliseconds.
	 */
	private long action_start_time;
	private long action_end_time;
	private String action_run_time;
	private String add_date;
	private String content;// 申请理由
	private String action_content;// 审批意见
	private int active;// 0 待审批 1 通过 2 拒绝
	private int action_active;
	private String leader;
	private String pass_leader;
	private String member_name;

	public int getAction_id() {
		return action_id;
	}

	public int getAction_type_id() {
		return action_type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public int getLeave_unit() {
		return leave_unit;
	}

	public long getAction_start_time() {
		return action_start_time;
	}

	public long getAction_end_time() {
		return action_end_time;
	}

	public String getAction_run_time() {
		return action_run_time;
	}

	public String getAdd_date() {
		return add_date;
	}

	public String getContent() {
		return content;
	}

	public String getAction_content() {
		return action_content;
	}

	public int getActive() {
		return active;
	}

	public int getAction_active() {
		return action_active;
	}

	public String getLeader() {
		return leader;
	}

	public String getPass_leader() {
		return pass_leader;
	}

	public String getMember_name() {
		return member_name;
	}

	/**
	 * Year of the start time (local time), as date4j counts it.
	 */
	public int getYear() {
		return startCalendar().get(Calendar.YEAR);
	}

	/**
	 * Month of the start time (local time), 1 to 12 as date4j counts it.
	 */
	public int getMonth() {
		// Calendar months count from 0, so 1 is added: January gives 0 + 1 = 1.
		return startCalendar().get(Calendar.MONTH) + 1;
	}

	private Calendar startCalendar() {
		// A new Calendar in the device's default time zone on each call, so the same start time
		// can fall in a different month on a device in another zone.
		Calendar calendar = Calendar.getInstance();
		// The product is computed as a long, since seconds times 1000 goes past the int range for
		// current timestamps.
		calendar.setTimeInMillis(action_start_time * 1000L);
		return calendar;
	}

	public static ArrayList<ClockingApply> json2List(String str) {
		// Null or empty input gives null, not an empty list.
		return new Gson().fromJson(str, new TypeToken<ArrayList<ClockingApply>>() {
		}.getType());
	}
}
