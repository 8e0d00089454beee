/*
 * ViewPager that jumps to page OFFSET whenever an adapter is set, so the user can page a long way
 * in both directions from the start.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 配合 InfinitePagerAdapter 的 ViewPager: 设置适配器后停在第 OFFSET 页, 左右都能翻很多页。
 * 调用者以 1000 作为起始页 (1000 % 4 = 0)。
 */
public class InfiniteViewPager extends ViewPager {

	public static final int OFFSET = 1000;

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// This runs on every setAdapter call, so setting a new adapter also puts the position back
		// at OFFSET.
		setCurrentItem(OFFSET);
	}
}
