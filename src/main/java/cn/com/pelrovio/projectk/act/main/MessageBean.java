/*
 * Plain data holder for one recommended home page item. Only app_id has a setter, so the other
 * fields are read-only here.
 */
package cn.com.pelrovio.projectk.act.main;

import java.io.Serializable;

/**
 * One recommended item on the home page (a course, a document, a question ...) of app app_id.
 */
public class MessageBean implements Serializable {

	/**
	 * The only field with a setter, so it can be assigned after the other fields are filled.
	 */
	private int app_id;
	private String title;
	private String member_name;
	private String data_time;
	private String images;
	private int commend_count;
	private int learn_count;
	private long file_size;

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public String getTitle() {
		return title;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getData_time() {
		return data_time;
	}

	public String getImages() {
		return images;
	}

	public int getCommend_count() {
		return commend_count;
	}

	public int getLearn_count() {
		return learn_count;
	}

	public long getFile_size() {
		return file_size;
	}
}
