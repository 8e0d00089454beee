/*
 * Holds one attendance record for a member on a date: its id, sign-in and sign-out times, and a
 * status code and content text for each. json4List turns a JSON array into a list of these
 * records.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so instances can be passed as Bundle or Intent extras.
 */
public class WorkRecord implements Serializable {

	private int id;
	private String date;
	private int member_id;
	private String workTime;//签到时间
	private String quittingTime;//签退时间
	private int workTimeStatus;//签到时间状态
	private int quittingTimeStatus;//签退时间状态
	private String workTimeContent;//签到时间内容
	private String quittingTimeContent;//签退时间内容
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getMember_id() {
		return member_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getQuittingTime() {
		return quittingTime;
	}
	public void setQuittingTime(String quittingTime) {
		this.quittingTime = quittingTime;
	}
	
	
	public int getWorkTimeStatus() {
		return workTimeStatus;
	}
	public void setWorkTimeStatus(int workTimeStatus) {
		this.workTimeStatus = workTimeStatus;
	}
	public int getQuittingTimeStatus() {
		return quittingTimeStatus;
	}
	public void setQuittingTimeStatus(int quittingTimeStatus) {
		this.quittingTimeStatus = quittingTimeStatus;
	}
	
	public String getWorkTimeContent() {
		return workTimeContent;
	}
	public void setWorkTimeContent(String workTimeContent) {
		this.workTimeContent = workTimeContent;
	}
	public String getQuittingTimeContent() {
		return quittingTimeContent;
	}
	public void setQuittingTimeContent(String quittingTimeContent) {
		this.quittingTimeContent = quittingTimeContent;
	}
	/**
	 * Gson fills fields by matching JSON keys to field names, so keys such as member_id and
	 * workTimeStatus must be spelled exactly as here. It returns null for null or empty input and
	 * builds an ArrayList for the List type.
	 */
	public static ArrayList<WorkRecord> json4List(String data){
		return new Gson().fromJson(data, new TypeToken<List<WorkRecord>>(){}.getType());
	}
	
	
	
}
