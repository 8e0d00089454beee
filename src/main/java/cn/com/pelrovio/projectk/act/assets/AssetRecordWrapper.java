/*
 * Gson target for one asset record list reply; Gson fills the private fields by name, so they need
 * no setters.
 */
package cn.com.pelrovio.projectk.act.assets;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The whole answer of an asset record list request, as Gson reads it: {"code":..,"data":{..}}.
 * data holds the records in flow_list (applications, returns, transfers, scraps) or audit_list.
 */
public class AssetRecordWrapper implements Serializable {

	private String code;
	private Data data;

	public String getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		/**
		 * A list whose key is missing from the reply stays null.
		 */
		public ArrayList<AssetRecord> flow_list;
		public ArrayList<AssetRecord> audit_list;
	}
}
