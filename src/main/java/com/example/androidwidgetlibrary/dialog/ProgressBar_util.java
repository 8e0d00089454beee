/*
 * Keeps one shared progress dialog for the whole process in static fields and shows or cancels it
 * on demand. Each start overload builds a new CustomProgressDialog only when its context differs
 * by reference from the last one used. It then shows the dialog with the given message if it is
 * not already showing. stopProgressDialog cancels the dialog but keeps the instance, so a later
 * start with the same context shows that same dialog again.
 */
package com.example.androidwidgetlibrary.dialog;

import android.content.Context;

public class ProgressBar_util {

	private static CustomProgressDialog progressDialog = null;
	/**
	 * Context the current dialog was built for, compared with != rather than equals().
	 */
	private static Context contextthis;

	public static void startProgressDialog(Context context) {
		// With the same context as before, the existing dialog is reused and keeps the cancel
		// settings it was created with.
		if (contextthis != context) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			contextthis=context;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			// An empty message is set so that text from an earlier call does not carry over.
			progressDialog.setMessage("");
			progressDialog.show();
		}

	}

	public static void startProgressDialog(boolean iscanelable, Context context) {
		if (contextthis != context) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(iscanelable);
			progressDialog.setCanceledOnTouchOutside(iscanelable);
			contextthis=context;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage("");
			progressDialog.show();
		}

	}

	public static void startProgressDialog(Context context, String txt_tishi) {
		if (contextthis != context) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			contextthis=context;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(txt_tishi);
			progressDialog.show();
		}

	}

	public static void startProgressDialog(boolean iscanelable, Context context,
			String txt_tishi) {
		if (contextthis != context) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(iscanelable);
			progressDialog.setCanceledOnTouchOutside(iscanelable);
			contextthis=context;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(txt_tishi);
			progressDialog.show();
		}

	}

	public static void startProgressDialog(Context context, String txt_tishi,
			boolean bg) {
		if (contextthis != context) {
			// Built through the createDialog variant that takes true, unlike the other overloads.
			progressDialog = CustomProgressDialog.createDialog(context,true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			contextthis=context;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(txt_tishi);
			progressDialog.show();
		}

	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
}
