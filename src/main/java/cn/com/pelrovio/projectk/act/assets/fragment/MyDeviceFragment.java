/*
 * Shows the user's devices in a pull-to-refresh list loaded by a single request, with no paging.
 * loadData asks mRequestService.loadMyDevices for the list, and its callback replaces the contents
 * of mDevices, which backs the adapter, then shows or hides the no-data view. Pulling down simply
 * runs loadData again. The left action bar button opens the AssetsActivity menu.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.Device;
import cn.com.pelrovio.projectk.act.assets.MyDeviceAdapter;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestCallBackCommon;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestError;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyDeviceFragment extends LegWorkBaseFragment{
    private final static String TAG = "MyDeviceFragment";
    private PullToRefreshListView mListView;
    private MyDeviceAdapter mAdapter;
    private View mProgressView;
    private View mNoDataView;
    /**
     * Filled and cleared in place; every callback that changes it calls notifyDataSetChanged
     * afterwards.
     */
    private List<Device> mDevices = Lists.newArrayList();
    
    @Override
    protected void initView() {
        mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
        mProgressView = getView(R.id.progress, mRootView);
        mNoDataView = getView(R.id.nodata_wrapper, mRootView);        
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initData() {
        mAdapter = new MyDeviceAdapter(mActivity, mDevices);
        mListView.setAdapter(mAdapter);
        loadData();
    }
    
    private void loadData(){
        mRequestService.loadMyDevices(mActivity, new HttpRequestCallBackCommon<List<Device>>() {

            @Override
            public void onSuccess(List<Device> data) {
                // Clearing before the null check means an empty or null reply leaves no stale
                // devices on screen while the no-data view is shown.
                mDevices.clear();
                if (data == null || data.size() == 0) {
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mNoDataView.setVisibility(View.GONE);
                    mDevices.addAll(data);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequestError error, String msg) {
                mNoDataView.setVisibility(View.VISIBLE);
                mDevices.clear();
                mAdapter.notifyDataSetChanged();
                // An onCodeError failure passes msg to ShowServiceMessage; any other error kind
                // shows the generic connection error toast instead.
                if (error == HttpRequestError.onCodeError) {
                    ShowServiceMessage.Show(getActivity(), msg);
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
                }
            }

            // Stopping the pull-to-refresh animation and hiding the progress view happen only
            // here, not in onSuccess or onFailure.
            @Override
            public void onLoadFinish() {
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Each pull reloads the whole list; with no page number, the reply replaces
                // everything shown.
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
        headView.setText(getResources().getString(R.string.my_device));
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
        return R.layout.mydevice_layout;
    }

    @Override
    protected int getSubId() {
        return 0;
    }

    /**
     * The cast requires the host activity to be AssetsActivity; any other host throws
     * ClassCastException when the menu button is tapped.
     */
    @Override
    protected void onActionBarLeftClick() {
        ((AssetsActivity)mActivity).showMenu();
    }

}
