/*
 * Lists audit records page by page in a pull-to-refresh list, sending the login token, a page
 * number and a fixed status value. mPageIndex is shared by the listeners and the callbacks:
 * pull-down and bus events reset it to 1, pull-up raises it before the request, and failures step
 * it back. Page 1 replaces the shared mAssetRecords list and later pages append to it. The adapter
 * holds that same list and is notified after each change. Tapping a row opens
 * AuditRecordDetailActivity with the chosen record.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.app.Activity;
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
import cn.com.pelrovio.projectk.act.assets.AuditRecordAdapter;
import cn.com.pelrovio.projectk.act.assets.AuditRecordDetailActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditRecordFragment extends LegWorkBaseFragment {
    private static final String TAG = "AuditRecordFragment";
    private View mNoDataView;
    private View mProgressView;
    private PullToRefreshListView mListView;
    private AuditRecordAdapter mAdapter;
    private HttpUtils mHttpUtils;
    /**
     * Page numbers start at 1; a failed later page steps this back so the next pull-up retries it.
     */
    private int mPageIndex = 1;
    private Gson mGson = new Gson();
    /**
     * The adapter shares this list object, and row clicks index into it, so it is only changed in
     * place.
     */
    private List<AssetRecord> mAssetRecords = Lists.newArrayList();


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
        mAdapter = new AuditRecordAdapter(mActivity, mAssetRecords);
        mListView.setAdapter(mAdapter);
        // The first load always asks for page 1.
        loadData(mPageIndex);
    }

    /**
     * 加载审核记录数据
     */
    private void loadData(final int pageIndex) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(mActivity));
        params.addBodyParameter("page", String.valueOf(pageIndex));
        // The status parameter is sent as the fixed string "0" on every request.
        params.addBodyParameter("status", "0");
        // A cache expiry of zero makes each page request go to the server instead of reusing a
        // stored reply.
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_AUDIT_RECORD, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                mProgressView.setVisibility(View.GONE);
                // Rows already loaded stay in the list; only the views and the page counter change
                // here.
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
                // A failed pull-up steps back one page, so the next pull-up asks for the failed
                // page again.
                if (mPageIndex>1){
                    mPageIndex--;
                }
                Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
            }



            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);
                try{
                if (responseInfo.statusCode != 200) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mAssetRecords.clear();
                    mAdapter.notifyDataSetChanged();
                } else {

                    Log.i("zj","auditrecord result="+responseInfo.result);
                    AssetRecordWrapper wrapper = mGson.fromJson(responseInfo.result, AssetRecordWrapper.class);
                    if (!wrapper.getCode().equals("0")){
                        mNoDataView.setVisibility(View.VISIBLE);
                        mAssetRecords.clear();
                        mAdapter.notifyDataSetChanged();
                        // A server error clears the list and resets paging, so the next pull-up
                        // asks for page 2.
                        mPageIndex=1;
                        ShowServiceMessage.Show(mActivity, wrapper.getCode());
                    }else{
                        ArrayList<AssetRecord> applyRecords = wrapper.getData().audit_list;
                        // For example, a page-1 reply with no records shows the no-data view. If
                        // pages 1 and 2 are loaded and page 3 comes back empty, the else branch
                        // adds nothing, keeps both pages visible, and leaves mPageIndex at 3, so
                        // the next pull-up asks for page 4.
                        if (mPageIndex == 1 && (applyRecords==null||applyRecords.size()==0)) {
                            mNoDataView.setVisibility(View.VISIBLE);
                            mAssetRecords.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // The field, not the requested page, decides clearing. A pull-down
                            // sets the field to 1 before calling loadData(1), so that reply
                            // replaces the old rows.
                            if (mPageIndex == 1)
                                mAssetRecords.clear();
                            // If a pull-up raised the field while a page-1 request was still
                            // pending, the page-1 reply sets it back to 1.
                            if (pageIndex == 1) {
                                mPageIndex = 1;
                            }
                            mNoDataView.setVisibility(View.GONE);
                            // A null list on a later page makes addAll throw; the catch steps the
                            // page back.
                            mAssetRecords.addAll(applyRecords);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                }catch (Exception e){
                    e.printStackTrace();
                    // Like onFailure, a thrown exception steps back one page but never below page
                    // 1.
                    if (mPageIndex>1){
                        mPageIndex--;
                    }
                }
            }
        });
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(mActivity, AuditRecordDetailActivity.class);
                // The click position is one ahead of the list index, so position 1 opens the first
                // record. The cast requires AssetRecord to be Serializable, or a
                // ClassCastException is thrown.
                intent.putExtra("extra", (Serializable) mAssetRecords.get(position - 1));
                mActivity.startActivity(intent);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before the request makes the reply take the clearing branch in
                // onSuccess.
                mPageIndex = 1;
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The page advances before the request; failure paths move it back one.
                mPageIndex++;
                // For example, with pages 1 and 2 loaded, a pull-up sets the field to 3 and
                // requests page 3. A failure puts the field back to 2, so the next pull-up retries
                // page 3.
                loadData(mPageIndex);
            }
        });

    }


    @Override
    protected void onActionBarRightClick() {

    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(getResources().getString(R.string.audit_record));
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

    @Override
    protected void onActionBarLeftClick() {
        ((AssetsActivity) mActivity).showMenu();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment is registered only while attached, so refresh events are delivered only
        // between onAttach and onDetach.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onRefreshListView(Object object) { //刷新列表
        // Paging restarts at 1, so the reply to loadData(1) takes the clearing branch and later
        // pull-ups continue from page 2.
        mPageIndex = 1;
        // The list is cleared and the adapter notified at once, keeping the ListView in step.
        mAssetRecords.clear();
        mAdapter.notifyDataSetChanged();
        loadData(1);

    }
}
