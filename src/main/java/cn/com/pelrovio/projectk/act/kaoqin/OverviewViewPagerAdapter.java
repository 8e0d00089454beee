/*
 * Supplies four page fragments that are created on first use and then returned as the same
 * instances, which OverviewFragment reuses for whatever month each page shows.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OverviewViewPagerAdapter extends FragmentPagerAdapter
	{

		private ArrayList<OverviewDataFragment> fragments;

		public ArrayList<OverviewDataFragment> getFragments()
			{
				// The list is rebuilt only when it is missing or empty, so getItem returns the
				// same fragment for an index every time.
				if(fragments==null||fragments.size()==0){
					fragments = new ArrayList<OverviewDataFragment>();
					for(int i=0;i<getCount();i++){
						OverviewDataFragment fragment = new OverviewDataFragment();
						fragments.add(fragment);
					}
				}
				return fragments;
			}
		
		private FragmentManager mFragmentManager;

		public OverviewViewPagerAdapter(FragmentManager fm)
			{
				super(fm);
				mFragmentManager = fm;
			}

		@Override
		public Fragment getItem(int position)
			{
				return getFragments().get(position);
			}

		@Override
		public int getCount()
			{
				return 4;
			}

	}
