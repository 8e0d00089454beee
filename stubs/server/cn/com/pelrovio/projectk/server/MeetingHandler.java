/*
 * Backend stand-in, meetings: the signed-in member's meeting lists (MEETING_INDEX by type: 1 the ones
 * they called, 2 the ones they are invited to, 3 the ones shared with them; newest first, paged by
 * offset and per_page), one meeting with its receipts (MEETING_DETIAL), answering the invitation
 * (MEETING_INVITE_DO by receipt_id), cancelling (MEETING_CANCEL_DO) and deleting (MEETING_DELETE_DO)
 * one's own meeting. Seeded from the data file's "meeting".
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
	/** Receipt status names: 0 not answered, 1 joins, 2 does not join, 3 not sure yet. */
	private static final String[] RECEIPTS = { "未回复", "参加", "不参加", "待定" };

	private final Store store;
	/**
	 * Oldest first; each with its caller's member_id, start_time and end_time ("yyyy-MM-dd HH:mm"),
	 * meeting_members (ids, comma-separated), share_ids, status (0 to come, 1 started, 2 cancelled,
	 * 3 ended) and receipts ({receipt_id, member_id, receipt_status, receipt_content}), one a member.
	 */
	public final JSONArray meetings;

	MeetingHandler(Store store) {
		this.store = store;
		meetings = store.seed.optJSONObject("meeting").optJSONArray("meetings");
	}

	void register(BackendServer server) {
		server.route(HttpAddress.MEETING_INDEX, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id");
				int type = request.getInt("type", 2), offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10);
				JSONArray page = new JSONArray();
				for (int i = meetings.length() - 1, seen = 0; i >= 0 && page.length() < perPage; i--) {
					JSONObject meeting = meetings.getJSONObject(i);
					boolean listed = type == 1 ? meeting.getString("member_id").equals(me)
							: type == 2 ? receipt(meeting, me) != null : ("," + meeting.getString("share_ids") + ",").contains("," + me + ",");
					if (listed && !meeting.optBoolean("deleted") && seen++ >= offset) {
						page.put(summary(meeting, me));
					}
				}
				return BackendServer.ok(page);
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
