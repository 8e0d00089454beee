/*
 * Backend stand-in, projects: the names of the company's projects that a task, an approval or a
 * meeting may belong to (PROJECT_PROJECTNAMES). The state is the data file's "projects" section.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProjectHandler {
	private final JSONArray projects;

	ProjectHandler(Store store) {
		projects = store.seed.optJSONArray("projects");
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
	}
}
