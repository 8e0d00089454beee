/*
 * Five private string fields for a chat message's sender, target and text.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

public class ChatReceiveBean {
	private String mUserId;
	private String mUserpetname;
	private String msg;
	private String targetUserId;
	private String targetUserpetname;
}
