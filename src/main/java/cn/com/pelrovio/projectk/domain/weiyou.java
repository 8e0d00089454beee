/*
 * Holds summary fields of one micromail item (subject, introduction, sender and copy names, read
 * state and creation time) behind plain getters and setters. Unlike WeiyouDetial it does not
 * implement Serializable, keeps is_read as an int rather than a String, and keeps create_time as a
 * long rather than a String, so values cannot be copied field for field between the two without
 * conversion.
 */
package cn.com.pelrovio.projectk.domain;

public class weiyou {
	String is_cc;
	String sends;
	String ccs;
	String subject;
	String introduction;
	String micromail_content_id;
	String member_names;
	String micromail_id;
	/**
	 * An int here, reading 0 until set.
	 */
	int is_read;
	/**
	 * create_time and create_datetime are kept independently; setting one does not update the
	 * other.
	 */
	long create_time;
	String create_datetime;
	
	public String getMember_names() {
		return member_names;
	}
	public void setMember_names(String member_names) {
		this.member_names = member_names;
	}
	
	
	public String getMicromail_content_id() {
		return micromail_content_id;
	}
	public void setMicromail_content_id(String micromail_content_id) {
		this.micromail_content_id = micromail_content_id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getIs_cc() {
		return is_cc;
	}
	public void setIs_cc(String is_cc) {
		this.is_cc = is_cc;
	}
	public String getSends() {
		return sends;
	}
	public void setSends(String sends) {
		this.sends = sends;
	}
	public String getCcs() {
		return ccs;
	}
	public void setCcs(String ccs) {
		this.ccs = ccs;
	}
	public int getIs_read() {
		return is_read;
	}
	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
 
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public String getCreate_datetime() {
		return create_datetime;
	}
	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}
	public String getMicromail_id() {
		return micromail_id;
	}
	public void setMicromail_id(String micromail_id) {
		this.micromail_id = micromail_id;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
}
