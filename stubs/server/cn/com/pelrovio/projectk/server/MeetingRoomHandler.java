/*
 * Backend stand-in, meeting rooms: the company's rooms (MEETING_ROOM_LIST), their bookings on a day
 * (MEETING_ROOM_DETAIL), booking one for a time, once or with a repeat rule kept as sent
 * (MEETING_ROOM_ADD), changing (MEETING_ROOM_UPDATE) and cancelling (MEETING_ROOM_CANCEL) one's own
 * booking, and one's bookings (MEETING_MY). A booking that overlaps another of the same room is
 * refused with CLASH. Data from seed.json's "meetingroom".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MeetingRoomHandler {
	/** The code a booking that overlaps another one of the room is refused with. */
	private static final int CLASH = 40301;

	private final Store store;
	private final JSONArray rooms;
	/** Every booking as the app's MeetingDetail reads it, in the order made. */
	private final JSONArray bookings;
	private int nextId;

	MeetingRoomHandler(Store store) {
		this.store = store;
		rooms = store.seed.optJSONObject("meetingroom").optJSONArray("rooms");
		bookings = store.seed.optJSONObject("meetingroom").optJSONArray("bookings");
		for (int i = 0; i < bookings.length(); i++) {
			nextId = Math.max(nextId, bookings.optJSONObject(i).optInt("id"));
		}
	}

	void register(BackendServer server) {
		server.route(HttpAddress.MEETING_ROOM_LIST, true, request -> BackendServer.ok(rooms));
		server.route(HttpAddress.MEETING_ROOM_DETAIL, true, request -> {
			long from = time(request.get("today")), to = from + 24 * 3600;
			JSONArray day = new JSONArray();
			for (int i = 0; i < bookings.length(); i++) {
				if (bookings.getJSONObject(i).getLong("start_time") < to && bookings.getJSONObject(i).getLong("end_time") > from) {
					day.put(bookings.getJSONObject(i));
				}
			}
			return BackendServer.ok(day);
		});
		server.route(HttpAddress.MEETING_MY, true, request -> {
			JSONArray mine = new JSONArray();
			for (int i = bookings.length() - 1; i >= 0; i--) {
				if (bookings.getJSONObject(i).getString("member_id").equals(request.member.getString("member_id"))) {
					mine.put(bookings.getJSONObject(i));
				}
			}
			return BackendServer.ok(mine);
		});
		server.route(HttpAddress.MEETING_ROOM_ADD, true, request -> {
			JSONObject booking = new JSONObject().put("id", ++nextId).put("member_id", request.member.getString("member_id"))
					.put("member_name", request.member.getString("member_name"))
					.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
			bookings.put(book(booking, request));
			return BackendServer.ok(new JSONObject().put("id", booking.getInt("id")));
		});
		server.route(HttpAddress.MEETING_ROOM_UPDATE, true, request -> {
			if (mine(request) != null) {
				book(mine(request), request);
			}
			return BackendServer.ok(null);
		});
		server.route(HttpAddress.MEETING_ROOM_CANCEL, true, request -> {
			JSONObject booking = mine(request);
			for (int i = 0; i < bookings.length(); i++) {
				if (bookings.getJSONObject(i) == booking) {
					bookings.remove(i);
				}
			}
			return BackendServer.ok(null);
		});
	}

	/** The signed-in member's booking room_reserve_id names, or null. */
	private JSONObject mine(BackendServer.Request request) throws JSONException {
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject booking = bookings.getJSONObject(i);
			if (booking.getString("id").equals(request.get("room_reserve_id")) && booking.getString("member_id").equals(request.member.getString("member_id"))) {
				return booking;
			}
		}
		return null;
	}

	/** Sets booking's room, title, times and repeat rule from the request, unless they clash with another booking of the room. */
	private JSONObject book(JSONObject booking, BackendServer.Request request) throws JSONException, BackendServer.ApiError {
		long start = time(request.get("start_time")), end = time(request.get("end_time"));
		JSONObject room = null;
		for (int i = 0; i < rooms.length(); i++) {
			if (rooms.getJSONObject(i).getString("meeting_room_id").equals(request.get("meeting_room_id"))) {
				room = rooms.getJSONObject(i);
			}
		}
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject other = bookings.getJSONObject(i);
			if (other != booking && other.getString("meeting_room_id").equals(request.get("meeting_room_id"))
					&& other.getLong("start_time") < end && other.getLong("end_time") > start) {
				throw new BackendServer.ApiError(CLASH);
			}
		}
		booking.put("title", request.get("title")).put("meeting_room_id", request.getInt("meeting_room_id", 0))
				.put("room_name", room == null ? "" : room.getString("room_name")).put("start_time", start).put("end_time", end)
				.put("start", request.get("start_time")).put("end", request.get("end_time"));
		if (!request.get("loop").isEmpty()) {
			booking.put("loop", new JSONObject(request.get("loop")));
		}
		return booking;
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).parse(text).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
