package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 为页的 ViewPager 适配器（context 不用）。持有调用方的列表本身，往列表里加页后调 notifyDataSetChanged 即可。
 */
public class CoursePagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public CoursePagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm);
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
