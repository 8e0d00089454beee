/*
 * Holds one comment on a document: its own id, the document it belongs to, the author's id, name
 * and avatar, the text, and the creation time as a string. str2List turns a JSON array into an
 * ArrayList of these with Gson, and the setters let a comment made locally be filled in the same
 * shape.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment on a document ("documents_comment_list"); reply_id is the comment's id, 0 for a
 * comment just written here.
 */
public class commentDocument_bean implements Serializable {

	private long reply_id;
	private long documents_id;
	private long member_id;
	private String member_name;
	private String avatar;
	private String content;
	/**
	 * Unlike the long time of a task comment, this time is text, so it is shown or parsed as given
	 * rather than converted from seconds.
	 */
	private String create_time;

	public long getReply_id() {
		return reply_id;
	}

	public void setReply_id(long reply_id) {
		this.reply_id = reply_id;
	}

	public long getDocuments_id() {
		return documents_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * The TypeToken asks Gson for an ArrayList, so the result can be appended to in place; a null
	 * or empty string gives null.
	 */
	public static ArrayList<commentDocument_bean> str2List(String str) {
		return new Gson().fromJson(str, new TypeToken<ArrayList<commentDocument_bean>>() {
		}.getType());
	}
}
