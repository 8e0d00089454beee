/*
 * Backend stand-in, messages: the push channel's settings (MESSAGE_CONFIG), the home screen's message
 * list (MESSAGE_MESSAGE_LIST, newest first, paged by offset and per_page, optionally of one app_id;
 * seeded from the home section of the data file) and handling one (MESSAGE_DELETE takes it out of
 * the member's messages and answers status 1).
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageHandler {
	private final Store store;

	MessageHandler(Store store) {
		this.store = store;
		JSONArray seeded = store.seed.optJSONObject("home").optJSONArray("messages");
		for (int i = 0; i < seeded.length(); i++) {
			store.messages.get(seeded.optJSONObject(i).optString("member_id")).put(seeded.optJSONObject(i));
		}
	}

	void register(BackendServer server) {
		server.route(HttpAddress.MESSAGE_CONFIG, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				// No push channel is configured for the company (an empty list): the app then starts no push service.
				JSONObject push = store.company.optJSONObject("push");
				return BackendServer.ok(push == null ? new JSONArray() : push);
			}
		});
		server.route(HttpAddress.MESSAGE_MESSAGE_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray all = store.messages.get(request.member.getString("member_id"));
				String appId = request.get("app_id");
				int offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10);
				JSONArray page = new JSONArray();
				for (int i = 0, seen = 0; i < all.length() && page.length() < perPage; i++) {
					JSONObject message = all.getJSONObject(i);
					if (appId.isEmpty() || appId.equals(message.getString("app_id"))) {
						if (seen++ >= offset) {
							page.put(message);
						}
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.MESSAGE_DELETE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray all = store.messages.get(request.member.getString("member_id"));
				for (int i = 0; i < all.length(); i++) {
					JSONObject message = all.getJSONObject(i);
					if (message.getString("message_id").equals(request.get("message_id"))) {
						all.remove(i);
						return BackendServer.ok(new JSONObject().put("message_id", message.getString("message_id")).put("status", 1));
					}
				}
				return BackendServer.ok(new JSONObject().put("status", 0));
			}
		});
	}
}
