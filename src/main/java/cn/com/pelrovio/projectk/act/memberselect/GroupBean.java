/*
 * Group record filled from JSON by its underscore-named fields, plus a mutable checked flag that
 * the selection screen sets on the client.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import java.io.Serializable;

/**
 * A group to pick as a whole in the member selection; isChecked is the local choice.
 */
public class GroupBean implements Serializable {

	private int group_id;
	private String group_name;
	private String group_logo;
	private String group_leader_name;
	private String create_time;

	public int getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_logo() {
		return group_logo;
	}

	public String getGroup_leader_name() {
		return group_leader_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * Package-private and outside the getters; it is false after parsing unless the JSON carries
	 * an isChecked key.
	 */
	boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
