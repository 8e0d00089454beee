/*
 * Holds one check-in record as mapped by Gson from server JSON, with a static helper that turns a
 * JSON object of records into a map. Gson fills the private fields by name, so each field name
 * must match its JSON key exactly. The class is Serializable so records can travel in Intents or
 * Bundles.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class CheckInRecord implements Serializable {

	private String import_id;
	private String member_id;
	private String aid;
	private String checkin_time;
	private String checkin_date;
	private String day_type;
	private String day_type_name;
	/**
	 * Gson builds one list element per entry of the JSON array.
	 */
	private List<Point> checkin_point_data;
	private String last_update_time;
	private String last_update_date;
	/**
	 * An int, unlike the string flags beside it, so Gson needs a numeric JSON value here.
	 */
	private int is_highlight;
	private Action action;
	private String is_deal;
	private String is_unusual;

	public String getImport_id() {
		return import_id;
	}

	public void setImport_id(String import_id) {
		this.import_id = import_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCheckin_time() {
		return checkin_time;
	}

	public void setCheckin_time(String checkin_time) {
		this.checkin_time = checkin_time;
	}

	public String getCheckin_date() {
		return checkin_date;
	}

	public void setCheckin_date(String checkin_date) {
		this.checkin_date = checkin_date;
	}

	public String getDay_type() {
		return day_type;
	}

	public void setDay_type(String day_type) {
		this.day_type = day_type;
	}

	public String getDay_type_name() {
		return day_type_name;
	}

	public void setDay_type_name(String day_type_name) {
		this.day_type_name = day_type_name;
	}

	public List<Point> getCheckin_point_data() {
		return checkin_point_data;
	}

	public void setCheckin_point_data(List<Point> checkin_point_data) {
		this.checkin_point_data = checkin_point_data;
	}

	public String getIs_unusual() {
		return is_unusual;
	}

	public void setIs_unusual(String is_unusual) {
		this.is_unusual = is_unusual;
	}

	public String getIs_deal() {
		return is_deal;
	}

	public void setIs_deal(String is_deal) {
		this.is_deal = is_deal;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}

	public String getLast_update_date() {
		return last_update_date;
	}

	public void setLast_update_date(String last_update_date) {
		this.last_update_date = last_update_date;
	}

	public int getIs_highlight() {
		return is_highlight;
	}

	public void setIs_highlight(int is_highlight) {
		this.is_highlight = is_highlight;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Must be Serializable too, or serializing a record that holds an action would fail.
	 */
	class Action implements Serializable {
		int active;
	}

	/**
	 * Parses a JSON object whose values are records into a map keyed by its property names; for
	 * {"k1": {"member_id": "7"}} the map has one entry "k1" whose getMember_id() returns "7". The
	 * TypeToken keeps the generic type so Gson builds CheckInRecord values rather than plain maps.
	 */
	public static HashMap<String,CheckInRecord> json2Map(String str){
		Gson gson = new Gson();
		HashMap<String, CheckInRecord> checkRecordList = gson.fromJson(str, new TypeToken<HashMap<String,CheckInRecord>>() { }.getType());
		return checkRecordList;
	}
}
