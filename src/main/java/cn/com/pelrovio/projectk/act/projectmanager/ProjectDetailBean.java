/*
 * Parses one project's details from a JSON object through json2Obj. Gson fills every field by key
 * name, and they are read-only afterwards. Group members arrive as a list of small records that
 * each carry a name.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

/**
 * The details of a project; times are Unix seconds, documents_id is the project's folder.
 */
public class ProjectDetailBean implements Serializable {

	private int project_id;
	private String project_name;
	private String project_manager;
	private int project_progress;
	/**
	 * Seconds, not millis: multiply by 1000 before handing them to APIs that take milliseconds.
	 */
	private long start_time;
	private long end_time;
	private int documents_id;
	private List<ProjectMember> group_member;
	private String client_company;
	private String client_contact_name;
	private String client_phone;
	/**
	 * A float, so a fractional level in the JSON is kept.
	 */
	private float client_level;

	public int getProject_id() {
		return project_id;
	}

	public String getProject_name() {
		return project_name;
	}

	public String getProject_manager() {
		return project_manager;
	}

	public int getProject_progress() {
		return project_progress;
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public int getDocuments_id() {
		return documents_id;
	}

	public List<ProjectMember> getGroup_member() {
		return group_member;
	}

	public String getClient_company() {
		return client_company;
	}

	public String getClient_contact_name() {
		return client_contact_name;
	}

	public String getClient_phone() {
		return client_phone;
	}

	public float getClient_level() {
		return client_level;
	}

	public static class ProjectMember implements Serializable {
		private String member_name;

		public String getMember_name() {
			return member_name;
		}
	}

	/**
	 * Gson gives null for a null input and skips JSON keys that have no matching field.
	 */
	public static ProjectDetailBean json2Obj(String str) {
		return new Gson().fromJson(str, ProjectDetailBean.class);
	}
}
