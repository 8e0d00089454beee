/*
 * Backend stand-in, calendar: the members whose calendars the signed-in member may see
 * (GET_CALENDAR_AUTH_MEMBER, from each member's calendar_auth list) and the member's events that
 * fall in a month (CALENDAR_V3_LIST, date_time "yyyy-MM"). The seeded events (the home section of
 * the data file) are placed relative to the day the stand-in starts: "day" days from today, from
 * "from" to "to", or all day; the schedule section adds others' events. An event is created or changed (CALENDAR_V3_DO, with its reminder and the
 * people it is shared with; each one it is newly shared with gets a schedule message, app 998 type 26, at the
 * top of their home list and a push), marked done (CALENDAR_V3_FINISH) and deleted (CALENDAR_V3_DEL); with
 * is_share=1 the list holds the events of the members who let the signed-in member see theirs and
 * the events shared with him, which he can't edit.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarHandler {
	/** An event that ends before it starts. */
	public static final int ENDS_BEFORE_START = 67001;
	/** The handler of the running server, whose state tests read. */
	public static CalendarHandler running;
	private final Store store;
	/** Every member's events, in the shape the app's Event reads, each with its member_id. */
	public final List<JSONObject> events = new ArrayList<JSONObject>();
	private int lastId;

	CalendarHandler(Store store) {
		this.store = store;
		JSONArray seeded = store.seed.optJSONObject("home").optJSONArray("calendar");
		JSONArray others = store.seed.optJSONObject("schedule").optJSONArray("events");
		for (int i = 0; i < seeded.length() + others.length(); i++) {
			JSONObject item = i < seeded.length() ? seeded.optJSONObject(i) : others.optJSONObject(i - seeded.length());
			LocalDate day = LocalDate.now().plusDays(item.optInt("day"));
			boolean allDay = item.optBoolean("all_day");
			long start = seconds(day, allDay ? "00:00" : item.optString("from"));
			long end = allDay ? seconds(day, "23:59") : seconds(day, item.optString("to"));
			try {
				events.add(new JSONObject().put("id", i + 1).put("member_id", item.optString("member_id"))
						.put("title", item.optString("title")).put("start", start).put("end", end).put("allDay", allDay)
						.put("editable", true).put("is_finish", 0).put("is_meeting", 0));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		lastId = events.size();
		running = this;
	}

	/** The signed-in member's own event calendar_id. */
	private JSONObject own(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
		for (JSONObject event : events) {
			if (event.getInt("id") == request.getInt("calendar_id", -1)
					&& event.getString("member_id").equals(request.member.getString("member_id"))) {
				return event;
			}
		}
		throw new BackendServer.ApiError(TodoHandler.NOT_FOUND);
	}

	/** Whether member may see the event as shared with him: its owner lets him, or it is shared with him. */
	private static boolean sharedWith(JSONObject event, JSONObject member) throws JSONException {
		JSONArray auth = member.optJSONArray("calendar_auth");
		for (int i = 0; auth != null && i < auth.length(); i++) {
			if (auth.getString(i).equals(event.getString("member_id"))) {
				return true;
			}
		}
		JSONArray shared = event.optJSONArray("share_member_ids");
		for (int i = 0; shared != null && i < shared.length(); i++) {
			if (shared.getJSONObject(i).has(member.getString("member_id"))) {
				return true;
			}
		}
		return false;
	}

	/** The event as a member it is shared with sees it: not editable, with whose it is. */
	private JSONObject asShared(JSONObject event) throws JSONException {
		JSONObject owner = store.members.get(event.getString("member_id"));
		return new JSONObject(event.toString()).put("editable", false).put("is_meeting", 1).put("share_member_id",
				new JSONArray().put(new JSONObject().put(owner.getString("member_id"), owner.getString("member_name"))));
	}

	private static long seconds(LocalDate day, String time) {
		return day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	void register(BackendServer server) {
		server.route(HttpAddress.GET_CALENDAR_AUTH_MEMBER, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray ids = request.member.optJSONArray("calendar_auth");
				JSONArray members = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++) {
					members.put(store.publicInfo(store.members.get(ids.getString(i))));
				}
				return BackendServer.ok(members);
			}
		});
		server.route(HttpAddress.CALENDAR_V3_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				YearMonth month = YearMonth.parse(request.get("date_time"));
				long from = month.atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
				long to = month.plusMonths(1).atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
				int offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10);
				JSONArray page = new JSONArray();
				int seen = 0;
				boolean share = request.getInt("is_share", 0) == 1;
				for (JSONObject event : events) {
					boolean own = event.getString("member_id").equals(request.member.getString("member_id"));
					if ((share ? !own && sharedWith(event, request.member) : own)
							&& event.getLong("start") < to && event.getLong("end") >= from
							&& seen++ >= offset && page.length() < perPage) {
						page.put(share ? asShared(event) : event);
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.CALENDAR_V3_DO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
				long start = LocalDateTime.parse(request.get("start"), format).atZone(ZoneId.systemDefault()).toEpochSecond();
				long end = LocalDateTime.parse(request.get("end"), format).atZone(ZoneId.systemDefault()).toEpochSecond();
				if (end < start) {
					throw new BackendServer.ApiError(ENDS_BEFORE_START);
				}
				JSONObject event;
				if (request.getInt("calendar_id", 0) == 0) {
					event = new JSONObject().put("id", ++lastId).put("member_id", request.member.getString("member_id"))
							.put("editable", true).put("is_finish", 0).put("is_meeting", 0);
					events.add(event);
				} else {
					event = own(request);
				}
				// alarm_millis: minutes before the start (-1: no reminder); answered as the reminder's time in seconds
				int alarm = request.getInt("alarm_millis", -1);
				JSONArray shared = new JSONArray();
				for (String id : request.get("share_member_ids").split(",")) {
					if (store.members.containsKey(id)) {
						shared.put(new JSONObject().put(id, store.members.get(id).getString("member_name")));
					}
				}
				String before = String.valueOf(event.opt("share_member_ids"));
				event.put("title", request.get("title")).put("start", start).put("end", end)
						.put("allDay", request.getInt("all_day", 0) == 1).put("alarm_millis_type", alarm)
						.put("alarm_millis", alarm < 0 ? 0 : start - alarm * 60L).put("share_member_ids", shared);
				for (int i = 0; i < shared.length(); i++) {
					String id = shared.getJSONObject(i).keys().next();
					if (!before.contains("\"" + id + "\":")) {
						JSONObject told = new JSONObject().put("type", 1).put("member_name", request.member.getString("member_name"))
								.put("title", event.getString("title"));
						// the home list is newest first
						JSONArray inbox = store.messages.get(id);
						for (int m = inbox.length(); m > 0; m--) {
							inbox.put(m, inbox.get(m - 1));
						}
						inbox.put(0, new JSONObject().put("message_id", "26" + event.getInt("id") + id).put("member_id", id)
								.put("company_id", store.company.getString("company_id")).put("app_id", 998).put("type_id", 26)
								.put("status", 0).put("send_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
								.put("content", told));
						PushHandler.running.push(id, new JSONObject().put("app_id", 0).put("sub_id", 26).put("message", told));
					}
				}
				return BackendServer.ok(event);
			}
		});
		server.route(HttpAddress.CALENDAR_V3_FINISH, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				return BackendServer.ok(own(request).put("is_finish", request.getInt("is_finish", 0)));
			}
		});
		server.route(HttpAddress.CALENDAR_V3_DEL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				events.remove(own(request));
				return BackendServer.ok("");
			}
		});
	}
}
