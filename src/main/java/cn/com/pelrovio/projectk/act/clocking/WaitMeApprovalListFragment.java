/*
 * Shows a pull-to-refresh list of applications waiting for the current user's approval, loaded
 * from the server or, when offline, from a cached JSON string. onViewCreated takes the host
 * ClockingAct and its AQuery, finds the views, builds the adapter and starts the first load.
 * loadData picks between the cache and loadDataFromServer, and both routes end in resolveJson.
 * resolveJson appends parsed ClockingApply items to mApplies and notifies the adapter. Callers
 * clear mApplies before each reload, and a global flag checked in onResume forces a reload when it
 * is set.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 待我审批的页面(下属的补卡,/请假/加班)
 */
public class WaitMeApprovalListFragment extends Fragment {
    private static final String TAG = "zj";
    private static final boolean DEBUG = true;
    private AQuery mAQuery;
    private PullToRefreshListView mListView;
    private WaitMeApprovalListAdapter mAdapter;
    /**
     * The list given to the adapter; it is cleared and refilled in place and never reassigned, so
     * that instance is always the one holding the current rows.
     */
    private ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
    private ClockingAct mClockingAct;
    private View mProgressWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes from XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.wait_me_approval_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView and loadData use mClockingAct and mAQuery set here, and
        // initListViewListener needs mListView from initView.
        initVariable();
        initView();
        initListViewListener();
    }

    private void initListViewListener() {
        // A pull sets the "last updated" label to the current date and time, then reloads; both
        // load paths clear mApplies themselves, so nothing is cleared here.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新时间
                String label = DateUtils.formatDateTime(mClockingAct,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData();
            }
        });
        // When the adapter reports a submit, the progress view replaces the list until a load path
        // hides it again and shows the list.
        mAdapter = new WaitMeApprovalListAdapter(mClockingAct, mApplies, new WaitMeApprovalListAdapter.SubmitCallBack() {
            @Override
            public void onRefresh() {
                debug("WaitMeActivity onRefresh");
                mProgressWrapper.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mApplies.clear();
                loadData();
            }
        });
        mListView.setAdapter(mAdapter);
        // First load when the view is created; later reloads come from a pull, the adapter
        // callback or onResume.
        loadData();

    }

    @Override
    public void onResume() {
        debug("WaitMeApprovalListFragment onResume");
        // One-shot flag: it is reset after the reload so later resumes do not fetch again until it
        // is set elsewhere.
        if (GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH) {
            debug("CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH");
            mApplies.clear();
            loadData();
            GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = false;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        debug("WaitMeApprovalListFragment onStart");
        super.onStart();
    }

    private void initView() {
        // Looked up through the activity, so these ids are searched in the activity's whole view
        // hierarchy, not only in this fragment's view.
        mProgressWrapper = mClockingAct.findViewById(R.id.wait_me_list_progress_wrapper);
        mListView = (PullToRefreshListView) mClockingAct.findViewById(R.id.wait_me_list_listview);
    }

    private void initVariable() {
        mClockingAct = (ClockingAct) getActivity();
        // The activity's AQuery is shared, so mAQuery.id(R.id.nodata_wrapper) also resolves
        // against the activity.
        mAQuery = mClockingAct.mAQuery;
    }

    /**
     * Without a network the list is refilled from the last cached "data" string; with no cache
     * the progress view is hidden and the "no data" view is shown.
     */
    public void loadData() {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            String jsonData = CachePreferencesUtils.getCache(getActivity(),
                    "clocking_wait_approval");
            // An empty cached string counts as no cache and takes the "no data" branch.
            if (jsonData != null && jsonData.length() != 0) {
                mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.GONE);
                mProgressWrapper.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mApplies.clear();
                // Ends the pull-to-refresh spinner; the offline path never waits, so it is ended
                // right away.
                mListView.onRefreshComplete();
                resolveJson(jsonData);
            } else {
                mProgressWrapper.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mApplies.clear();
                mListView.onRefreshComplete();
                // resolveJson(null) shows the "no data" view and notifies the adapter, which now
                // has an empty list.
                resolveJson(null);
            }
        } else {
            loadDataFromServer();
        }
    }

    public void loadDataFromServer() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String token = Login_util.getInstance().getToken(mClockingAct);
        params.put("token", token);
        // The request carries the login token and a fixed type value of 3.
        params.put("type", 3);
        mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // The UI is reset before the response is checked: "no data" hidden, list shown and
                // emptied, spinner ended. Old rows vanish even when the request fails.
                mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.GONE);
                mProgressWrapper.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mApplies.clear();
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        if (object != null && !"".equals(object)) {
                            JSONObject jsonObject;
                            try {
                                // If parsing fails, it is retried once without the first
                                // character, e.g. one stray character before "{". A second failure
                                // goes to the outer JSONException catch.
                                jsonObject = new JSONObject(object);
                            } catch (JSONException e) {

                                jsonObject = new JSONObject(object.substring(1));
                                e.printStackTrace();
                            }
                            if (jsonObject != null
                                    && jsonObject.getInt("code") == 0) {
                                String jsonData = jsonObject.getString("data");
                                if (jsonData != null && jsonData.length() != 0) {
                                    // Only non-empty data is written, so an empty reply keeps the
                                    // older cache for offline use.
                                    CachePreferencesUtils.writeCache(getActivity(), "clocking_wait_approval", jsonData);
                                }
                                resolveJson(jsonData);
                            } else {
                                mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
                                // The server's code is passed as a string for ShowServiceMessage
                                // to turn into a message.
                                ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                            }
                        } else {
                            mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On a non-200 status only a toast is shown; the list stays visible but
                        // empty and the "no data" view stays hidden.
                        Toast.makeText(
                                mClockingAct,
                                mClockingAct.getResources()
                                        .getString(R.string.toast_servers_busy),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors leave the emptied list and show the "no data" view.
                    mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    void debug(String msg) {
        Log.i(TAG, msg);
    }

    public void resolveJson(String jsonStr) {
        // Treats null, "" and "[]" as empty. Rows are appended, not replaced, which is why each
        // caller clears mApplies first.
        if (jsonStr != null && !jsonStr.equals("") && !jsonStr.equals("[]")) {
            ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
            if (data != null && data.size() != 0) {
                mApplies.addAll(data);
            } else {
                mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
            }
        } else {
            mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
        }
        // Always called, so the adapter also updates after the "no data" branches.
        mAdapter.notifyDataSetChanged();
    }
}
