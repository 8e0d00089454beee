/*
 * The backend stand-in's data: people, departments, the company's installed functions and each
 * member's messages, held in memory and seeded from seed.json. What the app sends is kept here and
 * comes back in later answers.
 */
package cn.com.pelrovio.projectk.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** The whole data file: each function area's handler takes its own section from it. */
	public final JSONObject seed;
	public final JSONObject company;
	public final Map<String, JSONObject> members = new HashMap<String, JSONObject>();
	public final Map<String, JSONObject> departments = new HashMap<String, JSONObject>();
	/** member_id -> that member's messages, newest first. */
	public final Map<String, JSONArray> messages = new HashMap<String, JSONArray>();
	private final Map<String, String> tokens = new HashMap<String, String>();

	static Store seeded() throws IOException {
		try {
			String seed = new String(BackendServer.readAll(Store.class.getResourceAsStream("seed.json")),
					StandardCharsets.UTF_8);
			return new Store(new JSONObject(seed));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	Store(JSONObject seed) throws JSONException {
		this.seed = seed;
		company = seed.getJSONObject("company");
		JSONArray list = seed.getJSONArray("departments");
		for (int i = 0; i < list.length(); i++) {
			departments.put(list.getJSONObject(i).getString("department_id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("members");
		for (int i = 0; i < list.length(); i++) {
			JSONObject member = list.getJSONObject(i);
			members.put(member.getString("member_id"), member);
			messages.put(member.getString("member_id"), new JSONArray());
		}
		list = seed.getJSONArray("messages");
		for (int i = 0; i < list.length(); i++) {
			messages.get(list.getJSONObject(i).getString("member_id")).put(list.getJSONObject(i));
		}
	}

	/** The member whose account or e-mail is given, or null. */
	public JSONObject findByAccount(String account) throws JSONException {
		for (JSONObject member : members.values()) {
			if (member.getString("account").equalsIgnoreCase(account) || member.getString("email").equalsIgnoreCase(account)) {
				return member;
			}
		}
		return null;
	}

	public String issueToken(JSONObject member) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, member.getString("member_id"));
		return token;
	}

	public JSONObject memberForToken(String token) {
		String id = tokens.get(token);
		return id == null ? null : members.get(id);
	}

	/** What the app may see of a member: all but the password, with its department's and company's names. */
	public JSONObject publicInfo(JSONObject member) throws JSONException {
		JSONObject info = new JSONObject();
		for (Iterator<String> keys = member.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals("password") && !key.equals("calendar_auth")) {
				info.put(key, member.get(key));
			}
		}
		info.put("department_name", departments.get(member.getString("department_id")).getString("department_name"));
		info.put("company_id", company.getString("company_id"));
		info.put("company_name", company.getString("company_name"));
		return info;
	}
}
