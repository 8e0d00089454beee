/*
 * Reads and writes string, int and boolean settings in one private SharedPreferences file. Each
 * read returns the caller's default when the key is absent.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写（一个 SharedPreferences 文件）。
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "projectk_preferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each put commits synchronously and returns commit()'s result, which is true only when the
	 * value reached disk.
	 */
	public static boolean putString(Context context, String key, String value) {
		return get(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return get(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return get(context).edit().putInt(key, value).commit();
	}

	/**
	 * Reading a key that was stored as another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		return get(context).getInt(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return get(context).getBoolean(key, defaultValue);
	}
}
