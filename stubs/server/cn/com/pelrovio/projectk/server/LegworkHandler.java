/*
 * Backend stand-in, field work: the work orders dispatched to the signed-in member (WORK_ORDER_LIST,
 * newest first, ten below min_ticket_id) and acting on one (WORK_ORDER_OPERATE: active 1 takes it,
 * 2 finishes it, content is kept as its latest feedback). An order dispatched to several members is
 * the first taker's: the others' lists no longer show it and acting on it is refused with TAKEN.
 * Field staff's tracking: their settings (CHECK_TRACK_SETTINGS: on or off, the hours as seconds from
 * midnight, the week days 1 to 7) and the positions their devices send (TRACK_UPLOAD).
 * Seeded from the data file's "legwork".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegworkHandler {
	/** The code for an order that another member took. */
	public static final int TAKEN = 63001;
	private static final int PER_PAGE = 10;

	private final Store store;
	/** Oldest first: ticket_id, members (dispatched to), taken_by, active (0 new, 1 in hand, 2 done), feedback. */
	public final JSONArray tickets;
	/** Tracking settings by member_id. */
	public final JSONObject trackSettings;
	/** Oldest first: member_id, latitude, longitude, address, time. */
	public final JSONArray positions;

	LegworkHandler(Store store) {
		this.store = store;
		tickets = store.seed.optJSONObject("legwork").optJSONArray("tickets");
		trackSettings = store.seed.optJSONObject("legwork").optJSONObject("track_settings");
		positions = store.seed.optJSONObject("legwork").optJSONArray("positions");
	}

	void register(BackendServer server) {
		registerTracking(server);
		server.route(HttpAddress.WORK_ORDER_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id");
				int min = request.getInt("min_ticket_id", Integer.MAX_VALUE);
				JSONArray page = new JSONArray();
				for (int i = tickets.length() - 1; i >= 0 && page.length() < PER_PAGE; i--) {
					JSONObject ticket = tickets.getJSONObject(i);
					String taker = ticket.getString("taken_by");
					if (ticket.getJSONArray("members").toString().contains("\"" + me + "\"") && (taker.isEmpty() || taker.equals(me))
							&& ticket.getInt("ticket_id") < min) {
						page.put(listItem(ticket));
					}
				}
				return BackendServer.ok(new JSONObject().put("array_ticket", page));
			}
		});
		server.route(HttpAddress.WORK_ORDER_OPERATE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				String me = request.member.getString("member_id");
				JSONObject ticket = null;
				for (int i = 0; i < tickets.length(); i++) {
					if (tickets.getJSONObject(i).getString("ticket_id").equals(request.get("ticket_id"))) {
						ticket = tickets.getJSONObject(i);
					}
				}
				if (ticket == null || !ticket.getJSONArray("members").toString().contains("\"" + me + "\"")) {
					throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
				}
				if (!ticket.getString("taken_by").isEmpty() && !ticket.getString("taken_by").equals(me)) {
					throw new BackendServer.ApiError(TAKEN);
				}
				ticket.put("taken_by", me).put("active", Math.max(ticket.getInt("active"), request.getInt("active", 1)));
				if (!request.get("content").isEmpty()) {
					ticket.getJSONArray("feedback").put(new JSONObject().put("member_id", me).put("content", request.get("content"))
							.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
				}
				return BackendServer.ok(new JSONObject().put("ticket_id", ticket.getInt("ticket_id")).put("active", ticket.getInt("active")));
			}
		});
	}

	private void registerTracking(BackendServer server) {
		server.route(HttpAddress.CHECK_TRACK_SETTINGS, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONObject setting = trackSettings.optJSONObject(request.member.getString("member_id"));
				return BackendServer.ok(setting == null ? new JSONObject().put("is_auto_point", 0) : setting);
			}
		});
		server.route(HttpAddress.TRACK_UPLOAD, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				positions.put(new JSONObject().put("member_id", request.member.getString("member_id"))
						.put("latitude", Double.parseDouble(request.get("latitude"))).put("longitude", Double.parseDouble(request.get("longitude")))
						.put("address", request.get("address")).put("time", request.get("time")));
				return BackendServer.ok(new JSONObject().put("count", positions.length()));
			}
		});
	}

	/** An order as WorkOrder reads it, with its latest feedback and who gave it. */
	private JSONObject listItem(JSONObject ticket) throws JSONException {
		JSONObject item = new JSONObject();
		for (String key : new String[] {"ticket_id", "ticket_source_content", "target_address", "target_finish_date", "add_time", "add_date", "active"}) {
			item.put(key, ticket.get(key));
		}
		JSONArray feedback = ticket.getJSONArray("feedback");
		if (feedback.length() > 0) {
			JSONObject last = feedback.getJSONObject(feedback.length() - 1);
			JSONObject member = store.members.get(last.getString("member_id"));
			item.put("content", last.getString("content")).put("last_update_date", last.getString("date"))
					.put("member_id_info", new JSONObject().put("member_id", member.getInt("member_id"))
							.put("member_name", member.getString("member_name")).put("avatar", member.getString("avatar"))
							.put("mobile", member.getString("mobile")));
		}
		return item;
	}
}
