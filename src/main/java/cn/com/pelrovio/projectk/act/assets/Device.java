/*
 * Gson mapping of one asset held by the user; the fields are filled from JSON keys of the same
 * name and are only read through getters.
 */
package cn.com.pelrovio.projectk.act.assets;

import java.io.Serializable;

/**
 * An asset in use by the user. in_flow tells which workflow it is in: 0 none (in use),
 * 2 return, 3 transfer, 4 scrap under review.
 */
public class Device implements Serializable {

	/**
	 * Stays 0 when the key is absent.
	 */
	private int in_flow;
	private String type;
	private String subtype;
	private String assets_number;
	private String brand;
	private String use_date;

	public int getIn_flow() {
		return in_flow;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getAssets_number() {
		return assets_number;
	}

	public String getBrand() {
		return brand;
	}

	public String getUse_date() {
		return use_date;
	}
}
