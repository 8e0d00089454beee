/*
 * A dialog with a spinning image and an optional message line, built from one of two layouts in
 * the CustomDialog style. The static createDialog methods set the content view, so setMessage and
 * the animation only find their views on dialogs made through those methods. The spin starts from
 * window focus changes.
 */
package com.example.androidwidgetlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;

/**
 * 转圈的加载对话框，下面一行提示文字（空时不显示）。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return create(context, R.layout.m_customprogressdialog);
	}

	/**
	 * 带背景的样式（m_customprogressdialog1）。
	 */
	public static CustomProgressDialog createDialog(Context context, boolean bg) {
		return create(context, bg ? R.layout.m_customprogressdialog1 : R.layout.m_customprogressdialog);
	}

	private static CustomProgressDialog create(Context context, int layout) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomDialog);
		dialog.setContentView(layout);
		// Centres the dialog window on the screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, whether gained or lost, and restarts the animation each
		// time. Layouts without loadingImageView are skipped.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (imageView != null) {
			imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.public_progressbar));
		}
	}

	public void setMessage(String strMessage) {
		// The view is looked up on each call. Before setContentView it is absent, and the call
		// does nothing.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
			tvMsg.setVisibility(strMessage == null || strMessage.length() == 0 ? android.view.View.GONE
					: android.view.View.VISIBLE);
		}
	}
}
