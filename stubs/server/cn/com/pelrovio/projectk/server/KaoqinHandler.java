/*
 * Backend stand-in, attendance professional edition (act/kaoqin): the company's check-in points
 * (KAOQIN_CHECK_IN_PLACE), checking in at one or out at work (KAOQIN_CHECK_IN, _OUTWORK), the day's
 * check-ins (KAOQIN_GET_MY_RECORD), each day's punch points from the member's work time and
 * check-ins (KAOQIN_WORK_RECORD, KAOQIN_GET_MONTH_CHECKIN_POINT, KAOQIN_GET_CHECKIN_POINT),
 * applications (leave 1, overtime 2, make-up 3, outwork 5: KAOQIN_APPLY, KAOQIN_EXTRA_WORK lists
 * them, type 3 those waiting for the member's decision), approving (KAOQIN_APPROVAL: 1 pass, 2 hand on to the
 * approver's superior, 3 refuse), those handled (KAOQIN_HAVE_BEEN_LIST), withdrawing
 * (KAOQIN_DELETE_ACTION), a detail (KAOQIN_RECORD_DETAIL), who is away today (GET_NOW_LEAVE_LIST),
 * the month overview (KAOQIN_OVERVIEW, with each member's annual leave in hours) and a leader's members (KAOQIN_GET_CHILD_MEMBERLIST).
 * State is the "kaoqin" section of seed.json.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaoqinHandler {
	/** A check-in farther than the check-in distance from every point. */
	public static final int OUT_OF_RANGE = 53001;
	/** The handler of the running server, whose state tests read. */
	public static KaoqinHandler running;
	private final Store store;
	private final JSONObject seed;
	public final List<JSONObject> checkins = new ArrayList<JSONObject>(), applies = new ArrayList<JSONObject>();
	private int nextId = 100;

	KaoqinHandler(Store store) {
		this.store = store;
		seed = store.seed.optJSONObject("kaoqin");
		for (int i = 0; i < seed.optJSONArray("checkins").length(); i++) {
			checkins.add(seed.optJSONArray("checkins").optJSONObject(i));
		}
		for (int i = 0; i < seed.optJSONArray("applies").length(); i++) {
			applies.add(seed.optJSONArray("applies").optJSONObject(i));
		}
	}

	void register(BackendServer server) {
		running = this;
		server.route(HttpAddress.KAOQIN_CHECK_IN_PLACE, true, request -> BackendServer.ok(new JSONObject()
				.put("place_list", seed.getJSONArray("places")).put("checkin_distance", seed.getInt("checkin_distance"))
				.put("need_take_photo", seed.getInt("need_take_photo"))));
		server.route(HttpAddress.KAOQIN_CHECK_IN, true, request -> {
			JSONObject place = null;
			double nearest = Double.MAX_VALUE;
			for (int i = 0; i < seed.getJSONArray("places").length(); i++) {
				JSONObject p = seed.getJSONArray("places").getJSONObject(i);
				double d = distance(p, request);
				if (request.get("checkin_place_id").equals(p.getString("checkin_place_id")) || d < nearest) {
					place = p;
					nearest = d;
				}
				if (request.get("checkin_place_id").equals(p.getString("checkin_place_id"))) {
					break;
				}
			}
			if (place != null && nearest > seed.getInt("checkin_distance")) {
				throw new BackendServer.ApiError(OUT_OF_RANGE);
			}
			return checkIn(request, place == null ? request.get("address") : place.getString("address"), 0);
		});
		server.route(HttpAddress.KAOQIN_CHECK_IN_OUTWORK, true, request -> checkIn(request, request.get("address"), 1));
		server.route(HttpAddress.KAOQIN_GET_MY_RECORD, true, request -> {
			JSONArray list = new JSONArray();
			for (JSONObject checkin : checkins) {
				if (mine(checkin, request) && checkin.getString("checkin_date").startsWith(request.get("checkin_date"))) {
					list.put(new JSONObject(checkin.toString()).put("checkin_time_format", checkin.getString("checkin_date").substring(11, 16))
							.put("img_url", ""));
				}
			}
			return BackendServer.ok(new JSONObject().put("checkin_list", list));
		});
		server.route(HttpAddress.KAOQIN_WORK_RECORD, true, request -> {
			JSONObject month = new JSONObject();
			for (String day : days(request)) {
				JSONArray points = points(request, day);
				JSONObject buka = find(request, day, 3);
				month.put(day, new JSONObject().put("checkin_date", day).put("day_type", "1").put("checkin_point_data", points)
						.put("action", new JSONObject().put("active", buka == null ? -1 : buka.getInt("active")))
						.put("is_highlight", unusual(points) ? 1 : 0).put("is_unusual", unusual(points) ? "1" : "0").put("is_deal", "0"));
			}
			return BackendServer.ok(month);
		});
		server.route(HttpAddress.KAOQIN_GET_MONTH_CHECKIN_POINT, true, request -> {
			JSONObject month = new JSONObject();
			for (String day : days(request)) {
				// the plan: the member's work time (on, off) on weekdays
				Calendar date = calendar(time(day + " 00:00"));
				boolean weekend = weekend(date);
				JSONObject member = store.members.get(request.get("member_id").isEmpty() ? request.member.getString("member_id") : request.get("member_id"));
				JSONArray plan = new JSONArray();
				for (int i = 0; member != null && !weekend && i < 2; i++) {
					plan.put(new JSONObject().put("title", i == 0 ? "上班" : "下班").put("type", String.valueOf(i + 1))
							.put("time", member.getJSONArray("work_time").getInt(i)));
				}
				month.put(day, new JSONObject().put("day_type", weekend ? 0 : 1).put("checkin_point", plan));
			}
			return BackendServer.ok(month);
		});
		server.route(HttpAddress.KAOQIN_GET_CHECKIN_POINT, true,
				request -> BackendServer.ok(new JSONObject().put("checkin_point", points(request, request.get("day")))));
		server.route(HttpAddress.KAOQIN_GET_LEAVE_HOUR, true, request -> {
			long start = time(request.get("start_date")), end = time(request.get("end_date"));
			long days = (end - start) / 86400, hours = (end - start) % 86400 / 3600;
			// a day is 8 working hours; a same-day span of 8 hours or more loses one for the break
			return BackendServer.ok(new JSONObject().put("leaver_total_hour", days * 8 + (hours >= 8 ? 8 : hours)));
		});
		server.route(HttpAddress.KAOQIN_APPLY, true, request -> {
			JSONObject apply = new JSONObject().put("action_id", nextId++).put("member_id", request.member.getString("member_id"))
					.put("approver_id", request.member.optString("superior_id")).put("action_type_id", request.getInt("action_type_id", 1))
					.put("type_id", request.getInt("type_id", 0)).put("content", request.get("content")).put("action_content", "")
					.put("active", 0).put("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("checkin_point", request.get("checkin_point"));
			String start = request.get("start_time");
			apply.put("action_start_time", time(start.length() == 10 ? start + " 00:00" : start))
					.put("action_end_time", request.get("end_time").isEmpty() ? time(start.length() == 10 ? start + " 23:59" : start) : time(request.get("end_time")))
					.put("type_name", typeName(apply)).put("leave_unit", request.get("hour").isEmpty() ? 0 : 1);
			applies.add(0, apply);
			return BackendServer.ok(new JSONObject().put("action_id", apply.getInt("action_id")));
		});
		server.route(HttpAddress.KAOQIN_EXTRA_WORK, true, request -> {
			JSONArray list = new JSONArray();
			String me = request.member.getString("member_id");
			String who = request.get("member_id").isEmpty() ? me : request.get("member_id");
			for (JSONObject apply : applies) {
				boolean listed = request.getInt("type", 1) == 3 ? apply.getString("approver_id").equals(me) && apply.getInt("active") == 0
						: apply.getString("member_id").equals(who) && apply.getInt("action_type_id") == request.getInt("type", 1);
				if (listed && (request.get("action_time").isEmpty() || year(apply) == request.getInt("action_time", 0))) {
					list.put(item(apply));
				}
			}
			return BackendServer.ok(list);
		});
		server.route(HttpAddress.KAOQIN_APPROVAL, true, request -> {
			JSONObject apply = byId(request.getInt("action_id", 0));
			if (apply == null || !apply.getString("approver_id").equals(request.member.getString("member_id")) || apply.getInt("active") != 0) {
				// none, or not waiting for the member: another's, or decided already
				throw new BackendServer.ApiError(apply == null ? 40004 : ApprovalHandler.NOT_WAITING);
			}
			int status = request.getInt("status", 1);
			JSONObject superior = store.members.get(request.member.optString("superior_id"));
			apply.put("handled_by", new JSONArray(apply.optString("handled_by", "[]")).put(request.member.getString("member_id")).toString());
			if (status == 2 && superior != null) {
				apply.put("approver_id", superior.getString("member_id")).put("pass_leader", request.member.getString("member_name"));
			} else {
				apply.put("active", status == 3 ? 2 : 1).put("action_content", request.get("content"));
			}
			return BackendServer.ok("");
		});
		server.route(HttpAddress.KAOQIN_HAVE_BEEN_LIST, true, request -> {
			JSONArray list = new JSONArray();
			for (JSONObject apply : applies) {
				if (apply.optString("handled_by", "[]").contains("\"" + request.member.getString("member_id") + "\"")) {
					list.put(item(apply));
				}
			}
			return BackendServer.ok(list);
		});
		server.route(HttpAddress.KAOQIN_DELETE_ACTION, true, request -> {
			JSONObject apply = byId(request.getInt("action_id", 0));
			if (apply == null || !apply.getString("member_id").equals(request.member.getString("member_id"))) {
				throw new BackendServer.ApiError(40004);
			}
			applies.remove(apply);
			return BackendServer.ok("");
		});
		server.route(HttpAddress.KAOQIN_RECORD_DETAIL, true, request -> {
			JSONObject apply = byId(request.getInt("action_id", 0));
			if (apply == null) {
				throw new BackendServer.ApiError(40004);
			}
			JSONArray contents = new JSONArray().put(new JSONObject().put("content", apply.getString("content")).put("member_id", apply.getInt("member_id")));
			if (apply.getInt("active") == 2) {
				contents.put(new JSONObject().put("content", apply.getString("action_content")).put("member_id", apply.getInt("approver_id")));
			}
			JSONArray flow = new JSONArray();
			for (String id : new String[] { apply.getString("member_id"), apply.getString("approver_id") }) {
				if (store.members.containsKey(id)) {
					flow.put(new JSONObject().put("member_id", Integer.parseInt(id)).put("member_id_info", store.publicInfo(store.members.get(id))));
				}
			}
			return BackendServer.ok(new JSONObject().put("action_info", item(apply)).put("content_list", contents).put("flow", flow)
					.put("audit_info", apply.getInt("active") != 0 ? "[]" : new JSONObject().put("audit_member_id", apply.getInt("approver_id"))));
		});
		server.route(HttpAddress.GET_NOW_LEAVE_LIST, true, request -> {
			JSONArray list = new JSONArray();
			long now = System.currentTimeMillis() / 1000;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (JSONObject apply : applies) {
				JSONObject member = store.members.get(apply.getString("member_id"));
				if (member != null && apply.getInt("active") == 1 && (apply.getInt("action_type_id") == 1 || apply.getInt("action_type_id") == 5)
						&& apply.getLong("action_start_time") <= now && now <= apply.getLong("action_end_time")) {
					list.put(new JSONObject().put("member_id", member.getInt("member_id")).put("member_name", member.getString("member_name"))
							.put("avatar", member.getString("avatar")).put("leave_type_name", apply.getString("type_name"))
							.put("action_start_date", format.format(new Date(apply.getLong("action_start_time") * 1000)))
							.put("action_end_date", format.format(new Date(apply.getLong("action_end_time") * 1000))));
				}
			}
			return BackendServer.ok(new JSONObject().put("today_leave_list", list));
		});
		server.route(HttpAddress.KAOQIN_OVERVIEW, true, request -> {
			JSONArray list = new JSONArray();
			String who = request.get("member_id").isEmpty() ? request.member.getString("member_id") : request.get("member_id");
			// to each month's end: the year's annual leave (hours) less that taken, overtime less the time off in lieu taken
			long allowance = seed.getJSONObject("annual_leave").optLong(who), annual = allowance, inLieu = 0;
			for (int month = 1; month <= 12; month++) {
				int late = 0, early = 0, absent = 0, worked = 0, workDays = 0;
				long leave = 0, extra = 0;
				JSONObject asked = new JSONObject().put("member_id", who).put("year", request.getInt("year", 0)).put("month", month);
				for (String day : days(asked)) {
					JSONArray points = points(asked, day);
					// 应出勤: Monday to Friday, up to today
					Calendar date = calendar(time(day + " 00:00"));
					workDays += !weekend(date) && date.getTimeInMillis() <= System.currentTimeMillis() ? 1 : 0;
					worked += points.length() > 0 && points.getJSONObject(0).getString("result").equals("0") ? 0 : points.length() > 0 ? 1 : 0;
					for (int i = 0; i < points.length(); i++) {
						String result = points.getJSONObject(i).getString("result");
						late += result.equals("2") ? 1 : 0;
						early += result.equals("3") ? 1 : 0;
						absent += result.equals("0") ? 1 : 0;
					}
				}
				for (JSONObject apply : applies) {
					Calendar start = calendar(apply.getLong("action_start_time"));
					if (apply.getString("member_id").equals(who) && apply.getInt("active") == 1 && start.get(Calendar.YEAR) == request.getInt("year", 0)
							&& start.get(Calendar.MONTH) + 1 == month) {
						long hours = (apply.getLong("action_end_time") - apply.getLong("action_start_time")) / 3600;
						leave += apply.getInt("action_type_id") == 1 ? hours : 0;
						extra += apply.getInt("action_type_id") == 2 ? hours : 0;
						annual -= apply.getInt("action_type_id") == 1 && apply.getString("type_name").equals("年假") ? hours : 0;
						inLieu += apply.getInt("action_type_id") == 2 ? hours : apply.getInt("action_type_id") == 1 && apply.getString("type_name").equals("调休") ? -hours : 0;
					}
				}
				list.put(new JSONObject().put("member_id", Integer.parseInt(who)).put("statistics_year", request.getInt("year", 0))
						.put("statistics_month", month).put("annual_leave", String.valueOf(allowance)).put("remain_annual_leave", String.valueOf(annual))
						.put("remain_exchange_worktime", String.valueOf(inLieu)).put("work_day", String.valueOf(workDays)).put("actual_work_day", String.valueOf(worked))
						.put("leave_time_total", String.valueOf(leave)).put("no_checking_num", String.valueOf(absent))
						.put("real_no_checking_num", String.valueOf(absent)).put("late_num", String.valueOf(late))
						.put("early_num", String.valueOf(early)).put("extra_work_time_total", String.valueOf(extra)));
			}
			return BackendServer.ok(list);
		});
		server.route(HttpAddress.KAOQIN_GET_CHILD_MEMBERLIST, true, request -> {
			JSONArray list = new JSONArray();
			for (JSONObject member : store.members.values()) {
				if (member.optString("superior_id").equals(request.get("superior_id"))) {
					list.put(new JSONObject().put("member_id", member.getInt("member_id")).put("member_name", member.getString("member_name")));
				}
			}
			return BackendServer.ok(list);
		});
		server.route(HttpAddress.KAOQIN_GET_DYNAMICALLY_MEMBER, true,
				request -> BackendServer.ok(request.member.optInt("is_kaoqin_dynamically_member")));
	}

	private JSONObject checkIn(BackendServer.Request request, String address, int outwork) throws JSONException {
		Date now = new Date();
		JSONObject checkin = new JSONObject().put("record_id", nextId++).put("member_id", request.member.getString("member_id"))
				.put("checkin_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("address", address)
				.put("checkin_place_id", request.get("checkin_place_id")).put("outwork", outwork).put("sync", request.getInt("sync", 0));
		checkins.add(checkin);
		return BackendServer.ok(new JSONObject().put("checkin_time", new SimpleDateFormat("HH:mm").format(now)));
	}

	private static boolean mine(JSONObject item, BackendServer.Request request) throws JSONException {
		return item.getString("member_id").equals(request.member.getString("member_id"));
	}

	/** Metres between a check-in point and the position the request sends. */
	private static double distance(JSONObject place, BackendServer.Request request) throws JSONException {
		double lat = Math.toRadians(place.getDouble("latitude")), lat2 = Math.toRadians(parse(request.get("latitude")));
		double dLat = lat2 - lat, dLng = Math.toRadians(parse(request.get("longitude")) - place.getDouble("longitude"));
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double parse(String number) {
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The days ("yyyy-MM-dd") of the asked year and month, up to today. */
	private static List<String> days(Object request) throws JSONException {
		int year = request instanceof JSONObject ? ((JSONObject) request).getInt("year") : ((BackendServer.Request) request).getInt("year", 0);
		int month = request instanceof JSONObject ? ((JSONObject) request).getInt("month") : ((BackendServer.Request) request).getInt("month", 0);
		List<String> days = new ArrayList<String>();
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(year, month - 1, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		while (day.get(Calendar.MONTH) == month - 1) {
			days.add(format.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * A day's punch points from the member's work time (on, off) and check-ins: result 1 in time,
	 * 2 late, 3 early, 0 missed, 5 made up by a passed make-up application, 4 on leave, 6 outwork;
	 * real_time is the punch's seconds after midnight. Days to come have none, nor do weekends, as the plan says.
	 */
	private JSONArray points(Object request, String day) throws JSONException {
		String who = request instanceof JSONObject ? ((JSONObject) request).getString("member_id")
				: ((BackendServer.Request) request).get("member_id").isEmpty() ? ((BackendServer.Request) request).member.getString("member_id")
						: ((BackendServer.Request) request).get("member_id");
		JSONArray points = new JSONArray();
		JSONObject member = store.members.get(who);
		Calendar date = calendar(time(day + " 00:00"));
		if (member == null || date.getTimeInMillis() > System.currentTimeMillis() || weekend(date)) {
			return points;
		}
		JSONArray workTime = member.getJSONArray("work_time");
		int first = -1, last = -1;
		for (JSONObject checkin : checkins) {
			if (checkin.getString("member_id").equals(who) && checkin.getString("checkin_date").startsWith(day)) {
				String time = checkin.getString("checkin_date");
				int seconds = Integer.parseInt(time.substring(11, 13)) * 3600 + Integer.parseInt(time.substring(14, 16)) * 60;
				first = first < 0 ? seconds : Math.min(first, seconds);
				last = Math.max(last, seconds);
			}
		}
		String[] titles = { "上班", "下班" };
		for (int i = 0; i < 2; i++) {
			int at = workTime.getInt(i), real = i == 0 ? first : (last > workTime.getInt(0) + 3600 ? last : -1);
			String result = real < 0 ? "0" : i == 0 ? (real > at ? "2" : "1") : (real < at ? "3" : "1");
			for (JSONObject apply : applies) {
				long start = apply.getLong("action_start_time"), end = apply.getLong("action_end_time"), moment = date.getTimeInMillis() / 1000 + at;
				if (apply.getString("member_id").equals(who) && apply.getInt("active") == 1 && !result.equals("1")) {
					if (apply.getInt("action_type_id") == 3 && apply.optString("checkin_point").contains(titles[i]) && start <= moment && moment <= end) {
						result = "5";
					} else if ((apply.getInt("action_type_id") == 1 || apply.getInt("action_type_id") == 5) && start <= moment && moment <= end) {
						result = apply.getInt("action_type_id") == 1 ? "4" : "6";
					}
				}
			}
			points.put(new JSONObject().put("title", titles[i]).put("type", String.valueOf(i + 1)).put("time", at)
					.put("real_time", String.valueOf(Math.max(real, 0))).put("result", result));
		}
		return points;
	}

	private static boolean weekend(Calendar date) {
		return date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	private static boolean unusual(JSONArray points) throws JSONException {
		for (int i = 0; i < points.length(); i++) {
			if ("023".contains(points.getJSONObject(i).getString("result"))) {
				return true;
			}
		}
		return false;
	}

	/** The member's application of type on day, or null. */
	private JSONObject find(BackendServer.Request request, String day, int type) throws JSONException {
		String who = request.get("member_id").isEmpty() ? request.member.getString("member_id") : request.get("member_id");
		long start = time(day + " 00:00");
		for (JSONObject apply : applies) {
			if (apply.getString("member_id").equals(who) && apply.getInt("action_type_id") == type && apply.getLong("action_start_time") == start) {
				return apply;
			}
		}
		return null;
	}

	private JSONObject byId(int id) throws JSONException {
		for (JSONObject apply : applies) {
			if (apply.getInt("action_id") == id) {
				return apply;
			}
		}
		return null;
	}

	/** An application as the lists read it (ClockingApply). */
	private JSONObject item(JSONObject apply) throws JSONException {
		JSONObject item = new JSONObject(apply.toString()).put("action_active", apply.getInt("active"))
				.put("action_run_time", String.valueOf((apply.getLong("action_end_time") - apply.getLong("action_start_time")) / 3600));
		JSONObject member = store.members.get(apply.getString("member_id")), leader = store.members.get(apply.getString("approver_id"));
		item.put("member_name", member == null ? "" : member.getString("member_name")).put("leader", leader == null ? "" : leader.getString("member_name"))
				// who passed it: the approver once passed, one who handed it on while it waits, none yet
				.put("pass_leader", apply.getInt("active") == 1 && leader != null ? leader.getString("member_name") : apply.optString("pass_leader"));
		return item;
	}

	private String typeName(JSONObject apply) throws JSONException {
		int type = apply.getInt("action_type_id");
		if (type == 1) {
			for (int i = 0; i < seed.getJSONArray("leave_types").length(); i++) {
				if (seed.getJSONArray("leave_types").getJSONObject(i).getInt("id") == apply.getInt("type_id")) {
					return seed.getJSONArray("leave_types").getJSONObject(i).getString("name");
				}
			}
		}
		return type == 2 ? new String[] { "", "平时", "周末", "节假日" }[Math.max(0, Math.min(3, apply.getInt("type_id")))]
				: type == 3 ? "补卡" : type == 5 ? "外勤" : "";
	}

	private static int year(JSONObject apply) throws JSONException {
		return calendar(apply.getLong("action_start_time")).get(Calendar.YEAR);
	}

	private static Calendar calendar(long seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);
		return calendar;
	}

	/** Seconds of "yyyy-MM-dd HH:mm" (0 when it is not one). */
	private static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
