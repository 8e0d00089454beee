/*
 * Backend stand-in, field work: the work orders dispatched to the signed-in member (WORK_ORDER_LIST,
 * newest first, ten below min_ticket_id) and acting on one (WORK_ORDER_OPERATE: active 1 takes it,
 * 2 finishes it, content is kept as its latest feedback). An order dispatched to several members is
 * the first taker's: the others' lists no longer show it and acting on it is refused with TAKEN.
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

	LegworkHandler(Store store) {
		this.store = store;
		tickets = store.seed.optJSONObject("legwork").optJSONArray("tickets");
	}

	void register(BackendServer server) {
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
