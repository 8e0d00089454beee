/*
 * Serializable data holder built from a JSON array by json2List. Gson fills fields by name, so the
 * underscore-named fields must keep the server's key names. Only the selection flag and the three
 * spelling fields have setters, so everything else stays as parsed.
 */
package cn.com.pelrovio.projectk.act.contacts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * An external contact (a member of another company). firstSpell, fullSpell and sortLetters
 * are worked out locally from member_name for the A-Z list.
 */
public class NewContact implements Serializable {

	private int member_id;
	private String member_name;
	private String avatar;
	private String mobile;
	private String email;
	private int company_id;
	private String company_name;
	/**
	 * Selection state, false after parsing unless the JSON carries a seleced key.
	 */
	private boolean seleced;
	private String firstSpell;
	private String fullSpell;
	private String sortLetters;

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public boolean isSeleced() {
		return seleced;
	}

	public void setSeleced(boolean seleced) {
		this.seleced = seleced;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Gson returns null for a null or empty string and throws JsonSyntaxException for malformed
	 * input, so callers must handle both.
	 */
	public static List<NewContact> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<NewContact>>() {
		}.getType());
	}
}
