// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): an object store in
// SQLite. An entity's table is named by @Table (else the class's simple name) and is made on its
// first write; its columns are its fields of plain types (named by @Column, else the field name),
// superclasses' too. A field "id" (or "_id") is the primary key; an int/long one is SQLite's own
// auto-increment value on save (whatever the entity holds, as in xUtils 2), and on saveOrUpdate
// when it is 0. Values always go in as bind arguments.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName,
					Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	// ---- the mapping of a class ----

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	private static String columnName(Field f) {
		Column column = f.getAnnotation(Column.class);
		return column != null ? column.column() : f.getName();
	}

	private static ColumnDbType dbType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class) {
			return ColumnDbType.INTEGER;
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return ColumnDbType.REAL;
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return ColumnDbType.TEXT;
		}
		if (t == byte[].class) {
			return ColumnDbType.BLOB;
		}
		return null;
	}

	/** the stored fields of type, superclasses' first */
	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
			list.addAll(fields(type.getSuperclass()));
		}
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && dbType(f.getType()) != null) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) {
		for (Field f : fields(type)) {
			String name = columnName(f);
			if ("id".equals(name) || "_id".equals(name)) {
				return f;
			}
		}
		return null;
	}

	private static boolean isAutoId(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private void createTableIfNotExist(Class<?> type) {
		if (tableIsExist(type)) {
			return;
		}
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(type) + "\" (");
		boolean first = true;
		for (Field f : fields(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(columnName(f)).append("\" ").append(dbType(f.getType()).name());
			if (f.equals(id)) {
				sql.append(isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void put(ContentValues cv, String column, Object v) {
		if (v == null) {
			cv.putNull(column);
		} else if (v instanceof Boolean) {
			cv.put(column, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Date) {
			cv.put(column, ((Date) v).getTime());
		} else if (v instanceof Character) {
			cv.put(column, v.toString());
		} else if (v instanceof byte[]) {
			cv.put(column, (byte[]) v);
		} else if (v instanceof Number) {
			if (v instanceof Float || v instanceof Double) {
				cv.put(column, ((Number) v).doubleValue());
			} else {
				cv.put(column, ((Number) v).longValue());
			}
		} else {
			cv.put(column, v.toString());
		}
	}

	/** the entity's columns; without its id when that is an int/long still 0 */
	private static ContentValues values(Object entity, boolean withAutoId) {
		ContentValues cv = new ContentValues();
		Field id = idField(entity.getClass());
		for (Field f : fields(entity.getClass())) {
			if (f.equals(id) && isAutoId(id) && (!withAutoId || !hasId(entity, id))) {
				continue;
			}
			put(cv, columnName(f), get(f, entity));
		}
		return cv;
	}

	private static boolean hasId(Object entity, Field id) {
		Object v = get(id, entity);
		return v != null && (!(v instanceof Number) || ((Number) v).longValue() != 0);
	}

	private static void setAutoId(Object entity, Field id, long rowId) {
		try {
			if (id.getType() == int.class || id.getType() == Integer.class) {
				id.set(entity, (int) rowId);
			} else {
				id.set(entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
		if (c.isNull(i)) {
			if (!f.getType().isPrimitive()) {
				f.set(entity, null);
			}
			return;
		}
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (t == short.class || t == Short.class) {
			f.set(entity, c.getShort(i));
		} else if (t == byte.class || t == Byte.class) {
			f.set(entity, (byte) c.getInt(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (t == Date.class) {
			f.set(entity, new Date(c.getLong(i)));
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(i));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(i));
		} else if (t == char.class || t == Character.class) {
			String s = c.getString(i);
			f.set(entity, s.length() > 0 ? s.charAt(0) : (char) 0);
		} else if (t == byte[].class) {
			f.set(entity, c.getBlob(i));
		} else {
			f.set(entity, c.getString(i));
		}
	}

	private static <T> T read(Class<T> type, Cursor c) throws Exception {
		java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		T entity = constructor.newInstance();
		for (Field f : fields(type)) {
			int i = c.getColumnIndex(columnName(f));
			if (i >= 0) {
				set(f, entity, c, i);
			}
		}
		return entity;
	}

	// ---- the operations ----

	public boolean tableIsExist(Class<?> entityType) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { tableName(entityType) });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** inserts the entity; an int/long id is left to SQLite */
	public void save(Object entity) throws DbException {
		try {
			createTableIfNotExist(entity.getClass());
			db.insertOrThrow("\"" + tableName(entity.getClass()) + "\"", null, values(entity, false));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				save(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the row of the entity's id, or inserts it when it has none yet (an int/long id 0
	 * then gets the one SQLite gives).
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			createTableIfNotExist(entity.getClass());
			Field id = idField(entity.getClass());
			String table = "\"" + tableName(entity.getClass()) + "\"";
			if (id != null && hasId(entity, id)) {
				db.replaceOrThrow(table, null, values(entity, true));
			} else {
				long rowId = db.insertOrThrow(table, null, values(entity, false));
				if (id != null && isAutoId(id)) {
					setAutoId(entity, id, rowId);
				}
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** writes the named columns (all when none are named) of the row with the entity's id */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		Field id = idField(entity.getClass());
		if (id == null) {
			throw new DbException("no id column in " + entity.getClass().getName());
		}
		try {
			createTableIfNotExist(entity.getClass());
			ContentValues all = values(entity, true);
			ContentValues cv = all;
			if (updateColumnNames != null && updateColumnNames.length > 0) {
				cv = new ContentValues();
				for (String name : updateColumnNames) {
					for (Field f : fields(entity.getClass())) {
						if (columnName(f).equals(name)) {
							put(cv, name, get(f, entity));
						}
					}
				}
			}
			db.update("\"" + tableName(entity.getClass()) + "\"", cv, "\"" + columnName(id) + "\" = ?",
					new String[] { String.valueOf(get(id, entity)) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		List<T> list = new ArrayList<T>();
		Class<T> type = (Class<T>) selector.getEntityType();
		if (!tableIsExist(type)) {
			return list;
		}
		WhereBuilder where = selector.getWhere();
		String sql = "SELECT * FROM \"" + tableName(type) + "\"" + (where != null ? " WHERE " + where.getSql() : "");
		Cursor c = null;
		try {
			c = db.rawQuery(sql, where != null ? where.getArgs() : null);
			while (c.moveToNext()) {
				list.add(read(type, c));
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector);
		return list.isEmpty() ? null : list.get(0);
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		try {
			db.delete("\"" + tableName(entityType) + "\"", where.getSql(), where.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		try {
			db.delete("\"" + tableName(entityType) + "\"", null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** deletes the rows of the entities: by id, or by all their columns when they have no id */
	public void deleteAll(List<?> entities) throws DbException {
		try {
			for (Object entity : entities) {
				Class<?> type = entity.getClass();
				if (!tableIsExist(type)) {
					continue;
				}
				Field id = idField(type);
				List<Field> match = new ArrayList<Field>();
				if (id != null) {
					match.add(id);
				} else {
					match.addAll(fields(type));
				}
				StringBuilder where = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (Field f : match) {
					if (where.length() > 0) {
						where.append(" AND ");
					}
					Object v = get(f, entity);
					if (v == null) {
						where.append('"').append(columnName(f)).append("\" IS NULL");
					} else {
						where.append('"').append(columnName(f)).append("\" = ?");
						args.add(v instanceof Boolean ? (((Boolean) v) ? "1" : "0")
								: v instanceof Date ? String.valueOf(((Date) v).getTime()) : String.valueOf(v));
					}
				}
				db.delete("\"" + tableName(type) + "\"", where.toString(), args.toArray(new String[args.size()]));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public Cursor execQuery(String sql) throws DbException {
		try {
			return db.rawQuery(sql, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}
}
