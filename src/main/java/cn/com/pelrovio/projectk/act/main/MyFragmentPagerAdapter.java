/*
 * Feeds a ViewPager with a fixed set of four ScheduleDetailFragment pages. The pages are created
 * once and reused, so callers of getFragments configure the same objects the pager shows.
 */
package cn.com.pelrovio.projectk.act.main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<ScheduleDetailFragment> mFragments;
	public static final int NUM_OF_PAGER = 4;
	public List<ScheduleDetailFragment> getFragments() {
		
		// The list is built lazily on first use. For example, getCount() of 4 yields indices 0 to
		// 3, and getItem(2) returns the third cached fragment.
		if (mFragments == null || mFragments.size() == 0) {
			mFragments = new ArrayList<ScheduleDetailFragment>();
			for (int i = 0; i < getCount(); i++) {
				ScheduleDetailFragment mytabFragment = new ScheduleDetailFragment();
				mFragments.add(mytabFragment);
			}
		}

		return mFragments;
	}

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	@Override
	public ScheduleDetailFragment getItem(int i) {
		return (ScheduleDetailFragment) getFragments().get(i);
	}

	@Override
	public int getCount() {
		
		return NUM_OF_PAGER;
	}

}
