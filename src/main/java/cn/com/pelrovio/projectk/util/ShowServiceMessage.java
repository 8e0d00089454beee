package cn.com.pelrovio.projectk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.lidroid.xutils.exception.DbException;

public class ShowServiceMessage {

	private  static M_Dialog dialog;
	private static Context mContext ;
	public static void Show(Context context, String messageID) {
		mContext = context ;
		Log.e("======messageID==========", messageID);
		String packageName = context.getPackageName();
		Resources res = context.getResources();
		int resId = res.getIdentifier("error_" + messageID, "string",
				packageName);
		// Codes 10001 and 10002 clear the stored token and force the logout dialog; any other code
		// shows the error_<code> string; a missing string resource makes resId 0 and shows nothing,
		// since a toast of resource 0 throws.
		if (messageID.equals("10001") || messageID.equals("10002")) {
			SharedPreferences preferences = UserPreferenceUtil.getInstance()
					.getUserPreference(context);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("TOKEN", "");
			edit.commit();
			exitDialog(context, res);
		} else if (resId != 0) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	private static void exitDialog(Context context,Resources res) {
		// Prevents stacking several logout dialogs when multiple requests fail at once.
		if (dialog != null && dialog.isShowing() ) {
			return ;
		}
		dialog = new M_Dialog(context);
		dialog.setTitle(res.getString(R.string.prompt));
		dialog.setMessage(res.getString(R.string.login_error));
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
				
				try {
					// Uses the static context from the latest Show call, not the dialog's context.
					DbUtil.deletePersonsTable(mContext);
				} catch (DbException e) {
					e.printStackTrace();
				}
				ActivityManager.getInstant().finishAll();
			}
		});
		dialog.show();
		// Not cancelable, so the user can only leave through OK, which clears the persons table
		// and finishes all activities.
		dialog.setCancelable(false);
	}

}
