/*
 * A leave type to choose from, built either from JSON by json2List or directly through the
 * constructor.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A leave (or overtime) type to choose in an application: id is sent as type_id.
 */
public class LeaveType implements Serializable {

	private int id;
	/**
	 * Set by both paths but has no getter here.
	 */
	private int leave_unit;// 0 天 1 小时
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public LeaveType(int id, int leave_unit, String name) {
		this.id = id;
		this.leave_unit = leave_unit;
		this.name = name;
	}

	public static ArrayList<LeaveType> json2List(String str) {
		// With no no-arg constructor, Gson creates instances without running the constructor and
		// sets the fields from JSON; null or empty text gives null.
		return new Gson().fromJson(str, new TypeToken<ArrayList<LeaveType>>() {
		}.getType());
	}
}
