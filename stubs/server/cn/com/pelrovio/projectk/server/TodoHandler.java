/*
 * Backend stand-in, to-dos: the signed-in member's to-do list (TODOLIST, newest first, status -1 for
 * all, paged by offset and per_page), adding one (TODOLIST_ADD), marking it done or open again
 * (TODOLIST_TOFINISH, TODOLIST_TOUNFINISH), its importance, urgency and reminder (TODOLIST_SET, the
 * reminder as "yyyy-MM-dd HH:mm", kept in seconds) and deleting it (TODOLIST_DELETE). Seeded from
 * the data file's "todo".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoHandler {
	/** The code for a to-do that is not (or no longer) the member's. */
	public static final int NOT_FOUND = 40004;

	private final Store store;
	/** Oldest first; times in seconds, tip_time 0 for no reminder, interval_time -1 for none chosen. */
	public final JSONArray todos;

	TodoHandler(Store store) {
		this.store = store;
		todos = store.seed.optJSONArray("todo");
	}

	void register(BackendServer server) {
		server.route(HttpAddress.TODOLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int status = request.getInt("status", -1), offset = request.getInt("offset", 0);
				int perPage = request.getInt("per_page", 20);
				JSONArray page = new JSONArray();
				for (int i = todos.length() - 1, seen = 0; i >= 0 && page.length() < perPage; i--) {
					JSONObject todo = todos.getJSONObject(i);
					if (todo.getString("member_id").equals(request.member.getString("member_id"))
							&& (status == -1 || status == todo.getInt("status")) && seen++ >= offset) {
						page.put(todo);
					}
				}
				return BackendServer.ok(page);
			}
		});
		server.route(HttpAddress.TODOLIST_ADD, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int id = todos.length() == 0 ? 1 : todos.getJSONObject(todos.length() - 1).getInt("todolist_id") + 1;
				JSONObject todo = new JSONObject().put("todolist_id", id).put("company_id", store.company.getInt("company_id"))
						.put("member_id", request.member.getInt("member_id")).put("content", request.get("content"))
						.put("is_important", request.getInt("is_important", 0)).put("is_urgent", request.getInt("is_urgent", 0))
						.put("status", 0).put("tip_time", 0).put("interval_time", -1)
						.put("create_time", System.currentTimeMillis() / 1000).put("finish_time", 0);
				todos.put(todo);
				return BackendServer.ok(todo);
			}
		});
		server.route(HttpAddress.TODOLIST_TOFINISH, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				return BackendServer.ok(find(request).put("status", 1).put("finish_time", System.currentTimeMillis() / 1000));
			}
		});
		server.route(HttpAddress.TODOLIST_TOUNFINISH, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				return BackendServer.ok(find(request).put("status", 0).put("finish_time", 0));
			}
		});
		server.route(HttpAddress.TODOLIST_SET, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject todo = find(request);
				long tipTime = 0;
				if (!request.get("tip_time").isEmpty()) {
					try {
						tipTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(request.get("tip_time")).getTime() / 1000;
					} catch (ParseException e) {
						throw new JSONException("tip_time " + request.get("tip_time"));
					}
				}
				return BackendServer.ok(todo.put("is_important", request.getInt("is_important", 0))
						.put("is_urgent", request.getInt("is_urgent", 0)).put("interval_time", request.getInt("interval_time", -1))
						.put("tip_time", tipTime));
			}
		});
		server.route(HttpAddress.TODOLIST_DELETE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
				JSONObject todo = find(request);
				for (int i = 0; i < todos.length(); i++) {
					if (todos.get(i) == todo) {
						todos.remove(i--);
					}
				}
				return BackendServer.ok(new JSONObject().put("todolist_id", todo.getInt("todolist_id")));
			}
		});
	}

	/** The signed-in member's to-do that the request names by todolist_id. */
	private JSONObject find(BackendServer.Request request) throws JSONException, BackendServer.ApiError {
		for (int i = 0; i < todos.length(); i++) {
			JSONObject todo = todos.getJSONObject(i);
			if (todo.getString("todolist_id").equals(request.get("todolist_id"))
					&& todo.getString("member_id").equals(request.member.getString("member_id"))) {
				return todo;
			}
		}
		throw new BackendServer.ApiError(NOT_FOUND);
	}
}
