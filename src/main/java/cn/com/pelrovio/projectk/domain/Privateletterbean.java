/*
 * One private letter. The same class holds a letter parsed from the server and a local one, which
 * the sending code fills through setters such as setSend_status and setSender_member_id_info.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * One private letter in a conversation; filled by Gson, or built locally for a letter being
 * sent (send_status 1 sending) or pushed in.
 */
public class Privateletterbean implements Serializable {

	/**
	 * Ids are strings, so compare them with equals.
	 */
	private String private_message_id;
	private String relation_id;
	private String content;
	private String thumb_img_url;
	/**
	 * A numeric time kept next to the send_date string; the two are set separately and nothing
	 * keeps them in agreement.
	 */
	private long send_time;
	private String send_date;
	/**
	 * 0 by default, which is not the sending value 1, so a parsed letter does not count as
	 * sending.
	 */
	private int send_status;
	/**
	 * Has a setter only; the sender is read through sender_member_id_info.
	 */
	private String sender_member_id;
	private Member_id_info sender_member_id_info;
	/**
	 * Defaults to false, so a letter shows no time until a caller sets the flag.
	 */
	private boolean isshow;// 是否显示时间

	public String getPrivate_message_id() {
		return private_message_id;
	}

	public String getRelation_id() {
		return relation_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumb_img_url() {
		return thumb_img_url;
	}

	public void setThumb_img_url(String thumb_img_url) {
		this.thumb_img_url = thumb_img_url;
	}

	public long getSend_time() {
		return send_time;
	}

	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}

	public String getSend_date() {
		return send_date;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}

	public int getSend_status() {
		return send_status;
	}

	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}

	public void setSender_member_id(String sender_member_id) {
		this.sender_member_id = sender_member_id;
	}

	public Member_id_info getSender_member_id_info() {
		return sender_member_id_info;
	}

	public void setSender_member_id_info(Member_id_info sender_member_id_info) {
		this.sender_member_id_info = sender_member_id_info;
	}

	public boolean isIsshow() {
		return isshow;
	}

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}
}
