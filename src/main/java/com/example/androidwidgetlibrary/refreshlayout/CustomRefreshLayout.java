/*
 * A SwipeRefreshLayout that steps aside for sideways drags. onInterceptTouchEvent records the
 * start point on ACTION_DOWN. Once a move is judged horizontal, it declines to intercept for the
 * rest of that gesture; everything else goes to the normal refresh handling.
 */
package com.example.androidwidgetlibrary.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新：横向滑动交给里面的 ViewPager 等子控件，只有竖向下拉才拦截。
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

	private final int mTouchSlop;
	private float mStartX;
	private float mStartY;
	private boolean mHorizontal;

	public CustomRefreshLayout(Context context) {
		this(context, null);
	}

	public CustomRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The distance in pixels a finger must travel before movement counts as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			// Reset for each new gesture, so an earlier sideways swipe does not block this one.
			mHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHorizontal) {
				return false;
			}
			float dx = Math.abs(ev.getX() - mStartX);
			float dy = Math.abs(ev.getY() - mStartY);
			// A move counts as horizontal only when dx is beyond the slop and larger than dy. With
			// slop 16, dx 20 and dy 5 sets the flag, while dx 20 and dy 30 leaves the decision to
			// SwipeRefreshLayout.
			if (dx > mTouchSlop && dx > dy) {
				mHorizontal = true;
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
