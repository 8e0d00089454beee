/*
 * Holds a summary of one private-message conversation: who sent and received the latest message,
 * when, its content, the counts, and profile objects for the members involved. The class has only
 * fields and accessors, so any parsing into it happens elsewhere. Serializing a Msg also
 * serializes its three Member_id_info fields, so that type must itself be Serializable once those
 * fields are set.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

public class Msg implements Serializable {

//	company_id 当前登录者的公司ID
//	member_id 当前登录者的MEMID
//	last_send_time 最近一次发消息的时间戳
//	last_send_date 最近一次发消息的时间2015-05-07 09:45:45
//	last_content_id 最近一次发消息的内容ID
//	receiver_member_id 接收消息的人ID
//	sender_member_id 发起消息的人ID
//	total_num 总记录数
	
	
		private int company_id;
		/**
		 * The company and member ids are ints, while the sender and receiver ids below are
		 * Strings, so comparing them means converting one side first.
		 */
		private int member_id;
		/**
		 * last_send_time and last_send_date describe the same moment in two forms, but nothing
		 * here keeps them in step; each setter updates only its own field.
		 */
		private long last_send_time;
		private	String last_send_date;
		private	String last_content_id;
		private	String receiver_member_id;
		private String sender_member_id;
		/**
		 * total_num and unread_total_num are Strings. Callers must parse them before doing
		 * arithmetic and must handle null or non-numeric text there.
		 */
		private	String total_num;
		private	String unread_total_num;
		
		private String relation_id;
		private String content;
		/**
		 * sender_member and sender_member_id_info are separate fields of the same type; setting
		 * one leaves the other as it was.
		 */
		private Member_id_info sender_member;

		private Member_id_info receiver_member_id_info;
		private Member_id_info sender_member_id_info;
		
		private int pm_main_id;

		public int getPm_main_id() {
			return pm_main_id;
		}
		public void setPm_main_id(int pm_main_id) {
			this.pm_main_id = pm_main_id;
		}

		
		public int getCompany_id() {
			return company_id;
		}
		public void setCompany_id(int company_id) {
			this.company_id = company_id;
		}
		public int getMember_id() {
			return member_id;
		}
		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}
		public long getLast_send_time() {
			return last_send_time;
		}
		public void setLast_send_time(long last_send_time) {
			this.last_send_time = last_send_time;
		}
		public String getLast_send_date() {
			return last_send_date;
		}
		public void setLast_send_date(String last_send_date) {
			this.last_send_date = last_send_date;
		}
		public String getLast_content_id() {
			return last_content_id;
		}
		public void setLast_content_id(String last_content_id) {
			this.last_content_id = last_content_id;
		}
		public String getReceiver_member_id() {
			return receiver_member_id;
		}
		public void setReceiver_member_id(String receiver_member_id) {
			this.receiver_member_id = receiver_member_id;
		}
		public String getSender_member_id() {
			return sender_member_id;
		}
		public void setSender_member_id(String sender_member_id) {
			this.sender_member_id = sender_member_id;
		}
		public String getTotal_num() {
			return total_num;
		}
		public void setTotal_num(String total_num) {
			this.total_num = total_num;
		}
		public String getUnread_total_num() {
			return unread_total_num;
		}
		public void setUnread_total_num(String unread_total_num) {
			this.unread_total_num = unread_total_num;
		}
		public String getRelation_id() {
			return relation_id;
		}
		public void setRelation_id(String relation_id) {
			this.relation_id = relation_id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public Member_id_info getSender_member() {
			return sender_member;
		}
		public void setSender_member(Member_id_info sender_member) {
			this.sender_member = sender_member;
		}
		public Member_id_info getReceiver_member_id_info() {
			return receiver_member_id_info;
		}
		public void setReceiver_member_id_info(Member_id_info receiver_member_id_info) {
			this.receiver_member_id_info = receiver_member_id_info;
		}
		public Member_id_info getSender_member_id_info() {
			return sender_member_id_info;
		}
		public void setSender_member_id_info(Member_id_info sender_member_id_info) {
			this.sender_member_id_info = sender_member_id_info;
		}
		

		
	}
