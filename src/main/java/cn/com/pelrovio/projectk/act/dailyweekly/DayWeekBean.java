/*
 * Serializable entry for a report list, holding the report id, member names, subject, two
 * creation-time strings, a member id and a deletion flag. The static str2List helper uses Gson to
 * turn a JSON array string into a list of these entries.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class DayWeekBean implements Serializable {
	private int report_id;
	private String member_names;
	private String subject;
	private String createtime;
	private String create_datetime;
	/**
	 * 是否有删除功能
	 */
	private boolean canDel = false;
	/**
	 * 员工ID
	 */
	private int member_id;

	/**
	 * The anonymous TypeToken subclass keeps the element type List<DayWeekBean> at runtime, so
	 * Gson builds DayWeekBean objects rather than generic maps; a null input string yields null.
	 */
	public static List<DayWeekBean> str2List(String jsonStr) {
		@SuppressWarnings("serial")
		TypeToken<List<DayWeekBean>> typeToken = new TypeToken<List<DayWeekBean>>() {
		};
		return new Gson().fromJson(jsonStr, typeToken.getType());

	}

	/**
	 * Gson fills fields by name, and the class has a default constructor, so canDel stays false
	 * unless the JSON carries a canDel key or setCanDel is called.
	 */
	public boolean isCanDel() {
		return canDel;
	}

	public void setCanDel(boolean canDel) {
		this.canDel = canDel;
	}

	public int getReport_id() {
		return report_id;
	}

	public void setReport_id(int report_id) {
		this.report_id = report_id;
	}

	public String getMember_names() {
		return member_names;
	}

	public void setMember_names(String member_names) {
		this.member_names = member_names;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreate_datetime() {
		return create_datetime;
	}

	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}

}
