/*
 * Hosts a menu layer beneath a content layer and reveals the menu by shifting the content sideways
 * by mOffset pixels, through drags, flings or the show and toggle calls. attachToActivity moves
 * the activity's first content child into the upper layer and puts this view in its place, so it
 * runs after the activity's content is set. Every change of mOffset ends in applyOffset, which
 * turns it into a translation, and animated moves run a Scroller that computeScroll reads each
 * frame.
 */
package com.example.androidwidgetlibrary.slidingmenu2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：菜单在内容下面，内容页左右滑开露出菜单。
 * attachToActivity 把 Activity 已设好的内容挪进来，再把自己放回内容位置。
 */
public class SlidingMenu extends FrameLayout {

	/** mode：菜单在左边 / 右边 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** touchModeAbove：只在边缘 / 全屏 / 不能滑 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * Edge strip width in dip for TOUCHMODE_MARGIN; canStartDrag scales it by display density, so
	 * at density 2 the strip is 96 px.
	 */
	private static final int MARGIN_WIDTH_DIP = 48;

	private final FrameLayout mViewBehind;
	private final FrameLayout mViewAbove;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;
	private List<View> mIgnoredViews = new ArrayList<View>();

	/** 内容页移开的距离，0 为关，getMenuWidth() 为开 */
	private int mOffset;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private boolean mTouchable;

	public SlidingMenu(Context context) {
		super(context);
		mViewBehind = new FrameLayout(context);
		mViewAbove = new FrameLayout(context);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// Four times the platform minimum fling speed in pixels per second, so only a clear flick
		// overrides the halfway rule when a drag ends.
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		mTouchModeAbove = touchModeAbove;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = (int) getResources().getDimension(resId);
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public void setMenu(int resId) {
		mViewBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(resId, mViewBehind, true);
	}

	public void addIgnoredView(View v) {
		if (v != null) {
			mIgnoredViews.add(v);
		}
	}

	/**
	 * 把 Activity 的内容放到菜单上面。slideStyle 为 1 时只搬 android.R.id.content 里的内容，
	 * 为 0 时搬整个窗口（含标题栏）。
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent;
		if (slideStyle == 0) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		// Only the first child moves; with none, this view is still added over an empty content
		// layer.
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			mViewAbove.addView(content);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		slideTo(getMenuWidth(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		slideTo(0, animate);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		// Counts as showing from halfway open: with a 600 px menu, offset 300 counts and 299 does
		// not; the positive test keeps a zero-width menu from reading as open.
		return mOffset > 0 && mOffset >= getMenuWidth() / 2;
	}

	private int getMenuWidth() {
		// Before the first layout the width is 0, so the screen width is used; width 1080 and
		// mBehindOffset 200 give 880, and the result never drops below 0.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = getMeasuredHeight();
		// Only the menu layer is re-measured, to exactly the width getMenuWidth returns; the
		// content layer keeps the full size super gave it.
		mViewBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int behindWidth = mViewBehind.getMeasuredWidth();
		if (mMode == RIGHT) {
			mViewBehind.layout(width - behindWidth, 0, width, height);
		} else {
			mViewBehind.layout(0, 0, behindWidth, height);
		}
		mViewAbove.layout(0, 0, width, height);
		if (mOffset > 0 && mScroller.isFinished() && !mDragging) {
			// 尺寸变化后，开着的菜单保持全开
			mOffset = getMenuWidth();
		}
		applyOffset();
	}

	private void slideTo(int offset, boolean animate) {
		mScroller.forceFinished(true);
		if (animate && getWidth() > 0) {
			mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 250);
			postInvalidate();
		} else {
			mOffset = offset;
			applyOffset();
		}
	}

	private void applyOffset() {
		// Right mode shifts the content left and left mode shifts it right, uncovering the menu on
		// that side.
		mViewAbove.setTranslationX(mMode == RIGHT ? -mOffset : mOffset);
		// Hidden when closed, so the menu neither draws nor receives touches under the content.
		mViewBehind.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			applyOffset();
			postInvalidate();
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		// Drawn right after the menu layer, so the shade darkens the menu but lies under the
		// content drawn next.
		if (child == mViewBehind && mFadeDegree > 0 && getMenuWidth() > 0) {
			// 菜单没全开时盖一层黑色，越关越暗
			float closed = 1f - (float) mOffset / getMenuWidth();
			// Menu 800, offset 200, fade 0.5: closed is 0.75 and alpha is 95, as 95.6 is
			// truncated.
			int alpha = (int) (closed * mFadeDegree * 255);
			canvas.drawARGB(alpha, 0, 0, 0);
		}
		return result;
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	/** 按下的位置能否开始拖：菜单开着时在露出的内容上，关着时看触摸模式 */
	private boolean canStartDrag(float x) {
		int width = getWidth();
		float fromEdge = mMode == RIGHT ? width - x : x;
		if (mOffset > 0) {
			// While open only the exposed content qualifies; offset 600 in left mode accepts x
			// from 600 on.
			return fromEdge >= mOffset;
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return fromEdge <= MARGIN_WIDTH_DIP * getResources().getDisplayMetrics().density;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTouchable = !isInIgnoredView(ev) && canStartDrag(mDownX);
			// 菜单开着时点露出的内容就关菜单
			return mTouchable && mOffset > 0;
		case MotionEvent.ACTION_MOVE:
			if (!mTouchable) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Claims the gesture once horizontal travel passes the slop and beats vertical travel,
			// leaving vertical scrolls to the children.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				// The first drag step in onTouchEvent measures from here, so the slop distance
				// does not make the content jump.
				mLastX = ev.getX();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchable) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				float delta = ev.getX() - mLastX;
				mLastX = ev.getX();
				// Right mode flips the sign so dragging left opens; the result is clamped to 0
				// through the menu width.
				int offset = mOffset + (int) (mMode == RIGHT ? -delta : delta);
				mOffset = Math.max(0, Math.min(getMenuWidth(), offset));
				applyOffset();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (mMode == RIGHT) {
					velocity = -velocity;
				}
				// A fling beats position: with a platform minimum of 50 px/s the threshold is 200,
				// so a 300 px/s release toward open opens from anywhere, while slower releases
				// settle by the halfway point.
				if (velocity > mMinFlingVelocity) {
					showMenu();
				} else if (velocity < -mMinFlingVelocity) {
					showContent();
				} else if (mOffset > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mOffset > 0) {
				// A tap without a drag while open closes the menu; this is the tap the intercept
				// claimed on down.
				showContent();
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
