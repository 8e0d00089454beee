/*
 * Backend stand-in, the home screen: the weather where the phone is (api/weather/index, that of the
 * seeded city nearest to the location "longitude,latitude") and the recommended items
 * (MAIN_TOPNEWSLIST, newest first).
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeHandler {
	private final JSONArray cities;
	private final List<JSONObject> topNews = new ArrayList<JSONObject>();

	HomeHandler(Store store) {
		JSONObject home = store.seed.optJSONObject("home");
		cities = home.optJSONArray("weather");
		JSONArray news = home.optJSONArray("topnews");
		for (int i = 0; i < news.length(); i++) {
			topNews.add(news.optJSONObject(i));
		}
	}

	void register(BackendServer server) {
		server.route(HttpAddress.GL_ADDRESS + "api/weather/index", true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String[] point = request.get("location").split(",");
				double longitude = Double.parseDouble(point[0]), latitude = Double.parseDouble(point[1]);
				JSONObject nearest = null;
				double best = Double.MAX_VALUE;
				for (int i = 0; i < cities.length(); i++) {
					JSONObject city = cities.getJSONObject(i);
					double dx = city.getDouble("longitude") - longitude, dy = city.getDouble("latitude") - latitude;
					if (dx * dx + dy * dy < best) {
						best = dx * dx + dy * dy;
						nearest = city;
					}
				}
				return BackendServer.ok(new JSONObject().put("city", nearest.getString("city"))
						.put("weather", nearest.getString("weather")).put("temperature", nearest.getString("temperature"))
						.put("day_pic", nearest.getString("day_pic")));
			}
		});
		server.route(HttpAddress.MAIN_TOPNEWSLIST, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				List<JSONObject> newest = new ArrayList<JSONObject>(topNews);
				Collections.sort(newest, (a, b) -> b.optString("data_time").compareTo(a.optString("data_time")));
				return BackendServer.ok(new JSONArray(newest));
			}
		});
	}
}
