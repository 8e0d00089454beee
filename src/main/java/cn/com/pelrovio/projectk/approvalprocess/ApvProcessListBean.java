/*
 * Holds one approval process that can be started, as the server sends it: ids, title, content, an
 * attachment string, and the current audit process as raw JSON text with its step keys in a
 * separate array. It has only plain getters and setters, so nothing here parses that JSON. Being
 * Serializable, it can be passed whole between screens.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import java.io.Serializable;

/**
 * A process (flow) that can be started: its audit_process JSON and the keys of its steps.
 */
public class ApvProcessListBean implements Serializable {

	private int flow_id;
	private int type_id;
	private String title;
	private String content;
	private String files;
	/**
	 * Kept as unparsed text; current_audit_process_key lists the keys of its steps.
	 */
	private String current_audit_process;
	private String[] current_audit_process_key;

	public int getFlow_id() {
		return flow_id;
	}

	public void setFlow_id(int flow_id) {
		this.flow_id = flow_id;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getCurrent_audit_process() {
		return current_audit_process;
	}

	public void setCurrent_audit_process(String current_audit_process) {
		this.current_audit_process = current_audit_process;
	}

	public String[] getCurrent_audit_process_key() {
		return current_audit_process_key;
	}

	public void setCurrent_audit_process_key(String[] current_audit_process_key) {
		this.current_audit_process_key = current_audit_process_key;
	}
}
