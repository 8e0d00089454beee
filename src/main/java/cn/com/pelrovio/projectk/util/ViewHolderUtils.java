/*
 * Looks up a child view of a list row by id, and remembers each result in a SparseArray stored as
 * the row's tag.
 */
package cn.com.pelrovio.projectk.util;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder 写法的简化：子 View 按 id 缓存在行 View 的 tag 里，行被复用时不再 findViewById。
 */
public class ViewHolderUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unused or already this SparseArray; any other tag object fails
		// this cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		// A null result stored by put() also reads back as null here, so a missing id is searched
		// again on every call.
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
