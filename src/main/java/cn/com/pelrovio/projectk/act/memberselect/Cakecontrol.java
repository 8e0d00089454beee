/*
 * Caches the raw member, department and group replies as strings in one private preferences file,
 * picked by a type number: 0 all people, 1 departments, any other value groups. Reads go through a
 * five-day expiry that clears the whole file, including the uploaded contact count kept in the
 * same file.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.content.SharedPreferences;

public class Cakecontrol {
	private static final String MEMBERS = "membersCake";
	public static final String ALL_MEMBERS = "all_members";
	public static final String DEPARTMENT = "department";
	public static final String GROUPS = "groups";
	public static final String UPLOAD_CONTACT_COUNT = "upload_contact_count";
	
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param cake
	 *            缓存的内容
	 * @param type
	 *            缓存的对象 (类型 : 0,所有人 1.部门信息 2.群列表)
	 */
	public static void setMembersCake(Context context,String cake,int type){
		SharedPreferences sh = context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sh.edit();
		if(type == 0){
			ed.putString(ALL_MEMBERS, cake);
		}else if (type == 1) {
			ed.putString(DEPARTMENT, cake);
		}else {
			ed.putString(GROUPS, cake);
		}
		ed.commit();
	};
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            (类型 : 0,所有人 1.部门信息 2.群列表)
	 */
	public static String getMemberscake (Context context , int type){
		String MembersJson = null;
		SharedPreferences sh = context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
		// A missing stamp reads as 0, so the first read from an empty file always counts as
		// expired and returns null.
		long freshtime = sh.getLong("freshtime", 0);
		// 缓存超过5天则清空
		if(System.currentTimeMillis() - freshtime > 5 * 24 * 60 * 60 * 1000){
			SharedPreferences.Editor ed = sh.edit();
			// clearMembersData commits its clear before this editor commits, so the new stamp is
			// written after the clear and survives it.
			ed.putLong("freshtime", System.currentTimeMillis());
			clearMembersData(context);
			ed.commit();
		}else {
			if(type == 0){
				MembersJson = sh.getString(ALL_MEMBERS, null);				
			}else if (type == 1) {
				MembersJson = sh.getString(DEPARTMENT, null);
			}else {
				MembersJson = sh.getString(GROUPS, null);
			}
		}
		return MembersJson;
	}
	
	public static int getContactCount(Context context) {
		// -1 means no count has been stored, or it was wiped by an expiry clear.
		return getSharePreferences(context).getInt(UPLOAD_CONTACT_COUNT, -1);
	}

	public static void setContactCount(Context context, int count) {
		SharedPreferences preferences = getSharePreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(UPLOAD_CONTACT_COUNT, count);
		editor.commit();
	}

	private static SharedPreferences getSharePreferences(Context context) {
		return context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
	}
	
	
	public static void clearMembersData(Context context){
		SharedPreferences sh = context.getSharedPreferences(MEMBERS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sh.edit();
		ed.clear();
		ed.commit();
	}
}
