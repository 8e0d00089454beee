/*
 * Wraps the library list so that remove callbacks also carry a fling direction.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可拖动排序、滑动删除的列表：由 DragSortListView 库（com.mobeta.android.dslv）实现。
 * 这里的 RemoveListener 多给一个方向：向右甩掉为 1，向左为 2，代码里调 removeItem 为 0。
 * 删不删由监听者决定（库本身只回调，不动适配器）。
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public interface RemoveListener {
		void remove(int which, int direction);
	}

	/**
	 * Set by stopDragWithVelocity before the library removes the item, and cleared after each
	 * callback, so a later removal without a fling reports 0.
	 */
	private int mRemoveDirection = 0;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRemoveListener(final RemoveListener listener) {
		// A null listener clears the library listener instead of wrapping null.
		super.setRemoveListener(listener == null ? null : new com.mobeta.android.dslv.DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				int direction = mRemoveDirection;
				mRemoveDirection = 0;
				listener.remove(which, direction);
			}
		});
	}

	@Override
	public boolean stopDragWithVelocity(boolean remove, float velocityX) {
		if (remove && velocityX != 0) {
			// A positive x velocity is a fling to the right and gives 1; a zero velocity keeps
			// whatever value is stored.
			mRemoveDirection = velocityX > 0 ? 1 : 2;
		}
		return super.stopDragWithVelocity(remove, velocityX);
	}
}
