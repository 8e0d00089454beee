/*
 * Wraps a PagerAdapter in the library's infinite pager adapter through its single constructor, so
 * a pager can be paged either way without end.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.support.v4.view.PagerAdapter;

/**
 * 把一个 PagerAdapter 包成可以无限左右翻的：由 Caldroid 库附带的
 * com.antonyt.infiniteviewpager.InfinitePagerAdapter 实现。
 */
public class InfinitePagerAdapter extends com.antonyt.infiniteviewpager.InfinitePagerAdapter {

	public InfinitePagerAdapter(PagerAdapter adapter) {
		super(adapter);
	}
}
