/*
 * Carries one task: ids of the task, company, group and project, its subject and content, its
 * status as a code and as text, its level, the creator, the assignee with name and avatar, the
 * copied members as id and name arrays, four times with matching text forms, an unread comment
 * count and feedback. json2List builds a list of these from a JSON array through Gson, which sets
 * the private fields from keys of the same name by reflection. Fields with no setter, such as
 * status_str, level and unread_comment_num, still get their values that way.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * A task; filled by Gson from the task lists, or field by field from a task's JSON. Times are
 * Unix seconds, the *_datetime fields the same times as text.
 */
public class TaskBean implements Serializable {

	private long task_id;
	private long company_id;
	private long group_id;
	private int type;
	private String subject;
	private String content;
	private int status;
	private String status_str;
	private int level;
	private int project_id;
	private String project_name;
	private long member_id;
	private String member_name;
	private long to_member_id;
	private String to_member_name;
	private String to_member_avatar;
	/**
	 * The getter returns this same array rather than a copy, so changing an element of the
	 * returned array changes the bean; the same holds for cc_member_names.
	 */
	private String[] cc_member_ids;
	private String[] cc_member_names;
	/**
	 * All four long times share one unit, so end_time minus start_time is a duration directly:
	 * 1700003600 minus 1700000000 is 3600 seconds, one hour. Any time not set, or absent from the
	 * JSON, stays 0.
	 */
	private long create_time;
	private long start_time;
	private long end_time;
	private long complete_time;
	/**
	 * The text forms are stored apart from the long times and are never derived from them here, so
	 * setting start_time alone leaves start_datetime unchanged.
	 */
	private String start_datetime;
	private String end_datetime;
	private String complete_datetime;
	private int unread_comment_num;

	public long getTask_id() {
		return task_id;
	}

	public void setTask_id(long task_id) {
		this.task_id = task_id;
	}

	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatus_str() {
		return status_str;
	}

	public int getLevel() {
		return level;
	}

	public int getProject_id() {
		return project_id;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public long getTo_member_id() {
		return to_member_id;
	}

	public void setTo_member_id(long to_member_id) {
		this.to_member_id = to_member_id;
	}

	public String getTo_member_name() {
		return to_member_name;
	}

	public void setTo_member_name(String to_member_name) {
		this.to_member_name = to_member_name;
	}

	public String getTo_member_avatar() {
		return to_member_avatar;
	}

	public String[] getCc_member_ids() {
		return cc_member_ids;
	}

	public void setCc_member_ids(String[] cc_member_ids) {
		this.cc_member_ids = cc_member_ids;
	}

	public String[] getCc_member_names() {
		return cc_member_names;
	}

	public void setCc_member_names(String[] cc_member_names) {
		this.cc_member_names = cc_member_names;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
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

	public long getComplete_time() {
		return complete_time;
	}

	public void setComplete_time(long complete_time) {
		this.complete_time = complete_time;
	}

	public String getStart_datetime() {
		return start_datetime;
	}

	public void setStart_datetime(String start_datetime) {
		this.start_datetime = start_datetime;
	}

	public String getEnd_datetime() {
		return end_datetime;
	}

	public void setEnd_datetime(String end_datetime) {
		this.end_datetime = end_datetime;
	}

	public String getComplete_datetime() {
		return complete_datetime;
	}

	public void setComplete_datetime(String complete_datetime) {
		this.complete_datetime = complete_datetime;
	}

	public int getUnread_comment_num() {
		return unread_comment_num;
	}

	/**
	 * Public as well as behind a getter and setter, so it can be changed either way; Gson fills it
	 * from a feedback key like the other fields.
	 */
	public String feedback;

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	/**
	 * Builds a new Gson on each call; the anonymous TypeToken subclass keeps the generic
	 * List<TaskBean> type at run time so Gson creates TaskBean elements instead of maps. An array
	 * of two task objects gives two beans, and fields whose keys are missing keep their defaults,
	 * 0 for numbers and null for strings and arrays. A null or empty input string gives null, not
	 * an empty list.
	 */
	public static List<TaskBean> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<TaskBean>>() {
		}.getType());
	}
}
