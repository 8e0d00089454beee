/*
 * Holds what one side menu row shows: its text, its icon, its badge text, and the sub id that
 * badge belongs to, plus a public background flag read directly by callers.
 */
package cn.com.pelrovio.projectk.domain;

import android.graphics.drawable.Drawable;

/**
 * One entry of a side menu: icon, text and the unread count badge (message) of its
 * notification sub id (messageAppID).
 */
public class SlideMenuBean {

	private String content;
	private Drawable drawable;
	private String message;
	private String messageAppID;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageAppID() {
		return messageAppID;
	}

	public void setMessageAppID(String messageAppID) {
		this.messageAppID = messageAppID;
	}

	/**
	 * Public and written through setIsbackgroud with no getter, so readers take the field itself;
	 * it starts as false.
	 */
	public boolean isbackgroud;

	public void setIsbackgroud(boolean isbackgroud) {
		this.isbackgroud = isbackgroud;
	}
}
