/*
 * Builds an M_Dialog titled with the prompt string, showing the message and OK and Cancel buttons;
 * both buttons dismiss the fragment, and OK then runs the callback if one is held.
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
 * The message is kept in the arguments, so the system can recreate the dialog; the callback
 * cannot be kept, so a recreated dialog only closes on OK.
 */
public class ConfirmAndCancelDialog extends DialogFragment {

	private String mMessage;
	/**
	 * Held only in this instance, not in the arguments, so it is null after the system recreates
	 * the fragment.
	 */
	private PositiveCallBack mCallBack;

	public interface PositiveCallBack {
		void positiveOnClick();
	}

	/**
	 * Empty constructor used when the system recreates the fragment; the message then comes from
	 * the arguments.
	 */
	public ConfirmAndCancelDialog() {
	}

	public ConfirmAndCancelDialog(String message, PositiveCallBack callBack) {
		mMessage = message;
		mCallBack = callBack;
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (getArguments() != null) {
			// The arguments win over the field, so a recreated instance still shows the message it
			// was built with.
			mMessage = getArguments().getString("message");
		}
		M_Dialog dialog = new M_Dialog(getActivity());
		dialog.setTitle(R.string.prompt);
		dialog.setMessage(mMessage);
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View view) {
				// Dismissing first closes the dialog before the callback runs, so the callback can
				// start other screens or dialogs.
				dismiss();
				// Null for a dialog recreated by the system, when OK only closes it.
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
