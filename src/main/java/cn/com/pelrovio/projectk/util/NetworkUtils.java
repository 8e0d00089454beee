/*
 * Reports whether a network connection is available by delegating to Basic_Util.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;

/**
 * 网络状态
 */
public class NetworkUtils {

	public static boolean isNetworkConnected(Context context) {
		return Basic_Util.isNetworkConnected(context);
	}
}
