/*
 * Backend stand-in, accounts: sign-in (LOGIN) and the signed-in member's profile (GET_USERINFO), or
 * the profile of the member_id given, with the member's company; a forgotten password changed with a code "sent" by text message
 * to the member's mobile (MODIFYPW_GETAUTHCODE, MODIFYPW_AUTH, MODIFYPW_SETPW); registering starts the
 * same way with a mobile number no member has (REGISTER_GETAUTHCODE, REGISTER_AUTH), then makes the
 * member who registers, who can sign in from then on (REGISTER_DO), and the colleagues that member
 * invites, by name and mobile number (REGISTER_UPLOADMEMBERS). The registered company's functions to open
 * (REGISTER_GETOFTWARE, from seed.json's "register"), opened one by one or all at once (REGISTER_OPENOFTWARE),
 * are what INSTALLED then lists to its members; REGISTER_SETLEADER sets its members' leaders (superior_id).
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
	/** Codes: no member has this mobile number; the code is not the one sent; a member has this mobile number; no such record. */
	public static final int MOBILE_UNKNOWN = 50001, WRONG_CODE = 50002, MOBILE_REGISTERED = 50003, NOT_FOUND = 40004;
	/** The codes the text messages carried, by mobile number; passes to set a password, by member_id; passes to register, with their mobile number. */
	public static final Map<String, String> sentCodes = new HashMap<String, String>(), passes = new HashMap<String, String>(),
			registering = new HashMap<String, String>();
	/** The members who registered, in order. */
	public static final java.util.List<JSONObject> registered = new java.util.ArrayList<JSONObject>();
	/** The registered companies by company_id: company_name and the functions opened (apps, as the seeded company's). */
	public static final Map<String, JSONObject> companies = new HashMap<String, JSONObject>();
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
				JSONObject company = companyOf(store, member == null ? request.member : member);
				return BackendServer.ok(store.publicInfo(member == null ? request.member : member)
						.put("company_id", company.getString("company_id")).put("company_name", company.getString("company_name")));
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
			String company = String.valueOf(2 + companies.size());
			companies.put(company, new JSONObject().put("company_id", company).put("company_name", request.get("company_name"))
					.put("apps", new JSONArray()));
			member.put("position_name", "").put("calendar_auth", new JSONArray()).put("company_name", request.get("company_name"))
					.put("company_type", request.getInt("company_type", 0)).put("company_id", company).put("superior_id", 0).put("junior", 0);
			store.members.put(id, member);
			store.messages.put(id, new JSONArray());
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
				store.messages.put(id, new JSONArray());
				made.put(new JSONObject().put("member_id", id).put("member_name", person.getString("member_name")));
			}
			return BackendServer.ok(made);
		});
		server.route(HttpAddress.REGISTER_GETOFTWARE, true, request -> {
			JSONArray software = store.seed.getJSONObject("register").getJSONArray("software"), list = new JSONArray();
			JSONObject company = companyOf(store, request.member);
			for (int i = 0; i < software.length() && i < request.getInt("per_page", 100); i++) {
				JSONObject app = new JSONObject(software.getJSONObject(i).toString());
				list.put(app.put("installed", installed(company, app.getString("app_id")) ? "1" : "0").put("status", "1")
						.put("company_id", company.getString("company_id")));
			}
			return BackendServer.ok(list);
		});
		server.route(HttpAddress.REGISTER_OPENOFTWARE, true, request -> {
			JSONArray software = store.seed.getJSONObject("register").getJSONArray("software");
			JSONObject company = companyOf(store, request.member);
			boolean all = request.getInt("install_all", 0) == 1, known = false;
			for (int i = 0; i < software.length(); i++) {
				String app = software.getJSONObject(i).getString("app_id");
				if (all || app.equals(request.get("app_id"))) {
					known = true;
					if (!installed(company, app)) {
						company.getJSONArray("apps").put(new JSONObject().put("app_id", app));
					}
				}
			}
			if (!known) {
				throw new BackendServer.ApiError(NOT_FOUND);
			}
			return BackendServer.ok("");
		});
		server.route(HttpAddress.REGISTER_SETLEADER, true, request -> {
			JSONArray leaders = new JSONArray(request.get("member_data"));
			for (int i = 0; i < leaders.length(); i++) {
				JSONObject member = store.members.get(leaders.getJSONObject(i).getString("member_id")),
						leader = store.members.get(leaders.getJSONObject(i).getString("leader_id"));
				if (member == null || leader == null || companyOf(store, member) != companyOf(store, request.member)
						|| companyOf(store, leader) != companyOf(store, request.member)) {
					throw new BackendServer.ApiError(NOT_FOUND);
				}
				member.put("superior_id", leader.getInt("member_id"));
				leader.put("junior", 1);
			}
			return BackendServer.ok("");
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
					.put("member_id", member.getString("member_id")).put("company_name", companyOf(store, member).getString("company_name")))));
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

	/** The company member belongs to: a registered one, else the seeded company. */
	static JSONObject companyOf(Store store, JSONObject member) {
		return companies.getOrDefault(member.optString("company_id"), store.company);
	}

	private static boolean installed(JSONObject company, String app) throws JSONException {
		JSONArray apps = company.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("app_id").equals(app)) {
				return true;
			}
		}
		return false;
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
