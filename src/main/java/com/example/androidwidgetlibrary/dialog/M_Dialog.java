/*
 * Wraps a styled Dialog around one inflated layout and fills its parts by view id through an
 * AQuery bound to that layout. The constructor inflates and installs the layout, so every setter
 * works on that one view tree and can be called before or after show(). Message, OK, cancel and
 * the custom content area are made visible by their setters, while the title setters change text
 * only. Button taps go to an M_DialogClick callback, which receives this dialog and the tapped
 * view and has to dismiss the dialog itself.
 */
package com.example.androidwidgetlibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.R;

public class M_Dialog extends Dialog {
	View contentView;

	AQuery viewQuery;

	@SuppressLint("InflateParams")
	public M_Dialog(final Context context) {
		super(context, R.style.M_dialog);
		// Inflated with no parent so the dialog window supplies the layout params; the AQuery
		// below targets this tree.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.pub_dialog, null);
		viewQuery = new AQuery(contentView);
		setContentView(contentView);
	}

	@Override
	public void setTitle(int resId) {
		viewQuery.id(R.id.pub_dialog_title).text(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		viewQuery.id(R.id.pub_dialog_title).text(title);
	}

	public void setMessage(int resId) {
		viewQuery.id(R.id.pub_dialog_message).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_message).text(resId);
	}

	public void setMessage(String text) {
		viewQuery.id(R.id.pub_dialog_message).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_message).text(text);
	}

	/**
	 * Calling again replaces the earlier listener, so only the latest callback fires.
	 */
	public void setOK(int resId, final M_DialogClick click) {
		viewQuery.id(R.id.pub_dialog_ok).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_ok).text(resId);
		viewQuery.id(R.id.pub_dialog_ok).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.click(M_Dialog.this, v);
			}
		});
	}

	public void setOK(String text, final M_DialogClick click) {
		viewQuery.id(R.id.pub_dialog_ok).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_ok).text(text);
		viewQuery.id(R.id.pub_dialog_ok).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.click(M_Dialog.this, v);
			}
		});
	}

	public void setCancel(int resId, final M_DialogClick click) {
		// The cancel button has a companion view made visible with it, so both appear together.
		viewQuery.id(R.id.pub_dialog_cancel_magin).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_cancel).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_cancel).text(resId);
		viewQuery.id(R.id.pub_dialog_cancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.click(M_Dialog.this, v);
			}
		});
	}

	public void setCancel(String text, final M_DialogClick click) {
		viewQuery.id(R.id.pub_dialog_cancel_magin).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_cancel).visibility(View.VISIBLE);
		viewQuery.id(R.id.pub_dialog_cancel).text(text);
		viewQuery.id(R.id.pub_dialog_cancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.click(M_Dialog.this, v);
			}
		});
	}

	/**
	 * The container must be a LinearLayout; each call appends another child rather than replacing
	 * earlier ones.
	 */
	public void setMContentView(View v) {
		viewQuery.id(R.id.pub_dialog_contentview).visibility(View.VISIBLE);
		LinearLayout lin = (LinearLayout) viewQuery.id(
				R.id.pub_dialog_contentview).getView();
		lin.addView(v);
	}
	
	public static interface M_DialogClick {
		void click(Dialog dialog, View view);
	}
}
