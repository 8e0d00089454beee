/*
 * Holds the same meeting list entry as MeetingListItemBean, but with noter_info and emcee_info as
 * typed Members_info objects, so Gson can build the whole tree. json2List parses a JSON array into
 * a list of these beans by reflection on field names, so a JSON key fills a field only when it
 * equals the field name, such as meeting_id. The getters and setters play no part in parsing.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class MeetingListItemBean2 implements Serializable {
	/**
	 * Gson fills these fields by name. A key missing from the JSON leaves its field at the
	 * default: 0 for numbers and null for strings and objects.
	 */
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
	 * Nested JSON objects under these keys become Members_info instances. Their inner keys must
	 * match member_name, member_id and avatar.
	 */
	private Members_info noter_info;
	private Members_info emcee_info;
	/**
	 * A JSON array under this key becomes a list of Members_info. A JSON null or an absent key
	 * leaves the field null rather than an empty list.
	 */
	private List<Members_info> meeting_members_info;
	private Members_info member_info;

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

	public int getEmcee_id() {
		return emcee_id;
	}

	public void setEmcee_id(int emcee_id) {
		this.emcee_id = emcee_id;
	}

	public int getNoter_id() {
		return noter_id;
	}

	public void setNoter_id(int noter_id) {
		this.noter_id = noter_id;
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

	public Members_info getNoter_info() {
		return noter_info;
	}

	public void setNoter_info(Members_info noter_info) {
		this.noter_info = noter_info;
	}

	public Members_info getEmcee_info() {
		return emcee_info;
	}

	public void setEmcee_info(Members_info emcee_info) {
		this.emcee_info = emcee_info;
	}

	public List<Members_info> getMeeting_members_info() {
		return meeting_members_info;
	}

	public void setMeeting_members_info(List<Members_info> meeting_members_info) {
		this.meeting_members_info = meeting_members_info;
	}

	public Members_info getMember_info() {
		return member_info;
	}

	public void setMember_info(Members_info member_info) {
		this.member_info = member_info;
	}

	public int getReceipt_status() {
		return receipt_status;
	}

	public void setReceipt_status(int receipt_status) {
		this.receipt_status = receipt_status;
	}

	public int getReceipt_id() {
		return receipt_id;
	}

	public void setReceipt_id(int receipt_id) {
		this.receipt_id = receipt_id;
	}

	public String getReceipt_status_name() {
		return receipt_status_name;
	}

	public void setReceipt_status_name(String receipt_status_name) {
		this.receipt_status_name = receipt_status_name;
	}

	/**
	 * Parses JSON array text into beans. For example, [{"meeting_id":5,"title":"A"}] yields one
	 * bean with meeting_id 5, title A and every other field at its default. A null argument
	 * returns null. Malformed text, or a top-level object instead of an array, makes Gson throw
	 * JsonSyntaxException.
	 */
	public static List<MeetingListItemBean2> json2List(String json) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the element type List<MeetingListItemBean2> at
		// runtime. With a raw List type, Gson would build LinkedTreeMap elements instead of beans.
		return gson.fromJson(json, new TypeToken<List<MeetingListItemBean2>>() {
		}.getType());
	}

	/**
	 * A separate class from MeetingListItemBean.Members_info with the same fields, so the two are
	 * not interchangeable as Java types. Gson sets the package-private fields directly, without
	 * the setters.
	 */
	public static class Members_info implements Serializable {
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
}
