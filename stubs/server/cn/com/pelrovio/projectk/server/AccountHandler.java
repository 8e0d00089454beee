/*
 * Backend stand-in, accounts: sign-in (LOGIN) and the signed-in member's profile (GET_USERINFO), or
 * the profile of the member_id given; a forgotten password changed with a code "sent" by text message
 * to the member's mobile (MODIFYPW_GETAUTHCODE, MODIFYPW_AUTH, MODIFYPW_SETPW); registering starts the
 * same way with a mobile number no member has (REGISTER_GETAUTHCODE, REGISTER_AUTH), then makes the
 * member who registers, who can sign in from then on (REGISTER_DO), and the colleagues that member
 * invites, by name and mobile number (REGISTER_UPLOADMEMBERS).
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHandler {
	/** Codes: no member has this mobile number; the code is not the one sent; a member has this mobile number. */
	public static final int MOBILE_UNKNOWN = 50001, WRONG_CODE = 50002, MOBILE_REGISTERED = 50003;
	/** The codes the text messages carried, by mobile number; passes to set a password, by member_id; passes to register, with their mobile number. */
	public static final Map<String, String> sentCodes = new HashMap<String, String>(), passes = new HashMap<String, String>(),
			registering = new HashMap<String, String>();
	/** The members who registered, in order. */
	public static final java.util.List<JSONObject> registered = new java.util.ArrayList<JSONObject>();
	private static final SecureRandom random = new SecureRandom();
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
		server.route(HttpAddress.MODIFYPW_GETAUTHCODE, false, request -> {
			byMobile(request.get("mobile"));
			sentCodes.put(request.get("mobile"), String.format("%06d", random.nextInt(1000000)));
			return BackendServer.ok("");
		});
		server.route(HttpAddress.REGISTER_GETAUTHCODE, false, request -> {
			if (hasMobile(request.get("mobile"))) {
				throw new BackendServer.ApiError(MOBILE_REGISTERED);
			}
			sentCodes.put(request.get("mobile"), String.format("%06d", random.nextInt(1000000)));
			return BackendServer.ok("");
		});
		server.route(HttpAddress.REGISTER_AUTH, false, request -> {
			if (request.get("code").isEmpty() || !request.get("code").equals(sentCodes.get(request.get("mobile")))) {
				throw new BackendServer.ApiError(WRONG_CODE);
			}
			sentCodes.remove(request.get("mobile"));
			String pass = Long.toHexString(random.nextLong());
			registering.put(pass, request.get("mobile"));
			return BackendServer.ok(new JSONObject().put("pass", pass));
		});
		server.route(HttpAddress.REGISTER_DO, false, request -> {
			String mobile = registering.get(request.get("pass"));
			if (mobile == null) {
				throw new BackendServer.ApiError(WRONG_CODE);
			}
			if (store.findByAccount(request.get("account")) != null || store.findByAccount(request.get("email")) != null || hasMobile(mobile)) {
				throw new BackendServer.ApiError(MOBILE_REGISTERED);
			}
			registering.remove(request.get("pass"));
			JSONObject member = new JSONObject(store.members.get("1001").toString());
			String id = String.valueOf(1001 + store.members.size() + registered.size());
			for (String key : new String[] { "member_id", "account", "member_name", "nickname", "email", "password", "mobile" }) {
				member.put(key, key.equals("member_id") ? id : key.equals("mobile") ? mobile : request.get(key.equals("nickname") ? "member_name" : key));
			}
			member.put("position_name", "").put("calendar_auth", new JSONArray()).put("company_name", request.get("company_name"))
					.put("company_type", request.getInt("company_type", 0));
			store.members.put(id, member);
			registered.add(member);
			return BackendServer.ok(new JSONObject().put("member_id", id));
		});
		server.route(HttpAddress.REGISTER_UPLOADMEMBERS, true, request -> {
			JSONArray people = new JSONArray(request.get("member_data"));
			JSONArray made = new JSONArray();
			for (int i = 0; i < people.length(); i++) {
				JSONObject person = people.getJSONObject(i), member = new JSONObject(request.member.toString());
				String id = String.valueOf(1001 + store.members.size() + registered.size());
				member.put("member_id", id).put("account", person.getString("mobile")).put("email", "").put("password", "")
						.put("member_name", person.getString("member_name")).put("nickname", person.getString("member_name"))
						.put("mobile", person.getString("mobile")).put("invited_by", request.member.getString("member_id"));
				store.members.put(id, member);
				made.put(new JSONObject().put("member_id", id).put("member_name", person.getString("member_name")));
			}
			return BackendServer.ok(made);
		});
		server.route(HttpAddress.MODIFYPW_AUTH, false, request -> {
			JSONObject member = byMobile(request.get("mobile"));
			if (!request.get("code").equals(sentCodes.get(request.get("mobile")))) {
				throw new BackendServer.ApiError(WRONG_CODE);
			}
			sentCodes.remove(request.get("mobile"));
			String pass = Long.toHexString(random.nextLong());
			passes.put(member.getString("member_id"), pass);
			return BackendServer.ok(new JSONObject().put("pass", pass).put("company_list", new JSONArray().put(new JSONObject()
					.put("member_id", member.getString("member_id")).put("company_name", store.company.getString("company_name")))));
		});
		server.route(HttpAddress.MODIFYPW_SETPW, false, request -> {
			JSONObject member = store.members.get(request.get("member_ids"));
			if (member == null || !request.get("pass").equals(passes.get(request.get("member_ids")))) {
				throw new BackendServer.ApiError(WRONG_CODE);
			}
			passes.remove(request.get("member_ids"));
			member.put("password", request.get("password"));
			return BackendServer.ok(new JSONObject().put("member_id", member.getString("member_id")));
		});
	}

	private JSONObject byMobile(String mobile) throws JSONException, BackendServer.ApiError {
		for (JSONObject member : store.members.values()) {
			if (member.getString("mobile").equals(mobile)) {
				return member;
			}
		}
		throw new BackendServer.ApiError(MOBILE_UNKNOWN);
	}

	private boolean hasMobile(String mobile) throws JSONException {
		try {
			return byMobile(mobile) != null;
		} catch (BackendServer.ApiError e) {
			return false;
		}
	}
}
