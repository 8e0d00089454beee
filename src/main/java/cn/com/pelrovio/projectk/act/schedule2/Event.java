/*
 * Serializable schedule record that is passed between components in intent extras. Gson builds it
 * from JSON, either as one object or as a list, with field names matching the JSON keys.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Event implements Serializable {
	
	public int id;
	public String title;
	/**
	 * Start time, which ScheduleBaseActivity fills in seconds rather than milliseconds.
	 */
	public long start;
	public long end;
	public boolean allDay;
	public boolean editable = true;
	public int alarm_millis;
	public int alarm_millis_type;
	public int is_finish;//0.未完成，1.已完成
	public int is_meeting;//0.自己的日程，1.共享给我的日程
	public ArrayList<HashMap<String, String>> share_member_ids = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> share_member_id = new ArrayList<HashMap<String, String>>();

	public static Event json2Obj(String json) {
		return new Gson().fromJson(json, Event.class);
	}

	public static List<Event> json2List(String json) {
		// The TypeToken subclass keeps the List<Event> element type that erasure would otherwise
		// lose.
		return new Gson().fromJson(json, new TypeToken<List<Event>>() {
		}.getType());
	}
}
