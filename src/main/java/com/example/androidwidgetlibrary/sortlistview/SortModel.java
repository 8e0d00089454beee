/*
 * Serializable record for one entry of the member chooser: ids and names, mobile and avatar, a
 * type code, two selection flags and the pinyin strings used for sorting. It travels whole through
 * intent extras, as the tests pass a HashSet of these under selectMembers, so its fields stay
 * serializable.
 */
package com.example.androidwidgetlibrary.sortlistview;

import java.io.Serializable;

/**
 * 通讯录/成员选择的一项：人员(type 0)、部门(1)、群组(2)或外部联系人(3)。
 */
public class SortModel implements Serializable {

	/**
	 * Fixed so a serialized entry reads back under the same class version.
	 */
	private static final long serialVersionUID = 1L;

	private String member_id;
	private String member_name;
	private String department_id;
	private String department_name;
	private String group_id;
	private String group_name;
	private String company_id;
	private String company_name;
	private String mobile;
	private String avatar;
	/**
	 * Kind of entry; a department entry as built in the tests sets type 1 with only the department
	 * id and name.
	 */
	private int type;
	/** Still to be added: the screens that receive picked people set it false for the ones they already hold. */
	private boolean userful = true;
	/**
	 * Read by getIsSelected and written by setSelected; false until set.
	 */
	private boolean isSelected;
	/** 显示数据拼音的首字母 */
	private String sortLetters;
	/**
	 * Held alongside sortLetters; nothing in this class fills them.
	 */
	private String fullSpell;
	private String firstSpell;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUserful() {
		return userful;
	}

	public void setUserful(boolean userful) {
		this.userful = userful;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * PinyinComparator calls equals on this value, so it must be set before sorting; "@" sorts
	 * first and "#" last.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}
}
