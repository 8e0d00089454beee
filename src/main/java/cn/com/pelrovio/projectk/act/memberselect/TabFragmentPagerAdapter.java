/*
 * Adds page titles to the base pager adapter, which receives the fragment manager and the
 * fragments.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.pelrovio.projectk.act.legwork.BearViewPagerAdapter;

import java.util.List;

/**
 * 固定的几页 Fragment, 第 i 页的标题是 titles 的第 i 项 (PagerTab 显示)
 */
public class TabFragmentPagerAdapter extends BearViewPagerAdapter {

	private List<String> mTitles;

	public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm, fragments);
		mTitles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles needs at least as many entries as there are pages, or this throws
		// IndexOutOfBoundsException when a tab asks for its title.
		return mTitles.get(position);
	}
}
