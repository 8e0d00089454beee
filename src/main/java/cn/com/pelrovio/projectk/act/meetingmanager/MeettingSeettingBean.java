/*
 * Data holder for meeting setup choices. meeting_type and remind_type both use Meeting_type
 * because both are lists of id and title pairs.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import java.io.Serializable;
import java.util.List;

/**
 * The meeting settings the server gives for creating a meeting: the ways to hold one
 * (meeting_type), the meeting kinds (type) and the reminder choices (remind_type).
 */
public class MeettingSeettingBean implements Serializable {

	private List<Meeting_type> meeting_type;
	/**
	 * type uses Type_item, whose fields are type_id and name instead of id and title.
	 */
	private List<Type_item> type;
	private List<Meeting_type> remind_type;

	public List<Meeting_type> getMeeting_type() {
		return meeting_type;
	}

	public List<Type_item> getType() {
		return type;
	}

	public List<Meeting_type> getRemind_type() {
		return remind_type;
	}

	/**
	 * A choice with an id and a title (a way to hold the meeting, a reminder).
	 */
	public static class Meeting_type implements Serializable {
		/**
		 * There are no setters and no constructor sets these fields, so they stay 0 and null
		 * unless a reflection-based reader fills them.
		 */
		private int id;
		private String title;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * A meeting kind.
	 */
	public static class Type_item implements Serializable {
		private int type_id;
		private String name;

		public int getType_id() {
			return type_id;
		}

		public String getName() {
			return name;
		}
	}
}
