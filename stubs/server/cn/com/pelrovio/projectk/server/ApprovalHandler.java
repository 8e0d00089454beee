/*
 * Backend stand-in, approvals and expense claims: the processes that can be started (FINANCELIST) with
 * their steps of approvers, the fee types (GET_FEE_TYPE), receipt photos (UPLOAD_IMAGE_FINANCE), starting
 * a claim (CREAT), the applicant's claims (APPLYLIST, APPROVEINFO), the approver's waiting and handled
 * audits (AUDITLIST with active "" or 1, AUDITINFO) and approving, rejecting or returning one (APPROVE);
 * a claim's attached file (a filled-in personnel sheet) is kept with it. The processes' form files are served.
 * A step of type 1 is done when one of its approvers passes it, any other type when all have; then the
 * next step's approvers get their audits. Seeded from the data file's "approval".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalHandler {
	/** The code for an audit that is not the member's or no longer waits. */
	public static final int NOT_WAITING = 57001;
	private static final int PER_PAGE = 10;
	private static final String[] ACTIVE_NAMES = {"审批中", "通过", "拒绝", "退回"};

	private final Store store;
	/** The processes: flow_id, type_id, title, audit_process (steps "_1", "_2" ...) and audit_process_key. */
	public final JSONArray flows;
	/** Claims, oldest first: flow_action_id, flow_id, member_id, content, active (0 waiting, 1 passed,
	 * 2 rejected, 3 returned), audit_level, all_content (what each approver did). */
	public final JSONArray actions;
	/** Audits, oldest first: flow_audit_id, flow_action_id, member_id, audit_level, active ("" waiting). */
	public final JSONArray audits;
	/** Uploaded receipts: file_id, file_name, file_url, member_id, size. */
	public final JSONArray files;

	ApprovalHandler(Store store) {
		this.store = store;
		JSONObject state = store.seed.optJSONObject("approval");
		flows = state.optJSONArray("flows");
		actions = state.optJSONArray("actions");
		audits = state.optJSONArray("audits");
		files = state.optJSONArray("files");
	}

	void register(BackendServer server) {
		// the form files that processes hand out (a personnel process's sheet to fill in)
		for (int i = 0; i < flows.length(); i++) {
			final JSONObject form = flows.optJSONObject(i).optJSONObject("files");
			if (form != null) {
				server.route(HttpAddress.GL_ADDRESS + form.optString("url"), false, new BackendServer.Route() {
					@Override
					public JSONObject answer(BackendServer.Request request) throws JSONException {
						return new BackendServer.FileAnswer(form.getString("name").getBytes(java.nio.charset.StandardCharsets.UTF_8));
					}
				});
			}
		}
		server.route(HttpAddress.APPROVALPROCESS_FINANCELIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				return BackendServer.ok(new JSONObject().put("flow_list", flows));
			}
		});
		server.route(HttpAddress.GET_FEE_TYPE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				return BackendServer.ok(new JSONObject().put("all_category", store.seed.getJSONObject("approval").get("fee_types")));
			}
		});
		server.route(HttpAddress.UPLOAD_IMAGE_FINANCE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				return BackendServer.ok(stored(request.files.get("file"), request.member));
			}
		});
		server.route(HttpAddress.APPROVALPROCESS_CREAT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject flow = find(flows, "flow_id", request.get("flow_id"));
				JSONObject content = new JSONObject();
				for (String name : request.params.keySet()) {
					String value = request.get(name);
					if (name.equals("token") || name.equals("source") || name.equals("version")) {
						continue;
					} else if (name.equals("extra_file")) {
						content.put(name, new JSONArray(value));
					} else if (name.startsWith("detail_")) {
						// item by item, one for each fee amount sent, an empty one too (none when no amount is)
						content.put(name, new JSONArray(request.get("detail_amount").isEmpty() ? new String[0] : value.split(Pattern.quote("|||||"), -1)));
					} else {
						content.put(name, value);
					}
				}
				if (!content.has("extra_file")) {
					content.put("extra_file", new JSONArray());
				}
				if (request.files.containsKey("file")) {
					content.getJSONArray("extra_file").put(stored(request.files.get("file"), request.member));
				}
				long now = System.currentTimeMillis();
				JSONObject action = new JSONObject().put("flow_action_id", nextId(actions, "flow_action_id"))
						.put("flow_id", flow.getInt("flow_id")).put("type_id", flow.getInt("type_id"))
						.put("member_id", request.member.getString("member_id")).put("title", request.get("title"))
						.put("add_time", now / 1000).put("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)))
						.put("project_id", request.getInt("project_id", 0)).put("content", content)
						.put("active", 0).put("audit_level", 0).put("all_content", new JSONArray());
				actions.put(action);
				nextStep(action);
				return BackendServer.ok(new JSONObject().put("flow_action_id", action.getInt("flow_action_id")));
			}
		});
		server.route(HttpAddress.APPROVALPROCESS_APPLYLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int max = request.getInt("max_action_id", 0), min = request.getInt("min_action_id", Integer.MAX_VALUE);
				JSONArray page = new JSONArray();
				for (int i = actions.length() - 1; i >= 0 && page.length() < PER_PAGE; i--) {
					JSONObject action = actions.getJSONObject(i);
					int id = action.getInt("flow_action_id");
					if (action.getString("member_id").equals(request.member.getString("member_id")) && id > max && id < min) {
						page.put(listItem(action, null));
					}
				}
				return BackendServer.ok(new JSONObject().put("action_list", page));
			}
		});
		server.route(HttpAddress.APPROVALPROCESS_AUDITLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int max = request.getInt("max_audit_id", 0), min = request.getInt("min_audit_id", Integer.MAX_VALUE);
				boolean waiting = request.get("active").isEmpty();
				JSONArray page = new JSONArray();
				for (int i = audits.length() - 1; i >= 0 && page.length() < PER_PAGE; i--) {
					JSONObject audit = audits.getJSONObject(i);
					int id = audit.getInt("flow_audit_id");
					if (audit.getString("member_id").equals(request.member.getString("member_id"))
							&& audit.getString("active").isEmpty() == waiting && id > max && id < min) {
						page.put(listItem(action(audit), audit));
					}
				}
				return BackendServer.ok(new JSONObject().put("audit_list", page));
			}
		});
		server.route(HttpAddress.APPROVALPROCESS_APPROVEINFO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject action = find(actions, "flow_action_id", request.get("flow_action_id"));
				if (!action.getString("member_id").equals(request.member.getString("member_id"))) {
					throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
				}
				return BackendServer.ok(new JSONObject().put("flow_action_info", info(action)));
			}
		});
		server.route(HttpAddress.APPROVALPROCESS_AUDITINFO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject audit = find(audits, "flow_audit_id", request.get("flow_audit_id"));
				if (!audit.getString("member_id").equals(request.member.getString("member_id"))) {
					throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
				}
				return BackendServer.ok(new JSONObject().put("action_info", info(action(audit))));
			}
		});
		server.route(HttpAddress.APPROVALPROCESS_APPROVE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject audit = find(audits, "flow_audit_id", request.get("flow_audit_id"));
				int active = request.getInt("active", 0);
				if (!audit.getString("member_id").equals(request.member.getString("member_id"))
						|| !audit.getString("active").isEmpty() || active < 1 || active > 3) {
					throw new BackendServer.ApiError(NOT_WAITING);
				}
				JSONObject action = action(audit);
				audit.put("active", String.valueOf(active));
				action.getJSONArray("all_content").put(new JSONObject().put("member_id", request.member.getString("member_id"))
						.put("content", request.get("content")).put("type_id", active)
						.put("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
				JSONObject step = step(action);
				boolean others = false;
				for (int i = 0; i < audits.length(); i++) {
					JSONObject other = audits.getJSONObject(i);
					if (other.getInt("flow_action_id") == action.getInt("flow_action_id") && other.getString("active").isEmpty()) {
						others = true;
						if (active != 1 || step.getInt("type") == 1) {
							audits.remove(i--);
						}
					}
				}
				if (active != 1) {
					action.put("active", active);
				} else if (step.getInt("type") == 1 || !others) {
					nextStep(action);
				}
				return BackendServer.ok(new JSONObject().put("flow_audit_id", audit.getInt("flow_audit_id")));
			}
		});
	}

	/** Keeps an uploaded file; answers its file_id, file_name and file_url. */
	private JSONObject stored(java.util.Map.Entry<String, byte[]> file, JSONObject member) throws JSONException {
		String id = String.valueOf(files.length() + 1), name = file == null ? "" : file.getKey();
		JSONObject stored = new JSONObject().put("file_id", id).put("file_name", name).put("file_url", "upload/finance/" + id + "/" + name);
		files.put(new JSONObject(stored.toString()).put("member_id", member.getString("member_id")).put("size", file == null ? 0 : file.getValue().length));
		return stored;
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException, BackendServer.ApiError {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		throw new BackendServer.ApiError(NoticeHandler.NOT_FOUND);
	}

	private static int nextId(JSONArray list, String key) throws JSONException {
		return list.length() == 0 ? 1 : list.getJSONObject(list.length() - 1).getInt(key) + 1;
	}

	private JSONObject flow(JSONObject action) throws JSONException {
		for (int i = 0; i < flows.length(); i++) {
			if (flows.getJSONObject(i).getInt("flow_id") == action.getInt("flow_id")) {
				return flows.getJSONObject(i);
			}
		}
		throw new JSONException("no flow " + action.getInt("flow_id"));
	}

	private JSONObject action(JSONObject audit) throws JSONException {
		for (int i = 0; i < actions.length(); i++) {
			if (actions.getJSONObject(i).getInt("flow_action_id") == audit.getInt("flow_action_id")) {
				return actions.getJSONObject(i);
			}
		}
		throw new JSONException("no claim " + audit.getInt("flow_action_id"));
	}

	/** The step the claim waits at. */
	private JSONObject step(JSONObject action) throws JSONException {
		return flow(action).getJSONObject("audit_process").getJSONObject("_" + action.getInt("audit_level"));
	}

	/** Moves the claim to its next step and gives that step's approvers their audits; after the last it is passed. */
	private void nextStep(JSONObject action) throws JSONException {
		JSONObject flow = flow(action);
		JSONArray keys = flow.getJSONArray("audit_process_key");
		int level = action.getInt("audit_level") + 1;
		if (level > keys.length()) {
			action.put("active", 1);
			return;
		}
		action.put("audit_level", level);
		JSONObject members = flow.getJSONObject("audit_process").getJSONObject("_" + level).getJSONObject("audit_member_id");
		for (Iterator<String> ids = members.keys(); ids.hasNext();) {
			audits.put(new JSONObject().put("flow_audit_id", nextId(audits, "flow_audit_id"))
					.put("flow_action_id", action.getInt("flow_action_id")).put("member_id", ids.next())
					.put("audit_level", level).put("active", "").put("add_time", System.currentTimeMillis() / 1000));
		}
	}

	/** A row of the claims' or audits' list as ApproveListFg reads it. */
	private JSONObject listItem(JSONObject action, JSONObject audit) throws JSONException {
		JSONObject flow = flow(action);
		JSONObject item = new JSONObject().put("flow_action_id", action.getInt("flow_action_id"))
				.put("flow_id", action.getInt("flow_id")).put("type_id", action.getInt("type_id"))
				.put("title", action.getString("title")).put("add_time", action.getLong("add_time"))
				.put("add_date", action.getString("add_date")).put("content", action.getJSONObject("content").toString())
				.put("active_name", ACTIVE_NAMES[action.getInt("active")]).put("audit_level", action.getInt("audit_level"))
				.put("current_audit_process", flow.getJSONObject("audit_process").toString())
				.put("current_audit_process_key", flow.getJSONArray("audit_process_key"))
				.put("flow_desc", flow.getString("title")).put("files", action.getJSONObject("content").getJSONArray("extra_file").toString());
		if (audit != null) {
			JSONObject applicant = store.members.get(action.getString("member_id"));
			item.put("flow_audit_id", audit.getInt("flow_audit_id")).put("member_id_info", new JSONObject()
					.put("member_name", applicant.getString("member_name"))
					.put("department_name", store.departments.get(applicant.getString("department_id")).getString("department_name")));
		}
		return item;
	}

	/** One claim's details: its fields, the project's name and what its approvers did. */
	private JSONObject info(JSONObject action) throws JSONException {
		JSONArray done = new JSONArray();
		JSONArray history = action.getJSONArray("all_content");
		for (int i = 0; i < history.length(); i++) {
			JSONObject entry = history.getJSONObject(i);
			done.put(new JSONObject().put("content", entry.getString("content")).put("add_date", entry.getString("add_date"))
					.put("type_id", entry.getInt("type_id")).put("member_id_info",
							new JSONObject().put("member_name", store.members.get(entry.getString("member_id")).getString("member_name"))));
		}
		String project = "";
		JSONObject projects = store.seed.optJSONObject("projects");
		JSONArray list = projects == null ? null : projects.optJSONArray("projects");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).optInt("project_id") == action.getInt("project_id")) {
				project = list.getJSONObject(i).getString("project_name");
			}
		}
		return new JSONObject().put("flow_action_id", action.getInt("flow_action_id")).put("content", action.getJSONObject("content"))
				.put("project_name", project).put("active_name", ACTIVE_NAMES[action.getInt("active")]).put("all_content", done);
	}
}
