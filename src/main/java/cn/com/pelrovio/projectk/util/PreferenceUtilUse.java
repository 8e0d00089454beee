package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtilUse {
	public static String COMPANYNAME = "companyname";
	private static PreferenceUtilUse instance = null;
	// 1 单利模式
	public static PreferenceUtilUse getInstance() {
		synchronized (PreferenceUtilUse.class) {
			if (null == instance) {
				instance = new PreferenceUtilUse();
			}
		}
		return instance;
	}
	/*
	 * httpUrl 请求字符串也就是url 存为key 值内容就是对象的内容 传入xml的key 如果http有变化可能会不好使
	 */
	public String getPreferenceCach(String httpUrl, String name, Context context) {
		SharedPreferences prefer = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		String objstr = prefer.getString(httpUrl, null);
		return objstr;
	}

	public void setPreferenceCach(String httpUrl, String name,
			Context context, String value) {
		SharedPreferences prefer = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(httpUrl, value);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}
}
