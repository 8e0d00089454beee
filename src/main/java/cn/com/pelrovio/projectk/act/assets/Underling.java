/*
 * Gson mapping of one subordinate that holds only a member id and a name; json2List reads a JSON
 * array of them.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * A subordinate ("followers") whose assets the user may look at.
 */
public class Underling implements Serializable {

	private int member_id;
	private String member_name;

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public static List<Underling> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<Underling>>() {
		}.getType());
	}
}
