/*
 * Gson-mapped subordinate (member id and name) with a helper that reads a JSON array of them.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * A subordinate whose reports the user may read.
 */
public class SubMemberBean implements Serializable {

	private int member_id;
	private String member_name;

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	/**
	 * Expects a JSON array of objects with member_id and member_name; unknown keys are ignored,
	 * and null input gives null instead of an empty list.
	 */
	public static List<SubMemberBean> str2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<SubMemberBean>>() {
		}.getType());
	}
}
