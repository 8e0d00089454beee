/*
 * Carries one meeting record: its id, owner, time span, title and invitee, status and type codes
 * with their display names, and two maps from int codes to text. Unlike most beans here it
 * implements neither Serializable nor Parcelable, so it cannot travel by the serialization routes
 * the other beans use.
 */
package cn.com.pelrovio.projectk.domain;

import java.util.Map;

public class Meeting_bean  {
	private long meeting_id;
	private long member_id;
	/**
	 * The setters accept any long, so a caller that needs end_time to be no earlier than
	 * start_time has to check that itself.
	 */
	private long start_time;
	private long end_time;
	private String title;
	private long invite_member_id;
	private String invite_member_name;
	/**
	 * status and meeting_status are two separate ints. Setting either one changes neither the
	 * other nor meeting_status_name.
	 */
	private int status;
	private int meeting_status;
	private String meeting_status_name;
	private int meeting_type;
	private String meeting_type_name;
	private String meeting_type_content;
	/**
	 * Each map is stored and returned as the same object, so editing the map obtained from a
	 * getter also edits this bean's map. Both maps are null until set.
	 */
	private Map<Integer, String> meeting_type_list;
	private Map<Integer, String> meeting_status_list;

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

	public Map<Integer, String> getMeeting_type_list() {
		return meeting_type_list;
	}

	public void setMeeting_type_list(Map<Integer, String> meeting_type_list) {
		this.meeting_type_list = meeting_type_list;
	}

	public Map<Integer, String> getMeeting_status_list() {
		return meeting_status_list;
	}

	public void setMeeting_status_list(Map<Integer, String> meeting_status_list) {
		this.meeting_status_list = meeting_status_list;
	}

}
