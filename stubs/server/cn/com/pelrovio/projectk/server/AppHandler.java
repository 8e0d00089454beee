/*
 * Backend stand-in, the app itself: the newest version (VERSION_CHECK answers code 1 with it) and the
 * functions the company has installed (INSTALLED), which the home grid shows.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import org.json.JSONException;
import org.json.JSONObject;

class AppHandler {
	private final Store store;

	AppHandler(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.route(HttpAddress.VERSION_CHECK, false, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				return new JSONObject().put("code", 1).put("data", store.company.getJSONObject("version"));
			}
		});
		server.route(HttpAddress.INSTALLED, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				return BackendServer.ok(AccountHandler.companyOf(store, request.member).getJSONArray("apps"));
			}
		});
	}
}
