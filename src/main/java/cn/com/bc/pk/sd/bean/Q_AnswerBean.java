/*
 * Holds one answer with its reply and like counts, and is Java-serialized when handed between
 * screens, so any new field needs a serializable type. Question_Comment has the same fields except
 * create_datetime but is not Serializable, so it cannot travel the same way.
 */
package cn.com.bc.pk.sd.bean;

import java.io.Serializable;

/**
 * 问题的一个答案（问答详情的答案列表、答案详情），在界面间作为 Serializable 传递
 */
public class Q_AnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String avatar;
	/**
	 * A long here, while Course keeps its like count as an int.
	 */
	private long commendnum;//赞数
	private long company_id;
	private String content;
	/**
	 * Two time fields come from the JSON: only createtime has a getter, and create_datetime can
	 * only be set.
	 */
	private String create_datetime;
	private String createtime;
	private String images;
	private long member_id;
	private String member_name;
	private long parent_id;
	private long parent_reply_id;
	private long question_id;
	private long reply_id;
	private long reply_num;//回复数
	private String source;
	private int status;
	private String title;

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public long getCommendnum() {
		return commendnum;
	}
	public void setCommendnum(long commendnum) {
		this.commendnum = commendnum;
	}
	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setImages(String images) {
		this.images = images;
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
	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}
	public void setParent_reply_id(long parent_reply_id) {
		this.parent_reply_id = parent_reply_id;
	}
	public void setQuestion_id(long question_id) {
		this.question_id = question_id;
	}
	public long getReply_id() {
		return reply_id;
	}
	public void setReply_id(long reply_id) {
		this.reply_id = reply_id;
	}
	public long getReply_num() {
		return reply_num;
	}
	/**
	 * Lets the shown reply count change on this object without parsing again.
	 */
	public void setReply_num(long reply_num) {
		this.reply_num = reply_num;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
