/*
 * Supplies a fixed set of four pager pages, each an ExtraWorkListViewFragment. The fragments are
 * created together on first access and reused after that. The owner can call getFragments to set
 * adapters and listeners on the pages before they are displayed.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ExtraWorkViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<ExtraWorkListViewFragment> fragments;
    private FragmentManager mFragmentManager;

    public ArrayList<ExtraWorkListViewFragment> getFragments() {
	// The list is built when null or empty, with one fragment for each page that getCount reports.
	// getItem therefore serves positions 0 to 3 from the same instances every time.
	if (fragments == null || fragments.size() == 0) {
	    fragments = new ArrayList<ExtraWorkListViewFragment>();
	    for (int i = 0; i < this.getCount(); i++) {
		ExtraWorkListViewFragment fragment = new ExtraWorkListViewFragment();
		fragments.add(fragment);
	    }
	}
	return fragments;
    }

    public ExtraWorkViewPagerAdapter(FragmentManager fm) {
	super(fm);
	mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
	return getFragments().get(position);
    }

    @Override
    public int getCount() {
	// The page count is fixed, and getFragments creates exactly this many fragments.
	return 4;
    }

}
