/*
 * Holds one approval record as plain fields with getters and setters, and is Serializable so it
 * can be put into an Intent or Bundle. ApproveListFgAdapter reads it to fill a row: title and
 * add_date as text, active_name for badge text and colour, statue for action visibility,
 * member_name for applicant details, and two JSON text fields. flow_audit_id is the value sent
 * back to the server when the user acts on the record.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import java.io.Serializable;

public class ApvStatueBean implements Serializable {
	private int company_id;
	private int member_id;
	private int flow_id;
	private long add_time;
	private int app_id;
	private int type_id;
	private String add_date;
	private String title;
	private int active;
	private int source;
	private int audit_level;
	/**
	 * The adapter matches this by substring against localized pass, denial and back strings to
	 * choose the badge colour, and also shows it as the badge text.
	 */
	private String active_name;
	/**
	 * JSON object text. The adapter shows only its "content" value.
	 */
	private String content;
	/**
	 * JSON object text mapping step keys to values, read in the order given by
	 * current_audit_process_key.
	 */
	private String current_audit_process;
	/**
	 * Fixes the display order of the steps. Every key must exist in current_audit_process, or the
	 * adapter's parse throws.
	 */
	private String[] current_audit_process_key;

	private int flow_action_id;
	/**
	 * 0 or 2 hides the row's action buttons and 1 shows them.
	 */
	private int statue;
	/**
	 * Sent as the flow_audit_id request parameter when the record is approved, returned or
	 * refused.
	 */
	private int flow_audit_id;

	/**
	 * A null value hides both the name and position views in the row.
	 */
	private String member_name;
	private String member_position;
	private String files;
	private String flow_desc;

	public int getFlow_action_id() {
		return flow_action_id;
	}

	public void setFlow_action_id(int flow_action_id) {
		this.flow_action_id = flow_action_id;
	}

	public int getCompany_id() {
		return company_id;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public int getFlow_id() {
		return flow_id;
	}

	public void setFlow_id(int flow_id) {
		this.flow_id = flow_id;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public String getAdd_date() {
		return add_date;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getAudit_level() {
		return audit_level;
	}

	public void setAudit_level(int audit_level) {
		this.audit_level = audit_level;
	}

	public String getActive_name() {
		return active_name;
	}

	public void setActive_name(String active_name) {
		this.active_name = active_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCurrent_audit_process() {
		return current_audit_process;
	}

	public void setCurrent_audit_process(String current_audit_process) {
		this.current_audit_process = current_audit_process;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it show in this bean.
	 */
	public String[] getCurrent_audit_process_key() {
		return current_audit_process_key;
	}

	public void setCurrent_audit_process_key(
			String[] current_audit_process_key) {
		this.current_audit_process_key = current_audit_process_key;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public int getFlow_audit_id() {
		return flow_audit_id;
	}

	public void setFlow_audit_id(int flow_audit_id) {
		this.flow_audit_id = flow_audit_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_position() {
		return member_position;
	}

	public void setMember_position(String member_position) {
		this.member_position = member_position;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getFlow_desc() {
		return flow_desc;
	}

	public void setFlow_desc(String flow_desc) {
		this.flow_desc = flow_desc;
	}

}
