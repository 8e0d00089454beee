// Stand-in for xUtils 2 (com.lidroid.xutils): one condition "column op ?" of a DbUtils query or
// delete; the value goes in as a bind argument.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

	private final String sql;
	private final Object value;

	private WhereBuilder(String sql, Object value) {
		this.sql = sql;
		this.value = value;
	}

	/** e.g. b("id", "=", 5) */
	public static WhereBuilder b(String columnName, String op, Object value) {
		// One condition only, with the value as a bind argument; xUtils' builder also chains
		// and/or and writes values into the SQL text.
		return new WhereBuilder("\"" + columnName + "\" " + op + " ?", value);
	}

	public String getSql() {
		return sql;
	}

	public String[] getArgs() {
		Object v = value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
		return new String[] { v == null ? null : String.valueOf(v) };
	}
}
