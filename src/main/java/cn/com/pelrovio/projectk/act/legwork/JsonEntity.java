/*
 * Holds the server envelope as strings. json2Obj requires code to be present and lets data be
 * missing.
 */
package cn.com.pelrovio.projectk.act.legwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的应答 {"code":..,"data":..}
 */
public class JsonEntity {

	private String code;
	private String data;

	public String getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public static JsonEntity json2Obj(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		JsonEntity entity = new JsonEntity();
		entity.code = jsonObject.getString("code");
		// A missing data key gives null instead of an exception. If data holds an object or an
		// array, its JSON text is kept as a string.
		entity.data = jsonObject.optString("data", null);
		return entity;
	}
}
