/*
 * Stores JSON strings under caller-chosen keys in a private SharedPreferences file that is kept
 * apart from the app settings, so cached list data can be shown without a network.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 列表数据的本地缓存：按键存放服务器返回的 json 串，无网络时读出来显示。
 */
public class CachePreferencesUtils {

	private static final String CACHE_NAME = "cache_preferences";

	/**
	 * 读缓存，没有时返回空串
	 */
	public static String getCache(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * Replaces any earlier value for the key. commit() writes synchronously, so the value is on
	 * disk when this method returns.
	 */
	public static void writeCache(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
