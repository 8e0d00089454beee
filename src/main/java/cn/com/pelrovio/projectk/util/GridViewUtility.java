/*
 * Sets a GridView's height to the sum of its row heights plus spacing and padding, so every item
 * shows without the grid scrolling on its own.
 */
package cn.com.pelrovio.projectk.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 放在 ScrollView 里的 GridView 按内容算出高度
 */
public class GridViewUtility {

	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int verticalSpacing) {
		ListAdapter adapter = gridView.getAdapter();
		int count = adapter.getCount();
		// Ceiling division: 7 items in 3 columns give 3 rows. numColumns must be above zero.
		int rows = (count + numColumns - 1) / numColumns;
		int totalHeight = 0;
		for (int i = 0; i < rows; i++) {
			// Only the first item of each row is measured (0, 3 and 6 in that example), and its
			// height stands for the whole row. measure(0, 0) passes an unspecified measure spec.
			View item = adapter.getView(i * numColumns, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (rows > 1) {
			totalHeight += verticalSpacing * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// With no items the height is just the top and bottom padding.
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
