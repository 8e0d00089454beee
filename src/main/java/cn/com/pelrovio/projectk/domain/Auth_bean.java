/*
 * A read-only permission entry filled by Gson. There are only getters, so field values come from
 * JSON alone, and any id missing from the JSON reads as 0.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One permission on a document (editor, user or reader), given to a member, a department or a
 * group; filled by Gson from the "auth_list" array.
 */
public class Auth_bean implements Serializable {

	private long auth_id;
	private long member_id;
	private String member_name;
	private String avatar;
	private long department_id;
	private String department_name;
	private long group_id;

	public long getAuth_id() {
		return auth_id;
	}

	public long getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getDepartment_id() {
		return department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public long getGroup_id() {
		return group_id;
	}

	/**
	 * Parses a JSON array of permissions.
	 */
	public static ArrayList<Auth_bean> str2List(String str) {
		// The TypeToken asks for List, but Gson builds an ArrayList for it, which the declared
		// return type relies on; null or empty text gives null.
		return new Gson().fromJson(str, new TypeToken<List<Auth_bean>>() {
		}.getType());
	}
}
