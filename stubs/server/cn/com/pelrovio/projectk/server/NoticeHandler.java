/*
 * Backend stand-in, notices and salary sheets: the company's notices (ANNOUCE_LIST, newest first, n at
 * a time below min_id; ANNOUCE_CONTENT, which records the reader; ANNOUCE_PUBLISH, to everyone in the
 * company) and the signed-in member's salary sheets (SALARYSHEET_LIST by offset, SALARYSHEET_DETAIL by
 * the sheet's wage_id, SALARYSHEET_DELETE by its wage_list_id). Seeded from the data file's "notice".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHandler {
	/** The code for a notice or salary sheet that is not (or no longer) there. */
	public static final int NOT_FOUND = 40004;
	private static final int SHEETS_PER_PAGE = 10;

	private final Store store;
	/** Oldest first; each with its publisher's member_id and read_by, the members who opened it. */
	public final JSONArray notices;
	/** Oldest first; each sent to one member_id by sender_id, title_field and data keyed "A", "B", ... */
	public final JSONArray sheets;

	NoticeHandler(Store store) {
		this.store = store;
		notices = store.seed.optJSONObject("notice").optJSONArray("announcements");
		sheets = store.seed.optJSONObject("notice").optJSONArray("salarysheets");
	}

	void register(BackendServer server) {
		server.route(HttpAddress.ANNOUCE_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int minId = request.getInt("min_id", Integer.MAX_VALUE), n = request.getInt("n", 10);
				JSONArray page = new JSONArray();
				for (int i = notices.length() - 1; i >= 0 && page.length() < n; i--) {
					JSONObject notice = notices.getJSONObject(i);
					if (notice.getInt("announce_id") < minId) {
						JSONObject publisher = store.members.get(notice.getString("member_id"));
						page.put(new JSONObject().put("announce_id", notice.getString("announce_id"))
								.put("title", notice.getString("title")).put("create_date", notice.getString("create_date"))
								.put("member_id_info", new JSONObject().put("member_id", publisher.getInt("member_id"))
										.put("member_name", publisher.getString("member_name"))
										.put("avatar", publisher.getString("avatar")).put("mobile", publisher.getString("mobile"))));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.ANNOUCE_CONTENT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject notice = find(notices, "announce_id", request.get("announce_id"));
				JSONArray readBy = notice.getJSONArray("read_by");
				boolean read = false;
				for (int i = 0; i < readBy.length(); i++) {
					read |= readBy.getString(i).equals(request.member.getString("member_id"));
				}
				if (!read) {
					readBy.put(request.member.getString("member_id"));
				}
				return BackendServer.ok(new JSONObject().put("announce_id", notice.getString("announce_id"))
						.put("title", notice.getString("title")).put("content", notice.getString("content")));
			}
		});
		server.route(HttpAddress.ANNOUCE_PUBLISH, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int id = notices.length() == 0 ? 1 : notices.getJSONObject(notices.length() - 1).getInt("announce_id") + 1;
				JSONObject notice = new JSONObject().put("announce_id", String.valueOf(id)).put("title", request.get("title"))
						.put("content", request.get("content")).put("member_id", request.member.getString("member_id"))
						.put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("read_by", new JSONArray());
				notices.put(notice);
				return BackendServer.ok(new JSONObject().put("announce_id", notice.getString("announce_id")));
			}
		});
		server.route(HttpAddress.SALARYSHEET_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int offset = request.getInt("offset", 0);
				JSONArray page = new JSONArray();
				for (int i = sheets.length() - 1, seen = 0; i >= 0 && page.length() < SHEETS_PER_PAGE; i--) {
					JSONObject sheet = sheets.getJSONObject(i);
					if (sheet.getString("member_id").equals(request.member.getString("member_id")) && seen++ >= offset) {
						page.put(sheetInfo(sheet));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.SALARYSHEET_DETAIL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				for (int i = 0; i < sheets.length(); i++) {
					JSONObject sheet = sheets.getJSONObject(i);
					if (sheet.getString("wage_id").equals(request.get("wage_id"))
							&& sheet.getString("member_id").equals(request.member.getString("member_id"))) {
						return BackendServer.ok(sheetInfo(sheet));
					}
				}
				throw new BackendServer.ApiError(NOT_FOUND);
			}
		});
		server.route(HttpAddress.SALARYSHEET_DELETE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject sheet = find(sheets, "wage_list_id", request.get("wage_id"));
				if (!sheet.getString("member_id").equals(request.member.getString("member_id"))) {
					throw new BackendServer.ApiError(NOT_FOUND);
				}
				for (int i = 0; i < sheets.length(); i++) {
					if (sheets.get(i) == sheet) {
						sheets.remove(i--);
					}
				}
				return BackendServer.ok(new JSONObject().put("wage_list_id", sheet.getString("wage_list_id")));
			}
		});
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException, BackendServer.ApiError {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		throw new BackendServer.ApiError(NOT_FOUND);
	}

	/** A sheet as the app reads it: its recipient's name and e-mail, its sender's name and avatar, the fields as text. */
	private JSONObject sheetInfo(JSONObject sheet) throws JSONException {
		JSONObject member = store.members.get(sheet.getString("member_id"));
		JSONObject sender = store.members.get(sheet.getString("sender_id"));
		int length = 0;
		for (Iterator<String> keys = sheet.getJSONObject("title_field").keys(); keys.hasNext(); keys.next()) {
			length++;
		}
		return new JSONObject().put("wage_list_id", sheet.getString("wage_list_id")).put("wage_id", sheet.getString("wage_id"))
				.put("member_id", member.getString("member_id")).put("company_id", store.company.getString("company_id"))
				.put("email", member.getString("email")).put("name", member.getString("member_name"))
				.put("status", sheet.getString("status")).put("create_date", sheet.getString("create_date"))
				.put("wage_name", sheet.getString("wage_name")).put("avatar", sender.getString("avatar"))
				.put("member_name", sender.getString("member_name"))
				.put("title_field", sheet.getJSONObject("title_field").toString())
				.put("data", sheet.getJSONObject("data").toString()).put("data_length", length);
	}
}
