/*
 * Clears the email module's local preferences file.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;

/**
 * 邮件模块保存在本机的邮箱地址 (退出登录时清除)
 */
public class Preference {

	private static final String EMAIL_ADDRESS = "email_address";

	public static void clearEmailAddress(Context context) {
		// Clears every key in the file named EMAIL_ADDRESS, not one entry, and commit writes it
		// synchronously.
		context.getSharedPreferences(EMAIL_ADDRESS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
