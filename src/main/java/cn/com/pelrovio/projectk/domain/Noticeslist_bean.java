/*
 * A notice row with string ids, built either by Gson or by hand through the setters.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * One notice (announcement) in the notice list; also built from a push with id, title and date.
 */
public class Noticeslist_bean implements Serializable {

	private String announce_id;
	private String title;
	private String create_date;
	/**
	 * Has a getter but no setter, so a notice built by hand keeps it null; callers must check it
	 * before reading the publisher.
	 */
	private Member_id_info member_id_info;// 发布人

	public String getAnnounce_id() {
		return announce_id;
	}

	public void setAnnounce_id(String announce_id) {
		this.announce_id = announce_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public Member_id_info getMember_id_info() {
		return member_id_info;
	}
}
