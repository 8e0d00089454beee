/*
 * Holds one summary row, filled by Gson from the list response: the ids used to open the detail
 * screen and to approve, reject or revoke, the audit status code, the archive flag and the people
 * involved. The list adapter reads audit_status to pick a label, color and whether actions show,
 * reads is_file to choose the archive text, and joins the names in audits_info.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import java.util.List;

import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListItemBean.Members_info;

public class SummaryListItemBean {
	int audit_id;
	int meeting_id;
	/**
	 * Values 0 to 4 select the status label and color; only 0 keeps the row's action buttons
	 * visible.
	 */
	int audit_status;
	String create_time;
	/**
	 * 1 shows the archived text; any other value shows the not-archived text.
	 */
	int is_file;
	String start_time;
	int summary_id;
	String title;
	Members_info noter_info;
	/**
	 * The adapter loops over this list to join the auditor names.
	 */
	List<Members_info> audits_info;
	
	/** setter and getter */
	public int getSummary_id() {
		return summary_id;
	}
	public void setSummary_id(int summary_id) {
		this.summary_id = summary_id;
	}
	public int getAudit_status() {
		return audit_status;
	}
	public void setAudit_status(int audit_status) {
		this.audit_status = audit_status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public Members_info getNoter_info() {
		return noter_info;
	}
	public void setNoter_info(Members_info noter_info) {
		this.noter_info = noter_info;
	}
	public List<Members_info> getAudits_info() {
		return audits_info;
	}
	public void setAudits_info(List<Members_info> audits_info) {
		this.audits_info = audits_info;
	}
	public int getIs_file() {
		return is_file;
	}
	public void setIs_file(int is_file) {
		this.is_file = is_file;
	}
	public int getAudit_id() {
		return audit_id;
	}
	public void setAudit_id(int audit_id) {
		this.audit_id = audit_id;
	}
	public int getMeeting_id() {
		return meeting_id;
	}
	public void setMeeting_id(int meeting_id) {
		this.meeting_id = meeting_id;
	}
}
