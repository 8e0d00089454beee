// Stand-in for xUtils 2 (com.lidroid.xutils): the SQLite storage class of a column.
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
	INTEGER, REAL, TEXT, BLOB
}
