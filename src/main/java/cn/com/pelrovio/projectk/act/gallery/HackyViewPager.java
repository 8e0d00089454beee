/*
 * ViewPager that catches the IllegalArgumentException from its own touch interception instead of
 * letting it crash the app.
 */
package cn.com.pelrovio.projectk.act.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：图片缩放时多点触摸会让 ViewPager 抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉它。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event to the child, so the photo's zoom gesture keeps
			// going.
			return false;
		}
	}
}
