/*
 * Lists the user's meetings in a pull-to-refresh list. initView finds the views, and initVariable
 * registers on the Otto bus and builds the adapter over meetingList. initData attaches the
 * adapter, starts the first load and clears this screen's notification. loadData posts the token
 * and returns JSON. On success it clears and refills meetingList in place, never reassigning it,
 * and calls notifyDataSetChanged so the adapter sees the new rows. Empty results, parse errors and
 * network failures show a lazily inflated no-data view. A bus event starts a refresh, and tapping
 * a row opens the details for that meeting_id.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingActivity extends LegWorkBaseActivity {
    /**
     * Passed to NotificationUtil.clearNotification when data is first loaded.
     */
    public static final int APPID = 14;
    private static final String TAG = "NoticesFragment";
    
    protected PullToRefreshListView mListView;

    /**
     * Handed to the adapter once; later loads only clear and refill it, never replace it.
     */
    private ArrayList<Meeting> meetingList = new ArrayList<Meeting>();
    
    private MeetingAdapter mAdapter;

    private View mNoDataView;

    private View mProgressView;

    private ViewStub mStubNoData;

    /**
     * A ViewStub can be inflated only once and a second inflate throws IllegalStateException, so
     * this flag records that the stub has already become mNoDataView.
     */
    protected boolean mIsInflate;
    
    @Override
    protected void initView() {
        mListView = (PullToRefreshListView) getView(R.id.listview);
        mProgressView = getView(R.id.progress);
        mStubNoData = (ViewStub) getView(R.id.stub_nodata);
        
    }

    @Override
    protected void initVariable() {
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to this
        // finished activity and keeps delivering events to it.
        BusProvider.getInstance().register(this);
        mAdapter = new MeetingAdapter(this, meetingList);
    }

    @Override
    protected void initData() {
        mListView.setAdapter(mAdapter);
        loadData();
        NotificationUtil.getInstance(this).clearNotification(APPID);
    }

    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds an abbreviated date-and-time label for the pull header, showing when the
                // list was last refreshed.
                String label = DateUtils.formatDateTime(
                        MeetingActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                mListView.setRefreshing();
                // Every pull starts a new request, and onLoadFinish ends the refreshing state when
                // the reply arrives.
                loadData();
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MeetingActivity.this, MeetingDetailsActivity.class);
				// PullToRefreshListView counts its header as position 0, so tapping the first
				// meeting gives position 1 and reads index 0.
				intent.putExtra("meeting_id", meetingList.get(position-1).getMeeting_id());
				startActivity(intent);
			}
		});
        
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // Sends the login token and a fixed source value as POST body fields.
        params.addBodyParameter("token", Login_util.getInstance().getToken(this));
        params.addBodyParameter("source", "3");

        BaseApplication.getInstance().getHttpUtils()
                .send(
                        HttpRequest.HttpMethod.POST,
                        HttpAddress.MEETING_INDEX,
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception,
                                    String info) {
                                // On failure the rows already in meetingList stay as they are;
                                // only the no-data view and an error toast are added.
                                onLoadFinish();
                                showNoDataView();
                                Toast.makeText(
                                        MeetingActivity.this,
                                        getResources().getString(
                                                (R.string.error_connect)), Toast.LENGTH_LONG)
                                        .show();

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                onLoadFinish();
                                // A non-200 status only toasts; the list and no-data view stay
                                // unchanged.
                                if (info.statusCode != 200) {
                                    Toast.makeText(
                                            MeetingActivity.this,
                                            R.string.error_connect,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    try {
                                        JSONObject dataResult = new JSONObject(
                                                info.result);
                                        Log.i("zj", "meeting result="
                                                + info.result);
                                        // getString also returns a numeric code as text, so both
                                        // "0" and 0 count as success; any other code goes to
                                        // ShowServiceMessage for display.
                                        if (!dataResult.getString("code")
                                                .equals("0")) {
                                            ShowServiceMessage
                                            .Show(MeetingActivity.this,
                                                    dataResult
                                                            .getString("code"));
                                        } else {
                                            // Clearing and notifying before parsing removes the
                                            // old rows even when data turns out empty.
                                            meetingList.clear();
                                            mAdapter.notifyDataSetChanged();
                                            @SuppressWarnings("unchecked")
                                            List<Meeting> meetings = (ArrayList<Meeting>) Meeting
                                                    .json2List(dataResult
                                                            .getString("data"));
                                            // A null or empty list leaves the cleared list on
                                            // screen with the no-data view over it.
                                            if (meetings == null || meetings.size() == 0) {
                                                showNoDataView();
                                            } else {
                                                // Hides a no-data view left over from an earlier
                                                // empty or failed load.
                                                if (mNoDataView != null) {
                                                    mNoDataView
                                                            .setVisibility(View.GONE);
                                                }
                                                meetingList.addAll(meetings);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A missing code or data key, or a non-object body, ends
                                        // up here and shows the no-data view.
                                        e.printStackTrace();
                                        showNoDataView();
                                    }
                                }
                            }

                            // Runs first in both callbacks, so the spinner and the pull state
                            // always end whatever the outcome.
                            public void onLoadFinish() {
                                mListView.onRefreshComplete();
                                mProgressView.setVisibility(View.GONE);
                            }
                        });
    }

    /**
     * The first call inflates the stub, which makes it visible; later calls only set the existing
     * view visible again.
     */
    protected void showNoDataView() {
        if (!mIsInflate) {
            mNoDataView = mStubNoData.inflate();
            mIsInflate = true;
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes Object, and Otto delivers events to handlers for any supertype, so any event posted on
     * this bus reaches this method.
     */
    @Subscribe
    public void onRefreshEvent(Object obj) {
        // Only once the no-data view exists does it swap that view for the progress spinner; the
        // list is then put in its refreshing state either way.
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        }
        mListView.setRefreshing();
    }

    @Override
    protected void onActionBarLeftClick() {
    	finish();
    }

    @Override
    protected void onActionBarRightClick() {
    	// Opens the new-meeting screen; this list is not reloaded when returning unless a refresh
    	// is triggered.
    	Intent intent = new Intent(this, NewMeetingActivity.class);
    	startActivity(intent);
    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(R.string.meeting);
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.icon_huiyiyaoqing_selector;
    }

    @Override
    protected int getContentView() {
        return R.layout.meeting_layout;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Unregisters after super.onDestroy, so events stop reaching this activity once it is
        // destroyed.
        BusProvider.getInstance().unregister(this);
    }
}
