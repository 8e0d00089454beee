/*
 * Builds one equal-width tab per ViewPager page when setViewPager is called and keeps the
 * highlight in step by listening for page changes. select records the index, recolours the tab
 * texts and invalidates, so that onDraw paints a 2dp underline beneath that child. setViewPager
 * must be called after the pager has its adapter, because it reads the page count and the titles
 * from it.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的标签条: 每页一个等宽标签 (文字取 getPageTitle), 点击切页, 当前页标签高亮并画下划线。
 */
public class PagerTab extends LinearLayout {

	private static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);
	private static final int COLOR_SELECTED = Color.rgb(0x1e, 0x90, 0xe6);

	private ViewPager mViewPager;
	private int mSelected = 0;
	private final Paint mPaint = new Paint();
	private final int mIndicatorHeight;

	public PagerTab(Context context) {
		this(context, null);
	}

	public PagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default; without this the underline never appears.
		setWillNotDraw(false);
		mPaint.setColor(COLOR_SELECTED);
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Drops the tabs of any earlier call, so child index i again matches page i.
		removeAllViews();
		int count = viewPager.getAdapter().getCount();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(viewPager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the bar evenly: three pages on a 360px bar get 120px
			// each.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Highlights the page already showing, since onPageSelected fires only on later changes.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getChildAt gives null for an index out of range, for example before any tabs exist, and
		// then nothing is drawn.
		View tab = getChildAt(mSelected);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mPaint);
		}
	}
}
