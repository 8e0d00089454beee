/*
 * Mirrors JSON where each person's data sits under member_id_info. That object is null when the
 * key is missing, so callers check before reading it.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 同事圈里的一个同事（参与课程的人员列表），人员资料在 member_id_info 里
 */
public class Colleague {
	private MemberInfo member_id_info;

	public MemberInfo getMember_id_info() {
		return member_id_info;
	}

	public static class MemberInfo {
		private String avatar;
		private String member_name;
		private String details;//个人简介

		public String getAvatar() {
			return avatar;
		}
		public String getMember_name() {
			return member_name;
		}
		public String getDetails() {
			return details;
		}
	}
}
