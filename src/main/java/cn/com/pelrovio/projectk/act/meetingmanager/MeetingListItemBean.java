/*
 * Holds one meeting list entry as plain fields with getters and setters, and makes it
 * Java-serializable even though two of its fields are org.json objects. Those two, noter_info and
 * emcee_info, are transient. writeObject appends their JSON text after the default field data, and
 * readObject parses that text back through toJson in the same order. Nested member details use the
 * Members_info holder, which is serialized with the rest by default.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListItemBean implements Serializable{
	private String max;
	private String url;
	private int receipt_id;
	private int meeting_id;
	private int member_id;
	private int noter_id;
	private int emcee_id;
	private int meeting_room_id;
	private int meeting_type;
	private int status;
	private int type_id;

	/**
	 * Each timestamp is stored apart from its start_time or end_time string. No setter derives one
	 * from the other, so callers must keep each pair consistent themselves.
	 */
	private long start_timetamp;
	private long end_timetamp;

	private String start_time;
	private String end_time;
	private String title;
	private String type_name;
	private String meeting_address;
	private String meeting_code;
	private String meeting_type_name;
	private String meeting_status;
	private int receipt_status;
	private String receipt_status_name;
	/**
	 * Transient, so default serialization skips these two. Their content is written and read as
	 * JSON text by writeObject and readObject instead.
	 */
	private transient JSONObject noter_info;
	private transient JSONObject emcee_info;
	/**
	 * Written by defaultWriteObject, so the list object held here must itself be serializable at
	 * write time, or writing fails with NotSerializableException.
	 */
	private List<Members_info> meeting_members_info;
	private Members_info member_info;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMax() {
		return max;
	}
	public void setMax(String max) {
		this.max = max;
	}
	public int getMeeting_id() {
		return meeting_id;
	}
	public void setMeeting_id(int meeting_id) {
		this.meeting_id = meeting_id;
	}
	public int getMember_id() {
		return member_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public long getStart_timetamp() {
		return start_timetamp;
	}
	public void setStart_timetamp(long start_timetamp) {
		this.start_timetamp = start_timetamp;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public long getEnd_timetamp() {
		return end_timetamp;
	}
	public void setEnd_timetamp(long end_timetamp) {
		this.end_timetamp = end_timetamp;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType_id() {
		return type_id;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public int getMeeting_room_id() {
		return meeting_room_id;
	}
	public void setMeeting_room_id(int meeting_room_id) {
		this.meeting_room_id = meeting_room_id;
	}

	public String getMeeting_address() {
		return meeting_address;
	}
	public void setMeeting_address(String meeting_address) {
		this.meeting_address = meeting_address;
	}
	public String getMeeting_code() {
		return meeting_code;
	}
	public void setMeeting_code(String meeting_code) {
		this.meeting_code = meeting_code;
	}
	public int getMeeting_type() {
		return meeting_type;
	}
	public void setMeeting_type(int meeting_type) {
		this.meeting_type = meeting_type;
	}
	public String getMeeting_type_name() {
		return meeting_type_name;
	}
	public void setMeeting_type_name(String meeting_type_name) {
		this.meeting_type_name = meeting_type_name;
	}
	public String getMeeting_status() {
		return meeting_status;
	}
	public void setMeeting_status(String meeting_status) {
		this.meeting_status = meeting_status;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getReceipt_status() {
		return receipt_status;
	}
	public void setReceipt_status(int receipt_status) {
		this.receipt_status = receipt_status;
	}
	/**
	 * Returns the stored JSONObject typed as Object, so callers need a cast to use it as JSON.
	 */
	public Object getNoter_info() {
		return noter_info;
	}
	public JSONObject getEmcee_info() {
		return emcee_info;
	}
	public void setEmcee_info(JSONObject emcee_info) {
		this.emcee_info = emcee_info;
	}
	public List<Members_info> getMeeting_members_info() {
		return meeting_members_info;
	}
	public void setMeeting_members_info(List<Members_info> meeting_members_info) {
		this.meeting_members_info = meeting_members_info;
	}
	public void setNoter_info(JSONObject noter_info) {
		this.noter_info = noter_info;
	}
	/**
	 * Holds the name, id and avatar of one member. It is Serializable so it can be written inside
	 * the meeting_members_info list and member_info. Its fields are package-private, so code in
	 * this package may set them without the setters.
	 */
	public static class Members_info implements Serializable{
		String member_name;
		int member_id;
		String avatar;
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
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
	public String getReceipt_status_name() {
		return receipt_status_name;
	}
	public int getReceipt_id() {
		return receipt_id;
	}
	public void setReceipt_id(int receipt_id) {
		this.receipt_id = receipt_id;
	}
	public void setReceipt_status_name(String receipt_status_name) {
		this.receipt_status_name = receipt_status_name;
	}

	public int getEmcee_id() {
		return emcee_id;
	}
	public void setEmcee_id(int emcee_id) {
		this.emcee_id = emcee_id;
	}
	public Members_info getMember_info() {
		return member_info;
	}

	public int getNoter_id() {
		return noter_id;
	}
	public void setNoter_id(int noter_id) {
		this.noter_id = noter_id;
	}
	public void setMember_info(Members_info member_info) {
		this.member_info = member_info;
	}
	/**
	 * Writes all non-transient fields first, then the noter text, then the emcee text. A null JSON
	 * field is written as null, so a reader can tell an absent object from an empty one.
	 * readObject depends on exactly this order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(noter_info == null ? null : noter_info.toString());
		out.writeObject(emcee_info == null ? null : emcee_info.toString());
	}
	/**
	 * Reads in the same order writeObject wrote. Swapping the two reads would put the emcee data
	 * into noter_info and the noter data into emcee_info.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		noter_info = toJson((String) in.readObject());
		emcee_info = toJson((String) in.readObject());
	}
	/**
	 * Turns stored text back into a JSONObject. Null gives null, and "{}" gives an empty object.
	 * For unparsable text, the JSONException is rethrown as InvalidObjectException, so the failure
	 * reaches the caller as an IOException from deserialization.
	 */
	private static JSONObject toJson(String s) throws IOException {
		if (s == null) {
			return null;
		}
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
