/*
 * A flat node of the organisation tree. Rows link to their parents by the strings tag and
 * father_tag rather than by object references. The display state of the tree (deep_level,
 * ishaschild, isexpand) is kept on each row, so a flat list can be indented and folded from the
 * rows alone.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * One row of the organisation tree: a department (tag is its department_id, father_tag its parent,
 * "-1" at the top) or a member (tag is the member_id).
 */
public class Contacts_Org implements Serializable {

	/**
	 * A string, so department ids and member ids can share one field; compare tags with equals,
	 * not ==.
	 */
	private String tag;
	private String father_tag;
	private String name;
	private String icon;
	private String nickname;
	private String position;
	private int position_id;
	private String mobile;
	private String phone;
	private String message;
	private String department_leader_name;
	/**
	 * An int flag that this class stores without interpreting.
	 */
	private int is_department_member;
	/**
	 * Depth is stored, not computed; whoever builds the list must set it to match the father_tag
	 * chain.
	 */
	private int deep_level;
	private boolean ishaschild;
	private boolean isexpand;
	/**
	 * Starts true and has no setter, so only JSON or serialized data can make it false.
	 */
	private boolean expandAble = true;// 子部门已加载完

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getFather_tag() {
		return father_tag;
	}

	public void setFather_tag(String father_tag) {
		this.father_tag = father_tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPosition_id(int position_id) {
		this.position_id = position_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDepartment_leader_name() {
		return department_leader_name;
	}

	public void setDepartment_leader_name(String department_leader_name) {
		this.department_leader_name = department_leader_name;
	}

	public int getIs_department_member() {
		return is_department_member;
	}

	public void setIs_department_member(int is_department_member) {
		this.is_department_member = is_department_member;
	}

	public int getDeep_level() {
		return deep_level;
	}

	public void setDeep_level(int deep_level) {
		this.deep_level = deep_level;
	}

	public boolean isIshaschild() {
		return ishaschild;
	}

	public void setIshaschild(boolean ishaschild) {
		this.ishaschild = ishaschild;
	}

	public boolean isIsexpand() {
		return isexpand;
	}

	public void setIsexpand(boolean isexpand) {
		this.isexpand = isexpand;
	}

	public boolean isExpandAble() {
		return expandAble;
	}
}
