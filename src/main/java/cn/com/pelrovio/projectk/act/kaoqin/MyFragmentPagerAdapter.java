/*
 * Supplies four CheckRecordDetailFragment pages that are built together on first access and
 * reused, so getItem returns the same instance for a given index every time.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    public static final int NUM_OF_PAGER = 4;
    private List<CheckRecordDetailFragment> mFragments;

    /**
     * 通过懒加载 初始化fragment
     */
    public List<CheckRecordDetailFragment> getFragments() {
        // Also rebuilds when the list is empty; getCount fixes the size at NUM_OF_PAGER.
        if (mFragments == null || mFragments.size() == 0) {
            mFragments = new ArrayList<CheckRecordDetailFragment>();
            for (int i = 0; i < getCount(); i++) {
                mFragments.add(new CheckRecordDetailFragment());
            }
        }
        return mFragments;
    }

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CheckRecordDetailFragment getItem(int i) {
        return getFragments().get(i);
    }

    @Override
    public int getCount() {
        // four pages
        return NUM_OF_PAGER;
    }
}
