/*
 * Base class for the module's Fragments, mirroring LegWorkBaseActivity. The first onCreateView
 * inflates the layout, builds the HttpRequestService from the attached activity and the
 * application, wires the title bar and runs the four init hooks once. The root view is kept for
 * the fragment's lifetime, so later onCreateView calls reuse it instead of rebuilding it. Whenever
 * the page becomes visible, through onResume or by being shown again, it clears its push
 * sub-type's notifications for the host module. The empty-state ViewStub is inflated only when
 * first needed.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;

/**
 * Fragment 基类，与 LegWorkBaseActivity 同样的结构（标题栏在 getContentView() 的布局里，可以没有）。getSubId() 是该页面对应的推送子类型，
 * 页面显示时清掉所在模块（BaseFragActivity.mAppId）下这一类的通知。
 */
public abstract class LegWorkBaseFragment extends Fragment {

	/**
	 * Set in onAttach, which comes before onCreateView, so the request service built there has a
	 * context.
	 */
	protected Activity mActivity;
	protected View mRootView;
	protected BaseApplication mApplication;
	protected HttpRequestService mRequestService;
	/** 无数据时显示的布局，子类在 initView 中赋值 */
	protected ViewStub mStubNoData;
	protected View mNoDataView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The init hooks run only on the first call. Data loaded in initData survives the view
		// being destroyed and created again.
		if (mRootView == null) {
			mApplication = BaseApplication.getInstance();
			mRequestService = new HttpRequestService(mActivity, mApplication.getHttpUtils());
			mRootView = inflater.inflate(getContentView(), container, false);
			initActionBar();
			initVariable();
			initView();
			initData();
			initListener();
		} else if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		// On a repeat call, the kept view has first been detached from its old parent, because
		// adding a view that already has a parent throws.
		return mRootView;
	}

	/**
	 * 布局里有标题栏（head_left、head_title、head_right）时填好图标、标题和点击事件
	 */
	private void initActionBar() {
		ImageView left = (ImageView) mRootView.findViewById(R.id.head_left);
		ImageView right = (ImageView) mRootView.findViewById(R.id.head_right);
		TextView title = (TextView) mRootView.findViewById(R.id.head_title);
		if (left != null) {
			LegWorkBaseActivity.setActionBarImage(left, getActionBarLeftImageResource());
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionBarLeftClick();
				}
			});
		}
		if (right != null) {
			LegWorkBaseActivity.setActionBarImage(right, getActionBarRightImageResource());
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionBarRightClick();
				}
			});
		}
		if (title != null) {
			setActionBarTitle(title);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs for fragments that a transaction has hidden, so hidden pages skip the
		// clear.
		if (!isHidden()) {
			clearNotification();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not call onResume, so becoming visible again is caught
		// here.
		if (!hidden) {
			clearNotification();
		}
	}

	private void clearNotification() {
		// Skipped when the page has no sub-type (0) or the host is not a BaseFragActivity, whose
		// mAppId names the module.
		if (getSubId() != 0 && mActivity instanceof BaseFragActivity) {
			BaseFragActivity activity = (BaseFragActivity) mActivity;
			activity.mNotificationUtil.clearNotification(activity.mAppId, getSubId());
		}
	}

	/**
	 * 显示无数据的布局（第一次调用时从 mStubNoData 展开）
	 */
	protected void showNoDataView() {
		// A ViewStub can be inflated only once, so the inflated view is kept and only made visible
		// on later calls. Without a stub, nothing happens.
		if (mNoDataView == null && mStubNoData != null) {
			mNoDataView = mStubNoData.inflate();
		}
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id, View rootView) {
		// Uses the same unchecked cast as LegWorkBaseActivity.getView, but searches under the
		// given root.
		return (T) rootView.findViewById(id);
	}

	protected abstract void initView();

	protected abstract void initVariable();

	protected abstract void initData();

	protected abstract void initListener();

	protected abstract void onActionBarLeftClick();

	protected abstract void onActionBarRightClick();

	protected abstract void setActionBarTitle(TextView headView);

	protected abstract int getActionBarLeftImageResource();

	protected abstract int getActionBarRightImageResource();

	protected abstract int getContentView();

	/** 对应的推送子类型，0 表示没有 */
	protected abstract int getSubId();
}
