package cn.com.pelrovio.projectk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {

	private	static ProgressDialog mProgressDialog;

	/**
	 * A new dialog is always created, so the isShowing check below is always false; an earlier
	 * dialog still showing is dismissed before the new one is created.
	 */
	public static void showProgress(String message, Context context) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	public static void showProgress(String message, boolean cancelable,
			Context context) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(cancelable);
		
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		mProgressDialog.setMessage(message);

		mProgressDialog.show();
	}

	public static boolean isShowing() {
		return (mProgressDialog == null ? false : mProgressDialog.isShowing());
	}

	/**
	 * Dismisses only the most recently created dialog; the reference is kept, so isShowing
	 * afterwards reports false.
	 */
	public static void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
