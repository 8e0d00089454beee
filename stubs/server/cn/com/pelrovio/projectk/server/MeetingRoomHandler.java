/*
 * Backend stand-in, meeting rooms: the company's rooms (MEETING_ROOM_LIST), their bookings on a day
 * (MEETING_ROOM_DETAIL), booking one for a time, once or with a repeat rule (MeetingDetail.Loop)
 * whose every occurrence is listed as a booking of its own (MEETING_ROOM_ADD), changing (MEETING_ROOM_UPDATE) and cancelling (MEETING_ROOM_CANCEL) one's own
 * booking, and one's bookings (MEETING_MY). A booking that overlaps another of the same room is
 * refused with CLASH (any occurrence of either). Data from seed.json's "meetingroom".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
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
				for (JSONObject booking : occurrences(bookings.getJSONObject(i))) {
					if (booking.getLong("start_time") < to && booking.getLong("end_time") > from) {
						day.put(booking);
					}
				}
			}
			return BackendServer.ok(day);
		});
		server.route(HttpAddress.MEETING_MY, true, request -> {
			JSONArray mine = new JSONArray();
			for (int i = bookings.length() - 1; i >= 0; i--) {
				if (bookings.getJSONObject(i).getString("member_id").equals(request.member.getString("member_id"))) {
					for (JSONObject booking : occurrences(bookings.getJSONObject(i))) {
						mine.put(booking);
					}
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
		JSONObject made = new JSONObject(booking.toString()).put("title", request.get("title")).put("meeting_room_id", request.getInt("meeting_room_id", 0))
				.put("room_name", room == null ? "" : room.getString("room_name")).put("start_time", start).put("end_time", end)
				.put("start", request.get("start_time")).put("end", request.get("end_time"));
		if (!request.get("loop").isEmpty()) {
			JSONObject loop = new JSONObject(request.get("loop"));
			made.put("loop", loop.put("start_datetamp", time(loop.optString("start_date"))).put("end_datetamp", time(loop.optString("end_date"))));
		}
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject other = bookings.getJSONObject(i);
			if (other != booking && other.getString("meeting_room_id").equals(request.get("meeting_room_id"))) {
				for (JSONObject one : occurrences(other)) {
					for (JSONObject mine : occurrences(made)) {
						if (one.getLong("start_time") < mine.getLong("end_time") && one.getLong("end_time") > mine.getLong("start_time")) {
							throw new BackendServer.ApiError(CLASH);
						}
					}
				}
			}
		}
		for (java.util.Iterator<String> keys = made.keys(); keys.hasNext();) {
			String key = keys.next();
			booking.put(key, made.get(key));
		}
		return booking;
	}

	/** The booking itself, or with a repeat rule a copy at each of its days up to the loop's end_date (at most a year), at the booking's hours. */
	private static java.util.List<JSONObject> occurrences(JSONObject booking) throws JSONException {
		java.util.List<JSONObject> all = new java.util.ArrayList<>();
		JSONObject loop = booking.optJSONObject("loop");
		if (loop == null || loop.optString("loop_type").isEmpty()) {
			all.add(booking);
			return all;
		}
		ZoneId zone = ZoneId.systemDefault();
		LocalDateTime first = LocalDateTime.ofInstant(Instant.ofEpochSecond(booking.getLong("start_time")), zone);
		long length = booking.getLong("end_time") - booking.getLong("start_time");
		LocalDate last = LocalDateTime.ofInstant(Instant.ofEpochSecond(time(loop.optString("end_date"))), zone).toLocalDate();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		for (LocalDate day = first.toLocalDate(); !day.isAfter(last) && all.size() < 366; day = day.plusDays(1)) {
			if (repeatsOn(loop, first.toLocalDate(), day)) {
				long start = day.atTime(first.toLocalTime()).atZone(zone).toEpochSecond();
				all.add(new JSONObject(booking.toString()).put("start_time", start).put("end_time", start + length)
						.put("start", format.format(new Date(start * 1000))).put("end", format.format(new Date((start + length) * 1000))));
			}
		}
		return all;
	}

	/** Whether a booking first held on first repeats on day by loop: 1 daily (every working day, or every day_data days), 2 weekly, 3 monthly. */
	private static boolean repeatsOn(JSONObject loop, LocalDate first, LocalDate day) {
		int weekday = day.getDayOfWeek().getValue();
		long months = ChronoUnit.MONTHS.between(first.withDayOfMonth(1), day.withDayOfMonth(1));
		JSONObject month = loop.optJSONObject("loop_month") == null ? new JSONObject() : loop.optJSONObject("loop_month");
		switch (loop.optString("loop_type")) {
		case "1":
			JSONObject daily = loop.optJSONObject("loop_day") == null ? new JSONObject() : loop.optJSONObject("loop_day");
			return daily.optInt("day_value") == 2 ? weekday <= 5 : ChronoUnit.DAYS.between(first, day) % Math.max(1, daily.optInt("day_data")) == 0;
		case "2":
			JSONObject weekly = loop.optJSONObject("loop_week") == null ? new JSONObject() : loop.optJSONObject("loop_week");
			JSONArray days = weekly.optJSONArray("week_data") == null ? new JSONArray() : weekly.optJSONArray("week_data");
			long weeks = ChronoUnit.WEEKS.between(first.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
			for (int i = 0; i < days.length(); i++) {
				if (days.optJSONObject(i).optInt("id") == weekday && weeks % Math.max(1, weekly.optInt("week_value")) == 0) {
					return true;
				}
			}
			return false;
		case "3":
			if (month.optInt("month_type") == 1) {
				return months % Math.max(1, month.optInt("month_day_value")) == 0 && String.valueOf(day.getDayOfMonth()).equals(month.optString("month_day_data").replaceFirst("^0", ""));
			}
			JSONObject nth = month.optJSONObject("month_week_data") == null ? new JSONObject() : month.optJSONObject("month_week_data");
			return months % Math.max(1, month.optInt("month_week_value")) == 0 && weekday == nth.optInt("month_data")
					&& (nth.optInt("month_value") == 5 ? day.plusWeeks(1).getMonth() != day.getMonth() : (day.getDayOfMonth() + 6) / 7 == nth.optInt("month_value"));
		default:
			return day.equals(first);
		}
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).parse(text).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
