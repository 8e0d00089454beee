/*
 * Backend stand-in, tasks: the lists by the signed-in member's part in a task (TASKINDEX_V3 and the
 * older TASKINDEX; type 4 in charge, 5 assigned by, 7 taking part), creating or changing one
 * (CREATNEWTASK, the older NEWTASK), its detail (GETDETAILTASK), finishing or reopening it
 * (TASKSETTING), deleting it (DELETETASK), a new deadline (DELAY), a reminder (SEND_TIP) and its
 * discussion (TASK_V3_GET_COMMENTS, TASK_V3_COMMENT_DO). The state is the data file's "tasks" section.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TaskHandler {
	/** Codes: a task lacks its title, person in charge or deadline; the task is not there or not the member's to change. */
	static final int TASK_INCOMPLETE = 40100, TASK_NOT_ALLOWED = 40101;

	private final Store store;
	/** Tasks, newest last; each one's comments, oldest first; reminders sent. */
	private final JSONArray tasks, comments, reminders;

	TaskHandler(Store store) {
		this.store = store;
		JSONObject state = store.seed.optJSONObject("tasks");
		tasks = state.optJSONArray("tasks");
		comments = state.optJSONArray("comments");
		reminders = state.optJSONArray("reminders");
	}

	void register(BackendServer server) {
		server.route(HttpAddress.TASKINDEX_V3, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				// status 1: not done yet, 2: done
				int status = request.get("status").equals("2") ? 1 : 0;
				return BackendServer.ok(list(request, status, 10));
			}
		});
		server.route(HttpAddress.TASKINDEX, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				return BackendServer.ok(list(request, -1, 15));
			}
		});
		server.route(HttpAddress.CREATNEWTASK, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject task;
				if (request.get("task_id").isEmpty()) {
					task = newTask(request, request.get("uid"));
				} else {
					task = find(request.get("task_id"));
					if (task == null || !own(task, request)) {
						throw new BackendServer.ApiError(TASK_NOT_ALLOWED);
					}
					check(request, request.get("uid"));
					task.put("to_member_id", request.get("uid")).put("end_datetime", request.get("end_time"));
				}
				task.put("subject", request.get("subject")).put("content", request.get("content"))
						.put("level", request.getInt("level", 0)).put("project_id", request.getInt("project_id", 0))
						.put("cc_member_ids", members(request.get("cc"), task.getString("to_member_id")));
				return BackendServer.ok(new JSONObject().put("task_id", task.getInt("task_id")));
			}
		});
		server.route(HttpAddress.NEWTASK, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				// the older screen gives the task to each person picked
				JSONArray to = members(request.get("uid"), "");
				check(request, to.optString(0));
				JSONArray ids = new JSONArray();
				for (int i = 0; i < to.length(); i++) {
					JSONObject task = newTask(request, to.getString(i)).put("subject", request.get("subject"))
							.put("project_id", request.getInt("group_id", 0));
					ids.put(task.getInt("task_id"));
				}
				return BackendServer.ok(ids);
			}
		});
		server.route(HttpAddress.GETDETAILTASK, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				return BackendServer.ok(view(visible(request), request.member));
			}
		});
		server.route(HttpAddress.TASKSETTING, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject task = visible(request);
				if (type(task, request.member) == 7) {
					throw new BackendServer.ApiError(TASK_NOT_ALLOWED);
				}
				// the older screens send a feedback and no status: the task is done
				boolean done = request.get("status").isEmpty() || request.get("status").equals("1");
				task.put("status", done ? 1 : 0).put("complete_datetime", done ? now() : "");
				if (request.params.containsKey("feedback")) {
					task.put("feedback", request.get("feedback"));
				}
				return BackendServer.ok(task.getString("complete_datetime"));
			}
		});
		server.route(HttpAddress.DELETETASK, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject task = find(request.get("task_id"));
				if (task == null || !own(task, request)) {
					throw new BackendServer.ApiError(TASK_NOT_ALLOWED);
				}
				for (int i = tasks.length() - 1; i >= 0; i--) {
					if (tasks.getJSONObject(i) == task) {
						tasks.remove(i);
					}
				}
				for (int i = comments.length() - 1; i >= 0; i--) {
					if (comments.getJSONObject(i).getString("task_id").equals(task.getString("task_id"))) {
						comments.remove(i);
					}
				}
				return BackendServer.ok(null);
			}
		});
		server.route(HttpAddress.DELAY, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject task = find(request.get("task_id"));
				if (task == null || !own(task, request) || time(request.get("end_time")) == 0) {
					throw new BackendServer.ApiError(TASK_NOT_ALLOWED);
				}
				task.put("end_datetime", request.get("end_time"));
				return BackendServer.ok(null);
			}
		});
		server.route(HttpAddress.SEND_TIP, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject task = find(request.get("task_id"));
				if (task == null || !own(task, request)) {
					throw new BackendServer.ApiError(TASK_NOT_ALLOWED);
				}
				reminders.put(new JSONObject().put("task_id", task.getString("task_id"))
						.put("member_id", request.member.getString("member_id"))
						.put("to_member_id", task.getString("to_member_id")).put("datetime", now()));
				return BackendServer.ok(null);
			}
		});
		server.route(HttpAddress.TASK_V3_GET_COMMENTS, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject task = visible(request);
				String me = request.member.getString("member_id");
				int offset = request.getInt("offset", 0), perPage = request.getInt("perpage", 10);
				JSONArray page = new JSONArray();
				for (int i = 0, seen = 0; i < comments.length() && page.length() < perPage; i++) {
					JSONObject comment = comments.getJSONObject(i);
					if (comment.getString("task_id").equals(task.getString("task_id"))) {
						comment.getJSONObject("read_by").put(me, true);
						if (seen++ >= offset) {
							JSONObject author = store.members.get(comment.getString("member_id"));
							JSONObject to = store.members.get(comment.getString("to_member_id"));
							page.put(new JSONObject().put("member_id", author.getInt("member_id"))
									.put("member_name", author.getString("member_name")).put("avatar", author.getString("avatar"))
									.put("to_member_id", to == null ? 0 : to.getInt("member_id"))
									.put("to_member_name", to == null ? "" : to.getString("member_name"))
									.put("content", comment.getString("content")).put("create_time", time(comment.getString("datetime")))
									.put("can_reply", !author.getString("member_id").equals(me)));
						}
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.TASK_V3_COMMENT_DO, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject task = visible(request);
				if (request.get("content").isEmpty()) {
					throw new BackendServer.ApiError(TASK_INCOMPLETE);
				}
				String me = request.member.getString("member_id");
				comments.put(new JSONObject().put("task_id", task.getString("task_id")).put("member_id", me)
						.put("to_member_id", store.members.containsKey(request.get("to_member_id")) ? request.get("to_member_id") : "0")
						.put("content", request.get("content")).put("datetime", now()).put("read_by", new JSONObject().put(me, true)));
				return BackendServer.ok(null);
			}
		});
	}

	/** One page of the member's tasks of the request's type (status -1: any), newest first. */
	private JSONArray list(BackendServer.Request request, int status, int perPage) throws JSONException {
		int type = request.getInt("type", 4), offset = request.getInt("offset", 0);
		JSONArray page = new JSONArray();
		for (int i = tasks.length() - 1, seen = 0; i >= 0 && page.length() < perPage; i--) {
			JSONObject task = tasks.getJSONObject(i);
			if (type(task, request.member) == type && (status < 0 || task.getInt("status") == status) && seen++ >= offset) {
				page.put(view(task, request.member));
			}
		}
		return page;
	}

	private JSONObject newTask(BackendServer.Request request, String to) throws JSONException, BackendServer.ApiError {
		check(request, to);
		int id = 1;
		for (int i = 0; i < tasks.length(); i++) {
			id = Math.max(id, tasks.getJSONObject(i).getInt("task_id") + 1);
		}
		JSONObject task = new JSONObject().put("task_id", String.valueOf(id))
				.put("member_id", request.member.getString("member_id")).put("to_member_id", to)
				.put("status", 0).put("level", 0).put("project_id", 0).put("content", "").put("feedback", "")
				.put("cc_member_ids", new JSONArray()).put("start_datetime", now())
				.put("end_datetime", request.get("end_time")).put("complete_datetime", "");
		tasks.put(task);
		return task;
	}

	/** A task needs a title, a known person in charge and a deadline. */
	private void check(BackendServer.Request request, String to) throws BackendServer.ApiError {
		if (request.get("subject").isEmpty() || !store.members.containsKey(to) || time(request.get("end_time")) == 0) {
			throw new BackendServer.ApiError(TASK_INCOMPLETE);
		}
	}

	/** The known members among comma-separated ids, each once, leaving out but. */
	private JSONArray members(String ids, String but) {
		JSONArray known = new JSONArray();
		for (String id : ids.split(",")) {
			if (store.members.containsKey(id) && !id.equals(but) && !contains(known, id)) {
				known.put(id);
			}
		}
		return known;
	}

	static boolean contains(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject find(String id) throws JSONException {
		for (int i = 0; i < tasks.length(); i++) {
			if (tasks.getJSONObject(i).getString("task_id").equals(id)) {
				return tasks.getJSONObject(i);
			}
		}
		return null;
	}

	/** The request's task, if the member has a part in it. */
	private JSONObject visible(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
		JSONObject task = find(request.get("task_id"));
		if (task == null || type(task, request.member) == 0) {
			throw new BackendServer.ApiError(TASK_NOT_ALLOWED);
		}
		return task;
	}

	private boolean own(JSONObject task, BackendServer.Request request) throws JSONException {
		return task.getString("member_id").equals(request.member.getString("member_id"));
	}

	/** The member's part in the task: 5 assigned it, 4 in charge, 7 taking part, 0 none. */
	private static int type(JSONObject task, JSONObject member) throws JSONException {
		String id = member.getString("member_id");
		if (task.getString("member_id").equals(id)) {
			return 5;
		}
		if (task.getString("to_member_id").equals(id)) {
			return 4;
		}
		return contains(task.getJSONArray("cc_member_ids"), id) ? 7 : 0;
	}

	/** The task as the app reads it, for the member. */
	private JSONObject view(JSONObject task, JSONObject member) throws JSONException {
		JSONObject by = store.members.get(task.getString("member_id")), to = store.members.get(task.getString("to_member_id"));
		JSONArray ccIds = task.getJSONArray("cc_member_ids"), ccNames = new JSONArray();
		for (int i = 0; i < ccIds.length(); i++) {
			ccNames.put(store.members.get(ccIds.getString(i)).getString("member_name"));
		}
		int unread = 0;
		for (int i = 0; i < comments.length(); i++) {
			JSONObject comment = comments.getJSONObject(i);
			if (comment.getString("task_id").equals(task.getString("task_id"))
					&& !comment.getJSONObject("read_by").has(member.getString("member_id"))) {
				unread++;
			}
		}
		String projectName = "";
		JSONArray projects = store.seed.getJSONObject("projects").getJSONArray("projects");
		for (int i = 0; i < projects.length(); i++) {
			if (projects.getJSONObject(i).getInt("project_id") == task.getInt("project_id")) {
				projectName = projects.getJSONObject(i).getString("project_name");
			}
		}
		return new JSONObject().put("task_id", task.getInt("task_id")).put("company_id", store.company.getInt("company_id"))
				.put("group_id", task.getInt("project_id")).put("type", type(task, member))
				.put("subject", task.getString("subject")).put("content", task.getString("content"))
				.put("status", task.getInt("status")).put("status_str", task.getInt("status") == 0 ? "进行中" : "已完成")
				.put("level", task.getInt("level")).put("project_id", task.getInt("project_id")).put("project_name", projectName)
				.put("member_id", by.getInt("member_id")).put("member_name", by.getString("member_name"))
				.put("to_member_id", to.getInt("member_id")).put("to_member_name", to.getString("member_name"))
				.put("to_member_avatar", to.getString("avatar")).put("cc_member_ids", ccIds).put("cc_member_names", ccNames)
				.put("create_time", time(task.getString("start_datetime"))).put("start_time", time(task.getString("start_datetime")))
				.put("end_time", time(task.getString("end_datetime"))).put("complete_time", time(task.getString("complete_datetime")))
				.put("start_datetime", task.getString("start_datetime")).put("end_datetime", task.getString("end_datetime"))
				.put("complete_datetime", task.getString("complete_datetime")).put("feedback", task.getString("feedback"))
				.put("unread_comment_num", unread);
	}

	/** Times are the company's (UTC+8), written "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". */
	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format;
	}

	static String now() {
		return format("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Unix seconds of a time as written, 0 for none. */
	static long time(String datetime) {
		try {
			return format(datetime.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(datetime).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
