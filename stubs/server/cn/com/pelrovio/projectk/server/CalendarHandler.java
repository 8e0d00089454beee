/*
 * Backend stand-in, calendar: the members whose calendars the signed-in member may see
 * (GET_CALENDAR_AUTH_MEMBER, from each member's calendar_auth list) and the member's events that
 * fall in a month (CALENDAR_V3_LIST, date_time "yyyy-MM"). The seeded events (the home section of
 * the data file) are placed relative to the day the stand-in starts: "day" days from today, from
 * "from" to "to", or all day.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CalendarHandler {
	private final Store store;
	/** Every member's events, in the shape the app's Event reads, each with its member_id. */
	private final List<JSONObject> events = new ArrayList<JSONObject>();

	CalendarHandler(Store store) {
		this.store = store;
		JSONArray seeded = store.seed.optJSONObject("home").optJSONArray("calendar");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject item = seeded.optJSONObject(i);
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
				for (JSONObject event : events) {
					if (event.getString("member_id").equals(request.member.getString("member_id"))
							&& event.getLong("start") < to && event.getLong("end") >= from
							&& seen++ >= offset && page.length() < perPage) {
						page.put(event);
					}
				}
				return BackendServer.ok(page);
			}
		});
	}
}
