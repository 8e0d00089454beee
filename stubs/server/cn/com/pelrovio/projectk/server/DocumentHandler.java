/*
 * Backend stand-in, document centre: the lists of a folder (DOCUMENT_LIST: my documents, the
 * company's, those shared to me, my favourites), a document's reading rights (DOCUMENT_CONTENT), its
 * file (DOCUMENT_DOWNLOAD names the address, which serves the bytes), favourites (DOCUMENT_FAOVRIT),
 * comments (COMMENT_DOCUMENT_LIST, SUBMIT_COMMENT_DOCUMENT), who may see it (DOCUMENT_AUTH_LIST; giving,
 * changing and taking back a right: documents_auth_add, _update, _delete_do) and
 * uploading one into a folder (api/documents/upload, then documents_succeed_auth_add gives it the
 * folder's rights). Documents, rights and comments come from the data file's "documents" section.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DocumentHandler {
	/** The document asked for is not there; the password to read it is wrong. */
	static final int NO_DOCUMENT = 40004, WRONG_PASSWORD = 40008;
	/** The rights a member can have on a document are 2 editor, 3 user, 4 reader. */
	private static final int EDITOR = 2;

	private final Store store;
	/** Documents and folders: type 0 personal, 1 the company's; folder_id the folder they are in (0: top). */
	private final JSONArray documents;
	/** Who may do what with a document: auth_id, documents_id, member_id, auth_type. */
	private final JSONArray auths;
	/** documents_id, member_id, content, reply_id, create_time; oldest first. */
	private final JSONArray comments;
	private BackendServer server;

	DocumentHandler(Store store) {
		this.store = store;
		documents = store.seed.optJSONObject("documents").optJSONArray("documents");
		auths = store.seed.optJSONObject("documents").optJSONArray("auths");
		comments = store.seed.optJSONObject("documents").optJSONArray("comments");
	}

	void register(BackendServer server) {
		this.server = server;
		for (int i = 0; i < documents.length(); i++) {
			serveFile(documents.optJSONObject(i));
		}
		server.route(HttpAddress.DOCUMENT_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				// type 0: mine, 1: the company's, 3: others' shared to me; is_favorite: those I keep
				String me = request.member.getString("member_id");
				int type = request.getInt("type", 1), folder = request.getInt("folder_id", 0);
				boolean favorites = request.get("is_favorite").equals("1");
				JSONArray list = new JSONArray();
				for (int i = 0; i < documents.length(); i++) {
					JSONObject document = documents.getJSONObject(i);
					boolean mine = document.getString("member_id").equals(me);
					boolean listed = favorites ? isFavorite(document, me)
							: document.getInt("folder_id") == folder && (type == 3
									? !mine && document.getInt("type") == 0 && authOf(document, me) > 0
									: document.getInt("type") == type && (type == 1 || mine));
					if (listed) {
						list.put(bean(document, me));
					}
				}
				return BackendServer.ok(new JSONObject().put("documents_list", list));
			}
		});
		server.route(HttpAddress.DOCUMENT_CONTENT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject document = find(request.get("documents_id"));
				return BackendServer.ok(new JSONObject().put("documents_id", document.getInt("documents_id"))
						.put("file_read", document.getInt("file_read"))
						.put("download_auth", document.getInt("download_auth")));
			}
		});
		server.route(HttpAddress.DOCUMENT_DOWNLOAD, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject document = find(request.get("documents_id"));
				if (document.getInt("download_auth") == 1 && !document.getString("password").equals(request.get("password"))) {
					throw new BackendServer.ApiError(WRONG_PASSWORD);
				}
				return BackendServer.ok(new JSONObject().put("file_url", fileUrl(document)));
			}
		});
		server.route(HttpAddress.DOCUMENT_FAOVRIT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				// a second call takes the document out of my favourites again
				JSONObject document = find(request.get("documents_id"));
				String me = request.member.getString("member_id");
				JSONArray favorites = document.getJSONArray("favorites");
				JSONArray kept = new JSONArray();
				for (int i = 0; i < favorites.length(); i++) {
					if (!favorites.getString(i).equals(me)) {
						kept.put(favorites.getString(i));
					}
				}
				if (kept.length() == favorites.length()) {
					kept.put(me);
				}
				document.put("favorites", kept);
				return BackendServer.ok(new JSONObject().put("is_favorite", isFavorite(document, me) ? 1 : 0));
			}
		});
		server.route(HttpAddress.COMMENT_DOCUMENT_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10), total = 0;
				JSONArray page = new JSONArray();
				for (int i = comments.length() - 1; i >= 0; i--) {
					JSONObject comment = comments.getJSONObject(i);
					if (comment.getString("documents_id").equals(request.get("documents_id"))) {
						if (total++ >= offset && page.length() < perPage) {
							JSONObject member = store.members.get(comment.getString("member_id"));
							page.put(new JSONObject(comment.toString()).put("member_name", member.getString("member_name"))
									.put("avatar", member.getString("avatar")));
						}
					}
				}
				return BackendServer.ok(new JSONObject().put("total", total).put("documents_comment_list", page));
			}
		});
		server.route(HttpAddress.SUBMIT_COMMENT_DOCUMENT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject document = find(request.get("documents_id"));
				comments.put(new JSONObject().put("documents_id", document.getInt("documents_id"))
						.put("member_id", request.member.getString("member_id")).put("content", request.get("content"))
						.put("reply_id", request.getInt("reply_id", 0)).put("create_time", now()));
				return BackendServer.ok("");
			}
		});
		server.route(HttpAddress.DOCUMENT_AUTH_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray list = new JSONArray();
				for (int i = 0; i < auths.length(); i++) {
					JSONObject auth = auths.getJSONObject(i);
					if (auth.getString("documents_id").equals(request.get("documents_id"))
							&& auth.getInt("auth_type") == request.getInt("type", EDITOR)) {
						JSONObject member = store.publicInfo(store.members.get(auth.getString("member_id")));
						list.put(new JSONObject().put("auth_id", auth.getInt("auth_id"))
								.put("member_id", member.getInt("member_id")).put("member_name", member.getString("member_name"))
								.put("avatar", member.getString("avatar")).put("department_id", member.getInt("department_id"))
								.put("department_name", member.getString("department_name")).put("group_id", 0));
					}
				}
				return BackendServer.ok(new JSONObject().put("auth_list", list));
			}
		});
		server.route(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_add", true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				// the members named, and those of the departments named, get the right on the document
				JSONObject document = find(request.get("documents_ids"));
				String departments = "," + request.get("department_id") + ",";
				for (JSONObject member : store.members.values()) {
					String id = member.getString("member_id");
					if ((("," + request.get("member_id") + ",").contains("," + id + ",")
							|| departments.contains("," + member.getString("department_id") + ","))
							&& authOf(document, id) == 0) {
						auths.put(new JSONObject().put("auth_id", nextAuthId()).put("documents_id", document.getInt("documents_id"))
								.put("member_id", id).put("auth_type", request.getInt("auth_type", EDITOR)));
					}
				}
				return BackendServer.ok("");
			}
		});
		server.route(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_delete_do", true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				auths.remove(indexOfAuth(request.get("auth_id")));
				return BackendServer.ok("");
			}
		});
		server.route(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_update", true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				auths.getJSONObject(indexOfAuth(request.get("auth_id"))).put("auth_type", request.getInt("auth_type", EDITOR));
				return BackendServer.ok("");
			}
		});
		server.route(HttpAddress.GL_ADDRESS + "api/documents/upload", true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				Map.Entry<String, byte[]> file = request.files.get("Filedata");
				if (file == null) {
					throw new BackendServer.ApiError(NO_DOCUMENT);
				}
				int id = 0;
				for (int i = 0; i < documents.length(); i++) {
					id = Math.max(id, documents.getJSONObject(i).getInt("documents_id"));
				}
				String me = request.member.getString("member_id");
				JSONObject document = new JSONObject().put("documents_id", ++id).put("is_folder", 0)
						.put("documents_name", file.getKey()).put("type", request.getInt("type", 0)).put("member_id", me)
						.put("folder_id", request.getInt("folder_id", 0)).put("create_time", now())
						.put("last_update_member_id", me).put("last_update_time", now()).put("file_read", 1)
						.put("download_auth", 0).put("password", "")
						.put("content", new String(file.getValue(), StandardCharsets.UTF_8))
						.put("favorites", new JSONArray());
				documents.put(document);
				auths.put(new JSONObject().put("auth_id", nextAuthId()).put("documents_id", id).put("member_id", me)
						.put("auth_type", EDITOR));
				serveFile(document);
				return BackendServer.ok(new JSONObject().put("documents_id", id));
			}
		});
		server.route(HttpAddress.GL_ADDRESS + "api/documents/documents_succeed_auth_add", true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				// the uploaded document gets the rights the folder gives, besides its uploader's
				JSONObject document = find(request.get("documents_ids"));
				for (int i = auths.length() - 1; i >= 0; i--) {
					JSONObject auth = auths.getJSONObject(i);
					if (auth.getString("documents_id").equals(request.get("folder_id"))
							&& !auth.getString("member_id").equals(document.getString("member_id"))) {
						auths.put(new JSONObject(auth.toString()).put("auth_id", nextAuthId())
								.put("documents_id", document.getInt("documents_id")));
					}
				}
				return BackendServer.ok("");
			}
		});
	}

	/** The document as the app's Document_bean reads it, for member me. */
	private JSONObject bean(JSONObject document, String me) throws JSONException {
		JSONObject bean = new JSONObject(document.toString());
		for (String hidden : new String[] { "password", "content", "favorites", "type", "folder_id" }) {
			bean.remove(hidden);
		}
		String name = document.getString("documents_name");
		int commented = 0;
		for (int i = 0; i < comments.length(); i++) {
			commented += comments.getJSONObject(i).getInt("documents_id") == document.getInt("documents_id") ? 1 : 0;
		}
		return bean.put("member_name", store.members.get(document.getString("member_id")).getString("member_name"))
				.put("last_update_member_name",
						store.members.get(document.getString("last_update_member_id")).getString("member_name"))
				.put("is_favorite", isFavorite(document, me) ? 1 : 0).put("dir_path", dirPath(document))
				.put("file_size", bytes(document) == null ? 0 : bytes(document).length)
				.put("file_ext", name.substring(name.lastIndexOf('.') + 1)).put("comment_totle", commented)
				.put("is_auth", authOf(document, me) > 0 || document.getString("member_id").equals(me) ? 1 : 0);
	}

	/** "/name|id/name|id", URL-encoded: the folders down to the document, and the document. */
	private String dirPath(JSONObject document) throws JSONException {
		String path = "";
		for (JSONObject at = document; at != null; at = findOrNull(at.getString("folder_id"))) {
			path = "/" + at.getString("documents_name") + "|" + at.getInt("documents_id") + path;
		}
		try {
			return URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(JSONObject document) {
		return document.isNull("content") ? null : document.optString("content").getBytes(StandardCharsets.UTF_8);
	}

	private static String fileUrl(JSONObject document) throws JSONException {
		String name = document.getString("documents_name");
		return HttpAddress.GL_ADDRESS + "files/doc" + document.getInt("documents_id") + name.substring(name.lastIndexOf('.'));
	}

	/** The file's address answers its bytes, as long as the document holds them. */
	private void serveFile(final JSONObject document) {
		if (document.optInt("is_folder") == 1) {
			return;
		}
		try {
			server.route(fileUrl(document), false, new BackendServer.Route() {
				@Override
				public JSONObject answer(BackendServer.Request request) {
					return new BackendServer.FileAnswer(bytes(document));
				}
			});
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The right (EDITOR, USER, READER) member has on document, or 0. */
	private int authOf(JSONObject document, String member) throws JSONException {
		for (int i = 0; i < auths.length(); i++) {
			JSONObject auth = auths.getJSONObject(i);
			if (auth.getInt("documents_id") == document.getInt("documents_id") && auth.getString("member_id").equals(member)) {
				return auth.getInt("auth_type");
			}
		}
		return 0;
	}

	private int nextAuthId() throws JSONException {
		int id = 0;
		for (int i = 0; i < auths.length(); i++) {
			id = Math.max(id, auths.getJSONObject(i).getInt("auth_id"));
		}
		return id + 1;
	}

	private int indexOfAuth(String authId) throws JSONException, BackendServer.ApiError {
		for (int i = 0; i < auths.length(); i++) {
			if (auths.getJSONObject(i).getString("auth_id").equals(authId)) {
				return i;
			}
		}
		throw new BackendServer.ApiError(NO_DOCUMENT);
	}

	private static boolean isFavorite(JSONObject document, String member) throws JSONException {
		return document.getJSONArray("favorites").toString().contains("\"" + member + "\"");
	}

	private JSONObject findOrNull(String id) throws JSONException {
		for (int i = 0; i < documents.length(); i++) {
			if (documents.getJSONObject(i).getString("documents_id").equals(id)) {
				return documents.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject find(String id) throws JSONException, BackendServer.ApiError {
		JSONObject document = findOrNull(id);
		if (document == null) {
			throw new BackendServer.ApiError(NO_DOCUMENT);
		}
		return document;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
