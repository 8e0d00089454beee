/*
 * Backend stand-in, attendance (standard edition, act.clocking): the places a member may check in at
 * (CLOCKING_CHECK_IN_PLACE), check-ins (CLOCKING_CHECK_IN, with the photo "imgFile" where the places ask for one), the
 * month's work record computed from them (CLOCKING_WORK_RECORD), applications for leave, overtime,
 * field work and forgotten check-ins (CLOCKING_APPLY, CLOCKING_GET_LEAVE_HOUR, the leave types of
 * KAOQIN_LEAVE_WORK_APPLY_TYPE), the lists of them (CLOCKING_EXTRA_WORK by type, 3 being those waiting
 * for the signed-in member), their approval by the applicant's superior (CLOCKING_APPROVAL,
 * CLOCKING_HAVE_BEEN_LIST), one's detail (CLOCKING_RECORD_DETAIL), withdrawal (CLOCKING_DELETE_ACTION)
 * and a manager's subordinates (CLOCKING_GET_CHILD_MEMBERLIST). Data from seed.json's "clocking".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClockingHandler {
	private final Store store;
	private final JSONObject places;
	private final JSONObject types;
	/** Every check-in (member_id, time in seconds, checkin_place_id, address, longitude, latitude) and every application, newest last. */
	private final JSONArray checkIns, actions;
	private int nextActionId;

	ClockingHandler(Store store) {
		this.store = store;
		JSONObject seed = store.seed.optJSONObject("clocking");
		places = seed.optJSONObject("check_in_place");
		types = seed.optJSONObject("types");
		checkIns = seed.optJSONArray("check_ins");
		actions = seed.optJSONArray("actions");
		for (int i = 0; i < actions.length(); i++) {
			nextActionId = Math.max(nextActionId, actions.optJSONObject(i).optInt("action_id"));
		}
	}

	void register(BackendServer server) {
		server.route(HttpAddress.CLOCKING_CHECK_IN_PLACE, true, request -> BackendServer.ok(places));
		server.route(HttpAddress.KAOQIN_LEAVE_WORK_APPLY_TYPE, true, request -> BackendServer.ok(types.getJSONArray("1")));
		server.route(HttpAddress.CLOCKING_CHECK_IN, true, this::checkIn);
		server.route(HttpAddress.CLOCKING_GET_LEAVE_HOUR, true, request -> BackendServer.ok(new JSONObject()
				.put("leaver_total_hour", workHours(request.member, time(request.get("start_date")), time(request.get("end_date"))))));
		server.route(HttpAddress.CLOCKING_APPLY, true, this::apply);
		server.route(HttpAddress.CLOCKING_EXTRA_WORK, true, this::list);
		server.route(HttpAddress.CLOCKING_APPROVAL, true, this::approve);
		server.route(HttpAddress.CLOCKING_HAVE_BEEN_LIST, true, request -> {
			JSONArray list = new JSONArray();
			for (int i = actions.length() - 1; i >= 0; i--) {
				if (contains(actions.getJSONObject(i).getJSONArray("handled_by"), id(request.member))) {
					list.put(shown(actions.getJSONObject(i)));
				}
			}
			return BackendServer.ok(list);
		});
		server.route(HttpAddress.CLOCKING_DELETE_ACTION, true, request -> {
			for (int i = 0; i < actions.length(); i++) {
				JSONObject action = actions.getJSONObject(i);
				if (action.getString("action_id").equals(request.get("action_id")) && action.getString("member_id").equals(id(request.member))
						&& action.getInt("active") == 0) {
					actions.remove(i);
					break;
				}
			}
			return BackendServer.ok(null);
		});
		server.route(HttpAddress.CLOCKING_RECORD_DETAIL, true, this::detail);
		server.route(HttpAddress.CLOCKING_WORK_RECORD, true, this::workRecord);
		server.route(HttpAddress.CLOCKING_GET_CHILD_MEMBERLIST, true, request -> {
			JSONArray juniors = new JSONArray();
			for (JSONObject member : store.members.values()) {
				if (member.getString("superior_id").equals(request.get("superior_id"))) {
					juniors.put(store.publicInfo(member));
				}
			}
			return BackendServer.ok(juniors);
		});
	}

	private JSONObject checkIn(BackendServer.Request request) throws JSONException {
		long now = System.currentTimeMillis() / 1000;
		checkIns.put(new JSONObject().put("member_id", id(request.member)).put("time", now).put("checkin_place_id", request.get("checkin_place_id"))
				.put("address", request.get("address")).put("longitude", request.get("longitude")).put("latitude", request.get("latitude")));
		if (request.files.containsKey("imgFile")) {
			checkIns.getJSONObject(checkIns.length() - 1).put("photo", request.files.get("imgFile").getKey())
					.put("photo_size", request.files.get("imgFile").getValue().length);
		}
		return BackendServer.ok(new JSONObject().put("checkin_time", format("yyyy-MM-dd HH:mm", now)));
	}

	/** Stores an application; it waits for the applicant's superior. */
	private JSONObject apply(BackendServer.Request request) throws JSONException {
		int type = request.getInt("action_type_id", 0);
		long start = time(request.get("start_time")), end = request.get("end_time").isEmpty() ? start : time(request.get("end_time"));
		int hours = request.getInt("day", 0) * 8 + request.getInt("hour", 0);
		JSONObject typeOf = null;
		JSONArray named = types.optJSONArray(String.valueOf(type));
		for (int i = 0; named != null && i < named.length(); i++) {
			if (named.getJSONObject(i).getString("id").equals(request.get("type_id"))) {
				typeOf = named.getJSONObject(i);
			}
		}
		JSONObject action = new JSONObject().put("action_id", ++nextActionId).put("member_id", id(request.member))
				.put("action_type_id", type).put("type_id", request.getInt("type_id", 0))
				.put("type_name", typeOf == null ? "" : typeOf.getString("name")).put("leave_unit", typeOf == null ? 1 : typeOf.getInt("leave_unit"))
				.put("action_start_time", start).put("action_end_time", end)
				.put("action_run_time", String.valueOf(hours > 0 ? hours : workHours(request.member, start, end)))
				.put("add_date", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() / 1000)).put("active", 0)
				.put("audit_member_id", request.member.getString("superior_id")).put("pass_leader", "").put("handled_by", new JSONArray())
				.put("content_list", new JSONArray().put(new JSONObject().put("member_id", id(request.member)).put("content", request.get("content"))));
		actions.put(action);
		return BackendServer.ok(new JSONObject().put("action_id", action.getInt("action_id")));
	}

	/** type 1 leave, 2 overtime, 5 field work of one member (member_id, else the signed-in one) in a year; 3 what waits for me. */
	private JSONObject list(BackendServer.Request request) throws JSONException {
		int type = request.getInt("type", 0);
		String memberId = request.get("member_id").isEmpty() ? id(request.member) : request.get("member_id");
		JSONArray list = new JSONArray();
		for (int i = actions.length() - 1; i >= 0; i--) {
			JSONObject action = actions.getJSONObject(i);
			boolean mine = type == 3 ? action.getString("audit_member_id").equals(id(request.member)) && action.getInt("active") == 0
					: action.getInt("action_type_id") == type && action.getString("member_id").equals(memberId);
			String year = format("yyyy", action.getLong("action_start_time"));
			if (mine && (request.get("action_time").isEmpty() || year.equals(request.get("action_time")))) {
				list.put(shown(action));
			}
		}
		return BackendServer.ok(list);
	}

	/** status 1 agrees, 2 agrees and passes it on to the approver's superior, 3 refuses with the remark in content. */
	private JSONObject approve(BackendServer.Request request) throws JSONException {
		for (int i = 0; i < actions.length(); i++) {
			JSONObject action = actions.getJSONObject(i);
			if (action.getString("action_id").equals(request.get("action_id")) && action.getString("audit_member_id").equals(id(request.member))) {
				int status = request.getInt("status", 0);
				String superior = request.member.getString("superior_id");
				action.getJSONArray("handled_by").put(id(request.member));
				if (status == 3) {
					action.put("active", 2);
					action.getJSONArray("content_list").put(new JSONObject().put("member_id", id(request.member)).put("content", request.get("content")));
				} else {
					action.put("pass_leader", request.member.getString("member_name"));
					if (status == 2 && store.members.containsKey(superior)) {
						action.put("audit_member_id", superior);
					} else {
						action.put("active", 1);
					}
				}
			}
		}
		return BackendServer.ok(null);
	}

	private JSONObject detail(BackendServer.Request request) throws JSONException {
		for (int i = 0; i < actions.length(); i++) {
			JSONObject action = actions.getJSONObject(i);
			if (action.getString("action_id").equals(request.get("action_id"))) {
				JSONArray flow = new JSONArray();
				JSONArray handled = action.getJSONArray("handled_by");
				for (int j = 0; j <= handled.length(); j++) {
					String member = j < handled.length() ? handled.getString(j) : action.getString("audit_member_id");
					if (store.members.containsKey(member) && (j < handled.length() || action.getInt("active") == 0)) {
						flow.put(new JSONObject().put("member_id", member).put("member_id_info", store.publicInfo(store.members.get(member))));
					}
				}
				return BackendServer.ok(new JSONObject().put("action_info", shown(action)).put("content_list", action.getJSONArray("content_list"))
						.put("flow", flow).put("flow_num", flow.length())
						.put("audit_info", new JSONObject().put("audit_member_id", action.getString("audit_member_id"))));
			}
		}
		return BackendServer.ok(null);
	}

	/** The month's days up to today: check-in times, applications covering the day, weekends without either off. */
	private JSONObject workRecord(BackendServer.Request request) throws JSONException {
		JSONObject member = request.get("member_id").isEmpty() ? request.member : store.members.get(request.get("member_id"));
		JSONArray workTime = member.getJSONArray("work_time");
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(request.getInt("year", 0), request.getInt("month", 1) - 1, 1);
		int month = day.get(Calendar.MONTH);
		JSONObject days = new JSONObject();
		for (; day.get(Calendar.MONTH) == month && day.getTimeInMillis() <= System.currentTimeMillis(); day.add(Calendar.DAY_OF_MONTH, 1)) {
			long from = day.getTimeInMillis() / 1000, to = from + 24 * 3600;
			JSONObject record = new JSONObject().put("checking_time_start", "00:00").put("checking_time_end", "00:00")
					.put("unusual_type_id_start", -1).put("unusual_type_id_end", -1);
			long first = 0, last = 0;
			for (int i = 0; i < checkIns.length(); i++) {
				long time = checkIns.getJSONObject(i).getLong("time");
				if (checkIns.getJSONObject(i).getString("member_id").equals(member.getString("member_id")) && time >= from && time < to) {
					first = first == 0 ? time : Math.min(first, time);
					last = Math.max(last, time);
				}
			}
			if (first != 0) {
				record.put("checking_time_start", format("HH:mm", first)).put("unusual_type_id_start", first - from > workTime.getLong(0) ? 1 : 0);
			}
			if (last != first) {
				record.put("checking_time_end", format("HH:mm", last)).put("unusual_type_id_end", last - from < workTime.getLong(1) ? 2 : 0);
			}
			boolean acted = false;
			for (int i = 0; i < actions.length(); i++) {
				JSONObject action = actions.getJSONObject(i);
				int type = action.getInt("action_type_id");
				if (action.getString("member_id").equals(member.getString("member_id")) && action.getLong("action_start_time") < to
						&& action.getLong("action_end_time") >= from && (type == 1 || type == 3)) {
					acted = true;
					// a forgotten check-in stands for the start (type_id 1) or the end (2) of the day; leave for both
					for (String half : type == 3 ? new String[] { action.getInt("type_id") == 2 ? "end" : "start" } : new String[] { "start", "end" }) {
						record.put("action_id_" + half, action.getInt("action_id")).put("action_" + half + "_active", action.getInt("active"));
						if (type == 1) {
							record.put("unusual_type_id_" + half, 3);
						}
					}
				}
			}
			int weekday = day.get(Calendar.DAY_OF_WEEK);
			boolean rest = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
			record.put("rest_day", rest && first == 0 && !acted ? 1 : 0).put("empty_checking_record", !rest && first == 0 && !acted ? 1 : 0)
					.put("no_import", 0);
			days.put(format("yyyy-MM-dd", from), record);
		}
		return BackendServer.ok(days);
	}

	/** An application as the app's ClockingApply reads it. */
	private JSONObject shown(JSONObject action) throws JSONException {
		JSONObject shown = new JSONObject(action.toString());
		JSONArray contents = action.getJSONArray("content_list");
		JSONObject applicant = store.members.get(action.getString("member_id"));
		JSONObject leader = store.members.get(action.getInt("active") == 0 || action.getJSONArray("handled_by").length() == 0
				? action.getString("audit_member_id") : action.getJSONArray("handled_by").getString(action.getJSONArray("handled_by").length() - 1));
		return shown.put("content", contents.getJSONObject(0).getString("content"))
				.put("action_content", contents.length() > 1 ? contents.getJSONObject(contents.length() - 1).getString("content") : "")
				.put("action_active", action.getInt("active")).put("member_name", applicant.getString("member_name"))
				.put("leader", leader == null ? "" : leader.getString("member_name"));
	}

	/** Working hours between two times: each day's overlap with the member's work time, an hour's rest off a day of 8 or more. */
	private static long workHours(JSONObject member, long start, long end) throws JSONException {
		JSONArray workTime = member.getJSONArray("work_time");
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(start * 1000);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		long hours = 0;
		for (; day.getTimeInMillis() / 1000 < end; day.add(Calendar.DAY_OF_MONTH, 1)) {
			long from = day.getTimeInMillis() / 1000;
			long overlap = (Math.min(end, from + workTime.getLong(1)) - Math.max(start, from + workTime.getLong(0))) / 3600;
			hours += overlap >= 8 ? overlap - 1 : Math.max(overlap, 0);
		}
		return hours;
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).parse(text).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	private static boolean contains(JSONArray ids, String id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String id(JSONObject member) throws JSONException {
		return member.getString("member_id");
	}
}
