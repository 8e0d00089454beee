/*
 * Pairs a fee detail category id with its display name; the id is held as a String, not a number.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import java.io.Serializable;

public class Fee_Type implements Serializable {
	private String detail_category_id;
	private String detail_name;

	public String getDetail_category_id() {
		return detail_category_id;
	}

	public void setDetail_category_id(String detail_category_id) {
		this.detail_category_id = detail_category_id;
	}

	public String getDetail_name() {
		return detail_name;
	}

	public void setDetail_name(String detail_name) {
		this.detail_name = detail_name;
	}
}
