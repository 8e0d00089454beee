/*
 * Subclasses the library drag controller unchanged, so it can be built from this package's
 * DragSortListView.
 */
package cn.com.pelrovio.projectk.act.todo;

/**
 * DragSortListView 的触摸控制器：由 DragSortListView 库（com.mobeta.android.dslv）实现。
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

	public DragSortController(DragSortListView dslv) {
		super(dslv);
	}
}
