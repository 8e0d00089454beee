/*
 * Shows a paged, pull-to-refresh list of audit records fetched from the server with the user's
 * login token and a status of "1". initData binds an adapter to mAssetRecords and starts loadData,
 * which posts the current mPageIndex; its callback clears or appends to that list and toggles the
 * progress and no-data views. Pulling down restarts at page 1, pulling up asks for the next page,
 * and tapping a row opens a detail screen for that record. initData needs initView and
 * initVariable to have run first, because it uses mListView and loadData uses mHttpUtils.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord;
import cn.com.pelrovio.projectk.act.assets.AssetRecordWrapper;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.AuditedRecordAdapter;
import cn.com.pelrovio.projectk.act.assets.AuditedRecordDetailActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditedRecordFragment extends LegWorkBaseFragment{
    private static final String TAG  = "AuditedRecordFragment";
    private PullToRefreshListView mListView;
    private AuditedRecordAdapter mAdapter;
    private HttpUtils mHttpUtils;
    /**
     * Page number sent as the "page" parameter, starting at 1. Page 1 replaces the list and later
     * pages are appended, so after pulling up to pages 2 and 3 the list holds the rows of pages 1,
     * 2 and 3 in that order.
     */
    private int mPageIndex = 1;
       private View mProgressView;
    private View mNoDataView;
    private Gson mGson = new Gson();
    /**
     * One list object backs the adapter for the fragment's life; it is filled and cleared in
     * place, and each change is followed by notifyDataSetChanged.
     */
    private List<AssetRecord> mAssetRecords = Lists.newArrayList();
    
    @Override
    protected void initView() {
        mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
        mProgressView = getView(R.id.progress, mRootView);
        mNoDataView = getView(R.id.nodata_wrapper, mRootView);
    }

    @Override
    protected void initVariable() {
        mHttpUtils = new HttpUtils();
    }

    @Override
    protected void initData() {
        mAdapter = new AuditedRecordAdapter(mActivity, mAssetRecords);
        mListView.setAdapter(mAdapter);
        loadData();
    }
    
    private void loadData(){
        // Hidden while the request is in flight and shown again by whichever callback ends up with
        // nothing to display.
        mNoDataView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(mActivity));
        params.addBodyParameter("page", String.valueOf(mPageIndex));
        params.addBodyParameter("status", "1");
        // A zero cache expiry keeps earlier replies from being reused, so each pull asks the
        // server again.
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_AUDIT_RECORD, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String info) {
                mProgressView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
                // A failed load-more steps paging back so the next pull asks for the same page
                // again. The rows already shown stay in the list.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);
                try {
                    // Any HTTP status other than 200 empties the list and shows the no-data view,
                    // whichever page was requested.
                    if (info.statusCode != 200) {
                        mNoDataView.setVisibility(View.VISIBLE);
                        mAssetRecords.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Log.i("zj", "audited result = "+info.result);
                        AssetRecordWrapper wrapper = mGson.fromJson(info.result, AssetRecordWrapper.class);
                        // Any code other than "0" is treated as a rejection: the list is emptied,
                        // paging restarts at page 1 and the code is passed to ShowServiceMessage
                        // for display.
                        if (!wrapper.getCode().equals("0")) {
                            mNoDataView.setVisibility(View.VISIBLE);
                            mAssetRecords.clear();
                            mAdapter.notifyDataSetChanged();
                            mPageIndex = 1;
                            ShowServiceMessage.Show(mActivity, wrapper.getCode());
                        } else {
                            ArrayList<AssetRecord> applyRecords = wrapper.getData().audit_list;
                            // Only an empty first page counts as no data; an empty later page,
                            // such as page 4 after three full pages, leaves the rows of pages 1 to
                            // 3 on screen.
                            if (mPageIndex == 1 && (applyRecords == null || applyRecords.size() == 0)) {
                                mNoDataView.setVisibility(View.VISIBLE);
                                mAssetRecords.clear();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Page 1 is requested by both the first load and pull-down, so old
                                // rows are dropped here before the new ones are added, which stops
                                // a refresh from duplicating them.
                                if (mPageIndex == 1) {
                                    mAssetRecords.clear();
                                }
                                mNoDataView.setVisibility(View.GONE);
                                // A later page that comes back null appends nothing.
                                if (applyRecords != null) {
                                    mAssetRecords.addAll(applyRecords);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mPageIndex = 1;
                    mNoDataView.setVisibility(View.VISIBLE);
                    mAssetRecords.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the success callback replace the list rather than append to
                // it.
                mPageIndex = 1;
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The header stays in its refreshing state until one of the loadData callbacks
                // calls onRefreshComplete.
                mListView.setRefreshing();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The index is raised before the request is sent. On a connection failure it is
                // stepped back by one; the other failure paths above set it back to 1.
                mPageIndex++;
                loadData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is cast to Serializable for putExtra, so AssetRecord must implement
                // Serializable or the tap throws ClassCastException.
                Intent intent = new Intent(mActivity, AuditedRecordDetailActivity.class);
                // list positions include the pull-to-refresh header
                intent.putExtra("extra", (Serializable)mAssetRecords.get(position - 1));
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * There is no right action bar button: this handler does nothing and the right image resource
     * is 0.
     */
    @Override
    protected void onActionBarRightClick() {
    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(getResources().getString(R.string.audited_record));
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
        return R.layout.audit_record_layout;
    }

    @Override
    protected int getSubId() {
        return 0;
    }

    /**
     * The cast means this fragment must be hosted by AssetsActivity, or tapping the menu button
     * throws ClassCastException.
     */
    @Override
    protected void onActionBarLeftClick() {
        ((AssetsActivity)mActivity).showMenu();
    }
}
