/*
 * A member reference whose identity is its member_id alone, so sets and maps de-duplicate members
 * by id whatever their name or avatar.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * A member as the server nests it in other rows (sender, receiver, publisher) and as the
 * calendar-authorised member list lists it. Two infos are equal when their member_id is.
 */
public class Member_id_info implements Serializable {

	private int member_id;
	private String member_name;
	private String avatar;
	private String mobile;

	public int getMember_id() {
		return member_id;
	}

	/**
	 * Changing the id while the object sits in a HashSet or is a map key breaks lookup, because
	 * the hash follows the id.
	 */
	public void setMember_id(int member_id) {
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

	public String getMobile() {
		return mobile;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also rejects null; subclass instances count as equal when the ids
		// match.
		return o instanceof Member_id_info && ((Member_id_info) o).member_id == member_id;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since the id itself is the hash: member 42 hashes to 42.
		return member_id;
	}

	/**
	 * Parses a JSON array of members; Gson builds an ArrayList for the List type.
	 */
	public static List<Member_id_info> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<Member_id_info>>() {
		}.getType());
	}
}
