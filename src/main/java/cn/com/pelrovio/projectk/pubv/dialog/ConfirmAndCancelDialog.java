/*
 * Shows a prompt with an OK and a cancel button through the widget library dialog; the message and
 * callback come only from the two-argument constructor.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.example.androidwidgetlibrary.R;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

/**
 * 确定/取消对话框（DialogFragment）：确定时回调 PositiveCallBack，取消只关闭。
 */
public class ConfirmAndCancelDialog extends DialogFragment {

	private String mMessage;
	private PositiveCallBack mCallBack;

	public interface PositiveCallBack {
		void positiveOnClick();
	}

	/**
	 * The framework needs this to recreate the fragment; a dialog made this way, or recreated
	 * after a restart, has no message or callback, so OK only closes it.
	 */
	public ConfirmAndCancelDialog() {
	}

	public ConfirmAndCancelDialog(String message, PositiveCallBack callBack) {
		mMessage = message;
		mCallBack = callBack;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		M_Dialog dialog = new M_Dialog(getActivity());
		dialog.setTitle(R.string.prompt);
		dialog.setMessage(mMessage);
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View view) {
				// Closes first, then calls back; with a null callback OK behaves like cancel.
				dismiss();
				if (mCallBack != null) {
					mCallBack.positiveOnClick();
				}
			}
		});
		dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View view) {
				dismiss();
			}
		});
		return dialog;
	}
}
