/*
 * Holds one discussion post as Gson parses it; json2List turns a JSON array into a list. Gson
 * fills every field by name whether or not it has an accessor. Several ids, the status and the
 * update time have setters only, so they can be written but not read back through this class.
 */
package cn.com.bc.pk.sd.act.course;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 课程讨论区的一条讨论（讨论列表的 result、讨论详情的 data）
 */
public class Discussion {
	private long question_id;
	private long company_id;
	private long member_id;
	private long course_id;
	private long parent_id;
	private long comment_member_id;
	private String content;
	private String avatar;
	private String member_name;
	private String source;//来源
	private String createtime;
	private String updatetime;
	/**
	 * answernum is a long and mfav an int, while Answer holds them as int and long, and updatetime
	 * is a String here but a long there. Copying between the two classes needs conversions.
	 */
	private long answernum;//回复数
	private int mfav;//赞数
	private int status;

	public static List<Discussion> json2List(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Discussion>>() {
		}.getType());
	}

	public long getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(long question_id) {
		this.question_id = question_id;
	}
	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}
	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}
	public long getCourse_id() {
		return course_id;
	}
	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}
	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}
	public void setComment_member_id(long comment_member_id) {
		this.comment_member_id = comment_member_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public long getAnswernum() {
		return answernum;
	}
	/**
	 * setAnswernum and setMfav let a caller change the shown counts without parsing again.
	 */
	public void setAnswernum(long answernum) {
		this.answernum = answernum;
	}
	public int getMfav() {
		return mfav;
	}
	public void setMfav(int mfav) {
		this.mfav = mfav;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
