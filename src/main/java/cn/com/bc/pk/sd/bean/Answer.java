/*
 * Plain holder for one answer, filled by Gson or by setters. Most ids, counts, status, update time
 * and nickname can be set but not read back here. Content, source, time, avatar, name and question
 * id have getters for display.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 回答（课程讨论的回复、收藏问答里的答案）
 */
public class Answer {
	private long question_id;
	private long company_id;
	private long member_id;
	private long course_id;
	private String content;
	private long parent_id;
	private long comment_member_id;
	private int answernum;
	private int status;
	private String source;
	/**
	 * Types differ from Discussion: mfav and updatetime are longs here but an int and a String
	 * there, and answernum is an int here but a long there.
	 */
	private long mfav;//赞数量
	private String createtime;
	private long updatetime;
	private String avatar;
	private String member_name;
	private String nickname;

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
	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}
	public void setComment_member_id(long comment_member_id) {
		this.comment_member_id = comment_member_id;
	}
	public void setAnswernum(int answernum) {
		this.answernum = answernum;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setMfav(long mfav) {
		this.mfav = mfav;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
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
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
