/*
 * Serializable base row that holds only the private integer id.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import java.io.Serializable;

/**
 * Base of the rows kept with xUtils DbUtils: the integer primary key, which DbUtils takes from
 * the field named id and fills on save.
 */
public class EntityBase implements Serializable {

	private int id;
}
