/*
 * Holds the data for one meeting as received from the server in JSON. Gson fills the fields by
 * reflection, matching each JSON key to a field with the same snake_case name, so renaming a field
 * changes which key fills it. json2List and json2Obj each build a new Gson per call; a null JSON
 * string gives null instead of an object. The getters and setters are plain accessors for other
 * code, since Gson reads and writes the fields directly.
 */
package cn.com.pelrovio.projectk.act.meeting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Meeting {
	/**
	 * Uses strftime-style codes for android.text.format.Time.format, giving year-month-day
	 * followed by 24-hour hour:minute.
	 */
	public static final String DATE_FORMAT = "%Y-%m-%d %H:%M";
	private long meeting_id;
	private long member_id;
	/**
	 * Stored exactly as the JSON numbers arrive; no unit conversion happens in this class.
	 */
	private long start_time;
	private long end_time;
	private String title;
	private long invite_member_id;
	private String invite_member_name;
	/**
	 * status and meeting_status are separate server values; the matching *_name fields hold the
	 * server's display text.
	 */
	private int status;
	private int meeting_status;
	private String meeting_status_name;
	private int meeting_type;
	private String meeting_type_name;
	private String meeting_type_content;
	/**
	 * Each member list is a single string, so Gson throws JsonSyntaxException if the server sends
	 * a JSON array for these keys.
	 */
	private String must_member_names;
	private String choose_member_names;
	private String host_member_names;
	private String record_member_names;
	/**
	 * Left null when the JSON has no content key, as are any other missing object fields; missing
	 * numeric fields stay 0.
	 */
	private String content;

	public long getMeeting_id() {
		return meeting_id;
	}

	public void setMeeting_id(long meeting_id) {
		this.meeting_id = meeting_id;
	}

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getInvite_member_id() {
		return invite_member_id;
	}

	public void setInvite_member_id(long invite_member_id) {
		this.invite_member_id = invite_member_id;
	}

	public String getInvite_member_name() {
		return invite_member_name;
	}

	public void setInvite_member_name(String invite_member_name) {
		this.invite_member_name = invite_member_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMeeting_status() {
		return meeting_status;
	}

	public void setMeeting_status(int meeting_status) {
		this.meeting_status = meeting_status;
	}

	public String getMeeting_status_name() {
		return meeting_status_name;
	}

	public void setMeeting_status_name(String meeting_status_name) {
		this.meeting_status_name = meeting_status_name;
	}

	public int getMeeting_type() {
		return meeting_type;
	}

	public void setMeeting_type(int meeting_type) {
		this.meeting_type = meeting_type;
	}

	public String getMeeting_type_name() {
		return meeting_type_name;
	}

	public void setMeeting_type_name(String meeting_type_name) {
		this.meeting_type_name = meeting_type_name;
	}

	public String getMeeting_type_content() {
		return meeting_type_content;
	}

	public void setMeeting_type_content(String meeting_type_content) {
		this.meeting_type_content = meeting_type_content;
	}

	public String getMust_member_names() {
		return must_member_names;
	}

	public void setMust_member_names(String must_member_names) {
		this.must_member_names = must_member_names;
	}

	public String getChoose_member_names() {
		return choose_member_names;
	}

	public void setChoose_member_names(String choose_member_names) {
		this.choose_member_names = choose_member_names;
	}

	public String getHost_member_names() {
		return host_member_names;
	}

	public void setHost_member_names(String host_member_names) {
		this.host_member_names = host_member_names;
	}

	public String getRecord_member_names() {
		return record_member_names;
	}

	public void setRecord_member_names(String record_member_names) {
		this.record_member_names = record_member_names;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The anonymous TypeToken subclass keeps the List<Meeting> generic type so Gson builds Meeting
	 * elements instead of maps; Gson's default List is an ArrayList, which callers that cast the
	 * result rely on.
	 */
	public static List<Meeting> json2List(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, new TypeToken<List<Meeting>>() {
		}.getType());
	}

	/**
	 * Malformed JSON throws Gson's unchecked JsonSyntaxException, not org.json's JSONException.
	 */
	public static Meeting json2Obj(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Meeting.class);
	}
}
