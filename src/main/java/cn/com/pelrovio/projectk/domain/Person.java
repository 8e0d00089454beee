/*
 * A subordinate entry parsed by str4List, with a selected flag that defaults to false.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A subordinate whose attendance the head view can show; selected marks the one shown.
 */
public class Person implements Serializable {

	private int member_id;
	private String member_name;
	/**
	 * Nothing here keeps only one Person selected; callers must clear the others when they select
	 * one.
	 */
	private boolean selected;

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public static ArrayList<Person> str4List(String str) {
		// Null or empty text gives null rather than an empty list.
		return new Gson().fromJson(str, new TypeToken<ArrayList<Person>>() {
		}.getType());
	}
}
