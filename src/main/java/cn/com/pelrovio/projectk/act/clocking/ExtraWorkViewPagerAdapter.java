/*
 * Supplies a fixed set of four ExtraWorkListViewFragment pages to a ViewPager. getFragments builds
 * the list lazily with one new fragment per page, then returns the same instances. A caller can
 * therefore configure a page through getFragments, and the pager shows that same object. An empty
 * list is rebuilt from scratch.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ExtraWorkViewPagerAdapter extends FragmentPagerAdapter
{
    private FragmentManager mFragmentManager;
    private ArrayList<ExtraWorkListViewFragment> fragments;

    /**
     * @return the fragments
     */
    public ArrayList<ExtraWorkListViewFragment> getFragments()
    {
        if (fragments == null || fragments.size() == 0)
        {
            fragments = new ArrayList<ExtraWorkListViewFragment>();
            for (int i = 0; i < getCount(); i++)
            {
                ExtraWorkListViewFragment fragment = new ExtraWorkListViewFragment();
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    public ExtraWorkViewPagerAdapter(FragmentManager fm)
    {
        super(fm);
        mFragmentManager = fm;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position)
    {
        // Returns the cached instance for the position; valid positions run from 0 to 3.
        Fragment f = getFragments().get(position);
        return f;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount()
    {
        // The page count also sizes the fragment list built in getFragments.
        return 4;
    }
}
