/*
 * Gson mapping of asset types and their sub types, with field names matching the JSON keys;
 * json2List reads a JSON array into a list.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.List;

/**
 * An asset type with its sub types, as the "types" array of the asset settings lists them.
 */
public class AssetType implements Serializable {

	private int type_id;
	private String name;
	private List<AssetSubType> subtypes;

	public int getType_id() {
		return type_id;
	}

	public String getName() {
		return name;
	}

	public List<AssetSubType> getSubtypes() {
		return subtypes;
	}

	public static class AssetSubType implements Serializable {
		private int subtype_id;
		private String name;

		public int getSubtype_id() {
			return subtype_id;
		}

		public String getName() {
			return name;
		}
	}

	public static List<AssetType> json2List(String str) {
		// The anonymous TypeToken subclass keeps the List<AssetType> element type, which a plain
		// List.class would lose, so Gson builds AssetType objects instead of maps.
		return new Gson().fromJson(str, new TypeToken<List<AssetType>>() {
		}.getType());
	}
}
