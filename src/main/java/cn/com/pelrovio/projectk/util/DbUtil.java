/*
 * Keeps a list of Person rows in a local SQLite table. savePersons replaces the whole list,
 * getPersons reads it back in insertion order, and deletePersonsTable drops the table. Every call
 * opens its own database through open() and closes it before returning, so no connection is held
 * between calls.
 */
package cn.com.pelrovio.projectk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.pelrovio.projectk.domain.Person;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 下属人员（考勤头部的人员列表）在本地数据库中的存取；退出登录时清空。
 */
public class DbUtil {

	private static final String DB_NAME = "projectk.db";
	private static final String TABLE_PERSON = "person";
	/**
	 * selected is stored as 0 or 1; _id only records insertion order.
	 */
	private static final String CREATE_PERSON = "CREATE TABLE IF NOT EXISTS " + TABLE_PERSON
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, member_id INTEGER, member_name TEXT, selected INTEGER)";

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_PERSON);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static SQLiteDatabase open(Context context) {
		// The application context keeps the helper from holding on to an activity.
		SQLiteDatabase db = new DbHelper(context.getApplicationContext()).getWritableDatabase();
		// 删表后再用时重新建表
		db.execSQL(CREATE_PERSON);
		return db;
	}

	public static List<Person> getPersons(Context context) throws DbException {
		List<Person> persons = new ArrayList<Person>();
		SQLiteDatabase db = open(context);
		// Ordering by _id returns people in the order savePersons inserted them. An empty table
		// yields an empty list.
		Cursor cursor = db.query(TABLE_PERSON, new String[] { "member_id", "member_name", "selected" }, null, null,
				null, null, "_id");
		while (cursor.moveToNext()) {
			Person person = new Person();
			person.setMember_id(cursor.getInt(0));
			person.setMember_name(cursor.getString(1));
			// Any non-zero stored value reads as selected.
			person.setSelected(cursor.getInt(2) != 0);
			persons.add(person);
		}
		cursor.close();
		db.close();
		return persons;
	}

	/**
	 * 保存人员列表（替换原有的）
	 */
	public static void savePersons(Context context, List<Person> persons) throws DbException {
		SQLiteDatabase db = open(context);
		// The delete and all inserts run in one transaction. If any step throws, endTransaction
		// without setTransactionSuccessful rolls back, and the previous list stays.
		db.beginTransaction();
		try {
			db.delete(TABLE_PERSON, null, null);
			for (Person person : persons) {
				ContentValues values = new ContentValues();
				values.put("member_id", person.getMember_id());
				values.put("member_name", person.getMember_name());
				values.put("selected", person.isSelected() ? 1 : 0);
				db.insert(TABLE_PERSON, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public static void deletePersonsTable(Context context) throws DbException {
		SQLiteDatabase db = open(context);
		// The next open() recreates an empty table, so later reads return an empty list instead of
		// failing on a missing table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERSON);
		db.close();
	}
}
