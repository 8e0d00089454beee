/*
 * Gson-mapped check point of a work plan with a helper that reads a JSON array of them.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * A check point of a work plan (季点): type "1" sign in, otherwise sign out; time is the planned
 * time and real_time the time checked, both in seconds since midnight; result the outcome code.
 */
public class Point implements Serializable {

	private String title;
	private String type;
	/**
	 * An int, while real_time is a String, so parsing the same number from the two fields takes
	 * different handling.
	 */
	private int time;
	private String real_time;
	private String result;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public int getTime() {
		return time;
	}

	public String getReal_time() {
		return real_time;
	}

	public String getResult() {
		return result;
	}

	/**
	 * Keys must match the field names; a field missing from the JSON leaves null, or 0 for time.
	 */
	public static List<Point> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<Point>>() {
		}.getType());
	}
}
