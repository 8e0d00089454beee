/*
 * Serializable holder of a report's done_data, next_data and needhelp strings, which bean2json
 * turns into JSON text.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;

import java.io.Serializable;

public class NewReportWorkBean implements Serializable{

	private String done_data;
	private String next_data;
	private String needhelp;
	
	/**
	 * Builds a new Gson each call. Gson names the JSON keys after the fields and leaves out null
	 * ones, so renaming a field changes the output keys.
	 */
	static String bean2json(NewReportWorkBean bean){
		Gson gson = new Gson();
		String json = gson.toJson(bean);
		return json;
	}
	public String getNeedhelp() {
		return needhelp;
	}
	public void setNeedhelp(String needhelp) {
		this.needhelp = needhelp;
	}
	public String getDone_data() {
		return done_data;
	}
	public void setDone_data(String done_data) {
		this.done_data = done_data;
	}
	public String getNext_data() {
		return next_data;
	}
	public void setNext_data(String next_data) {
		this.next_data = next_data;
	}
	
}
