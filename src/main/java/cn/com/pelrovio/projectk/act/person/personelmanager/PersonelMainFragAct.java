/*
 * Hosts a member's three detail pages (card, position changes, wage changes) in a ViewPager with a
 * PagerTab strip above it. onCreate sets the layout, finds the views, wires the back button and
 * only then builds the pages, so initData relies on mViewPager and mPagerTab already being set.
 * The member's name and id arrive as intent extras, and the same id is handed to every page.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.memberselect.PagerTab;
import cn.com.pelrovio.projectk.act.memberselect.TabFragmentPagerAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class PersonelMainFragAct extends FragmentActivity{
	
AQuery mAq;
	
	private ViewPager mViewPager;
	/**
	 * Kept index-aligned with mTitles: page i uses title i, so both lists must be added to in the
	 * same order.
	 */
	private ArrayList<Fragment> mSubFragments = new ArrayList<Fragment>();
	private PagerTab mPagerTab;
	
	private List<String> mTitles = new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.memberselect);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(this);
		
		initViews();
		initListener();
		initData();

	}
	private void initViews() {
		TextView mHeadTitle = (TextView) findViewById(R.id.title_text);
		mHeadTitle.setText(getIntent().getStringExtra("member_name"));
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerTab = (PagerTab) findViewById(R.id.tabs);
	}

	private void initListener() {
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData(){
		mSubFragments.add(new PersonelCardFrag(getIntent().getStringExtra("member_id")));
		mSubFragments.add(new PersonelPositionChangeFrag(getIntent().getStringExtra("member_id")));
		mSubFragments.add(new PersonelWageChangeFrag(getIntent().getStringExtra("member_id")));
		
		mTitles.add(getString(R.string.person_main_title_1));
		mTitles.add(getString(R.string.person_main_title_2));
		mTitles.add(getString(R.string.person_main_title_3));
		
		mViewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(),mSubFragments,mTitles));
		// The limit equals the page count (3), so no page's view is destroyed and rebuilt while
		// swiping, which would otherwise rerun the request each page starts in onCreateView.
		mViewPager.setOffscreenPageLimit(mSubFragments.size());
		mPagerTab.setViewPager(mViewPager);
	}

}
