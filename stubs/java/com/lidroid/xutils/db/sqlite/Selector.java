// Stand-in for xUtils 2 (com.lidroid.xutils): a query over one entity class for
// DbUtils.findAll/findFirst.
package com.lidroid.xutils.db.sqlite;

/**
 * No orderBy or limit here, unlike xUtils' Selector.
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}
}
