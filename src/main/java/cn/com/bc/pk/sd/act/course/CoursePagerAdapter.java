/*
 * Passes the fragment manager and the caller's fragment list to BearViewPagerAdapter and adds no
 * behaviour beyond that constructor.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.pelrovio.projectk.act.legwork.BearViewPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 为页的 ViewPager 适配器（context 不用）。持有调用方的列表本身，往列表里加页后调 notifyDataSetChanged 即可。
 */
public class CoursePagerAdapter extends BearViewPagerAdapter {

	public CoursePagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
