/*
 * Adds the holding member's id and name to the Device fields; json2List reads a JSON array of
 * these records through Gson.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * An asset in use by one of the user's subordinates (use_member_id, member_name).
 */
public class MyUnderlingAssets extends Device {

	private int use_member_id;
	private String member_name;

	public int getUse_member_id() {
		return use_member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public static List<MyUnderlingAssets> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<MyUnderlingAssets>>() {
		}.getType());
	}
}
