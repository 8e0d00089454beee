/*
 * Holds one member's attendance statistics for a given year and month, and json2List turns a JSON
 * array of such records into a list. Only the member id, year and month are ints. Every count and
 * duration is kept as a String, so callers must parse them before comparing or adding.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class Overview implements Serializable {

	/**
	 * member_id 员工ID 
statistics_year int 年份 
statistics_month int 月份 
annual_leave string 带薪休假天数 
remain_annual_leave string 剩余休假天数 
remain_exchange_worktime string 剩余加班时长 
work_day string 每月应出勤天数 
actual_work_day string 当前月实际出勤天数 
leave_time_total string 内部请假时长 
no_checking_num string 未打卡天数 
late_num string 迟到天数 
early_num string 早退天数 
extra_work_time_total string 加班总时长 
real_no_checking_num string 真实旷工天数
	 */
	private int member_id;
	/**
	 * The year and month are stored as given with no range check, so a month of 0 or 13 passes
	 * through unchanged.
	 */
	private int statistics_year;
	private int statistics_month;
	private String annual_leave;
	private String remain_annual_leave;
	private String remain_exchange_worktime;
	private String work_day;
	private String actual_work_day;
	private String leave_time_total;
	/**
	 * The count fields hold whatever text the JSON supplies. A value sent as a JSON number is read
	 * by Gson into its string form, so 3 arrives as "3".
	 */
	private String no_checking_num;
	private String late_num;
	private String early_num;
	private String extra_work_time_total;
	private String real_no_checking_num;
	public int getMember_id() {
		return member_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public int getStatistics_year() {
		return statistics_year;
	}
	public void setStatistics_year(int statistics_year) {
		this.statistics_year = statistics_year;
	}
	public int getStatistics_month() {
		return statistics_month;
	}
	public void setStatistics_month(int statistics_month) {
		this.statistics_month = statistics_month;
	}
	public String getAnnual_leave() {
		return annual_leave;
	}
	public void setAnnual_leave(String annual_leave) {
		this.annual_leave = annual_leave;
	}
	public String getRemain_annual_leave() {
		return remain_annual_leave;
	}
	public void setRemain_annual_leave(String remain_annual_leave) {
		this.remain_annual_leave = remain_annual_leave;
	}
	public String getRemain_exchange_worktime() {
		return remain_exchange_worktime;
	}
	public void setRemain_exchange_worktime(String remain_exchange_worktime) {
		this.remain_exchange_worktime = remain_exchange_worktime;
	}
	public String getWork_day() {
		return work_day;
	}
	public void setWork_day(String work_day) {
		this.work_day = work_day;
	}
	public String getActual_work_day() {
		return actual_work_day;
	}
	public void setActual_work_day(String actual_work_day) {
		this.actual_work_day = actual_work_day;
	}
	public String getLeave_time_total() {
		return leave_time_total;
	}
	public void setLeave_time_total(String leave_time_total) {
		this.leave_time_total = leave_time_total;
	}
	public String getNo_checking_num() {
		return no_checking_num;
	}
	public void setNo_checking_num(String no_checking_num) {
		this.no_checking_num = no_checking_num;
	}
	public String getLate_num() {
		return late_num;
	}
	public void setLate_num(String late_num) {
		this.late_num = late_num;
	}
	public String getEarly_num() {
		return early_num;
	}
	public void setEarly_num(String early_num) {
		this.early_num = early_num;
	}
	public String getExtra_work_time_total() {
		return extra_work_time_total;
	}
	public void setExtra_work_time_total(String extra_work_time_total) {
		this.extra_work_time_total = extra_work_time_total;
	}
	public String getReal_no_checking_num() {
		return real_no_checking_num;
	}
	public void setReal_no_checking_num(String real_no_checking_num) {
		this.real_no_checking_num = real_no_checking_num;
	}
	
	/**
	 * Expects a top-level JSON array, and each element becomes one Overview whose missing keys
	 * stay null or 0. A null or empty string returns null, "[]" returns an empty list, and a
	 * top-level object or malformed text throws JsonSyntaxException. Example:
	 * [{"member_id":7,"late_num":"2"}] gives one entry with member_id 7, late_num "2" and
	 * statistics_month 0.
	 */
	public static ArrayList<Overview> json2List(String json) {
		Gson gson = new Gson();
		ArrayList<Overview> overviews = gson.fromJson(json,  new TypeToken<ArrayList<Overview>>() {  
        }.getType()); 
		return overviews;
	}
	
	
	
	
	
}
