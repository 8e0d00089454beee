/*
 * Shows one of two schedule fragments in a single placeholder container and lets the user switch
 * between them from a dropdown under the header. onCreate injects the views with xUtils, builds
 * both fragments and, on a fresh start, uses the "index" extra to set the title, the right-hand
 * button and the first fragment. Tapping the arrow rotates it and opens a popup list of
 * mHeadItems. Picking an item repeats the same title, button and fragment switch, then dismisses
 * the popup, whose dismiss listener turns the arrow back. Fragments are tagged with their index so
 * that changeFragment can find and re-show one that was already added.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.schedule.ObjectAnimator;
import cn.com.pelrovio.projectk.util.DisplayUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;
import java.util.List;

public class ScheduleBaseActivity extends FragmentActivity {

	@ViewInject(R.id.head_title)
	private TextView mHeadTitle;
	@ViewInject(R.id.clocking_head_arrow_wrapper)
	private View mArrowWrapper;
	@ViewInject(R.id.clocking_head_arrow)
	private ImageView mImgArrow;
	@ViewInject(R.id.head_right)
	private ImageButton mImgHeadRight;

	@ViewInject(R.id.actionbar)
	private View mActionBar;

	private ScheduleFragment mScheduleFragment;
	private ShareScheduleFragment mShareScheduleFragment;

	private ObjectAnimator mRotateAnimator;
	private PopupWindow mPopupWindow;

	/**
	 * Indexes mHeadItems and is also the fragment tag, so it must be 0 or 1; any other value makes
	 * mHeadItems.get throw before the switch is reached.
	 */
	public int mCurrentIndex;
	private static final String TAG = "zj";

	// 弹窗数据
	private List<String> mHeadItems = Arrays.asList("我的日程", "分享给我的日程");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.place_holder_layout);

		ViewUtils.inject(this);
		// New instances are made on every creation but are only added when savedInstanceState is
		// null; after a restore, changeFragment finds the manager's restored fragments by tag and
		// shows those instead of adding these.
		mScheduleFragment = new ScheduleFragment();
		mShareScheduleFragment = new ShareScheduleFragment();
		if (savedInstanceState == null) {
			mCurrentIndex = getIntent().getIntExtra("index", 0);
			Log.i(TAG, "onCreate mCurrentIndex=" + mCurrentIndex);
			mHeadTitle.setText(mHeadItems.get(mCurrentIndex));
			switch (mCurrentIndex) {
			case 0:
				// The add button is shown only for the user's own schedule, index 0.
				mImgHeadRight.setVisibility(View.VISIBLE);
				changeFragment(R.id.replace_holder, mScheduleFragment, mCurrentIndex);
				break;
			case 1:
				mImgHeadRight.setVisibility(View.GONE);
				changeFragment(R.id.replace_holder, mShareScheduleFragment,
						mCurrentIndex);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
	}

	@OnClick({ R.id.head_left, R.id.head_right,
			R.id.clocking_head_arrow_wrapper })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:// 返回
			ScheduleBaseActivity.this.finish();
			break;
		case R.id.head_right:// 新增日程
			
			Intent intent = new Intent(ScheduleBaseActivity.this, EditEventActivity.class);
			Event event = new Event();
			// The start time is stored in seconds, so 1500000000000 ms becomes 1500000000.
			event.start = System.currentTimeMillis() / 1000L;
			intent.putExtra("event", event);
			
			startActivity(intent);
			
			break;
		case R.id.clocking_head_arrow_wrapper:
			rotateArrow();
			showPopWindow();
			break;
		}
	}

	/**
	 * 箭头旋转
	 */
	private void rotateArrow() {
		// A new animator is made on each tap; the popup's dismiss listener reverses whichever one
		// was assigned last, taking the arrow from -180 back to 0.
		mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation", 0, -180);
		mRotateAnimator.setDuration(300);
		mRotateAnimator.start();
	}

	private ListView mPopListView;
	private BaseAdapter popupListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored.
			View rootView = LayoutInflater
					.from(ScheduleBaseActivity.this)
					.inflate(R.layout.popup_item_members_layout, null);
			TextView textView = (TextView) rootView
					.findViewById(R.id.popup_item_title);
			textView.setText(mHeadItems.get(position));
			return rootView;
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, matching the index used for titles and tags.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mHeadItems.get(position);
		}

		@Override
		public int getCount() {
			return mHeadItems.size();
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mCurrentIndex = position;
			mHeadTitle.setText(mHeadItems.get(position));
			switch (mCurrentIndex) {
			case 0:
				changeFragment(R.id.replace_holder, mScheduleFragment,
						position);
				mImgHeadRight.setVisibility(View.VISIBLE);
				break;
			case 1:
				changeFragment(R.id.replace_holder, mShareScheduleFragment,
						position);
				mImgHeadRight.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Dismissing fires the listener set in showPopWindow, which reverses the arrow
			// rotation.
			mPopupWindow.dismiss();
		}

	};

	private void showPopWindow() {
		// The popup is built once and reused. Its dismiss listener relies on mRotateAnimator,
		// which onClick always sets through rotateArrow before calling this.
		if (mPopupWindow == null) {
			mPopListView = (ListView) LayoutInflater.from(
					ScheduleBaseActivity.this).inflate(
					R.layout.schedule_auth_members_layout, null);
			mPopListView.setAdapter(popupListAdapter);
			mPopListView.setOnItemClickListener(onItemClickListener);

			mPopListView.measure(0, 0);

			mPopupWindow = new PopupWindow(ScheduleBaseActivity.this);

			mPopupWindow.setContentView(mPopListView);
			mPopupWindow.setWidth(DisplayUtil.dip2px(
					ScheduleBaseActivity.this, 120));
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// Outside touch, focus and a non-null background together let a touch outside the
			// popup, or the back key, dismiss it.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					mRotateAnimator.reverse();
				}
			});
		}
		mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);

		// Centers the popup under the action bar; with a 720 px bar and a 240 px popup, the x
		// offset is 360 - 120 = 240.
		mPopupWindow.showAsDropDown(mActionBar,
				(mActionBar.getWidth() / 2 - mPopupWindow.getWidth() / 2), 0);

	}

	/**
	 * 隐藏所有已添加的Fragment，并显示或添加指定位置的Fragment
	 * 
	 * @param idRes
	 * @param fragment
	 * @param position
	 */
	public void changeFragment(int idRes, Fragment fragment, int position) {

		// Hides every fragment the manager holds, then shows the one tagged with position, or adds
		// the given fragment under that tag. Switching to 1 the first time adds
		// ShareScheduleFragment as "1"; switching back to 0 finds "0" and only shows it.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fg = getSupportFragmentManager().findFragmentByTag(
				String.valueOf(position));
		// hide All Fragment
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// The list can be null before anything has been added, so the first call goes straight to
		// add.
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				fragmentTransaction.hide(fragments.get(i));
			}
			if (fragments.contains(fg)) {
				fragmentTransaction.show(fg);
			} else {
				fragmentTransaction.add(idRes, fragment,
						String.valueOf(position));
			}
		} else {
			fragmentTransaction.add(idRes, fragment, String.valueOf(position));
		}
		fragmentTransaction.commit();
	}
}
