/*
 * Holds one schedule event as a serializable row object. The day and minute fields place it on the
 * day grid, and the millisecond fields give the same span as instants. deepClone gives an
 * independent copy by writing the object to a byte array and reading it back.
 */
package cn.com.pelrovio.projectk.act.schedule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.lidroid.xutils.db.annotation.Table;

/**
 * One calendar entry (a meeting room booking) as the day view draws it; rows of the schedule
 * database (BaseApplication.mSchedulUtils). Days are Julian day numbers, times minutes after
 * midnight (09:30 is 570). The table is "event" (the schedule screens update it by that name).
 */
@Table(name = "event")
public class Event implements Serializable {

	public int id;
	public String title;
	public boolean allDay;
	public boolean editable;
	public int color;
	public int meeting_room_id;
	public long startMillis;
	public long endMillis;
	/**
	 * These form an inclusive range of Julian days. EventLoader keeps an event when startDay is at
	 * or before the last day asked for and endDay is at or after the first.
	 */
	public int startDay;
	public int endDay;
	public int startTime;
	public int endTime;
	/** When to remind, in millis; 0 for no reminder. */
	public long alarm_millis;
	/** Members the event is shared with: "id|name" pairs joined by commas. */
	public String share_member_ids;
	/** Month of the start, e.g. "201603". */
	public String yyyymm;

	/**
	 * A copy sharing nothing with this event, made by serializing it.
	 */
	public Event deepClone() throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		out.close();
		// readObject builds a new instance from the bytes, so the copy and this event can be
		// changed apart.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		return (Event) in.readObject();
	}
}
