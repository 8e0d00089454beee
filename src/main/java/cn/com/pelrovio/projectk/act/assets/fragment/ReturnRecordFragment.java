/*
 * Shows the logged-in user's return records in a pull-to-refresh list. Each load posts the login
 * token and has Gson map the JSON reply onto AssetRecordWrapper. When the code is "0", the
 * flow_list records replace the contents of mApplyRecords, the list that mAdapter wraps. On any
 * other code, a non-200 status or a parse error, the list is emptied and the no-data view is
 * shown.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord;
import cn.com.pelrovio.projectk.act.assets.AssetRecordWrapper;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.ReturnRecordAdapter;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ReturnRecordFragment extends  LegWorkBaseFragment{
	private static final String TAG = "ReturnRecordFragment";
	private PullToRefreshListView mListView;
	private View mProgressView;
	private View mNoDataView;
	private ReturnRecordAdapter mAdapter;
	private HttpUtils mHttpUtils;
	/**
	 * Wrapped by mAdapter, so it is always cleared and refilled in place.
	 */
	private List<AssetRecord> mApplyRecords = Lists.newArrayList();
	private Gson mGson = new Gson();
	@Override
	protected void initView() {
		mListView = (PullToRefreshListView)getView(R.id.listview,mRootView);
		mProgressView = getView(R.id.progress,mRootView);
		mNoDataView = getView(R.id.nodata_wrapper,mRootView);
	}

	@Override
	protected void initVariable() {
		mHttpUtils = new HttpUtils();
	}

	@Override
	protected void initData() {
		mAdapter = new ReturnRecordAdapter(mActivity, mApplyRecords);
		mListView.setAdapter(mAdapter);
		
		loadData();
	}
	
	private void loadData() {
		RequestParams params = new RequestParams();
		// The token travels as a query-string parameter even though the request is a POST.
		params.addQueryStringParameter("token", Login_util.getInstance().getToken(mActivity));
		// A cache expiry of 0 makes each load go to the network instead of reusing an xUtils
		// cached reply.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_RETURN_RECORD, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mProgressView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);		
				mListView.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				if(result.statusCode!=200){   
					mNoDataView.setVisibility(View.VISIBLE);
					mApplyRecords.clear();
					mAdapter.notifyDataSetChanged();
				}else{
					try {
						AssetRecordWrapper wrapper = mGson.fromJson(result.result, AssetRecordWrapper.class);
						// Only code "0" is success; any other code empties the list and passes the
						// code to ShowServiceMessage.
						if(wrapper.getCode().equals("0")){
							ArrayList<AssetRecord> applyRecords = wrapper.getData().flow_list;
							// An empty or missing flow_list shows the no-data view; the list is
							// then cleared and refilled below.
							if(applyRecords == null||applyRecords.size()==0){
								mNoDataView.setVisibility(View.VISIBLE);
							}else{
								mNoDataView.setVisibility(View.GONE);
							}
							mApplyRecords.clear();
							mApplyRecords.addAll(applyRecords);
							mAdapter.notifyDataSetChanged();
						}else{
							mNoDataView.setVisibility(View.VISIBLE);
							mApplyRecords.clear();
							mAdapter.notifyDataSetChanged();
							ShowServiceMessage.Show(mActivity,wrapper.getCode());
						}
					} catch (Exception e) {
						e.printStackTrace();
						mNoDataView.setVisibility(View.VISIBLE);
						mApplyRecords.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	protected void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Marks the list as refreshing before starting the request, so the spinner stays
				// until a callback calls onRefreshComplete.
				mListView.setRefreshing();
				loadData();
			}
		});
	}

	@Override
	protected void onActionBarLeftClick() {
		((AssetsActivity)mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(getResources().getString(R.string.return_record));
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.apply_record_layout;
	}

	@Override
	protected int getSubId() {
		return 0;
	}

}
