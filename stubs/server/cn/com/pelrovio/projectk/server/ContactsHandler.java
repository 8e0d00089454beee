/*
 * Backend stand-in, contacts: the department tree (DEPARTMENT) and a department's members
 * (DEPARTMENT_MENBER), the company's people (SEARTECH_PERSON; with type "frequently" or "nearest"
 * the ones the member contacts most or last), groups (GROUP_LIST by group_type, group_owner "2" only
 * the ones the member is in; GROUP_LIST_MEMBERS), and external contacts: the member's contacts and
 * the requests to them (GET_EXTERNAL_CONTACT type 0 / 1), asking to add someone (ADD_EXTERNAL_CONTACT;
 * it accepts their request when they asked first) and answering a request (CONTACT_AGREE_OR_CANCEL,
 * type 0 agrees, 1 declines). Its data is the "contacts" section of seed.json.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsHandler {
	/** Codes of this area: no such department; no such group; already an external contact. */
	public static final int NO_DEPARTMENT = 40003, NO_GROUP = 40007, ALREADY_CONTACT = 40005;

	private final Store store;
	/** department_id -> its place in the tree: department_pid, department_leader_id, department_order. */
	private final Map<String, JSONObject> tree = new HashMap<String, JSONObject>();
	public final List<JSONObject> groups = new ArrayList<JSONObject>();
	/** People of other companies, by member_id. */
	private final Map<String, JSONObject> outsiders = new HashMap<String, JSONObject>();
	/** Pairs "a:b" (a < b) of people who are each other's external contacts. */
	public final Set<String> externalPairs = new LinkedHashSet<String>();
	/** Requests "from:to" not answered yet. */
	public final Set<String> requests = new LinkedHashSet<String>();
	/** member_id -> the people they contacted, most recent first, each with member_id and times. */
	private final Map<String, JSONArray> contacted = new HashMap<String, JSONArray>();

	/** The handler of the running stand-in, whose state tests look at. */
	public static ContactsHandler running;

	ContactsHandler(Store store) {
		this.store = store;
		running = this;
		try {
			load(store.seed.getJSONObject("contacts"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void load(JSONObject seed) throws JSONException {
		JSONArray list = seed.getJSONArray("departments");
		for (int i = 0; i < list.length(); i++) {
			tree.put(list.getJSONObject(i).getString("department_id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("groups");
		for (int i = 0; i < list.length(); i++) {
			groups.add(list.getJSONObject(i));
		}
		list = seed.getJSONArray("outsiders");
		for (int i = 0; i < list.length(); i++) {
			outsiders.put(list.getJSONObject(i).getString("member_id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("external_contacts");
		for (int i = 0; i < list.length(); i++) {
			externalPairs.add(pair(list.getJSONArray(i).getString(0), list.getJSONArray(i).getString(1)));
		}
		list = seed.getJSONArray("requests");
		for (int i = 0; i < list.length(); i++) {
			requests.add(list.getJSONArray(i).getString(0) + ":" + list.getJSONArray(i).getString(1));
		}
		JSONObject recent = seed.getJSONObject("contacted");
		for (String id : store.members.keySet()) {
			contacted.put(id, recent.has(id) ? recent.getJSONArray(id) : new JSONArray());
		}
	}

	void register(BackendServer server) {
		server.route(HttpAddress.DEPARTMENT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				return BackendServer.ok(departments("0", 1));
			}
		});
		server.route(HttpAddress.DEPARTMENT_MENBER, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				String id = request.get("department_id");
				if (!store.departments.containsKey(id)) {
					throw new BackendServer.ApiError(NO_DEPARTMENT);
				}
				JSONArray members = new JSONArray();
				for (JSONObject member : sortedMembers()) {
					if (member.getString("department_id").equals(id)) {
						members.put(store.publicInfo(member));
					}
				}
				return BackendServer.ok(members);
			}
		});
		server.route(HttpAddress.SEARTECH_PERSON, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray people = new JSONArray();
				String type = request.get("type");
				if (type.isEmpty()) {
					for (JSONObject member : sortedMembers()) {
						if (AccountHandler.companyOf(store, member) == AccountHandler.companyOf(store, request.member)) {
							people.put(store.publicInfo(member));
						}
					}
					return BackendServer.ok(people);
				}
				JSONArray recent = contacted.get(request.member.getString("member_id"));
				List<JSONObject> order = new ArrayList<JSONObject>();
				for (int i = 0; i < recent.length(); i++) {
					order.add(recent.getJSONObject(i));
				}
				if (type.equals("frequently")) {
					order.sort((a, b) -> b.optInt("times") - a.optInt("times"));
				}
				for (JSONObject one : order) {
					people.put(store.publicInfo(store.members.get(one.getString("member_id"))));
				}
				return BackendServer.ok(people);
			}
		});
		server.route(HttpAddress.GROUP_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String type = request.get("group_type");
				boolean joinedOnly = request.get("group_owner").equals("2");
				JSONArray list = new JSONArray();
				for (JSONObject group : groups) {
					boolean ofType = type.equals("2") || type.equals(group.getString("group_type"));
					if (ofType && (!joinedOnly || isIn(group, request.member.getString("member_id")))) {
						list.put(new JSONObject().put("group_id", group.getInt("group_id"))
								.put("group_name", group.getString("group_name")).put("group_logo", "")
								.put("create_time", group.getString("create_time"))
								.put("group_leader_name", name(group.getString("leader_id"))));
					}
				}
				return BackendServer.ok(list);
			}
		});
		server.route(HttpAddress.GROUP_LIST_MEMBERS, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				for (JSONObject group : groups) {
					if (group.getString("group_id").equals(request.get("group_id"))) {
						JSONArray members = new JSONArray();
						JSONArray ids = group.getJSONArray("members");
						for (int i = 0; i < ids.length(); i++) {
							members.put(store.publicInfo(store.members.get(ids.getString(i))).put("group_leader",
									ids.getString(i).equals(group.getString("leader_id")) ? 1 : 0));
						}
						return BackendServer.ok(members);
					}
				}
				throw new BackendServer.ApiError(NO_GROUP);
			}
		});
		server.route(HttpAddress.GET_EXTERNAL_CONTACT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id");
				JSONArray list = new JSONArray();
				if (request.get("type").equals("1")) {
					for (String one : requests) {
						if (one.endsWith(":" + me)) {
							list.put(person(one.substring(0, one.indexOf(':'))));
						}
					}
				} else {
					for (String one : externalPairs) {
						String[] ids = one.split(":");
						if (ids[0].equals(me) || ids[1].equals(me)) {
							list.put(person(ids[0].equals(me) ? ids[1] : ids[0]));
						}
					}
				}
				return BackendServer.ok(list);
			}
		});
		server.route(HttpAddress.ADD_EXTERNAL_CONTACT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				String me = request.member.getString("member_id"), other = request.get("member_id");
				if (externalPairs.contains(pair(me, other))) {
					throw new BackendServer.ApiError(ALREADY_CONTACT);
				}
				if (requests.remove(other + ":" + me)) {
					externalPairs.add(pair(me, other));
				} else {
					requests.add(me + ":" + other);
				}
				return BackendServer.ok(person(other));
			}
		});
		server.route(HttpAddress.CONTACT_AGREE_OR_CANCEL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id"), other = request.get("member_id");
				if (requests.remove(other + ":" + me) && request.get("type").equals("0")) {
					externalPairs.add(pair(me, other));
				}
				return BackendServer.ok(person(other));
			}
		});
	}

	/** The departments under pid, each with its own departments under "childs". */
	private JSONArray departments(String pid, int level) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : store.departments.keySet().stream().sorted().toArray(String[]::new)) {
			JSONObject place = tree.get(id);
			if (place.getString("department_pid").equals(pid)) {
				int staff = 0;
				for (JSONObject member : store.members.values()) {
					staff += member.getString("department_id").equals(id) ? 1 : 0;
				}
				list.put(new JSONObject().put("company_id", Integer.parseInt(store.company.getString("company_id")))
						.put("department_id", Integer.parseInt(id)).put("department_pid", Integer.parseInt(pid))
						.put("department_name", store.departments.get(id).getString("department_name"))
						.put("department_leader_id", place.getInt("department_leader_id"))
						.put("department_leader_name", name(place.getString("department_leader_id")))
						.put("department_order", place.getInt("department_order")).put("deep_level", level)
						.put("is_department_member", staff > 0 ? 1 : 0).put("childs", departments(id, level + 1)));
			}
		}
		return list;
	}

	private List<JSONObject> sortedMembers() {
		List<JSONObject> members = new ArrayList<JSONObject>(store.members.values());
		members.sort((a, b) -> a.optString("member_id").compareTo(b.optString("member_id")));
		return members;
	}

	private boolean isIn(JSONObject group, String memberId) throws JSONException {
		JSONArray ids = group.getJSONArray("members");
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(memberId)) {
				return true;
			}
		}
		return false;
	}

	private String name(String memberId) throws JSONException {
		JSONObject member = store.members.get(memberId);
		return member == null ? "" : member.getString("member_name");
	}

	/** An external contact as the app reads it: a person of another company, or a colleague. */
	private JSONObject person(String memberId) throws JSONException {
		JSONObject one = outsiders.get(memberId);
		if (one == null) {
			JSONObject member = store.publicInfo(store.members.get(memberId));
			one = new JSONObject().put("member_id", member.getString("member_id"))
					.put("member_name", member.getString("member_name")).put("avatar", member.getString("avatar"))
					.put("mobile", member.getString("mobile")).put("email", member.getString("email"))
					.put("company_id", member.getString("company_id")).put("company_name", member.getString("company_name"));
		}
		return new JSONObject(one.toString());
	}

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a;
	}
}
