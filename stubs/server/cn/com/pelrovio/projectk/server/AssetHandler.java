/*
 * Backend stand-in, fixed assets: the asset types (GET_ASSET_TYPE), the member's devices
 * (GET_MY_DEVICE) and those of the members whose superior the member is (GET_MY_UNDERLING), asset
 * flows (1 application, 2 return, 3 transfer, 4 scrap): applying (NEWAPPLY), the member's own flows
 * by type (GET_APPLY_RECORD, GET_RETURN_RECORD, GET_TRANSFER_RECORD, GET_SCRAP_RECORD), the audits
 * waiting for the member or done by the member (GET_AUDIT_RECORD status 0 or 1) and approving or
 * rejecting one (APPLY_DO). A new application is audited by the applicant's superior (a member
 * without one audits their own). State is the "asset" section of seed.json.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetHandler {
	/** The handler of the running server, whose state tests read. */
	public static AssetHandler running;
	private static final int PER_PAGE = 10;

	private final Store store;
	private final JSONArray types;
	/** Assets (goods_id, subtype_id, assets_number, brand, use_member_id, use_date, in_flow) and flows, newest first. */
	public final List<JSONObject> goods = new ArrayList<JSONObject>(), flows = new ArrayList<JSONObject>();
	private int nextId = 1;

	AssetHandler(Store store) {
		this.store = store;
		JSONObject seed = store.seed.optJSONObject("asset");
		types = seed.optJSONArray("types");
		for (String name : new String[] { "goods", "flows" }) {
			for (int i = 0; i < seed.optJSONArray(name).length(); i++) {
				(name.equals("goods") ? goods : flows).add(seed.optJSONArray(name).optJSONObject(i));
			}
		}
		for (JSONObject flow : flows) {
			nextId = Math.max(nextId, flow.optInt("flow_action_id") + 1);
			for (int i = 0; i < flow.optJSONArray("audits").length(); i++) {
				nextId = Math.max(nextId, flow.optJSONArray("audits").optJSONObject(i).optInt("flow_audit_id") + 1);
			}
		}
	}

	void register(BackendServer server) {
		running = this;
		server.route(HttpAddress.GET_ASSET_TYPE, true, request -> BackendServer.ok(new JSONObject().put("types", types)));
		server.route(HttpAddress.GET_MY_DEVICE, true, request -> {
			JSONArray devices = new JSONArray();
			for (JSONObject asset : goods) {
				if (asset.getString("use_member_id").equals(request.member.getString("member_id"))) {
					devices.put(device(asset));
				}
			}
			return BackendServer.ok(devices);
		});
		server.route(HttpAddress.GET_MY_UNDERLING, true, request -> {
			JSONArray assets = new JSONArray(), followers = new JSONArray();
			for (JSONObject member : store.members.values()) {
				if (member.getString("superior_id").equals(request.member.getString("member_id"))) {
					followers.put(new JSONObject().put("member_id", member.getInt("member_id")).put("member_name", member.getString("member_name")));
				}
			}
			for (JSONObject asset : goods) {
				JSONObject user = store.members.get(asset.getString("use_member_id"));
				if (user != null && user.getString("superior_id").equals(request.member.getString("member_id"))) {
					assets.put(device(asset).put("member_name", user.getString("member_name")));
				}
			}
			return BackendServer.ok(new JSONObject().put("goods_list", assets).put("followers", followers));
		});
		server.route(HttpAddress.NEWAPPLY, true, request -> {
			String me = request.member.getString("member_id"), superior = request.member.getString("superior_id");
			JSONObject content = new JSONObject().put("is_long", request.getInt("is_long", 0))
					.put("remark", request.get("remark")).put("return_date", request.get("return_date"));
			JSONObject audit = new JSONObject().put("flow_audit_id", nextId++).put("level", 1)
					.put("member_id", "0".equals(superior) ? me : superior).put("status", 0);
			JSONObject flow = new JSONObject().put("flow_action_id", nextId++).put("flow_type", 1).put("member_id", me)
					.put("subtype_id", request.getInt("subtype_id", 0)).put("goods_id", 0).put("remark", request.get("remark"))
					.put("content", content.toString()).put("active", 0)
					.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("audits", new JSONArray().put(audit));
			flows.add(0, flow);
			return BackendServer.ok(new JSONObject().put("flow_action_id", flow.getInt("flow_action_id")));
		});
		int[] flowTypes = { 1, 2, 3, 4 };
		String[] records = { HttpAddress.GET_APPLY_RECORD, HttpAddress.GET_RETURN_RECORD, HttpAddress.GET_TRANSFER_RECORD, HttpAddress.GET_SCRAP_RECORD };
		for (int i = 0; i < records.length; i++) {
			final int flowType = flowTypes[i];
			server.route(records[i], true, request -> {
				JSONArray list = new JSONArray();
				for (JSONObject flow : flows) {
					if (flow.getInt("flow_type") == flowType && flow.getString("member_id").equals(request.member.getString("member_id"))) {
						list.put(record(flow));
					}
				}
				return BackendServer.ok(new JSONObject().put("flow_list", list));
			});
		}
		server.route(HttpAddress.GET_AUDIT_RECORD, true, request -> {
			boolean waiting = request.getInt("status", 0) == 0;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject flow : flows) {
				JSONObject audit = auditOf(flow, request.member.getString("member_id"));
				if (audit != null && (audit.getInt("status") == 0) == waiting) {
					found.add(record(flow).put("flow_audit_id", audit.getInt("flow_audit_id")));
				}
			}
			JSONArray page = new JSONArray();
			for (int i = (request.getInt("page", 1) - 1) * PER_PAGE; i < found.size() && page.length() < PER_PAGE; i++) {
				page.put(found.get(i));
			}
			return BackendServer.ok(new JSONObject().put("audit_list", page));
		});
		server.route(HttpAddress.APPLY_DO, true, request -> {
			for (JSONObject flow : flows) {
				JSONArray audits = flow.getJSONArray("audits");
				for (int i = 0; i < audits.length(); i++) {
					JSONObject audit = audits.getJSONObject(i);
					if (audit.getInt("flow_audit_id") == request.getInt("flow_audit_id", 0)
							&& audit.getString("member_id").equals(request.member.getString("member_id"))) {
						audit.put("status", request.getInt("active", 1)).put("content", request.get("content"))
								.put("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
						flow.put("active", request.getInt("active", 1) == 2 ? 2 : allApproved(audits) ? 1 : 0);
						return BackendServer.ok(new JSONObject().put("flow_audit_id", audit.getInt("flow_audit_id")));
					}
				}
			}
			throw new JSONException("no audit " + request.get("flow_audit_id") + " for this member");
		});
	}

	private static boolean allApproved(JSONArray audits) throws JSONException {
		for (int i = 0; i < audits.length(); i++) {
			if (audits.getJSONObject(i).getInt("status") != 1) {
				return false;
			}
		}
		return true;
	}

	/** The audit of flow that member does, or null. */
	private static JSONObject auditOf(JSONObject flow, String member) throws JSONException {
		JSONArray audits = flow.getJSONArray("audits");
		for (int i = 0; i < audits.length(); i++) {
			if (audits.getJSONObject(i).getString("member_id").equals(member)) {
				return audits.getJSONObject(i);
			}
		}
		return null;
	}

	/** The type and sub type names of subtypeId: {type_id, type, subtype}. */
	private JSONObject typeOf(int subtypeId) throws JSONException {
		for (int i = 0; i < types.length(); i++) {
			JSONArray subtypes = types.getJSONObject(i).getJSONArray("subtypes");
			for (int j = 0; j < subtypes.length(); j++) {
				if (subtypes.getJSONObject(j).getInt("subtype_id") == subtypeId) {
					return new JSONObject().put("type_id", types.getJSONObject(i).getInt("type_id"))
							.put("type", types.getJSONObject(i).getString("name")).put("subtype", subtypes.getJSONObject(j).getString("name"));
				}
			}
		}
		return new JSONObject().put("type_id", 0).put("type", "").put("subtype", "");
	}

	private JSONObject device(JSONObject asset) throws JSONException {
		JSONObject type = typeOf(asset.getInt("subtype_id"));
		return new JSONObject(asset.toString()).put("type", type.getString("type")).put("subtype", type.getString("subtype"));
	}

	/** flow as the record lists read it: names, its asset's number and brand, the audit steps and opinions. */
	private JSONObject record(JSONObject flow) throws JSONException {
		JSONObject record = new JSONObject(flow.toString());
		record.remove("audits");
		JSONObject type = typeOf(flow.getInt("subtype_id"));
		record.put("type_id", type.getInt("type_id")).put("type", type.getString("type")).put("subtype", type.getString("subtype"))
				.put("flow_active", flow.getInt("active")).put("flow_type_id", flow.getInt("flow_type"))
				.put("member_name", store.members.get(flow.getString("member_id")).getString("member_name"));
		if (flow.has("t_member_id")) {
			record.put("t_member_name", store.members.get(flow.getString("t_member_id")).getString("member_name"));
		}
		for (JSONObject asset : goods) {
			if (asset.getInt("goods_id") == flow.getInt("goods_id")) {
				record.put("assets_number", asset.getString("assets_number")).put("brand", asset.getString("brand"));
			}
		}
		JSONObject process = new JSONObject();
		JSONArray contents = new JSONArray(), audits = flow.getJSONArray("audits");
		for (int i = 0; i < audits.length(); i++) {
			JSONObject audit = audits.getJSONObject(i);
			String name = store.members.get(audit.getString("member_id")).getString("member_name");
			String level = String.valueOf(audit.getInt("level"));
			if (!process.has(level)) {
				process.put(level, new JSONObject().put("type", 0).put("audit_members", new JSONArray()));
			}
			process.getJSONObject(level).getJSONArray("audit_members").put(new JSONObject().put("member_id", audit.getInt("member_id"))
					.put("name", name).put("status", audit.getInt("status")).put("id", audit.getInt("flow_audit_id")));
			if (audit.getInt("status") != 0) {
				contents.put(new JSONObject().put("member_id", audit.getInt("member_id")).put("member_name", name)
						.put("add_date", audit.optString("add_date")).put("content", audit.optString("content"))
						.put("type", audit.getInt("status")));
			}
		}
		return record.put("audit_process", process).put("contents", contents);
	}
}
