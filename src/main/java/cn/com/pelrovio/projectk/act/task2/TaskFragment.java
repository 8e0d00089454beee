/*
 * Hosts a task list screen with a title bar and a two-tab switch between an ongoing and a finished
 * TaskStatusFragment, both built from the same type. The title and type come from the arguments
 * set by newInstance, or from the saved state after recreation, and onSaveInstanceState writes
 * them back. onViewCreated builds both child fragments and shows the ongoing one. After that, the
 * radio group calls changeFragment, which keeps the children in the child fragment manager under
 * the tags "0" and "1" and only toggles which one is visible. Results of the new-task screen
 * started here are forwarded to both children.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import java.util.List;

public class TaskFragment extends Fragment{
	
	private View mRootView;
	
	private RadioGroup mRadioGroup;
	
	private ImageView mImgMenu;
	
	private ImageView mImgRight;
	
	private TextView mTxtTitle;
	
	private TaskActivity mActivity;
	
	private FragmentManager mFragmentManager;
	
	public TaskStatusFragment mOnGoingFragment;
	
	public TaskStatusFragment mFinishedFragment;
	
	/**
	 * Starts at 4 and is replaced in onCreateView, so it is only meaningful after that call; both
	 * child fragments are built from it.
	 */
	private int mType = 4;
	
	private int selectFragment = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//获取savedInstanceState中的信息
		String title = "";
		//设置Fragment信息
		if(savedInstanceState != null){
			title = savedInstanceState.getString("title");
			mType = savedInstanceState.getInt("type");
		}else{
			Bundle bundle = getArguments();
			title = bundle.getString("title");
			mType = bundle.getInt("type");
		}
		mRootView = inflater.inflate(R.layout.task_layout, container, false);
		mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.radiogroup);
		mImgMenu = (ImageView) mRootView.findViewById(R.id.img_menu);
		mTxtTitle = (TextView) mRootView.findViewById(R.id.txt_title);
		mImgRight = (ImageView) mRootView.findViewById(R.id.img_new);
		mTxtTitle.setText(title);
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity = (TaskActivity) getActivity();
		mFragmentManager = getChildFragmentManager();
		// Fresh instances are built on every view creation; after recreation changeFragment may
		// find an already added child under the same tag and show that one instead.
		mOnGoingFragment = TaskStatusFragment.newInstance(mType , false);
		mFinishedFragment = TaskStatusFragment.newInstance(mType , true);
		
		mImgMenu.setOnClickListener(mClickListener);
		mImgRight.setOnClickListener(mClickListener);
		mRadioGroup.setOnCheckedChangeListener(new CheckChangeListener());
		changeFragment(R.id.place_holder , mOnGoingFragment , 0);
	}
	
	/**
	 * Hides every child already added, then either shows the one tagged with position or adds the
	 * given fragment under that tag, all in one commit. Children are therefore added once and
	 * afterwards only shown or hidden, which keeps their state. When the tag already exists, the
	 * fragment argument is not used. Example: the first tap on finished adds mFinishedFragment as
	 * "1"; going back to ongoing hides "1" and shows "0".
	 */
	public void changeFragment(int resId , Fragment fragment , int position){
		FragmentTransaction FT = mFragmentManager.beginTransaction();
		Fragment tempFragment = mFragmentManager.findFragmentByTag(String.valueOf(position));
		List<Fragment> addedFragments = mFragmentManager.getFragments();
		if (addedFragments != null) {
			for (int i = 0; i < addedFragments.size(); i++) {
				FT.hide(addedFragments.get(i));
			}
			if(addedFragments.contains(tempFragment)){
				FT.show(tempFragment);
			} else {
				FT.add(resId, fragment, String.valueOf(position));
			}
			
		} else {
			FT.add(resId, fragment, String.valueOf(position));
		}
		FT.commit();
	}
	
	
	public static TaskFragment newInstance(String title , int type){
		TaskFragment taskFragment = new TaskFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("type", type);
		taskFragment.setArguments(bundle);
		return taskFragment;
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The title is read again from the arguments, while the type comes from the field.
		outState.putString("title", getArguments().getString("title"));
		outState.putInt("type", mType);
	}
	
	class CheckChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.ongoing:
				selectFragment = 0;
				changeFragment(R.id.place_holder, mOnGoingFragment, 0);
				break;
			case R.id.finished:
				selectFragment = 1;
				changeFragment(R.id.place_holder, mFinishedFragment, 1);
				break;
			}
		}
		
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_menu:
				mActivity.menu.toggle();
				break;
			case R.id.img_new:
				Intent new_task_intent = new Intent(getActivity(), NewCreatTaskActivity.class);
				// Request code 0; the result comes back to this fragment's onActivityResult, which
				// hands it to both children.
				startActivityForResult(new_task_intent , 0);
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An exception from either child is printed and not rethrown; if the ongoing child throws,
		// the finished child is skipped.
		try {
			if(mOnGoingFragment != null){
				mOnGoingFragment.onActivityResult(requestCode, resultCode, data);
			}
			if(mFinishedFragment != null){
				mFinishedFragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
