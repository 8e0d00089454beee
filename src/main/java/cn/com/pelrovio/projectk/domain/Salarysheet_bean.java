/*
 * Holds one wage sheet entry as plain strings plus one count: ids of the list, wage, member and
 * company, the member's contact and display details, a status, a creation date, and the sheet's
 * column titles next to its values. It has no logic of its own; callers fill it through the
 * setters and read it through the getters, and because every field is a String or an int, the
 * whole bean can be written out with Java serialization.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * One wage sheet sent to the user: data holds the values, title_field the column titles.
 */
public class Salarysheet_bean implements Serializable {

	private String wage_list_id;
	private String wage_id;
	private String member_id;
	private String company_id;
	private String email;
	private String name;
	private String status;
	private String create_date;
	private String wage_name;
	private String avatar;
	private String member_name;
	/**
	 * Kept as one string and never split or paired with data here; both stay exactly as they were
	 * set.
	 */
	private String title_field;
	private String data;
	/**
	 * A plain int, so it reads 0 until setData_length is called; nothing in this class derives it
	 * from data.
	 */
	private int data_length;

	public String getWage_list_id() {
		return wage_list_id;
	}

	public void setWage_list_id(String wage_list_id) {
		this.wage_list_id = wage_list_id;
	}

	public void setWage_id(String wage_id) {
		this.wage_id = wage_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getWage_name() {
		return wage_name;
	}

	public void setWage_name(String wage_name) {
		this.wage_name = wage_name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getTitle_field() {
		return title_field;
	}

	public void setTitle_field(String title_field) {
		this.title_field = title_field;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getData_length() {
		return data_length;
	}

	public void setData_length(int data_length) {
		this.data_length = data_length;
	}
}
