/*
 * Holds one day's schedule as an integer day type plus its check-in points, and uses Gson to parse
 * a JSON object whose values are such schedules into a HashMap keyed by string.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class WorkPlan {

	private int day_type;
	private List<Point> checkin_point = Lists.newArrayList();
	public int getDay_type() {
		return day_type;
	}
	public void setDay_type(int day_type) {
		this.day_type = day_type;
	}
	public List<Point> getCheckin_point() {
		return checkin_point;
	}
	public void setCheckin_point(List<Point> checkin_point) {
		this.checkin_point = checkin_point;
	}

	/**
	 * The TypeToken keeps the generic map type that a plain class literal would lose; Gson matches
	 * the fields day_type and checkin_point to JSON keys by name.
	 */
	public static HashMap<String, WorkPlan> json2Map(String json) {
		Gson gson = new Gson();
		java.lang.reflect.Type t = new TypeToken<HashMap<String, WorkPlan>>() {
		}.getType();
		HashMap<String, WorkPlan> scheduleMap = gson.fromJson(json, t);
		return scheduleMap;
	}
}
