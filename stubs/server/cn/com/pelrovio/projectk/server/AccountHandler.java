/*
 * Backend stand-in, accounts: sign-in (LOGIN) and the signed-in member's profile (GET_USERINFO), or
 * the profile of the member_id given.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import org.json.JSONException;
import org.json.JSONObject;

class AccountHandler {
	private final Store store;

	AccountHandler(Store store) {
		this.store = store;
	}

	void register(BackendServer server) {
		server.route(HttpAddress.LOGIN, false, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject member = store.findByAccount(request.get("email"));
				if (member == null || !member.getString("password").equals(request.get("password"))) {
					throw new BackendServer.ApiError(BackendServer.WRONG_PASSWORD);
				}
				return BackendServer.ok(new JSONObject().put("token", store.issueToken(member))
						.put("member_id", member.getString("member_id")));
			}
		});
		server.route(HttpAddress.GET_USERINFO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONObject member = store.members.get(request.get("member_id"));
				return BackendServer.ok(store.publicInfo(member == null ? request.member : member));
			}
		});
	}
}
