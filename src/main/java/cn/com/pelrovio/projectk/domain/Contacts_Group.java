/*
 * A recursive bean: a group row holds member rows of the same class in child. position_id, phone,
 * message and leader have setters but no getters here, so this class writes them but never reads
 * them.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A group in the contacts (a group I joined, an interest group, a project team), or one member
 * row of it: a group holds its members in child.
 */
public class Contacts_Group implements Serializable {

	private int id;
	private String name;
	private String icon;
	private String nickname;
	private String position;
	private int position_id;
	private String mobile;
	private String phone;
	private String message;
	private boolean leader;// 是否群主
	/**
	 * Starts null and nothing here creates an empty list, so callers must check it before they
	 * iterate.
	 */
	private List<Contacts_Group> child;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPosition_id(int position_id) {
		this.position_id = position_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLeader(boolean leader) {
		this.leader = leader;
	}

	public List<Contacts_Group> getChild() {
		return child;
	}

	public void setChild(List<Contacts_Group> child) {
		this.child = child;
	}
}
