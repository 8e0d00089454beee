/*
 * Backend stand-in, daily/weekly/monthly reports: the lists of the reports a member wrote and of those
 * sent or copied to them (REPORT, by tab and optionally one writer), the member's subordinates
 * (REPORT_SUBMEMBER), a leader's name (REPORT_LEADER), writing (REPORT_WRITE), reading (REPORT_DETAIL)
 * and deleting one (REPORT_DELETE), and a report's comments (REPORT_COMMENTLIST, REPORT_NEWCOMMENT).
 * Reports and comments come from the data file's "reports" section and are kept here.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportHandler {
	/** The report asked for is not (or no longer) there. */
	static final int NO_REPORT = 40004;
	private static final String[] KIND = { "的工作日报", "的工作周报", "的工作月报" };

	private final Store store;
	/**
	 * Every report, oldest first: the fields REPORT_WRITE sends, its writer, time and id, and who of
	 * those it was sent to took it off their list (deleted_by, ids with commas).
	 */
	private final JSONArray reports;
	/** Every comment: report_id, member_id, content, create_time (seconds). */
	private final JSONArray comments;
	private int lastId;

	ReportHandler(Store store) {
		this.store = store;
		reports = store.seed.optJSONObject("reports").optJSONArray("reports");
		comments = store.seed.optJSONObject("reports").optJSONArray("comments");
		for (int i = 0; i < reports.length(); i++) {
			lastId = Math.max(lastId, reports.optJSONObject(i).optInt("report_id"));
		}
	}

	void register(BackendServer server) {
		server.route(HttpAddress.REPORT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				// tabs 0, 2, 5: my daily, weekly, monthly reports; 1, 3, 4: those sent to me
				int tab = request.getInt("tab", 0), writer = request.getInt("member_id", 0);
				boolean mine = tab == 0 || tab == 2 || tab == 5;
				String me = request.member.getString("member_id");
				int offset = request.getInt("offset", 0), perPage = request.getInt("perpage", 10);
				JSONArray page = new JSONArray();
				for (int i = reports.length() - 1, seen = 0; i >= 0 && page.length() < perPage; i--) {
					JSONObject report = reports.getJSONObject(i);
					boolean listed = report.getInt("report_type") == typeOf(tab) && (mine
							? report.getString("member_id").equals(me)
							: receivedBy(report, me) && (writer <= 0 || report.getInt("member_id") == writer));
					if (listed && seen++ >= offset) {
						page.put(new JSONObject().put("report_id", report.getInt("report_id"))
								.put("member_id", report.getInt("member_id"))
								.put("member_names", writer(report).getString("member_name"))
								.put("subject", subject(report)).put("createtime", report.getString("createtime"))
								.put("create_datetime", datetime(report)));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.REPORT_SUBMEMBER, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray subs = new JSONArray();
				for (JSONObject member : store.members.values()) {
					if (member.getString("superior_id").equals(request.member.getString("member_id"))) {
						subs.put(new JSONObject().put("member_id", member.getInt("member_id"))
								.put("member_name", member.getString("member_name")));
					}
				}
				return BackendServer.ok(subs);
			}
		});
		server.route(HttpAddress.REPORT_LEADER, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject leader = store.members.get(request.get("member_id"));
				if (leader == null) {
					throw new BackendServer.ApiError(NO_REPORT);
				}
				return BackendServer.ok(new JSONObject().put("member_id", leader.getString("member_id"))
						.put("member_name", leader.getString("member_name")));
			}
		});
		server.route(HttpAddress.REPORT_WRITE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				// content_json holds done_data and next_data as JSON array texts, and needhelp
				JSONObject content = new JSONObject(request.get("content_json"));
				JSONObject report = new JSONObject().put("report_id", ++lastId)
						.put("member_id", request.member.getString("member_id"))
						.put("report_type", request.getInt("report_type", 0))
						.put("createtime", System.currentTimeMillis() / 1000)
						.put("done_data", new JSONArray(content.optString("done_data", "[]")))
						.put("next_data", new JSONArray(content.optString("next_data", "[]")))
						.put("needhelp", content.optString("needhelp"));
				for (String name : Arrays.asList("start_date", "report_date", "send_to", "send_to_name", "send_cc",
						"send_cc_name")) {
					report.put(name, request.get(name));
				}
				reports.put(report);
				return BackendServer.ok(new JSONObject().put("report_id", lastId));
			}
		});
		server.route(HttpAddress.REPORT_DETAIL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject report = find(request.get("report_id"));
				JSONObject writer = store.publicInfo(writer(report));
				String start = report.getString("start_date"), date = report.getString("report_date");
				boolean month = report.getInt("report_type") == 2;
				return BackendServer.ok(new JSONObject().put("member_id", report.getInt("member_id"))
						.put("member_name", writer.getString("member_name"))
						.put("department_name", writer.getString("department_name"))
						.put("position_name", writer.getString("position_name"))
						.put("company_id", writer.getString("company_id")).put("source", 3).put("is_del", 0)
						.put("start_date", start).put("report_date", date)
						.put("year", month ? start : date.split("-")[0])
						.put("month", month ? date : date.split("-")[1])
						.put("createtime", report.getLong("createtime")).put("create_datetime", datetime(report))
						.put("done_data", report.getJSONArray("done_data").toString())
						.put("next_data", report.getJSONArray("next_data").toString())
						.put("needhelp", report.getString("needhelp"))
						.put("sends", report.getString("send_to_name")).put("send_ids", report.getString("send_to"))
						.put("ccs", report.getString("send_cc_name")).put("cc_ids", report.getString("send_cc"))
						.put("files", new JSONArray()));
			}
		});
		server.route(HttpAddress.REPORT_DELETE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				// the writer deletes the report; one it was sent to takes it off their own list
				JSONObject report = find(request.get("id"));
				String me = request.member.getString("member_id");
				for (int i = 0; i < reports.length(); i++) {
					if (reports.getJSONObject(i) == report && report.getString("member_id").equals(me)) {
						reports.remove(i);
					}
				}
				if (!report.getString("member_id").equals(me)) {
					report.put("deleted_by", report.optString("deleted_by") + "," + me);
				}
				return BackendServer.ok(new JSONObject().put("id", report.getInt("report_id")));
			}
		});
		server.route(HttpAddress.REPORT_COMMENTLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				// newest first: the app turns the list round
				JSONArray list = new JSONArray();
				for (int i = comments.length() - 1; i >= 0; i--) {
					JSONObject comment = comments.getJSONObject(i);
					if (comment.getString("report_id").equals(request.get("report_id"))) {
						list.put(new JSONObject(comment.toString()).put("avatar",
								store.members.get(comment.getString("member_id")).getString("avatar")));
					}
				}
				return BackendServer.ok(list);
			}
		});
		server.route(HttpAddress.REPORT_NEWCOMMENT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject report = find(request.get("report_id"));
				comments.put(new JSONObject().put("report_id", report.getInt("report_id"))
						.put("member_id", request.member.getInt("member_id")).put("content", request.get("content"))
						.put("create_time", System.currentTimeMillis() / 1000));
				return BackendServer.ok("");
			}
		});
	}

	/** tabs 0/1 are daily (0), 2/3 weekly (1), 4/5 monthly (2) */
	private static int typeOf(int tab) {
		return tab < 2 ? 0 : tab < 4 ? 1 : 2;
	}

	private static boolean receivedBy(JSONObject report, String member) throws JSONException {
		return Arrays.asList((report.getString("send_to") + "," + report.getString("send_cc")).split(",")).contains(member)
				&& !Arrays.asList(report.optString("deleted_by").split(",")).contains(member);
	}

	private JSONObject find(String id) throws JSONException, BackendServer.ApiError {
		for (int i = 0; i < reports.length(); i++) {
			if (reports.getJSONObject(i).getString("report_id").equals(id)) {
				return reports.getJSONObject(i);
			}
		}
		throw new BackendServer.ApiError(NO_REPORT);
	}

	private JSONObject writer(JSONObject report) throws JSONException {
		return store.members.get(report.getString("member_id"));
	}

	/** e.g. 李娜2026-12-10的工作日报, 李娜2026-12-07至2026-12-11的工作周报, 李娜2026-12的工作月报 */
	private String subject(JSONObject report) throws JSONException {
		int type = report.getInt("report_type");
		String start = report.getString("start_date"), date = report.getString("report_date");
		String when = type == 0 ? date : type == 1 ? start + "至" + date : start + "-" + date;
		return writer(report).getString("member_name") + when + KIND[type];
	}

	private static String datetime(JSONObject report) throws JSONException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(report.getLong("createtime") * 1000));
	}
}
