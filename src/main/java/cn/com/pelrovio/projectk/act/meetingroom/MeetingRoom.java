/*
 * Holds one meeting room parsed by Gson from a JSON array through json2List. The underscore field
 * names match the JSON keys, which Gson fills by reflection even where there is no setter. The
 * three spell fields stay null after parsing unless the JSON carries them. They must be set before
 * a room reaches the grouped list adapter, which calls charAt on sortLetters. ImageFile entries
 * carry the paths of the room's pictures.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * A meeting room. firstSpell, fullSpell and sortLetters are worked out locally for the A-Z list.
 */
public class MeetingRoom implements Serializable {

	private int meeting_room_id;
	private String room_name;
	private String room_content;
	private String room_area;
	private int room_max_member;
	private String room_device;
	private String room_tel;
	private String room_address;
	private List<ImageFile> room_file;
	private String firstSpell;
	private String fullSpell;
	/**
	 * A one-character group key; the adapter reads its first char, so it must be non-null and
	 * non-empty before the room is shown.
	 */
	private String sortLetters;

	public int getMeeting_room_id() {
		return meeting_room_id;
	}

	public void setMeeting_room_id(int meeting_room_id) {
		this.meeting_room_id = meeting_room_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getRoom_content() {
		return room_content;
	}

	public String getRoom_area() {
		return room_area;
	}

	public int getRoom_max_member() {
		return room_max_member;
	}

	public String getRoom_device() {
		return room_device;
	}

	public String getRoom_tel() {
		return room_tel;
	}

	public String getRoom_address() {
		return room_address;
	}

	public List<ImageFile> getRoom_file() {
		return room_file;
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
	 * A picture of the room.
	 */
	public static class ImageFile implements Serializable {
		private String file_path;

		public String getFile_path() {
			return file_path;
		}
	}

	/**
	 * The anonymous TypeToken keeps the List element type at runtime, so Gson builds MeetingRoom
	 * objects rather than maps; a null input string gives null back.
	 */
	public static List<MeetingRoom> json2List(String str) {
		return new Gson().fromJson(str, new TypeToken<List<MeetingRoom>>() {
		}.getType());
	}
}
