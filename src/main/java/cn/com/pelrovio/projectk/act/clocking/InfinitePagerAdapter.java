/*
 * Adds nothing to the calendar version it extends; the constructor only passes the wrapped adapter
 * up.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.support.v4.view.PagerAdapter;

/**
 * 把页数有限的 PagerAdapter 包成可以无限左右翻的 (第 position 页即原来的第 position % 页数 页),
 * 与日历控件用的是同一个: pubv.clender.InfinitePagerAdapter。配合 InfiniteViewPager 从第 1000 页开始。
 */
public class InfinitePagerAdapter extends cn.com.pelrovio.projectk.pubv.clender.InfinitePagerAdapter {

	public InfinitePagerAdapter(PagerAdapter adapter) {
		super(adapter);
	}
}
