/*
 * Backend stand-in, meetings: the signed-in member's meeting lists (MEETING_INDEX by type: 1 the ones
 * they called, 2 the ones they are invited to, 3 the ones shared with them; newest first, paged by
 * offset and per_page), one meeting with its receipts (MEETING_DETIAL), answering the invitation
 * (MEETING_INVITE_DO by receipt_id), cancelling (MEETING_CANCEL_DO) and deleting (MEETING_DELETE_DO)
 * one's own meeting; the minutes (MEETING_SUMMARYLIST by type: 0 the ones the member wrote, 1 the ones
 * they checked, 2 the ones waiting for their check), checking them (MEETING_SUMMARYDO by audit_id,
 * active 1 passed or 2 not passed) and taking one's own back (MEETING_REVOKE, status 4). Seeded from
 * the data file's "meeting". Planning one: the choices (api/meeting/meeting_setting, from "setting") and
 * adding (MEETING_ADD_DO) or changing one's own (MEETING_UPDATE_DO), each invitee getting a receipt.
 * Network meetings (the data file's "networkmeeting"): the ones the member calls, hosts or takes part
 * in (MEETING_INDEX type 4, with the media server address and the most members), and joining one by
 * its code (MEETING_JOIN_BY_ID), which makes the member one of its members.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingHandler {
	/** The code for a meeting or receipt that is not (or no longer) there. */
	public static final int NOT_FOUND = 40004;
	/** The code for a meeting that ends before it starts. */
	public static final int ENDS_BEFORE_START = 60001;
	/** The code for a network meeting code that no meeting has. */
	public static final int NO_NETWORK_MEETING = 61001;
	/** Receipt status names: 0 not answered, 1 joins, 2 does not join, 3 not sure yet. */
	private static final String[] RECEIPTS = { "未回复", "参加", "不参加", "待定" };

	private final Store store;
	/**
	 * Oldest first; each with its caller's member_id, start_time and end_time ("yyyy-MM-dd HH:mm"),
	 * meeting_members (ids, comma-separated), share_ids, status (0 to come, 1 started, 2 cancelled,
	 * 3 ended) and receipts ({receipt_id, member_id, receipt_status, receipt_content}), one a member.
	 */
	public final JSONArray meetings;
	/** Each a meeting's minutes: summary_id, meeting_id, noter_id, content, create_time, is_file, audit_status and audits ({audit_id, member_id, audit_status, content}). */
	public final JSONArray summaries;
	/** The ways to hold a meeting (meeting_type), its kinds (type) and the reminders (remind_type). */
	private final JSONObject setting;
	/** Network meetings, as meetings are, each with its meeting_code; their media server's address (media) and most members (max). */
	public final JSONArray networkMeetings;
	private final JSONObject network;

	MeetingHandler(Store store) {
		this.store = store;
		meetings = store.seed.optJSONObject("meeting").optJSONArray("meetings");
		summaries = store.seed.optJSONObject("meeting").optJSONArray("summaries");
		setting = store.seed.optJSONObject("meeting").optJSONObject("setting");
		network = store.seed.optJSONObject("networkmeeting");
		networkMeetings = network.optJSONArray("meetings");
	}

	void register(BackendServer server) {
		server.route(HttpAddress.GL_ADDRESS + "api/meeting/meeting_setting", true, request -> BackendServer.ok(setting));
		server.route(HttpAddress.MEETING_ADD_DO, true, request -> {
			JSONObject meeting = new JSONObject().put("meeting_id", meetings.length() + 1)
					.put("member_id", request.member.getString("member_id")).put("share_ids", "").put("status", 0);
			meetings.put(plan(meeting, request));
			return BackendServer.ok(new JSONObject().put("meeting_id", meeting.getInt("meeting_id")));
		});
		server.route(HttpAddress.MEETING_UPDATE_DO, true, request -> {
			JSONObject meeting = plan(own(request), request);
			return BackendServer.ok(new JSONObject().put("meeting_id", meeting.getInt("meeting_id")));
		});
		server.route(HttpAddress.MEETING_INDEX, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id");
				int type = request.getInt("type", 2), offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10);
				JSONArray page = new JSONArray(), from = type == 4 ? networkMeetings : meetings;
				for (int i = from.length() - 1, seen = 0; i >= 0 && page.length() < perPage; i--) {
					JSONObject meeting = from.getJSONObject(i);
					boolean listed = type == 4 ? takesPart(meeting, me) : type == 1 ? meeting.getString("member_id").equals(me)
							: type == 2 ? receipt(meeting, me) != null : ("," + meeting.getString("share_ids") + ",").contains("," + me + ",");
					if (listed && !meeting.optBoolean("deleted") && seen++ >= offset) {
						page.put(type == 4 ? summary(meeting, me).put("url", url(meeting)).put("max", network.getString("max"))
								.put("emcee_id", meeting.getString("emcee_id")).put("emcee_info", member(meeting.getString("emcee_id")))
								: summary(meeting, me));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.MEETING_JOIN_BY_ID, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject me = request.member;
				for (int i = 0; i < networkMeetings.length(); i++) {
					JSONObject meeting = networkMeetings.getJSONObject(i);
					if (meeting.getString("meeting_code").equals(request.get("meeting_code"))) {
						if (!takesPart(meeting, me.getString("member_id"))) {
							meeting.put("meeting_members", meeting.getString("meeting_members") + "," + me.getString("member_id"));
						}
						JSONObject emcee = store.members.get(meeting.getString("emcee_id"));
						return BackendServer.ok(new JSONObject().put("mId", meeting.getString("meeting_code")).put("mName", meeting.getString("title"))
								.put("mStartTime", meeting.getString("start_time")).put("mEndTime", meeting.getString("end_time"))
								.put("mMax", network.getString("max")).put("mURL", url(meeting))
								.put("mAdmin", emcee.getString("member_id")).put("mAdminName", emcee.getString("member_name"))
								.put("mShowId", emcee.getString("member_id")).put("mShowName", emcee.getString("member_name"))
								.put("mUserId", me.getString("member_id")).put("mUsername", me.getString("account"))
								.put("mUserpetname", request.get("username").isEmpty() ? me.getString("member_name") : request.get("username")));
					}
				}
				throw new BackendServer.ApiError(NO_NETWORK_MEETING);
			}
		});
		server.route(HttpAddress.MEETING_DETIAL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject meeting = find(request.get("meeting_id"));
				JSONObject detail = summary(meeting, request.member.getString("member_id"));
				JSONArray receipts = new JSONArray();
				JSONArray all = meeting.getJSONArray("receipts");
				for (int i = 0; i < all.length(); i++) {
					JSONObject receipt = all.getJSONObject(i);
					receipts.put(new JSONObject().put("receipt_status", receipt.getInt("receipt_status"))
							.put("receipt_content", receipt.getString("receipt_content"))
							.put("receiver_info", member(receipt.getString("member_id"))));
				}
				for (String key : new String[] { "content", "project_id", "project", "emcee_id", "noter_id", "meeting_members" }) {
					detail.put(key, meeting.get(key));
				}
				for (int i = 0; i < summaries.length(); i++) {
					JSONObject summary = summaries.getJSONObject(i);
					if (summary.getString("meeting_id").equals(meeting.getString("meeting_id")) && summary.getInt("audit_status") != 4) {
						detail.put("summary", new JSONObject().put("summary_id", summary.getInt("summary_id"))
								.put("content", summary.getString("content")).put("documents", new JSONArray()));
					}
				}
				return BackendServer.ok(detail.put("receipts", receipts).put("documents", new JSONArray())
						.put("emcee_info", member(meeting.getString("emcee_id"))).put("noter_info", member(meeting.getString("noter_id")))
						.put("is_creator", meeting.getString("member_id").equals(request.member.getString("member_id")) ? 1 : 0));
			}
		});
		server.route(HttpAddress.MEETING_INVITE_DO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				for (int i = 0; i < meetings.length(); i++) {
					JSONObject receipt = receipt(meetings.getJSONObject(i), request.member.getString("member_id"));
					if (receipt != null && receipt.getString("receipt_id").equals(request.get("receipt_id"))) {
						receipt.put("receipt_status", request.getInt("status", 0)).put("receipt_content", request.get("content"));
						return BackendServer.ok(new JSONObject().put("receipt_id", receipt.getString("receipt_id")));
					}
				}
				throw new BackendServer.ApiError(NOT_FOUND);
			}
		});
		server.route(HttpAddress.MEETING_CANCEL_DO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject meeting = own(request);
				meeting.put("status", 2);
				return BackendServer.ok(new JSONObject().put("meeting_id", meeting.getInt("meeting_id")).put("status", 2));
			}
		});
		server.route(HttpAddress.MEETING_DELETE_DO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject meeting = own(request);
				meeting.put("deleted", true);
				return BackendServer.ok(new JSONObject().put("meeting_id", meeting.getInt("meeting_id")));
			}
		});
		server.route(HttpAddress.MEETING_SUMMARYLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				String me = request.member.getString("member_id");
				int type = request.getInt("type", 0), offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10);
				JSONArray page = new JSONArray();
				for (int i = summaries.length() - 1, seen = 0; i >= 0 && page.length() < perPage; i--) {
					JSONObject summary = summaries.getJSONObject(i);
					JSONObject audit = audit(summary, me);
					boolean listed = type == 0 ? summary.getString("noter_id").equals(me)
							: audit != null && (audit.getInt("audit_status") == 0) == (type == 2) && summary.getInt("audit_status") != 4;
					if (listed && seen++ >= offset) {
						JSONArray auditors = new JSONArray();
						for (int a = 0; a < summary.getJSONArray("audits").length(); a++) {
							auditors.put(member(summary.getJSONArray("audits").getJSONObject(a).getString("member_id")));
						}
						JSONObject meeting = find(summary.getString("meeting_id"));
						page.put(new JSONObject().put("summary_id", summary.getInt("summary_id")).put("meeting_id", meeting.getInt("meeting_id"))
								.put("title", meeting.getString("title")).put("start_time", meeting.getString("start_time"))
								.put("create_time", summary.getString("create_time")).put("is_file", summary.getInt("is_file"))
								.put("audit_id", audit == null ? 0 : audit.getInt("audit_id"))
								.put("audit_status", type == 0 ? summary.getInt("audit_status") : audit.getInt("audit_status"))
								.put("noter_info", member(summary.getString("noter_id"))).put("audits_info", auditors));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.MEETING_SUMMARYDO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				for (int i = 0; i < summaries.length(); i++) {
					JSONObject audit = audit(summaries.getJSONObject(i), request.member.getString("member_id"));
					if (audit != null && audit.getString("audit_id").equals(request.get("audit_id"))) {
						audit.put("audit_status", request.getInt("active", 0)).put("content", request.get("content"));
						// the minutes pass when every checker passed them and fail when one did not
						summaries.getJSONObject(i).put("audit_status", request.getInt("active", 0) == 2 ? 2 : checked(summaries.getJSONObject(i)));
						return BackendServer.ok(new JSONObject().put("audit_id", audit.getInt("audit_id")));
					}
				}
				throw new BackendServer.ApiError(NOT_FOUND);
			}
		});
		server.route(HttpAddress.MEETING_REVOKE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				for (int i = 0; i < summaries.length(); i++) {
					JSONObject summary = summaries.getJSONObject(i);
					if (summary.getString("summary_id").equals(request.get("summary_id"))
							&& summary.getString("noter_id").equals(request.member.getString("member_id"))) {
						summary.put("audit_status", 4);
						return BackendServer.ok(new JSONObject().put("summary_id", summary.getInt("summary_id")));
					}
				}
				throw new BackendServer.ApiError(NOT_FOUND);
			}
		});
	}

	/** Whether the member called, hosts or is one of the members of a network meeting. */
	private static boolean takesPart(JSONObject meeting, String me) throws JSONException {
		return meeting.getString("member_id").equals(me) || meeting.getString("emcee_id").equals(me)
				|| ("," + meeting.getString("meeting_members") + ",").contains("," + me + ",");
	}

	/** Where a network meeting's room is on the media server. */
	private String url(JSONObject meeting) throws JSONException {
		return network.getString("media") + "/" + meeting.getString("meeting_code");
	}

	/** Writes what the create screen sent into meeting; invitees keep their receipts, new ones get one. */
	private JSONObject plan(JSONObject meeting, BackendServer.Request request) throws JSONException, BackendServer.ApiError {
		if (seconds(request.get("end_time")) < seconds(request.get("start_time"))) {
			throw new BackendServer.ApiError(ENDS_BEFORE_START);
		}
		for (String key : new String[] { "title", "content", "start_time", "end_time", "emcee_id", "noter_id", "meeting_members",
				"meeting_address", "meeting_code" }) {
			meeting.put(key, request.get(key));
		}
		meeting.put("type_id", request.getInt("type_id", 0)).put("type_name", name(setting.getJSONArray("type"), "type_id", request.getInt("type_id", 0), "name"))
				.put("meeting_type", request.getInt("meeting_type", 0))
				.put("meeting_type_name", name(setting.getJSONArray("meeting_type"), "id", request.getInt("meeting_type", 0), "title"))
				.put("meeting_room_id", request.getInt("meeting_room_id", 0)).put("project_id", request.getInt("project_id", 0))
				.put("project", name(store.seed.getJSONObject("projects").getJSONArray("projects"), "project_id", request.getInt("project_id", 0), "project_name"));
		JSONArray receipts = new JSONArray();
		for (String id : request.get("meeting_members").split(",")) {
			JSONObject receipt = meeting.has("receipts") ? receipt(meeting, id) : null;
			receipts.put(receipt != null ? receipt : new JSONObject().put("receipt_id", meeting.getInt("meeting_id") * 100 + receipts.length())
					.put("member_id", id).put("receipt_status", 0).put("receipt_content", ""));
		}
		return meeting.put("receipts", receipts);
	}

	/** The field named of the item in items whose key is id, or "". */
	private static String name(JSONArray items, String key, int id, String field) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt(key) == id) {
				return items.getJSONObject(i).getString(field);
			}
		}
		return "";
	}

	private static JSONObject audit(JSONObject summary, String me) throws JSONException {
		JSONArray audits = summary.getJSONArray("audits");
		for (int i = 0; i < audits.length(); i++) {
			if (audits.getJSONObject(i).getString("member_id").equals(me)) {
				return audits.getJSONObject(i);
			}
		}
		return null;
	}

	/** 1 when every checker passed the minutes, else 0 (still waiting). */
	private static int checked(JSONObject summary) throws JSONException {
		JSONArray audits = summary.getJSONArray("audits");
		for (int i = 0; i < audits.length(); i++) {
			if (audits.getJSONObject(i).getInt("audit_status") != 1) {
				return 0;
			}
		}
		return 1;
	}

	/** What the lists show of a meeting, with the member's own receipt. */
	private JSONObject summary(JSONObject meeting, String me) throws JSONException {
		JSONObject item = new JSONObject();
		for (String key : new String[] { "meeting_id", "member_id", "title", "start_time", "end_time", "type_id", "type_name",
				"meeting_room_id", "meeting_address", "meeting_code", "meeting_type", "meeting_type_name", "status" }) {
			item.put(key, meeting.get(key));
		}
		JSONArray members = new JSONArray();
		for (String id : meeting.getString("meeting_members").split(",")) {
			if (store.members.containsKey(id)) {
				members.put(member(id));
			}
		}
		JSONObject receipt = receipt(meeting, me);
		int status = receipt == null ? 0 : receipt.getInt("receipt_status");
		return item.put("start_timetamp", seconds(meeting.getString("start_time"))).put("end_timetamp", seconds(meeting.getString("end_time")))
				.put("meeting_members_info", members).put("member_info", member(meeting.getString("member_id")))
				.put("receipt_id", receipt == null ? 0 : receipt.getInt("receipt_id")).put("receipt_status", status)
				.put("receipt_status_name", RECEIPTS[status]).put("can_receipt", receipt == null ? 0 : 1);
	}

	private JSONObject member(String id) throws JSONException {
		JSONObject member = store.members.get(id);
		return member == null ? null : new JSONObject().put("member_id", member.getInt("member_id"))
				.put("member_name", member.getString("member_name")).put("avatar", member.getString("avatar"));
	}

	private static JSONObject receipt(JSONObject meeting, String me) throws JSONException {
		JSONArray receipts = meeting.getJSONArray("receipts");
		for (int i = 0; i < receipts.length(); i++) {
			if (receipts.getJSONObject(i).getString("member_id").equals(me)) {
				return receipts.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject find(String id) throws JSONException, BackendServer.ApiError {
		for (int i = 0; i < meetings.length(); i++) {
			if (meetings.getJSONObject(i).getString("meeting_id").equals(id) && !meetings.getJSONObject(i).optBoolean("deleted")) {
				return meetings.getJSONObject(i);
			}
		}
		throw new BackendServer.ApiError(NOT_FOUND);
	}

	/** The meeting that meeting_id names, if the signed-in member called it. */
	private JSONObject own(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
		JSONObject meeting = find(request.get("meeting_id"));
		if (!meeting.getString("member_id").equals(request.member.getString("member_id"))) {
			throw new BackendServer.ApiError(NOT_FOUND);
		}
		return meeting;
	}

	private static long seconds(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
