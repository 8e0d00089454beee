/*
 * Shows the signed-in user's apply records in a pull-to-refresh list, fetched with a POST that
 * carries the login token. initData uses mListView, so it needs initView to have run first, and it
 * binds the adapter to the shared mApplyRecords list before the first request goes out. Every
 * onSuccess reply rebuilds that list in place and notifies the adapter, while onFailure leaves the
 * rows as they were. A pull-down or an event on the bus starts the list's refresh again.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.ApplyRecordAdapter;
import cn.com.pelrovio.projectk.act.assets.AssetRecord;
import cn.com.pelrovio.projectk.act.assets.AssetRecordWrapper;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.NewApplyActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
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
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ApplyRecordFragment extends LegWorkBaseFragment {
    private static final String TAG = "ApplyRecordFragment";
    private View mNoDataView;
    private View mProgressView;
    private PullToRefreshListView mListView;
    private ApplyRecordAdapter mAdapter;
    private HttpUtils mHttpUtils;
    private Gson mGson = new Gson();
    /**
     * The adapter holds this same list object, so it is only changed by clear and addAll followed
     * by notifyDataSetChanged, and it is never reassigned.
     */
    private List<AssetRecord> mApplyRecords = Lists.newArrayList();


    @Override
    protected void initView() {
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
        // The adapter gets the live list rather than a copy, which is why each change below is
        // followed by a notify call.
        mAdapter = new ApplyRecordAdapter(mActivity, mApplyRecords);
        mListView.setAdapter(mAdapter);
        loadData();
    }

    /**
     * 加载申请记录数据
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", Login_util.getInstance().getToken(mActivity));

        // A cache expiry of zero keeps the client from answering with a stored reply, so each
        // refresh goes to the server.
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_APPLY_RECORD, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // The old rows are not cleared here; the no-data view is shown and the pull
                // indicator is stopped so the list can be pulled again.
                mProgressView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
            }



            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The spinner is stopped before any branch, so it ends on every success path,
                // including the error branches below.
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);
                if (responseInfo.statusCode != 200) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mApplyRecords.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    try{
                    Log.i("zj","result="+responseInfo.result);
                    // A body that Gson cannot parse throws here, and the catch below then shows
                    // the empty state.
                    AssetRecordWrapper wrapper = mGson.fromJson(responseInfo.result, AssetRecordWrapper.class);
                    if (!wrapper.getCode().equals("0")){
                        mNoDataView.setVisibility(View.VISIBLE);
                        mApplyRecords.clear();
                        mAdapter.notifyDataSetChanged();
                        // A server code other than "0" empties the list and passes that code to
                        // ShowServiceMessage.
                        ShowServiceMessage.Show(getActivity(),wrapper.getCode());
                    }else{
                        ArrayList<AssetRecord> applyRecords = wrapper.getData().flow_list;
                        // For example, a reply with three records hides the no-data view and shows
                        // three rows, while an empty list shows the no-data view and leaves the
                        // list empty.
                        if (applyRecords==null||applyRecords.size()==0){
                            mNoDataView.setVisibility(View.VISIBLE);
                        }else{
                            mNoDataView.setVisibility(View.GONE);
                        }
                        mApplyRecords.clear();
                        // If flow_list is null, addAll throws after the clear, and the catch shows
                        // the empty state.
                        mApplyRecords.addAll(applyRecords);
                        mAdapter.notifyDataSetChanged();
                    }
                    }catch (Exception e){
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
                // Builds an abbreviated date-and-time string from the current clock, which is
                // shown as the pull header's last-updated text.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // This keeps the header in its refreshing state until onRefreshComplete runs in
                // one of the loadData callbacks.
                mListView.setRefreshing();
                loadData();
            }
        });
    }


    @Override
    protected void onActionBarRightClick() {
        // The right action bar icon opens NewApplyActivity.
        startActivity(new Intent(mActivity, NewApplyActivity.class));
    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(getResources().getString(R.string.apply_record));
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.icon_menu_xml;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.icon_xie_xml;
    }

    @Override
    protected int getContentView() {
        return R.layout.apply_record_layout;
    }

    @Override
    protected int getSubId() {
        return 0;
    }

    @Override
    protected void onActionBarLeftClick() {
        ((AssetsActivity) mActivity).showMenu();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering in onAttach and unregistering in onDetach means bus events only reach this
        // fragment while it is attached to an activity.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onNewRecordEvent(Object o) {
        // This does not call loadData directly; it only moves the list into its refreshing state.
        mListView.setRefreshing();
    }
}
