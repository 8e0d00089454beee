/*
 * Static helpers over an xUtils DbUtils for saving, updating, querying and deleting rows, plus
 * Event shortcuts. Each load method first checks that the entity's table exists and returns null
 * if it does not. Delete-all and conditional deletes skip the call in that case, while saves,
 * updates and raw SQL go straight to DbUtils. Any DbException propagates to the caller.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.database.Cursor;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbHelper{
	
	/**
	 * 更新日程数据
	 * 
	 * @param dbUtils
	 * @param updateData
	 * @param columnName
	 * @throws DbException
	 */
	public static void updateEventInfo(DbUtils dbUtils, Event updateData, String columnName) throws DbException{
		// Passes the single column name on, so only that column of updateData is written.
		updateData(dbUtils, updateData, columnName);
	}
	
	public static void deleteEvent(DbUtils dbUtils, int id) throws DbException{
		// Deletes rows whose id column equals id; if the table is missing, nothing happens.
		deleteDataByCondition(dbUtils, Event.class,"id","=",id);
	}
	
	public static void deleteAllEvent(DbUtils dbUtils) throws DbException{
		deleteData(dbUtils, Event.class);
	}
	
	/**
	 * 判断某表是否存在
	 * 
	 */
	public static boolean tableExist(DbUtils dbUtils, Class<?> table) throws DbException{
		boolean exist = dbUtils.tableIsExist(table);
		return exist;
	}
	/**
	 * 更新数据 
	 */
	public static <T> void  updateData(DbUtils dbUtils, T updateData, String... columnName) throws DbException{
		dbUtils.update(updateData,columnName);
	}
	/**
	 * 保存或者更新对象
	 * 
	 */
	public static void saveOrUpdateData2Db(DbUtils dbUtils,Object Obj) throws DbException{
		dbUtils.saveOrUpdate(Obj);
	}
	/**
	 * 保存或者更新列表
	 */
	public static void saveOrUpdateData2Db(DbUtils dbUtils, List<?> listData) throws DbException{
		dbUtils.saveOrUpdateAll(listData);
	}
	/**
	 * 执行sql语句
	 * 
	 */
	public static Cursor exeSQL(DbUtils dbUtils, String sql) throws DbException{
		Cursor cursor = dbUtils.execQuery(sql);
		return cursor != null ? cursor : null;
	}
	/**
	 * 加载列表数据
	 */
	public static <T> T loadListDataFromDb(DbUtils dbUtils, Class<?> table) throws DbException{
		if (!tableExist(dbUtils, table)) {
			return null;
		}
		// Unchecked cast: T must match what findAll returns, a list of entities, or the caller
		// fails with ClassCastException on assignment.
		return (T) dbUtils.findAll(table);
	}
	/**
	 * 加载对象数据
	 */
	public static <T> T loadObjDataFromDB(DbUtils dbUtils, Class<?> table) throws DbException{
		if (!tableExist(dbUtils, table)) {
			return null;
		}
		// Returns only the first row, with no ordering given.
		return (T) dbUtils.findFirst(table);
	}
	/**
	 * 根据条件查询一条数据
	 */
	public static <T> T loadObjDataFromDBByCondition(DbUtils dbUtils, Class<?> table, String columnName, String op, Object value) throws DbException{
		if (!tableExist(dbUtils, table)) {
			return null;
		}
		// WhereBuilder.b builds a single condition, for example ("id", "=", 5).
		return (T) dbUtils.findFirst(Selector.from(table).where(WhereBuilder.b(columnName, op, value)));
	}
	/**
	 * 删除表中所有数据
	 */
	public static void deleteData(DbUtils dbUtils, Class<?> table) throws DbException{
		if (tableExist(dbUtils, table)) {
			dbUtils.deleteAll(table);
		}
	}
	/**
	 * 根据表中的某个字段删除
	 */
	public static void deleteDataByCondition(DbUtils dbUtils, Class<?> table, String columnName, String op, Object value) throws DbException{
		if (tableExist(dbUtils, table)) {
			dbUtils.delete(table, WhereBuilder.b(columnName, op, value));
		}
		
	}
	/**
	 * 根据字段数据索引列表
	 */
	public static <T> T loadListDataFromDb(DbUtils dbUtils, Class<?> table, String columnName, String op, Object value) throws DbException{
		if (!tableExist(dbUtils, table)) {
			// Unlike the unfiltered overload, this one logs before returning null for a missing
			// table.
			Log.i("zj", "table is not exist");
			return null;
		}
		return (T) dbUtils.findAll(Selector.from(table).where(WhereBuilder.b(columnName, op, value)));
	}
}
