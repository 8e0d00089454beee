/*
 * Models a push payload as two integer ids (app_id, sub_id) plus a nested Message, and builds it
 * from JSON with Gson in json2Obj. Equality flows downward: PushNotification.equals and hashCode
 * compare the two ids and delegate to Message.equals and Message.hashCode. Those in turn look at
 * only sixteen of Message's fields. Message is a non-static inner class, so every Message instance
 * is tied to an enclosing PushNotification, and writing a Message with Java serialization also
 * writes that outer object.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

/**
 * Serializable, and so is the nested Message, whose fields are only ints, doubles and Strings, so
 * a notification can be written with Java serialization together with its message.
 */
public class PushNotification implements Serializable{
	
	private int app_id ;
	/**
	 * Starts non-null so getMessage returns a usable object on a fresh instance; setMessage can
	 * still replace it with null, which equals and hashCode both tolerate.
	 */
	private Message message = new Message();
	private int sub_id ;
	
	
	/**
	 * Standard 31-based combination of app_id, message and sub_id. For example, app_id 1, a null
	 * message and sub_id 2 give 31*1+1 = 32, then 31*32+0 = 992, then 31*992+2 = 30754. Any field
	 * added to equals must be added here too, or equal objects could hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + app_id;
		// A null message contributes 0, matching equals, where two null messages count as equal.
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + sub_id;
		return result;
	}
	/**
	 * Two notifications are equal only when both ids match and their messages are equal by
	 * Message.equals, or both messages are null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact runtime classes rather than using instanceof means a subclass instance
		// is never equal to a plain PushNotification, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		PushNotification other = (PushNotification) obj;
		if (app_id != other.app_id)
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (sub_id != other.sub_id)
			return false;
		return true;
	}
	public int getApp_id() {
		return app_id;
	}
	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}
	public int getSub_id() {
		return sub_id;
	}
	public void setSub_id(int sub_id) {
		this.sub_id = sub_id;
	}
	public Message getMessage() {
		return message;
	}
	/**
	 * Accepts null; hashCode and equals then treat the message as contributing 0 and match only
	 * another null message.
	 */
	public void setMessage(Message message) {
		this.message = message;
	}



	/**
	 * Flat holder whose snake_case field names are what Gson matches against JSON keys under its
	 * default naming policy, so renaming a field changes which key fills it.
	 */
	public class Message implements Serializable{
		private int action_id;
		private int announce_id ; 
		private String add_date;
		private int documents_id;
		private int ichat_id; 
		private int todolist_id; 
		private String leave_name; 
		private int member_id; 
		private int micromail_inbox_id; 
		private int micromail_outbox_id; 
		private int reply_id; 
		private String title;
		private String content;
		private String from_member_id;
		private String send_date ;
		private int wage_id;
		private String meeting_id ;
		private String send_member_name;
		private String group_name;
		private int is_folder;
		private String documents_name;
		private String leave_member_name ;
		/**
		 * Like add_date, tab, report_id, task_id and all the name fields, type is outside equals
		 * and hashCode, so messages that differ only in these fields compare equal.
		 */
		private int type;
		private String checking_unusual_apply_date ;

		private int tab ;
		
		private int report_id;
		
		//-------------------任务
		/**
		 *  "end_date": "完成时间",
	            "target_address": "",
	            "target_longitude": 0,
	            "target_latitude": 0,
	            "target_finish_time": "",
	            "meeting_id": "",
	            "create_member_name": "",
		 * */
		
		private int task_id ;
		private String end_date ;
		private String target_address ;
		/**
		 * The coordinates are doubles, so fractional JSON numbers are kept; like every primitive
		 * field here they read as 0 until set.
		 */
		private double target_longitude ;
		private double target_latitude ;
		private String target_finish_time;
		private String create_member_name ;
 
		private int flow_action_id;
		
		private String from_member_name;
		private String to_member_name ;
		private String to_reply_member_name ;
		
		
		public String getMember_name() {
			return member_name;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}


		public int getMember_id() {
			return member_id;
		}
		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}


		/**
		 * Declared after its accessors, which Java allows; member_name is another field outside
		 * equals and hashCode.
		 */
		private String member_name ;
		
		
		public int getReply_id() {
			return reply_id;
		}
		public void setReply_id(int reply_id) {
			this.reply_id = reply_id;
		}


		public int getTab() {
			return tab;
		}
		public void setTab(int tab) {
			this.tab = tab;
		}


		public int getIchat_id() {
			return ichat_id;
		}
		public void setIchat_id(int ichat_id) {
			this.ichat_id = ichat_id;
		}


		public int getMicromail_inbox_id() {
			return micromail_inbox_id;
		}
		public void setMicromail_inbox_id(int micromail_inbox_id) {
			this.micromail_inbox_id = micromail_inbox_id;
		}

		public int getMicromail_outbox_id() {
			return micromail_outbox_id;
		}
		public void setMicromail_outbox_id(int micromail_outbox_id) {
			this.micromail_outbox_id = micromail_outbox_id;
		}

		
		public String getAdd_date() {
			return add_date;
		}
		public void setAdd_date(String add_date) {
			this.add_date = add_date;
		}
		public String getGroup_name() {
			return group_name;
		}
		public void setGroup_name(String group_name) {
			this.group_name = group_name;
		}
		public int getIs_folder() {
			return is_folder;
		}
		public void setIs_folder(int is_folder) {
			this.is_folder = is_folder;
		}
		public int getDocuments_id() {
			return documents_id;
		}
		public void setDocuments_id(int documents_id) {
			this.documents_id = documents_id;
		}
		public String getDocuments_name() {
			return documents_name;
		}
		public void setDocuments_name(String documents_name) {
			this.documents_name = documents_name;
		}
		public int getAction_id() {
			return action_id;
		}
		public void setAction_id(int action_id) {
			this.action_id = action_id;
		}
		public String getLeave_member_name() {
			return leave_member_name;
		}
		public void setLeave_member_name(String leave_member_name) {
			this.leave_member_name = leave_member_name;
		}
		public String getLeave_name() {
			return leave_name;
		}
		public void setLeave_name(String leave_name) {
			this.leave_name = leave_name;
		}
		public int getType() {
			return type;
		}
		
		public String getChecking_unusual_apply_date() {
			return checking_unusual_apply_date;
		}
		public void setChecking_unusual_apply_date(
				String checking_unusual_apply_date) {
			this.checking_unusual_apply_date = checking_unusual_apply_date;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getSend_member_name() {
			return send_member_name;
		}
		public void setSend_member_name(String send_member_name) {
			this.send_member_name = send_member_name;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int getAnnounce_id() {
			return announce_id;
		}
		public void setAnnounce_id(int announce_id) {
			this.announce_id = announce_id;
		}
		public String getFrom_member_id() {
			return from_member_id;
		}
		public void setFrom_member_id(String from_member_id) {
			this.from_member_id = from_member_id;
		}
		public String getSend_date() {
			return send_date;
		}
		public void setSend_date(String send_date) {
			this.send_date = send_date;
		}
		public int getWage_id() {
			return wage_id;
		}
		public void setWage_id(int wage_id) {
			this.wage_id = wage_id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public int getTodolist_id() {
			return todolist_id;
		}
		public void setTodolist_id(int todolist_id) {
			this.todolist_id = todolist_id;
		}
		
		
		public int getReport_id() {
			return report_id;
		}
		public void setReport_id(int report_id) {
			this.report_id = report_id;
		}
		public int getTask_id() {
			return task_id;
		}
		public void setTask_id(int task_id) {
			this.task_id = task_id;
		}
		public String getEnd_date() {
			return end_date;
		}
		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}
		public String getTarget_address() {
			return target_address;
		}
		public void setTarget_address(String target_address) {
			this.target_address = target_address;
		}
		public double getTarget_longitude() {
			return target_longitude;
		}
		public void setTarget_longitude(double target_longitude) {
			this.target_longitude = target_longitude;
		}
		public double getTarget_latitude() {
			return target_latitude;
		}
		public void setTarget_latitude(double target_latitude) {
			this.target_latitude = target_latitude;
		}
		public String getTarget_finish_time() {
			return target_finish_time;
		}
		public void setTarget_finish_time(String target_finish_time) {
			this.target_finish_time = target_finish_time;
		}
		public String getMeeting_id() {
			return meeting_id;
		}
		public void setMeeting_id(String meeting_id) {
			this.meeting_id = meeting_id;
		}
		public String getCreate_member_name() {
			return create_member_name;
		}
		public void setCreate_member_name(String create_member_name) {
			this.create_member_name = create_member_name;
		}
		public int getFlow_action_id() {
			return flow_action_id;
		}
		public void setFlow_action_id(int flow_action_id) {
			this.flow_action_id = flow_action_id;
		}
		
		public String getFrom_member_name() {
			return from_member_name;
		}
		public void setFrom_member_name(String from_member_name) {
			this.from_member_name = from_member_name;
		}
		public String getTo_member_name() {
			return to_member_name;
		}
		public void setTo_member_name(String to_member_name) {
			this.to_member_name = to_member_name;
		}
		
		
		public String getTo_reply_member_name() {
			return to_reply_member_name;
		}
		public void setTo_reply_member_name(String to_reply_member_name) {
			this.to_reply_member_name = to_reply_member_name;
		}
		/**
		 * Uses exactly the sixteen fields that equals compares, so equal messages always get equal
		 * hashes. Each String adds 0 when null and its own hashCode otherwise; each int is added
		 * directly.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + action_id;
			// The conditional yields announce_id in both branches (0 when it is 0), so this term
			// adds the id just as the other int terms do.
			result = prime * result
					+ ((announce_id == 0) ? 0 : announce_id);
			result = prime * result + documents_id;
			result = prime * result + ichat_id;
			result = prime * result + todolist_id;
			result = prime * result
					+ ((leave_name == null) ? 0 : leave_name.hashCode());
			result = prime * result + member_id;
			result = prime * result + micromail_inbox_id;
			result = prime * result + micromail_outbox_id;
			result = prime * result + reply_id;
			result = prime * result + ((title == null) ? 0 : title.hashCode());
			result = prime * result
					+ ((content == null) ? 0 : content.hashCode());
			result = prime
					* result
					+ ((from_member_id == null) ? 0 : from_member_id
							.hashCode());
			result = prime * result
					+ ((send_date == null) ? 0 : send_date.hashCode());
			result = prime * result + wage_id;
			// Written with the null test the other way round from the terms above, but it gives
			// the same result: 0 for null, otherwise the String's hash.
			result = prime * result + ((meeting_id!=null) ? meeting_id.hashCode() : 0);
			return result;
		}
		/**
		 * Uses the same exact-class check as the outer equals, then compares ints with != and
		 * Strings through a null-safe equals. It returns false at the first field that differs.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Message other = (Message) obj;
			if (action_id != other.action_id)
				return false;
			// Reads the other message's announce_id through its getter rather than the field; for
			// this class both give the same value.
			if (announce_id != other.getAnnounce_id())
				return false;
			if (documents_id != other.documents_id)
				return false;
			if (ichat_id != other.ichat_id)
				return false;
			if (todolist_id != other.todolist_id)
				return false;
			// Null-safe String comparison: both null counts as equal, exactly one null as
			// different, otherwise String.equals decides.
			if (leave_name == null) {
				if (other.leave_name != null)
					return false;
			} else if (!leave_name.equals(other.leave_name))
				return false;
			if (member_id != other.member_id)
				return false;
			if (micromail_inbox_id != other.micromail_inbox_id)
				return false;
			if (micromail_outbox_id != other.micromail_outbox_id)
				return false;
			if (reply_id != other.reply_id)
				return false;
			if (title == null) {
				if (other.title != null)
					return false;
			} else if (!title.equals(other.title))
				return false;
			if (content == null) {
				if (other.content != null)
					return false;
			} else if (!content.equals(other.content))
				return false;
			if (from_member_id == null) {
				if (other.from_member_id != null)
					return false;
			} else if (!from_member_id.equals(other.from_member_id))
				return false;
			if (send_date == null) {
				if (other.send_date != null)
					return false;
			} else if (!send_date.equals(other.send_date))
				return false;
			if (wage_id != other.wage_id)
				return false;
			if (meeting_id == null) {
				if (other.meeting_id != null)
					return false;
			} else if (!meeting_id.equals(other.meeting_id))
				return false;
			// The enclosing PushNotification is never compared, so Messages belonging to different
			// notifications can still be equal.
			return true;
		}
		
		
		
 
	
	}
	/**填充方法*/
	public static PushNotification json2Obj(String json){
		// The anonymous TypeToken subclass supplies the target type, and Gson fills fields by
		// matching JSON keys to field names. A null input returns null, and malformed JSON makes
		// Gson throw JsonSyntaxException.
		return new Gson().fromJson(json, new TypeToken<PushNotification>(){}.getType());
	}
}
