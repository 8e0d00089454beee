/*
 * Backend stand-in, company mail (weiyou): the signed-in member's boxes (WEIYOU_LIST by tab: 0 received,
 * 1 sent, 2 drafts), one mail (WEIYOU_DETIAL, which marks a received mail read), sending (WEIYOU_SEND,
 * to members and to everyone in the departments named, with the attached files, which are then served
 * at their own address), drafts (WEIYOU_SAVEDRAFT; a draft_id updates that draft, and sending it takes
 * it out of the drafts) and deleting (WEIYOU_DELETE, from the member's own box). Seeded from "mail".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailHandler {
	/** The code for a mail that is not (or no longer) there. */
	public static final int NOT_FOUND = 40004;

	private final Store store;
	/**
	 * Oldest first; each with its sender's member_id, the ids of its receivers as the app sends them,
	 * receivers (every member it went to), read_by, deleted_by, files ({id, name: its address, file_name})
	 * and draft.
	 */
	public final JSONArray mails;
	/** The attached files' contents by their address. */
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>();

	MailHandler(Store store) {
		this.store = store;
		mails = store.seed.optJSONObject("mail").optJSONArray("mails");
	}

	void register(final BackendServer server) {
		for (int i = 0; i < mails.length(); i++) {
			JSONArray files = mails.optJSONObject(i).optJSONArray("files");
			for (int f = 0; f < files.length(); f++) {
				// a seeded file's content is its text
				JSONObject file = files.optJSONObject(f);
				serve(server, file.optString("name"), file.remove("content").toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		server.route(HttpAddress.WEIYOU_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String me = request.member.getString("member_id");
				int tab = request.getInt("tab", 0);
				JSONArray list = new JSONArray();
				for (int i = mails.length() - 1; i >= 0; i--) {
					JSONObject mail = mails.getJSONObject(i);
					boolean mine = mail.getString("member_id").equals(me);
					boolean inBox = tab == 0 ? !mail.getBoolean("draft") && has(mail.getJSONArray("receivers"), me)
							: mine && mail.getBoolean("draft") == (tab == 2);
					if (inBox && !has(mail.getJSONArray("deleted_by"), me)) {
						String text = mail.getString("content").replaceAll("<[^>]*>", "");
						list.put(new JSONObject().put("micromail_id", mail.getString("micromail_id"))
								.put("subject", mail.getString("subject"))
								.put("introduction", text.length() > 40 ? text.substring(0, 40) : text)
								.put("member_names", tab == 0 ? name(mail.getString("member_id")) : mail.getString("send_to"))
								.put("sends", mail.getString("send_to")).put("ccs", mail.getString("cc"))
								.put("is_cc", has(ids(mail.getString("cc_ids")), me) ? "1" : "0")
								.put("is_read", tab != 0 || has(mail.getJSONArray("read_by"), me) ? 1 : 0)
								.put("create_datetime", mail.getString("create_datetime")));
					}
				}
				return BackendServer.ok(list);
			}
		});
		server.route(HttpAddress.WEIYOU_DETIAL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject mail = find(request.get("micromail_id"), request.member.getString("member_id"));
				if (!has(mail.getJSONArray("read_by"), request.member.getString("member_id"))) {
					mail.getJSONArray("read_by").put(request.member.getString("member_id"));
				}
				JSONObject detail = new JSONObject().put("micromail_id", mail.getString("micromail_id"))
						.put("member_id", mail.getInt("member_id")).put("send_name", name(mail.getString("member_id")))
						.put("subject", mail.getString("subject")).put("content", mail.getString("content"))
						.put("sends", mail.getString("send_to")).put("ccs", mail.getString("cc")).put("is_read", "1")
						.put("create_datetime", mail.getString("create_datetime")).put("files", mail.getJSONArray("files"))
						.put("send_groups", new JSONArray()).put("cc_groups", new JSONArray());
				for (String key : new String[] { "send_to_ids", "cc_ids", "send_department_ids", "cc_department_ids",
						"send_group_ids", "cc_group_ids" }) {
					detail.put(key, mail.getString(key));
				}
				detail.put("send_to_members", named(mail.getString("send_to_ids"), false))
						.put("cc_members", named(mail.getString("cc_ids"), false))
						.put("send_departments", named(mail.getString("send_department_ids"), true))
						.put("cc_departments", named(mail.getString("cc_department_ids"), true));
				return BackendServer.ok(detail);
			}
		});
		server.route(HttpAddress.WEIYOU_SEND, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject mail = write(request, false);
				JSONArray files = mail.getJSONArray("files");
				for (String id : request.get("file_ids").split(",")) {
					for (int i = 0; i < mails.length() && !id.isEmpty(); i++) {
						JSONArray theirs = mails.getJSONObject(i).getJSONArray("files");
						for (int f = 0; f < theirs.length(); f++) {
							if (theirs.getJSONObject(f).getString("id").equals(id) && !has(files, theirs.get(f))) {
								files.put(theirs.get(f));
							}
						}
					}
				}
				for (int i = 0; i < request.getInt("file_num", 0); i++) {
					Map.Entry<String, byte[]> file = request.files.get("filedata_" + i);
					if (file != null) {
						String id = mail.getString("micromail_id") + "_" + i;
						String address = "uploads/weiyou/" + id + "/" + request.get("filedata_name_" + i);
						files.put(new JSONObject().put("id", id).put("name", address).put("file_name", request.get("filedata_name_" + i)));
						serve(server, address, file.getValue());
					}
				}
				return BackendServer.ok(new JSONObject().put("micromail_id", mail.getString("micromail_id")));
			}
		});
		server.route(HttpAddress.WEIYOU_SAVEDRAFT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				return BackendServer.ok(new JSONObject().put("micromail_id", write(request, true).getString("micromail_id")));
			}
		});
		server.route(HttpAddress.WEIYOU_DELETE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject mail = find(request.get("micromail_id"), request.member.getString("member_id"));
				if (mail.getBoolean("draft")) {
					mails.remove(index(mail.getString("micromail_id")));
				} else {
					mail.getJSONArray("deleted_by").put(request.member.getString("member_id"));
				}
				return BackendServer.ok(new JSONObject().put("micromail_id", mail.getString("micromail_id")));
			}
		});
	}

	/** A new mail (or the draft that draft_id names, rewritten) from what the app sends. */
	private JSONObject write(BackendServer.Request request, boolean draft) throws JSONException, BackendServer.ApiError {
		JSONObject mail;
		if (request.get("draft_id").isEmpty()) {
			int id = mails.length() == 0 ? 1 : mails.getJSONObject(mails.length() - 1).getInt("micromail_id") + 1;
			mail = new JSONObject().put("micromail_id", String.valueOf(id)).put("read_by", new JSONArray())
					.put("deleted_by", new JSONArray()).put("files", new JSONArray());
			mails.put(mail);
		} else {
			mail = find(request.get("draft_id"), request.member.getString("member_id"));
			mails.remove(index(mail.getString("micromail_id")));
			mails.put(mail);
		}
		for (String key : new String[] { "subject", "content", "send_to", "cc", "send_to_ids", "cc_ids", "send_department_ids",
				"cc_department_ids", "send_group_ids", "cc_group_ids", "send_outside_ids", "cc_outside_ids", "parent_id",
				"forward_id" }) {
			mail.put(key, request.get(key));
		}
		JSONArray receivers = new JSONArray();
		for (String id : (request.get("send_to_ids") + "," + request.get("cc_ids")).split(",")) {
			if (store.members.containsKey(id) && !has(receivers, id)) {
				receivers.put(id);
			}
		}
		String departments = "," + request.get("send_department_ids") + "," + request.get("cc_department_ids") + ",";
		for (JSONObject member : store.members.values()) {
			String id = member.getString("member_id");
			if (departments.contains("," + member.getString("department_id") + ",") && !has(receivers, id)) {
				receivers.put(id);
			}
		}
		return mail.put("member_id", request.member.getString("member_id")).put("receivers", receivers).put("draft", draft)
				.put("create_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	private void serve(BackendServer server, final String address, byte[] bytes) {
		contents.put(address, bytes);
		server.route(HttpAddress.GL_ADDRESS + address, false, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) {
				return new BackendServer.FileAnswer(contents.get(address));
			}
		});
	}

	/** The mail with that id that the member sent or received and has not deleted. */
	private JSONObject find(String id, String member) throws JSONException, BackendServer.ApiError {
		int i = index(id);
		if (i >= 0) {
			JSONObject mail = mails.getJSONObject(i);
			if ((mail.getString("member_id").equals(member) || has(mail.getJSONArray("receivers"), member))
					&& !has(mail.getJSONArray("deleted_by"), member)) {
				return mail;
			}
		}
		throw new BackendServer.ApiError(NOT_FOUND);
	}

	private int index(String id) throws JSONException {
		for (int i = 0; i < mails.length(); i++) {
			if (mails.getJSONObject(i).getString("micromail_id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private String name(String memberId) throws JSONException {
		return store.members.get(memberId).getString("member_name");
	}

	/** {id, name} of each member (or department) in a comma-separated id list. */
	private JSONArray named(String ids, boolean departments) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject one = (departments ? store.departments : store.members).get(id);
			if (one != null) {
				list.put(new JSONObject().put("id", id).put("name", one.getString(departments ? "department_name" : "member_name")));
			}
		}
		return list;
	}

	private static JSONArray ids(String list) {
		return new JSONArray(Arrays.asList(list.split(",")));
	}

	private static boolean has(JSONArray list, Object value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.get(i).equals(value) || list.get(i).toString().equals(value.toString())) {
				return true;
			}
		}
		return false;
	}
}
