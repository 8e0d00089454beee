/*
 * Holds one member's profile: names and account, avatar and background image, birthday and sex,
 * department and position, a free-text description, email and phone numbers, chat and social
 * handles, and score and experience. Every field is a String, numbers included, and the class only
 * stores and returns what it is given, with no checks or conversions. A field that was never set
 * reads as null, so callers that show or compare a value must handle null themselves.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * A member's profile as the member info JSON gives it (the same keys as the login user).
 */
public class User_Info implements Serializable {

	private String member_name;
	private String nickname;
	private String account;
	private String avatar;
	private String background_images;
	private String birthday;
	/**
	 * Held as text, so the code in the comment must be checked with a string comparison such as
	 * "1".equals(sex), not ==, and a null sex matches no code.
	 */
	private String sex;// 1 女
	private String department_name;
	private String position_name;
	private String details;
	private String email;
	private String mobile;
	private String phone;
	private String qq;
	private String weibo;
	private String weixin;
	/**
	 * Score and exp are strings like the rest, so a value such as "120" must be parsed before any
	 * arithmetic, and parsing must allow for null or non-numeric text.
	 */
	private String score;
	private String exp;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBackground_images() {
		return background_images;
	}

	public void setBackground_images(String background_images) {
		this.background_images = background_images;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
}
