/*
 * Sizes a ListView to the sum of its rows' natural heights plus dividers, so a scrolling parent
 * shows every row; because the height is computed once, it must be called again after the
 * adapter's data changes.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 让嵌在 ScrollView 里的 ListView 按全部行的高度展开
 */
public class ListViewUtility {

	public static void setListviewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Zero measure specs are UNSPECIFIED, so each row reports its unconstrained height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three rows of 40 px with a 2 px divider give 3*40 + 2*2 = 124; an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
