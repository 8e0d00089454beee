/*
 * Holds the full detail of one micromail item through plain package-private fields with getters
 * and setters, none of them validated or derived from another. Recipients and copies appear both
 * as String fields such as send_to_ids and cc_ids and as lists of SubMenber entries such as
 * send_to_members and cc_members. Attachments use the same SubMenber type through files, where
 * file_name and isDoc are available alongside id and name.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * No equals or hashCode override, so two details compare by identity only, even with identical
 * contents.
 */
public class WeiyouDetial implements Serializable{
	int weiyouType;
	int member_id;
	/**
	 * The setter stores any int without checking, so values outside the listed codes simply stay
	 * as given.
	 */
	int replyType=10000; //回复类型 1回复 2 全部回复  3 转发 默认不显示
	/**
	 * The micromail id and all the id-list fields are Strings, while member_id and weiyouType are
	 * ints, so ids in these String fields are kept as text and never parsed here.
	 */
	String micromail_id;
	String subject;
	String content;
	String send_name;
	String is_cc;
	String sends;
	String ccs;
	String is_read;
	String mail_type;
	String create_datetime;
	String next;
	String prev;
	String create_time;
	String send_to_ids;
	String cc_ids;
	String send_department_ids;
	String cc_department_ids;
	String send_group_ids;
	String cc_group_ids;
	/**
	 * All seven lists start null rather than empty, so callers must check for null before
	 * iterating or calling size.
	 */
	List<SubMenber> send_to_members;
	List<SubMenber> cc_members;
	List<SubMenber> send_departments;
	List<SubMenber> cc_departments;
	List<SubMenber> send_groups;
	List<SubMenber> cc_groups;
	List<SubMenber> files;
	
	public int getWeiyouType() {
		return weiyouType;
	}
	public void setWeiyouType(int weiyouType) {
		this.weiyouType = weiyouType;
	}
	public int getMember_id() {
		return member_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	
	public String getMicromail_id() {
		return micromail_id;
	}
	public void setMicromail_id(String micromail_id) {
		this.micromail_id = micromail_id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSend_name() {
		return send_name;
	}
	public void setSend_name(String send_name) {
		this.send_name = send_name;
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
	public String getIs_read() {
		return is_read;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	public String getMail_type() {
		return mail_type;
	}
	public void setMail_type(String mail_type) {
		this.mail_type = mail_type;
	}
	public String getCreate_datetime() {
		return create_datetime;
	}
	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public String getPrev() {
		return prev;
	}
	public void setPrev(String prev) {
		this.prev = prev;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSend_to_ids() {
		return send_to_ids;
	}
	public void setSend_to_ids(String send_to_ids) {
		this.send_to_ids = send_to_ids;
	}
	public String getCc_ids() {
		return cc_ids;
	}
	public void setCc_ids(String cc_ids) {
		this.cc_ids = cc_ids;
	}
	public String getSend_department_ids() {
		return send_department_ids;
	}
	public void setSend_department_ids(String send_department_ids) {
		this.send_department_ids = send_department_ids;
	}
	public String getCc_department_ids() {
		return cc_department_ids;
	}
	public void setCc_department_ids(String cc_department_ids) {
		this.cc_department_ids = cc_department_ids;
	}
	public String getSend_group_ids() {
		return send_group_ids;
	}
	public void setSend_group_ids(String send_group_ids) {
		this.send_group_ids = send_group_ids;
	}
	public String getCc_group_ids() {
		return cc_group_ids;
	}
	public void setCc_group_ids(String cc_group_ids) {
		this.cc_group_ids = cc_group_ids;
	}
	public List<SubMenber> getSend_to_members() {
		return send_to_members;
	}
	public void setSend_to_members(List<SubMenber> send_to_members) {
		this.send_to_members = send_to_members;
	}
	public List<SubMenber> getCc_members() {
		return cc_members;
	}
	public void setCc_members(List<SubMenber> cc_members) {
		this.cc_members = cc_members;
	}
	public List<SubMenber> getSend_departments() {
		return send_departments;
	}
	public void setSend_departments(List<SubMenber> send_departments) {
		this.send_departments = send_departments;
	}
	public List<SubMenber> getCc_departments() {
		return cc_departments;
	}
	public void setCc_departments(List<SubMenber> cc_departments) {
		this.cc_departments = cc_departments;
	}
	public List<SubMenber> getSend_groups() {
		return send_groups;
	}
	public void setSend_groups(List<SubMenber> send_groups) {
		this.send_groups = send_groups;
	}
	public List<SubMenber> getCc_groups() {
		return cc_groups;
	}
	public void setCc_groups(List<SubMenber> cc_groups) {
		this.cc_groups = cc_groups;
	}
	public List<SubMenber> getFiles() {
		return files;
	}
	public void setFiles(List<SubMenber> files) {
		this.files = files;
	}
	
	
	/**
	 * Returns 10000 until setReplyType is called.
	 */
	public int getReplyType() {
		return replyType;
	}
	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	
	/**
	 * Non-static inner class, so creating one needs an enclosing WeiyouDetial (outer.new
	 * SubMenber()), and serializing one also writes that outer object. The same type serves as the
	 * element of the member, department, group and file lists.
	 */
	public   class SubMenber implements Serializable{
		String id;
		String name;
		String file_name;
		/**
		 * This boolean field gets the accessors isDoc and setDoc, following the JavaBeans pattern
		 * that drops the "is" prefix for boolean properties.
		 */
		boolean isDoc;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getFile_name() {
			return file_name;
		}
		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}
		public boolean isDoc() {
			return isDoc;
		}
		public void setDoc(boolean isDoc) {
			this.isDoc = isDoc;
		}
		
	}
	
	
	
	
	
}
