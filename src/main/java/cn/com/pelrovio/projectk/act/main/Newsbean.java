/*
 * Plain data holder for one home page message, with getters and setters for most of its fields.
 */
package cn.com.pelrovio.projectk.act.main;

import java.io.Serializable;

/**
 * One message in the home page news list; status 0 unread.
 */
public class Newsbean implements Serializable {

	private int app_id;
	private int type_id;
	/**
	 * message_id is a String, not a number like app_id and type_id.
	 */
	private String message_id;
	/**
	 * company_id and member_id have setters only, and nothing in this class reads them back.
	 */
	private String company_id;
	private String member_id;
	private String send_time;// 2015-05-07 09:45:45
	/**
	 * 0 means unread. setStatus changes the value only in this object.
	 */
	private int status;
	private String content;

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
