/*
 * Backend stand-in, projects: the signed-in member's projects and those shared with them
 * (PROJECTMANAGER_PROLIST), a project's detail (PROJECT_DETAIL), its tasks (PROJECTMANAGER_TASKLIST,
 * the tasks that name it), its news feed (PROJECT_DYNAMIC_LIST, _ADD, _EDIT, _DEL) with each item's
 * comments (PROJECT_DYNAMIC_COMMENT_LIST, _SUBMIT), and the projects' names that a task, an
 * approval or a meeting may belong to (PROJECT_PROJECTNAMES). The state is the data file's
 * "projects" section.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProjectHandler {
	/** Code: an empty news item or comment, or one that is not there or not the member's to change. */
	static final int DYNAMIC_REFUSED = 40102;

	private final Store store;
	/** Projects; news items, oldest first; comments on them, oldest first. */
	private final JSONArray projects, dynamics, comments;

	ProjectHandler(Store store) {
		this.store = store;
		JSONObject state = store.seed.optJSONObject("projects");
		projects = state.optJSONArray("projects");
		dynamics = state.optJSONArray("dynamics");
		comments = state.optJSONArray("comments");
	}

	void register(BackendServer server) {
		server.route(HttpAddress.PROJECT_PROJECTNAMES, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray names = new JSONArray();
				for (int i = 0; i < projects.length(); i++) {
					JSONObject project = projects.getJSONObject(i);
					names.put(new JSONObject().put("project_id", project.getInt("project_id"))
							.put("project_name", project.getString("project_name")));
				}
				return BackendServer.ok(names);
			}
		});
		server.route(HttpAddress.PROJECTMANAGER_PROLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				// type 0: the member's own projects, 1: those shared with them
				String list = request.getInt("type", 0) == 1 ? "shared_ids" : "member_ids";
				String me = request.member.getString("member_id");
				int offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 10);
				JSONArray page = new JSONArray();
				for (int i = 0, seen = 0; i < projects.length() && page.length() < perPage; i++) {
					JSONObject project = projects.getJSONObject(i);
					if (TaskHandler.contains(project.getJSONArray(list), me) && seen++ >= offset) {
						page.put(summary(project));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.PROJECT_DETAIL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject project = project(request.get("project_id"));
				JSONArray members = new JSONArray();
				for (int i = 0; i < project.getJSONArray("member_ids").length(); i++) {
					members.put(new JSONObject().put("member_name",
							store.members.get(project.getJSONArray("member_ids").getString(i)).getString("member_name")));
				}
				return BackendServer.ok(summary(project).put("documents_id", project.getInt("folder_id")).put("group_member", members)
						.put("client_company", project.getString("client_company"))
						.put("client_contact_name", project.getString("client_contact_name"))
						.put("client_phone", project.getString("client_phone")).put("client_level", project.getInt("client_level")));
			}
		});
		server.route(HttpAddress.PROJECTMANAGER_TASKLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject project = project(request.get("project_id"));
				JSONArray tasks = store.seed.getJSONObject("tasks").getJSONArray("tasks");
				int offset = request.getInt("offset", 0), perPage = request.getInt("per_page", 50);
				JSONArray page = new JSONArray();
				for (int i = tasks.length() - 1, seen = 0; i >= 0 && page.length() < perPage; i--) {
					JSONObject task = tasks.getJSONObject(i);
					if (task.getInt("project_id") == project.getInt("project_id") && seen++ >= offset) {
						// task_type 0: a task (the app's other kinds of to-do have none here)
						page.put(new JSONObject().put("id", task.getInt("task_id")).put("project_id", task.getInt("project_id"))
								.put("member_id", task.getLong("member_id")).put("to_member_id", task.getInt("to_member_id"))
								.put("title", task.getString("subject"))
								.put("to_member_name", store.members.get(task.getString("to_member_id")).getString("member_name"))
								.put("task_type", 0).put("status", task.getInt("status"))
								.put("create_time", task.getString("start_datetime"))
								.put("create_timestamp", TaskHandler.time(task.getString("start_datetime")))
								.put("start", task.getString("start_datetime"))
								.put("start_timestamp", TaskHandler.time(task.getString("start_datetime")))
								.put("end", task.getString("end_datetime"))
								.put("end_timestamp", TaskHandler.time(task.getString("end_datetime"))).put("allDay", false));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.PROJECT_DYNAMIC_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject project = project(request.get("project_id"));
				int offset = request.getInt("offset", 0);
				JSONArray page = new JSONArray();
				for (int i = dynamics.length() - 1, seen = 0; i >= 0 && page.length() < 10; i--) {
					JSONObject dynamic = dynamics.getJSONObject(i);
					if (dynamic.getInt("project_id") == project.getInt("project_id") && seen++ >= offset) {
						page.put(view(dynamic, "dynamic_id"));
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.PROJECT_DYNAMIC_ADD, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject project = project(request.get("project_id"));
				dynamics.put(written(request, "dynamic_id", dynamics).put("project_id", project.getInt("project_id")));
				return BackendServer.ok(null);
			}
		});
		server.route(HttpAddress.PROJECT_DYNAMIC_EDIT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject dynamic = own(request);
				if (request.get("content").isEmpty()) {
					throw new BackendServer.ApiError(DYNAMIC_REFUSED);
				}
				dynamic.put("content", request.get("content"));
				return BackendServer.ok(null);
			}
		});
		server.route(HttpAddress.PROJECT_DYNAMIC_DEL, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject dynamic = own(request);
				for (int i = dynamics.length() - 1; i >= 0; i--) {
					if (dynamics.getJSONObject(i) == dynamic) {
						dynamics.remove(i);
					}
				}
				for (int i = comments.length() - 1; i >= 0; i--) {
					if (comments.getJSONObject(i).getString("dynamic_id").equals(dynamic.getString("dynamic_id"))) {
						comments.remove(i);
					}
				}
				return BackendServer.ok(null);
			}
		});
		server.route(HttpAddress.PROJECT_DYNAMIC_COMMENT_LIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				JSONArray list = new JSONArray();
				for (int i = 0; i < comments.length(); i++) {
					if (comments.getJSONObject(i).getString("dynamic_id").equals(request.get("dynamic_id"))) {
						list.put(view(comments.getJSONObject(i), "comment_id"));
					}
				}
				return BackendServer.ok(list);
			}
		});
		server.route(HttpAddress.PROJECT_DYNAMIC_COMMENT_SUBMIT, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				if (find(dynamics, "dynamic_id", request.get("dynamic_id")) == null) {
					throw new BackendServer.ApiError(DYNAMIC_REFUSED);
				}
				comments.put(written(request, "comment_id", comments).put("dynamic_id", request.get("dynamic_id")));
				return BackendServer.ok(null);
			}
		});
	}

	/** A project as the project list shows it. */
	private JSONObject summary(JSONObject project) throws JSONException {
		return new JSONObject().put("project_id", project.getInt("project_id")).put("project_name", project.getString("project_name"))
				.put("project_manager", store.members.get(project.getString("manager_id")).getString("member_name"))
				.put("project_progress", project.getInt("progress")).put("start_time", TaskHandler.time(project.getString("start_date")))
				.put("end_time", TaskHandler.time(project.getString("end_date"))).put("status", project.getInt("status"))
				.put("folder_id", project.getInt("folder_id"));
	}

	private JSONObject project(String id) throws JSONException, BackendServer.ApiError {
		for (int i = 0; i < projects.length(); i++) {
			if (projects.getJSONObject(i).getString("project_id").equals(id)) {
				return projects.getJSONObject(i);
			}
		}
		throw new BackendServer.ApiError(DYNAMIC_REFUSED);
	}

	/** A news item or comment by the signed-in member with the request's content, under a new id. */
	private JSONObject written(BackendServer.Request request, String idName, JSONArray list) throws JSONException, BackendServer.ApiError {
		if (request.get("content").isEmpty()) {
			throw new BackendServer.ApiError(DYNAMIC_REFUSED);
		}
		int id = 1;
		for (int i = 0; i < list.length(); i++) {
			id = Math.max(id, list.getJSONObject(i).getInt(idName) + 1);
		}
		return new JSONObject().put(idName, String.valueOf(id)).put("member_id", request.member.getString("member_id"))
				.put("content", request.get("content")).put("datetime", TaskHandler.now());
	}

	/** The request's news item, if the signed-in member wrote it. */
	private JSONObject own(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
		JSONObject dynamic = find(dynamics, "dynamic_id", request.get("dynamic_id"));
		if (dynamic == null || !dynamic.getString("member_id").equals(request.member.getString("member_id"))) {
			throw new BackendServer.ApiError(DYNAMIC_REFUSED);
		}
		return dynamic;
	}

	private static JSONObject find(JSONArray list, String idName, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(idName).equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** A news item or a comment as the app reads it (DynamicBean). */
	private JSONObject view(JSONObject written, String idName) throws JSONException {
		JSONObject author = store.members.get(written.getString("member_id"));
		int commentCount = 0;
		for (int i = 0; idName.equals("dynamic_id") && i < comments.length(); i++) {
			if (comments.getJSONObject(i).getString("dynamic_id").equals(written.getString("dynamic_id"))) {
				commentCount++;
			}
		}
		return new JSONObject().put("dynamic_id", written.getInt(idName)).put("member_id", author.getInt("member_id"))
				.put("member_name", author.getString("member_name")).put("avatar", author.getString("avatar"))
				.put("content", written.getString("content")).put("create_date", written.getString("datetime"))
				.put("comment_count", commentCount);
	}
}
