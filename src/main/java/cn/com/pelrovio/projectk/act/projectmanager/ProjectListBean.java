/*
 * A project row in the list, filled by Gson. Id, name and folder also have setters, so the client
 * can build or adjust an entry itself.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import java.io.Serializable;

/**
 * A project in the project list; times are Unix seconds, folder_id is its document folder.
 */
public class ProjectListBean implements Serializable {

	private int project_id;
	private String project_name;
	private String project_manager;
	private int project_progress;
	/**
	 * Unix seconds are held in a long, so values past the 32-bit range fit.
	 */
	private long start_time;
	private long end_time;
	/**
	 * Only the value 1 has a meaning given here; every other value means not finished.
	 */
	private int status;// 1 已完成
	private int folder_id;

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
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

	public int getStatus() {
		return status;
	}

	public int getFolder_id() {
		return folder_id;
	}

	public void setFolder_id(int folder_id) {
		this.folder_id = folder_id;
	}
}
