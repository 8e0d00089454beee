/*
 * Stand-in for the app's addition to the PullToRefresh library (the served apklib 2.1.1 is used
 * otherwise): PullToRefreshListView.setFailureLoadBg(imageRes, text), which the build adds to the
 * unpacked library source as a call to show(...) here. The list then shows that picture and text
 * while it has no rows.
 */
package com.handmark.pulltorefresh.library;

import android.view.Gravity;
import android.widget.TextView;

public class FailureView {

	public static void show(PullToRefreshListView list, int imageRes, String text) {
		TextView view = new TextView(list.getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xff666666);
		view.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
		view.setText(text);
		list.setEmptyView(view);
	}
}
