/*
 * Shows the signed-in user's meeting reservations in a pull-to-refresh list. When offline it reads
 * the last JSON saved under the "my_meeting_room" cache key. When online it posts the user's token
 * to the server, caches any non-empty "data" string and parses it. Both paths meet in resolveJson,
 * which refills the list shared with the adapter and toggles the spinner, refresh and no-data
 * views. The fragment registers on the Otto bus while attached, and any posted event triggers a
 * refresh. Tapping a row opens the room's detail screen for that reservation.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.act.schedule.Event;
import cn.com.pelrovio.projectk.act.schedule.JDCalculator;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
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

public class MyReserveFragment extends LegWorkBaseFragment
{
    private PullToRefreshListView mListView;
    private View                  mProgressView;
    private MyReserveAdapter      mAdapter;

    /**
     * Used only by DBAsyncTask, to turn each meeting's start and end dates into the integer day
     * fields of an Event.
     */
    private JDCalculator          mJD                 = new JDCalculator();

    private HttpUtils mHttpUtils;
    /**
     * The same list instance is handed to the adapter in initVariable, so it is refilled in place
     * and never reassigned.
     */
    private List<MeetingDetail>   mMeetingDetails     = Lists.newArrayList();
    private DbUtils               mDbUtils;

    @Override
    protected void initView()
    {
        mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
        mNoDataView = getView(R.id.nodata_wrapper, mRootView);
        mProgressView = getView(R.id.progress, mRootView);
    }

    @Override
    protected void initVariable()
    {
        mAdapter = new MyReserveAdapter(getActivity(), this, mMeetingDetails);

        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
        mDbUtils = BaseApplication.getInstance().mSchedulUtils;
    }

    @Override
    protected void initData()
    {
        // Needs mListView from initView and mAdapter from initVariable, so both must already have
        // run when this is called.
        mListView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData()
    {
        // Offline, the last cached server payload is shown instead; with no network a
        // pull-to-refresh also lands here.
        if (!NetworkUtils.isNetworkConnected(getActivity()))
        {
            String  jsonData = CachePreferencesUtils.getCache(getActivity(), "my_meeting_room");
            resolveJson(jsonData);
        }
        else
        {
            loadDataFromServer();
        }
    }

    public void loadDataFromServer()
    {
        RequestParams params = new RequestParams();
        // The only request parameter is the login token; the server works out whose reservations
        // to return from it.
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
        BaseApplication.getInstance().getHttpUtils()
                .send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_MY, params, new RequestCallBack<String>()
                {
                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        // A failed request hides the spinner and ends any pull-to-refresh in
                        // progress.
                        mProgressView.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0)
                    {
                        mProgressView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                        // Non-200 responses leave the current list untouched and only show a
                        // connection error.
                        if (arg0.statusCode != 200)
                        {
                            Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            JSONObject resultJson;
                            try
                            {
                                resultJson = new JSONObject(arg0.result);
                                // Only code 0 carries data; any other code is shown through
                                // ShowServiceMessage.
                                if (resultJson.getInt("code") == 0)
                                {
                                    String jsonData = resultJson.getString("data");
                                    // Only a non-empty payload replaces the cache, so an empty
                                    // answer keeps the last good copy for offline use.
                                    if (null != jsonData && jsonData.length() != 0)
                                    {
                                        CachePreferencesUtils.writeCache(getActivity(), "my_meeting_room", jsonData);
                                    }
                                    // Runs even for an empty payload; whatever json2List returns
                                    // for it decides whether the no-data view appears.
                                    resolveJson(jsonData);
                                }
                                else
                                {
                                    ShowServiceMessage.Show(getActivity(), resultJson.getString("code"));
                                }
                            }
                            catch (JSONException e)
                            {
                                // A malformed body is only logged. The spinner and refresh state
                                // were already reset above, so the list simply keeps its old rows.
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    @Override
    protected void initListener()
    {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Stamps the pull header with the current date and time in abbreviated form, e.g.
                // a short month name plus hour and minute.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mListView.setRefreshing();
                loadData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            		Intent intent = new Intent(getActivity(),MeetingRoomDetailActivity2.class);
            		// The pull-to-refresh list adds a header row at position 0, so list positions
            		// are one ahead of data indexes. Tapping the first meeting gives position 1,
            		// which reads index 0.
            		intent.putExtra("meeting_room_id", String.valueOf(mMeetingDetails.get(position - 1).meeting_room_id));
            		intent.putExtra("meeting_room",mMeetingDetails.get(position - 1).room_name);
            		intent.putExtra("scroll_to_millis", mMeetingDetails.get(position - 1).start_time);
                     startActivity(intent);
            }
        });
    }

    /**
     * Converts every loaded MeetingDetail into a calendar Event, saves them in one batch through
     * DbHelper and then opens the detail screen. The first execute argument must be an Integer row
     * index; doInBackground passes it through unchanged to onPostExecute.
     */
    class DBAsyncTask extends AsyncTask<Object, Integer, Integer>
    {

        @Override
        protected Integer doInBackground(Object... arg0)
        {

            List<Event> events = new ArrayList<Event>();
            long datastart = System.currentTimeMillis();

            for (int i = 0; i < mMeetingDetails.size(); i++)
            {
                MeetingDetail meetingDetail = mMeetingDetails.get(i);
                Time startTime = new Time();
                Time endTime = new Time();
                // start_time and end_time are treated as seconds since the epoch, so they are
                // scaled to milliseconds for Time.
                startTime.set(meetingDetail.start_time * 1000L);
                endTime.set(meetingDetail.end_time * 1000L);
                // Insert event to DB
                Event event = new Event();
                event.id = meetingDetail.id;
                event.allDay = meetingDetail.allDay;
                // An event is editable only when it belongs to the logged-in member and has a
                // non-zero id.
                if (meetingDetail.member_id.equals(GlobalVar.UserInfo.member_id) && meetingDetail.id != 0)
                {
                    event.editable = true;
                }
                else
                {
                    event.editable = false;
                }

                event.title = meetingDetail.title;
                event.meeting_room_id = meetingDetail.meeting_room_id;
                // Meetings whose className is "mine" get one color; every other meeting, including
                // one with a null className, gets the other.
                if (null != meetingDetail.className && meetingDetail.className.equals("mine"))
                {
                    event.color = Color.parseColor("#f89757");
                }
                else
                {
                    event.color = Color.parseColor("#4dc885");
                }
                // toMillis(true) ignores the daylight-saving flag when converting.
                event.startMillis = startTime.toMillis(true);
                event.endMillis = endTime.toMillis(true);
                // Minutes since midnight; a meeting starting at 14:30 gives 14 * 60 + 30 = 870.
                event.startTime = startTime.hour * 60 + startTime.minute;
                event.endTime = endTime.hour * 60 + endTime.minute;
                // Time.month counts from 0, so 1 is added before the date is passed to mJD.
                event.startDay = (int) mJD.getJDN(startTime.year, startTime.month + 1, 
                        startTime.monthDay, false, false);
                event.endDay = (int) mJD.getJDN(endTime.year, endTime.month + 1, endTime.monthDay,
                        false, false);

                events.add(event);
                if (meetingDetail.start_time != 0)
                {
                   
                }
            }
            // The database call is skipped when there are no meetings; a save failure is only
            // logged and the task still continues to open the detail screen.
            if (events.size() != 0)
            {
                try
                {
                    DbHelper.saveOrUpdateData2Db(mDbUtils, events);
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }
            }
            long dataend = System.currentTimeMillis();
            Log.i("zj", "execute duration = " + (dataend - datastart));
            Log.i("zj", "save success");

            // Hands the row index from execute back to onPostExecute, which uses it to pick the
            // meeting to open.
            return (Integer) arg0[0];
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread after the save. It closes the shared progress dialog before
            // opening the detail screen for mMeetingDetails at the given index.
            ProgressDialogUtils.hideProgress();

            Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
            intent.putExtra("meeting_room_id", String.valueOf(mMeetingDetails.get(result).meeting_room_id));
            intent.putExtra("meeting_room", mMeetingDetails.get(result).room_name);

            MeetingRoom room = new MeetingRoom();
            room.setRoom_name(mMeetingDetails.get(result).room_name);
            room.setMeeting_room_id(mMeetingDetails.get(result).meeting_room_id);

            Lists.newArrayList(room);
            startActivity(intent);
        }
    }
    /**
     * Assumes the host activity is a MeetingRoomActivity; any other host throws ClassCastException
     * on this click.
     */
    @Override
    protected void onActionBarLeftClick()
    {
        ((MeetingRoomActivity)getActivity()).showMenu();
    }

    /**
     * The right action-bar button opens the room-creation screen.
     */
    @Override
    protected void onActionBarRightClick()
    {
       startActivity(new Intent(getActivity(), CreateRoomActivity.class));
    }

    @Override
    protected void setActionBarTitle(TextView headView)
    {
       headView.setText(R.string.my_reserve_title);
    }

    @Override
    protected int getActionBarLeftImageResource()
    {
        return R.drawable.icon_menu_xml;
    }

    @Override
    protected int getActionBarRightImageResource()
    {
        return R.drawable.icon_jia;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.all_room_fragment_layout;
    }

    @Override
    protected int getSubId()
    {
        return 0;
    }
    public void refresh()
    {
        // Only puts the list into its refreshing state.
        mListView.setRefreshing();
    }
    /**
     * Otto matches handlers by the event's class and its supertypes, so with an Object parameter
     * every event posted on the bus calls this method.
     */
    @Subscribe
    public void refreshData(Object obj)
    {
        refresh();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Paired with the register in onAttach, so the fragment gets bus events only while
        // attached to an activity.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        BusProvider.getInstance().register(this);
    }
    
    public void resolveJson(String jsonData){
    	
    	// Shared by the cache and server paths, so the spinner and pull state are reset no matter
    	// where the JSON came from.
    	mProgressView.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        
        List<MeetingDetail> meetingDetails = MeetingDetail.json2List(jsonData);
        // A null result keeps the previous rows in memory but shows the no-data view over them.
        if (null != meetingDetails)
        {
            mMeetingDetails.clear();
            mMeetingDetails.addAll(meetingDetails);
            mNoDataView.setVisibility(View.GONE);
        }
        else
        {
            mNoDataView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
