/*
 * Only getters exist, so a missing type, text or identifier keeps its Java default (0 or null)
 * after Gson fills it.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * One piece of a micro chat text, the JSON inside a kk tag: type 2 is a link, mention (@) or
 * topic (#), type 4 a face image named by identifier; text is what is shown.
 */
public class Chat_bean implements Serializable {

	private int type;
	private String text;
	private String identifier;

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getIdentifier() {
		return identifier;
	}
}
