/*
 * Backend stand-in, calendar: the members whose calendars the signed-in member may see
 * (GET_CALENDAR_AUTH_MEMBER, from each member's calendar_auth list).
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CalendarHandler {
	private final Store store;

	CalendarHandler(Store store) {
		this.store = store;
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
	}
}
