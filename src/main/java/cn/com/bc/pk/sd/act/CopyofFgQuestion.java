/*
 * Question screen fragment with two radio buttons over a ViewPager: the left button shows a
 * HotQuestion page, and the right one shows an EssenceQuestion page that is appended only when
 * first needed. Button clicks and page swipes are kept in step, and the selected side is recorded
 * in type, which the search screen receives. The host BaseFragActivity passed to the constructor
 * supplies the fragment manager for the pager adapter.
 */
package cn.com.bc.pk.sd.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import cn.com.bc.pk.sd.BaseFragActivity;
import cn.com.bc.pk.sd.act.answer.EssenceQuestion;
import cn.com.bc.pk.sd.act.answer.FgQuestion_serchAct;
import cn.com.bc.pk.sd.act.answer.HotQuestion;
import cn.com.bc.pk.sd.act.answer.PutQuestion_Act;
import cn.com.bc.pk.sd.act.course.CoursePagerAdapter;
import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CopyofFgQuestion extends Fragment {
	RadioButton mRbtnL,mRbtnR;
	ViewPager viewPager;
	private View mainView;
	private CoursePagerAdapter mPagerAdapter;
	EditText seartch_tv;
	ImageButton write_btn;

	/**
	 * Holds 1 while the left page is selected and 2 for the right; it is sent to the search
	 * activity as the "type" extra.
	 */
	int type = 1;
	BaseFragActivity base;
	CopyofFgQuestion(BaseFragActivity base) {this.base=base;}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.copyofmain_study_question, container,
				false);
		init();
		return mainView;
	}
	
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The selected button's parent gets the light gray background, and the other button's
			// parent is cleared to transparent.
			if (v == mRbtnL) {
				((View) mRbtnL.getParent())
						.setBackgroundColor(getResources().getColor(R.color.light_gray));
				((View) mRbtnR.getParent()).setBackgroundColor(0);
				viewPager.setCurrentItem(0, true);
				type = 1;
			} else if (v == mRbtnR) {
				((View) mRbtnL.getParent()).setBackgroundColor(0);
				((View) mRbtnR.getParent())
				.setBackgroundColor(getResources().getColor(R.color.light_gray));
				// Appends the second page only while the list holds just the first, so repeated
				// clicks add it once.
				if(mFragments!=null&&mFragments.size()==1){
					mFragments.add(new EssenceQuestion());
					mPagerAdapter.notifyDataSetChanged();
				}
				viewPager.setCurrentItem(1, true);
				type = 2;
			}
		}
	};

	public void init() {
		mRbtnL = (RadioButton) mainView.findViewById(R.id.main_study_condition1);
		mRbtnR = (RadioButton) mainView.findViewById(R.id.main_study_condition3);
		viewPager = (ViewPager) mainView.findViewById(R.id.fgquestion_viewpager); 

		mRbtnL.setOnClickListener(listener);
		mRbtnR.setOnClickListener(listener);
		
		mainView.findViewById(R.id.title_image_l)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left title image closes the host activity rather than removing this
				// fragment.
				getActivity().finish();

			}
		});
		seartch_tv = (EditText) mainView.findViewById(R.id.studyclass_serch);
		write_btn = (ImageButton) mainView.findViewById(R.id.write_btn);
		write_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PutQuestion_Act.class);
				startActivity(intent);
			}
		});
		
		seartch_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FgQuestion_serchAct.class);
				intent.putExtra("type", type);
				// Request code 100 identifies the search result; type reflects the side selected
				// at click time.
				startActivityForResult(intent, 100);
			}
		});
		
		mFragments.add(new HotQuestion());
		// Built on the host activity's fragment manager with the shared mFragments list, which
		// later additions update through notifyDataSetChanged.
		mPagerAdapter = new CoursePagerAdapter(base.getSupportFragmentManager(), base, mFragments);
		viewPager.setAdapter(mPagerAdapter);
		
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mRbtnL.performClick();
				break;

			case 1:
				mRbtnR.performClick();
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Any scroll state change also appends the second page once, so a swipe from the first
			// page finds a page to move to.
			if(mFragments!=null&&mFragments.size()==1){
				mFragments.add(new EssenceQuestion());
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	};
}
