/*
 * Parses the saved user JSON into string fields, and setJSONdatas is the only way to fill them, so
 * a new object holds nulls until it gets non-null text.
 */
package cn.com.bc.pk.sd.bean;

import cn.com.bc.pk.sd.http.HttpAddress;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户的信息，取自办公端保存的 user_info（个人信息接口的 data）
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	String member_id;
	String nickname;
	String score;
	String details;
	String avatar;

	/**
	 * Fills the fields from the saved JSON text; null (nothing saved yet) leaves them empty. A
	 * relative avatar path gets the server address in front, as the office app does.
	 */
	public void setJSONdatas(String json) {
		if (json == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// optString gives an empty string for a missing key, so after a successful parse no
			// field is null.
			member_id = obj.optString("member_id");
			nickname = obj.optString("nickname");
			score = obj.optString("score");
			details = obj.optString("details");
			avatar = obj.optString("avatar");
			if (!avatar.contains("http")) {
				avatar = HttpAddress.GL_ADDRESS + avatar;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMember_id() {
		return member_id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getScore() {
		return score;
	}
	public String getDetails() {
		return details;
	}
	public String getAvatar() {
		return avatar;
	}
}
