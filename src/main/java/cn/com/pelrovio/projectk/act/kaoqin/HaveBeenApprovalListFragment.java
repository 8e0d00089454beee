/*
 * Fetches the current user's already-processed clocking applications from the server and shows
 * them in a pull-to-refresh list, with a progress panel and a no-data panel. onViewCreated takes
 * the hosting ClockingAct and its shared AQuery, finds the views through that activity, builds the
 * adapter over mApplies and starts the first load. loadData posts the login token, and its
 * callback resets the panels before either filling mApplies or showing the no-data panel.
 * Pull-to-refresh and the adapter's SubmitCallBack both lead back to loadData.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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
import cn.com.pelrovio.projectk.http.HttpAddress;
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

public class HaveBeenApprovalListFragment extends Fragment {
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never reassigned,
     * so the adapter keeps seeing the same instance.
     */
    private ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
    /**
     * Views are looked up through this activity rather than the fragment's own view.
     */
    private ClockingAct mClockingAct;
    /**
     * Borrowed from the activity, not created here.
     */
    private AQuery mAQuery;
    private PullToRefreshListView mListView;
    private HaveBeenApprovalListAdapter mAdapter;
    private View mProgressWrapper;
    private static final String TAG = "zj";
    /**
     * Constant true, so debug() always logs.
     */
    private static final boolean DEBUG = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.have_been_approval_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView needs mClockingAct, and initListViewListener needs mListView and
        // mProgressWrapper.
        initVariable();
        initView();
        initListViewListener();
    }

    private void initListViewListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label is the current moment with abbreviated date and time, shown as the
                // last-updated text before reloading.
                String label = DateUtils.formatDateTime(mClockingAct, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData();
            }
        });
        // When the adapter calls onRefresh, the list is hidden behind the progress panel and
        // reloaded from scratch.
        mAdapter = new HaveBeenApprovalListAdapter(mClockingAct, mApplies, new HaveBeenApprovalListAdapter.SubmitCallBack() {
            @Override
            public void onRefresh() {
                debug("HaveBeenList onRefresh");
                mProgressWrapper.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mApplies.clear();
                loadData();
            }
        });
        mListView.setAdapter(mAdapter);
        // First fetch runs only after the adapter is attached, since the callback calls mAdapter
        // and mListView.
        loadData();
    }

    @Override
    public void onStart() {
        debug("WaitMeApprovalListFragment onStart");
        super.onStart();
    }

    private void initView() {
        mProgressWrapper = mClockingAct.findViewById(R.id.have_been_list_progress_wrapper);
        mListView = (PullToRefreshListView) mClockingAct.findViewById(R.id.have_been_list_listview);
    }

    private void initVariable() {
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }


    public void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The login token is the only request parameter.
        params.put("token", Login_util.getInstance().getToken(mClockingAct));
        debug("loadData");
        mAQuery.ajax(HttpAddress.KAOQIN_HAVE_BEEN_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Every response first resets the UI: no-data panel and progress hidden, list
                // shown and emptied, refresh animation stopped; the branches below may then reveal
                // the no-data panel.
                mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.GONE);
                mProgressWrapper.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mApplies.clear();
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    // Only HTTP 200 is parsed; any other status shows the no-data panel and a
                    // connection-error toast.
                    if (status.getCode() == 200) {
                        // A null or empty body counts as no data, with no message.
                        if (object == null || "".equals(object)) {
                            mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);

                        } else {
                            JSONObject jsonObject = null;
                            // If the body does not parse, a second try drops its first character;
                            // if that fails too, the JSONException goes to the outer catch and the
                            // list stays empty.
                            try {
                                jsonObject = new JSONObject(object);
                            } catch (JSONException e) {
                                // Retry without the leading character
                                jsonObject = new JSONObject(object.substring(1));
                                e.printStackTrace();
                            }
                            // A server "code" of 0 means success; any other code shows the no-data
                            // panel and passes the code string to ShowServiceMessage.
                            if (jsonObject == null || jsonObject.getInt("code") != 0) {
                                mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
                                ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                            } else {
                                String jsonStr = jsonObject.getString("data");
                                // "data" is read as a string, so an empty string or "[]" is
                                // treated as empty without parsing it.
                                if (jsonStr == null || jsonStr.equals("") || jsonStr.equals("[]")) {
                                    mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
                                } else {
                                    // An empty or null parse result also shows the no-data panel
                                    // instead of leaving a blank list.
                                    ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
                                    if (data == null || data.size() == 0) {
                                        mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
                                    } else {
                                        mApplies.addAll(data);
                                    }
                                }
                                // Runs on every successful-code path, after any addAll, so the
                                // list redraws with the new items.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
                        Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {
                    // Errors here are only printed, leaving the reset state: list visible but
                    // empty and no no-data panel.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes info-level logs under the "zj" tag when DEBUG is set.
     */
    void debug(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

}
