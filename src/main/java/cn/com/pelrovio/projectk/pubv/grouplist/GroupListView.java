/*
 * Draws a pinned group header over an ExpandableListView. The list listens to its own scrolling,
 * and on each scroll or layout it calls configureHeaderView with the first visible flat position.
 * That method maps the position to a group and child, asks the adapter for a header state, then
 * fills, places and shows or hides the single header view. dispatchDraw paints the header after
 * the rows so it sits on top, and it requires setHeaderView plus an adapter that implements
 * HeaderInterface.
 */
package cn.com.pelrovio.projectk.pubv.grouplist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：滚动时当前分组的标题钉在顶部，下一个分组上来时把它顶上去（类似 QQ 好友列表）。
 * 适配器实现 HeaderInterface，决定标题的状态并填写标题内容。
 */
public class GroupListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface HeaderInterface {
		/** 标题不显示 */
		int QQ_HEADER_GONE = 0;
		/** 标题显示在顶部 */
		int QQ_HEADER_VISIBLE = 1;
		/** 标题正被下一个分组顶上去 */
		int QQ_HEADER_PUSHED_UP = 2;

		int getQQHeaderState(int groupPosition, int childPosition);

		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);
	}

	private HeaderInterface mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public GroupListView(Context context) {
		super(context);
		// Each constructor registers the list as its own scroll listener; a caller's later
		// setOnScrollListener replaces it, and the header then no longer follows scrolling.
		setOnScrollListener(this);
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public GroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter without HeaderInterface, after the
		// list already holds that adapter.
		mAdapter = (HeaderInterface) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured by hand with the list's
			// specs to get the size used for layout and drawing.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Run after every layout as well as on scroll, so the header follows data changes
			// without waiting for a scroll.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 按第一个可见条目所在的分组，摆放并填写顶部标题。
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		// The flat row becomes a packed group and child; a child of -1 means the row is the group
		// header itself.
		long packed = getExpandableListPosition(position);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
		int childPosition = ExpandableListView.getPackedPositionChild(packed);
		// A negative group, as for a list header or footer row, hides the pinned header.
		if (groupPosition < 0) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getQQHeaderState(groupPosition, childPosition)) {
		case HeaderInterface.QQ_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case HeaderInterface.QQ_HEADER_VISIBLE:
			mAdapter.configureQQHeader(mHeaderView, groupPosition, childPosition, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case HeaderInterface.QQ_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			if (firstView == null) {
				break;
			}
			int bottom = firstView.getBottom();
			int y;
			int alpha;
			// When the first row's bottom rises above the header height, the header moves up by
			// the difference and fades in step. With a 60-pixel header and a bottom of 45, y is
			// -15 and alpha is 255*45/60 = 191; at a bottom of 0, y is -60 and alpha is 0.
			if (bottom < mHeaderHeight) {
				y = bottom - mHeaderHeight;
				alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			mAdapter.configureQQHeader(mHeaderView, groupPosition, childPosition, alpha);
			if (mHeaderView.getTop() != y) {
				// The header is laid out again only when its top changes, so scrolling within one
				// group does not re-lay it out each frame.
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			// Drawn after the rows so it covers the top of the list, using the list's drawing
			// time.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
