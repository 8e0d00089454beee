/*
 * Holds one chat message between two users and converts it to and from JSON with Gson.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import com.google.gson.Gson;

public class ChatBean {
	public String mUserId;
	public String mUserpetname;
	public String msg;
	public String targetUserId;
	public String targetUserpetname;

	public ChatBean() {

	}


	/**
	 * Gson uses the public field names as JSON keys, so json2Obj reads back exactly what toString
	 * writes.
	 */
	public static ChatBean json2Obj(String json) {
		Gson gson = new Gson();
		ChatBean chatBean = gson.fromJson(json, ChatBean.class);
		return chatBean;
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
}
