/*
 * Feeds a ViewPager from a fixed list of Fragments: page n is element n of the list, and the page
 * count is the list size.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组 Fragment 的 ViewPager 适配器
 */
public class BearViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public BearViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, not copied, so the adapter must be told through
		// notifyDataSetChanged after the caller changes it.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
