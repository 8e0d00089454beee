/*
 * Holds one department as Gson fills it from the server's data array by field name, plus list
 * state used by the department screen. childs nests sub-departments of the same type, forming a
 * tree; DepartmentFragment flattens the visible part of that tree into one list by inserting and
 * removing children.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import java.util.List;

/**
 * No equals or hashCode is defined, so List.removeAll in the fragment matches departments by
 * identity.
 */
public class DepartBean{
	int department_id;
	int department_pid;
	int company_id;
	int deep_level;
	int department_leader_id;
	int department_order;
	String department_name;
	String department_leader_name;
	/**
	 * Null or empty for a leaf department; the fragment ignores taps on such rows.
	 */
	List<DepartBean> childs;
	/**
	 * True while this department's children are present as rows in the fragment's flat list.
	 */
	boolean isExpanbled;
	boolean isChecked; //选择人
	int fatherIndex;
	public int getDepartment_id() {
		return department_id;
	}
	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}
	public int getDepartment_pid() {
		return department_pid;
	}
	public void setDepartment_pid(int department_pid) {
		this.department_pid = department_pid;
	}
	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public int getDeep_level() {
		return deep_level;
	}
	public void setDeep_level(int deep_level) {
		this.deep_level = deep_level;
	}
	public int getDepartment_leader_id() {
		return department_leader_id;
	}
	public void setDepartment_leader_id(int department_leader_id) {
		this.department_leader_id = department_leader_id;
	}
	public int getDepartment_order() {
		return department_order;
	}
	public void setDepartment_order(int department_order) {
		this.department_order = department_order;
	}
	public String getDepartment_name() {
		return department_name;
	}
	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}
	public String getDepartment_leader_name() {
		return department_leader_name;
	}
	public void setDepartment_leader_name(String department_leader_name) {
		this.department_leader_name = department_leader_name;
	}
	public List<DepartBean> getChilds() {
		return childs;
	}
	public void setChilds(List<DepartBean> childs) {
		this.childs = childs;
	}
	public boolean isExpanbled() {
		return isExpanbled;
	}
	public void setExpanbled(boolean isExpanbled) {
		this.isExpanbled = isExpanbled;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getFatherIndex() {
		return fatherIndex;
	}
	public void setFatherIndex(int fatherIndex) {
		this.fatherIndex = fatherIndex;
	}
	
}
