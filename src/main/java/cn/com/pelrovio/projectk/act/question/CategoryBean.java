/*
 * A plain id and name pair with setters, so entries can be built in code as well as parsed, as the
 * catch-all entry needs.
 */
package cn.com.pelrovio.projectk.act.question;

import java.io.Serializable;

/**
 * A question category; id 0 stands for all categories.
 */
public class CategoryBean implements Serializable {

	private int category_id;
	private String category_name;

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
