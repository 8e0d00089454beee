/*
 * Builds and shows AlertDialogs that pass the caller's click listener to the positive button,
 * which uses either the platform OK label or a label the caller gives.
 */
package cn.com.pelrovio.projectk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class ComfirmDialogUtil {

	/**
	 * 确定/取消两个按钮，点确定时回调 listener
	 */
	public static void showDialogListener(Context context, String message, DialogInterface.OnClickListener listener) {
		// Cancel has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 只有一个按钮的提示框，不能取消，点按钮时回调 listener
	 */
	public static void showDialogForConfirm(Context context, String message, String button,
			DialogInterface.OnClickListener listener) {
		// setCancelable(false) stops Back or an outside touch from dismissing the dialog, so the
		// listener's button is the only way to close it.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, listener).setCancelable(false)
				.show();
	}

	/**
	 * Resolves both string resource ids through the context, then delegates to the String
	 * overload.
	 */
	public static void showDialogForConfirm(Context context, int messageId, int buttonId,
			DialogInterface.OnClickListener listener) {
		showDialogForConfirm(context, context.getString(messageId), context.getString(buttonId), listener);
	}
}
