/*
 * Holds one comment in a task discussion: the author's id, name and avatar, whom it answers, the
 * text, when it was written, and whether it may be answered. It is read-only from outside, so its
 * values come only from json2List, where Gson sets the private fields from JSON keys of the same
 * name.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * One comment in a task's discussion; to_member_id is 0 unless it replies to someone.
 */
public class TaskComment implements Serializable {

	private int member_id;
	private String member_name;
	private String avatar;
	private long to_member_id;
	private String to_member_name;
	private String content;
	private long create_time;
	private boolean can_reply;

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getTo_member_id() {
		return to_member_id;
	}

	public String getTo_member_name() {
		return to_member_name;
	}

	public String getContent() {
		return content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public boolean isCan_reply() {
		return can_reply;
	}

	/**
	 * Same pattern as the task list: the TypeToken keeps List<TaskComment> so Gson builds
	 * TaskComment elements, and a null or empty string gives null.
	 */
	public static List<TaskComment> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<TaskComment>>() {
		}.getType());
	}
}
