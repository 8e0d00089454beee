/*
 * Shows a pull-to-refresh list of transfer records from the server, which reloads when the user
 * pulls it. One AssetRecord list is shared with the TransferRecordAdapter, and every load clears
 * and refills it in place before notifying the adapter. loadData runs during data setup and on
 * each pull: it posts the login token and decodes the reply into an AssetRecordWrapper. Every
 * callback path hides the progress view and ends the refresh animation. Failures, non-200
 * statuses, non-"0" codes and parse errors each empty the list and show the empty-state view.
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
import cn.com.pelrovio.projectk.act.assets.TransferRecordAdapter;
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

public class TransferFragment extends LegWorkBaseFragment{
	private static final String TAG = "TransferFragment";
	private PullToRefreshListView mListView;
	private TransferRecordAdapter mAdapter;
	private HttpUtils mHttpUtils;
	private Gson mGson = new Gson();
	private View mProgressView,mNoDataView;
	/**
	 * Passed to the adapter in initData, so replacing this field with a new list would leave the
	 * adapter showing the old one.
	 */
	private List<AssetRecord> mAssetRecords = Lists.newArrayList();
	@Override
	protected void initView() {
		// The three views come from mRootView, which must already contain the layout from
		// getContentView.
		mListView = getView(R.id.listview, mRootView);
		mProgressView = getView(R.id.progress, mRootView);
		mNoDataView = getView(R.id.nodata_wrapper, mRootView);
	}

	@Override
	protected void initVariable() {
		mHttpUtils = new HttpUtils();
	}

	@Override
	protected void initData() {
		// Needs mListView from initView, and loadData uses mHttpUtils from initVariable, so those
		// setup steps must run first.
		mAdapter = new TransferRecordAdapter(mActivity, mAssetRecords);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	private void loadData(){
		RequestParams params = new RequestParams();
		// Login_util supplies the session token, which is sent as a query parameter on this POST.
		params.addQueryStringParameter("token", Login_util.getInstance().getToken(mActivity));
		// Setting the expiry to zero keeps the xUtils cache from serving a stored reply, so a pull
		// always reaches the server.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_TRANSFER_RECORD, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Transport failure: stop the spinner and animation, and clear the rows so the
				// empty view is not shown over stale data.
				mProgressView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
				mListView.onRefreshComplete();
				mAssetRecords.clear();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				// Only status 200 is parsed; every other status, even another 2xx, falls back to
				// an empty list.
				if(info.statusCode != 200) {
					mNoDataView.setVisibility(View.VISIBLE);
					mAssetRecords.clear();
					mAdapter.notifyDataSetChanged();
					return;
				}
				try {
					AssetRecordWrapper wrapper = mGson.fromJson(info.result, AssetRecordWrapper.class);
					// Any code but "0" clears the rows, shows the empty view and lets
					// ShowServiceMessage report the code to the user.
					if(!wrapper.getCode().equals("0")) {
						mNoDataView.setVisibility(View.VISIBLE);
						mAssetRecords.clear();
						mAdapter.notifyDataSetChanged();
						ShowServiceMessage.Show(mActivity, wrapper.getCode());
						return;
					}else {
						ArrayList<AssetRecord> applyRecords = wrapper.getData().flow_list;
						// The empty view is hidden only when the server returned at least one
						// record.
						if(applyRecords  != null && applyRecords.size() != 0 ) {
							mNoDataView.setVisibility(View.GONE);
						}else {
							mNoDataView.setVisibility(View.VISIBLE);
						}
						mAssetRecords.clear();
						mAssetRecords.addAll(applyRecords);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any exception while decoding or reading the wrapper, such as bad JSON or
					// missing fields, is logged and shown as an empty list.
					e.printStackTrace();
					mNoDataView.setVisibility(View.VISIBLE);
					mAssetRecords.clear();
					mAdapter.notifyDataSetChanged();
					return;
				}
				
				
			}
		});
	}
	@Override
	protected void initListener() {
		// A pull stamps the current date and time as the last-updated label, then reloads; the
		// callbacks later call onRefreshComplete to stop the animation.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Update the LastUpdatedLabel
				  String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), 
						   DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						   | DateUtils.FORMAT_ABBREV_ALL);
				  refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				   // Do work to refresh the list here.
				   mListView.setRefreshing();
				   loadData();
			}
		});
	}

	@Override
	protected void onActionBarRightClick() {
		
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(getResources().getString(R.string.transfer_record));
		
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

	/**
	 * Opening the menu needs the host to be an AssetsActivity, otherwise the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void onActionBarLeftClick() {
		((AssetsActivity)mActivity).showMenu();
		
	}

	

}
