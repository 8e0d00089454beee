/*
 * Serializable holder for one report comment: author id and avatar, text and create time, plus a
 * local flag for whether sending succeeded.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import java.io.Serializable;

/**
 * One comment on a day or week report; create_time is in seconds. sendSucess is local: a comment
 * from the server's list was sent.
 */
public class DayWeekCommentBean implements Serializable {

	private int member_id;
	private String avatar;
	private String content;
	private long create_time;
	/**
	 * Starts as true, so comments built from server data count as sent; only code that calls
	 * setSendSucess(false) marks a comment as pending or failed.
	 */
	private boolean sendSucess = true;

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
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

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public boolean isSendSucess() {
		return sendSucess;
	}

	public void setSendSucess(boolean sendSucess) {
		this.sendSucess = sendSucess;
	}
}
