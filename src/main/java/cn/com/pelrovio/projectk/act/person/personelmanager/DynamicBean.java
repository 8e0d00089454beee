/*
 * Read-only record that Gson fills from the JSON keys its fields are named after; json2List turns
 * a JSON array into a list of them.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * A project dynamic (a post) or a comment on one.
 */
public class DynamicBean implements Serializable {

	private int dynamic_id;
	private int member_id;
	private String member_name;
	private String avatar;
	private String content;
	private String create_date;
	private int comment_count;

	public int getDynamic_id() {
		return dynamic_id;
	}

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_date() {
		return create_date;
	}

	public int getComment_count() {
		return comment_count;
	}

	/**
	 * The anonymous TypeToken keeps the List element type at runtime, so Gson builds DynamicBean
	 * objects rather than maps; a null input gives null.
	 */
	public static List<DynamicBean> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<DynamicBean>>() {
		}.getType());
	}
}
