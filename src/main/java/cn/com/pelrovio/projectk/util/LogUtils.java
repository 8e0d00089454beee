/*
 * Writes an error-level message to the Android log under the given tag.
 */
package cn.com.pelrovio.projectk.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void erroLog(String tag, String msg) {
		Log.e(tag, msg);
	}
}
