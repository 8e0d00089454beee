/*
 * One day's attendance, read-only; json4Map turns the JSON object for a month into a map keyed by
 * day.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.HashMap;

/**
 * One day's attendance record (clock-in and clock-out), keyed by its date in the month JSON.
 * The *_active and flag fields are 0/1 ints as the server sends them.
 */
public class ClockingRecord implements Serializable {

	private int rest_day;// 休息日
	private int empty_checking_record;
	private int no_import;// 未导入数据
	private int unusual_type_id_start;
	private int unusual_type_id_end;
	/**
	 * Clock times stay the server's strings; nothing here parses them.
	 */
	private String checking_time_start;
	private String checking_time_end;
	/**
	 * The start and end of the day are tracked separately, each with its own unusual type, action
	 * id and active flag.
	 */
	private int action_id_start;
	private int action_id_end;
	private int action_start_active;
	private int action_end_active;

	public int getRest_day() {
		return rest_day;
	}

	public int getEmpty_checking_record() {
		return empty_checking_record;
	}

	public int getNo_import() {
		return no_import;
	}

	public int getUnusual_type_id_start() {
		return unusual_type_id_start;
	}

	public int getUnusual_type_id_end() {
		return unusual_type_id_end;
	}

	public String getChecking_time_start() {
		return checking_time_start;
	}

	public String getChecking_time_end() {
		return checking_time_end;
	}

	public int getAction_id_start() {
		return action_id_start;
	}

	public int getAction_id_end() {
		return action_id_end;
	}

	public int getAction_start_active() {
		return action_start_active;
	}

	public int getAction_end_active() {
		return action_end_active;
	}

	/**
	 * Parses a JSON object whose keys are days (YYYY-MM-DD) and whose values are that day's
	 * record. Returns null when the text is not such an object (e.g. an empty array).
	 */
	public static HashMap<String, ClockingRecord> json4Map(String str) {
		// Failures are only printed and then swallowed, so callers cannot tell a parse failure
		// from null input, which also gives null; they must check for null as well as for an empty
		// map.
		try {
			return new Gson().fromJson(str, new TypeToken<HashMap<String, ClockingRecord>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
