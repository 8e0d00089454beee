/*
 * Shows the meeting rooms in a pull-to-refresh list, and loads a room's bookings into the schedule
 * database before opening its detail screen. When the network is up, room data comes from a POST
 * that carries the login token. When it is down, the data comes from the JSON cached under
 * "all_meeting_room". Both routes end in resolveJson, which refills mRooms, the list the adapter
 * was built on. checkDetail fetches the bookings for today, clears stored events and hands a
 * non-empty result to DBAsyncTask, which turns each booking into an Event off the main thread,
 * saves them and then opens the detail screen.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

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

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Weeks;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRoomFragment extends LegWorkBaseFragment {
    /**
     * Turns a year, a 1-based month and a day into the Julian day numbers that become
     * Event.startDay and Event.endDay.
     */
    private JDCalculator mJD = new JDCalculator();
    private PullToRefreshListView mListView;
    private HttpUtils mHttpUtils;
    private DbUtils mDbUtils;
    /**
     * The adapter reads this same list instance, so it is only cleared and refilled, never
     * reassigned. It is also sent whole, as a Serializable extra, to the detail screen.
     */
    private List<MeetingRoom> mRooms = Lists.newArrayList();
    /**
     * checkDetail replaces this list, and DBAsyncTask then reads it on a background thread, so it
     * must be set before the task is executed.
     */
    private List<MeetingDetail> mMeetingDetails = Lists.newArrayList();
    private AllRoomAdapter mAdapter;
    /**
     * The loading indicator; resolveJson and both server callbacks hide it.
     */
    private View mProgressView;
    /**
     * Shown only when the room JSON parses to null.
     */
    private View mNoDataView;

    @Override
    protected void initView() {
        mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
        mProgressView = getView(R.id.progress, mRootView);
        mNoDataView = getView(R.id.nodata_wrapper, mRootView);

    }

    @Override
    protected void initVariable() {
        // Both helpers come from the application object, so this fragment shares its HTTP client
        // and schedule database with the rest of the app.
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
        mDbUtils = BaseApplication.getInstance().mSchedulUtils;
        // The adapter gets the fragment itself and the live mRooms list.
        mAdapter = new AllRoomAdapter(getActivity(), this, mRooms);

    }

    @Override
    protected void initData() {
        // The adapter is attached before the first load, so the notifyDataSetChanged call in
        // resolveJson has a list to update.
        mListView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData()
    {
        // When offline, the last cached server payload is shown instead of making a request.
        if (!NetworkUtils.isNetworkConnected(getActivity()))
        {
            // The cache key must match the one written in loadDataFromServer.
            String jsonData = CachePreferencesUtils.getCache(getActivity(), "all_meeting_room");
            resolveJson(jsonData);
        } else
        {
            loadDataFromServer();
        }
    }

    public void loadDataFromServer()
    {
        RequestParams params = new RequestParams();
        // The login token is the only body parameter for the room list.
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_LIST, params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onFailure(HttpException exception, String msg)
                    {
                        // Each callback hides the indicator and ends the pull-refresh state, so a
                        // failed request does not leave the header spinning.
                        mProgressView.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        mProgressView.setVisibility(View.GONE);
                        mListView.onRefreshComplete();
                        // A reply that does not have HTTP 200 is treated like a connection error
                        // and is not parsed.
                        if (responseInfo.statusCode != 200)
                        {
                            Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                        } else
                        {
                            try
                            {

                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // A non-zero business code is shown as a server message chosen by
                                // the code string, and the room list stays as it was.
                                if (jsonObject.getInt("code") != 0)
                                {

                                    ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                                } else
                                {
                                    String jsonData = jsonObject.getString("data");
                                    // Only non-empty data overwrites the cache, so an empty reply
                                    // keeps the last good offline copy. resolveJson still receives
                                    // that empty data.
                                    if (jsonData != null && jsonData.length() != 0)
                                    {
                                        CachePreferencesUtils.writeCache(getActivity(), "all_meeting_room", jsonData);
                                    }
                                    resolveJson(jsonData);
                                }

                            } catch (JSONException e)
                            {
                                // Parse errors are only logged; the indicator and the refresh
                                // state were already cleared above.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The refresh header label is the current date and time in the abbreviated system
                // format.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-refresh follows the same online/offline choice as the first load.
                loadData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
                // The clicked position is shifted down by one before indexing mRooms, so position
                // 1 opens mRooms.get(0).
                intent.putExtra("meeting_room_id", String.valueOf(mRooms.get(position - 1).getMeeting_room_id()));
                intent.putExtra("meeting_room", mRooms.get(position - 1).getRoom_name());
                // The whole room list goes with the intent, so the detail screen can offer the
                // other rooms.
                intent.putExtra("rooms", (Serializable) mRooms);
                startActivity(intent);
            }
        });
    }

    /**
     * Casts the host activity, so this fragment must be hosted by MeetingRoomActivity for the left
     * button to work.
     */
    @Override
    protected void onActionBarLeftClick() {
        ((MeetingRoomActivity) getActivity()).showMenu();
    }

    @Override
    protected void onActionBarRightClick() {
        startActivity(new Intent(getActivity(), CreateRoomActivity.class));
    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(R.string.meeting_allroom_title);
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.icon_menu_xml;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.icon_jia;
    }

    @Override
    protected int getContentView() {
        return R.layout.all_room_fragment_layout;
    }

    @Override
    protected int getSubId() {
        return 0;
    }

    public void refreshView()
    {
        mListView.setRefreshing();
    }


    /**
     * Shows a blocking progress dialog, requests the bookings for today, clears stored events and
     * then opens the detail screen for mRooms.get(position). Unlike the click handler, it uses
     * position without an offset. Every exit path hides the dialog, either here or in
     * DBAsyncTask.onPostExecute.
     */
    void checkDetail(final int position)
    {
        ProgressDialogUtils.showProgress(getString(R.string.loading), getActivity());

        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
        // The date for today in the device's default time zone, formatted by date4j as a
        // zero-padded year-month-day string.
        params.addBodyParameter("today", DateTime.today(TimeZone.getDefault()).format("YYYY-MM-DD"));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_DETAIL, params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onFailure(HttpException exception, String msg)
                    {
                        ProgressDialogUtils.hideProgress();
                        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        
                        // Every error branch here must hide the dialog itself, because no task
                        // runs afterwards to do it.
                        if (responseInfo.statusCode != 200)
                        {
                            ProgressDialogUtils.hideProgress();
                            Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                        } else
                        {
                            try
                            {

                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                if (jsonObject.getInt("code") != 0)
                                {
                                    ProgressDialogUtils.hideProgress();
                                    ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                                } else
                                {
                                    // Stored events are deleted right after parsing, so an empty
                                    // result also leaves the schedule database with no events.
                                    mMeetingDetails = MeetingDetail.json2List(jsonObject.getString("data"));
                                    DbHelper.deleteAllEvent(mDbUtils);
                                    // With no bookings, there is nothing to convert, so the detail
                                    // screen opens at once and the background task is skipped.
                                    if (mMeetingDetails==null||mMeetingDetails.size()==0)
                                    {
                                        ProgressDialogUtils.hideProgress();
                                        Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
                                        intent.putExtra("meeting_room_id", String.valueOf(mRooms.get(position).getMeeting_room_id()));
                                        intent.putExtra("rooms", (Serializable) mRooms);
                                        intent.putExtra("meeting_room", mRooms.get(position).getRoom_name());
                                        // Only this path adds the meeting_room_detail extra; the
                                        // path through DBAsyncTask relies on the saved events
                                        // instead.
                                        intent.putExtra("meeting_room_detail", (Serializable) mMeetingDetails);
                                        startActivity(intent);
                                    }else
                                    {
                                        // 开始事件转换并存到数据库
                                        new DBAsyncTask().execute(position);
                                        
                                    }

                                }

                            } catch (JSONException e)
                            {
                                // JSON and database errors are both reported as a connection
                                // error, after the dialog is hidden.
                                e.printStackTrace();
                                ProgressDialogUtils.hideProgress();
                                Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                            } catch (DbException e)
                            {
                                e.printStackTrace();
                                ProgressDialogUtils.hideProgress();
                                Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    public void resolveJson(String jsonData)
    {
        // Called for both cached and server data, so it also ends any pull-refresh that is in
        // progress.
        mProgressView.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        List<MeetingRoom> meetingRooms = MeetingRoom.json2List(jsonData);
        // A null parse result shows the no-data view and leaves mRooms as it was, so rooms shown
        // earlier stay listed.
        if (meetingRooms == null)
        {
            mNoDataView.setVisibility(View.VISIBLE);
        } else
        {
            mNoDataView.setVisibility(View.GONE);
            // Clearing and refilling in place keeps the adapter and mRooms pointing at the same
            // list.
            mRooms.clear();
            mRooms.addAll(meetingRooms);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts mMeetingDetails into Events on a background thread and saves them. It takes the
     * room position as its only argument and returns that position unchanged, so onPostExecute can
     * open the matching room on the main thread.
     */
    class DBAsyncTask extends AsyncTask<Object, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Object... args)
        {
            List<Event> events = new ArrayList<Event>();
            // Start time for the duration that is logged after saving.
            long firstTime = System.currentTimeMillis();
            for (int i = 0; i < mMeetingDetails.size(); i++)
            {
                MeetingDetail meetingDetail = mMeetingDetails.get(i);
                Time startTime = new Time();
                Time endTime = new Time();
                // Booking times are in seconds. Multiplying by 1000L gives milliseconds in long
                // arithmetic, for example 3600 becomes 3,600,000.
                startTime.set(meetingDetail.start_time * 1000L);
                endTime.set(meetingDetail.end_time * 1000L);
                Event event = new Event();
                event.id = meetingDetail.id;
                event.allDay = meetingDetail.allDay;
                // A booking can be edited only when it belongs to the logged-in member and has a
                // non-zero id. All other bookings are read-only.
                if(meetingDetail.member_id.equals(GlobalVar.UserInfo.member_id)&&meetingDetail.id != 0)
                {
                    event.editable = true;
                }else
                {
                    event.editable=false;
                }
                
                event.title = meetingDetail.title;
                event.meeting_room_id = meetingDetail.meeting_room_id;
                // Bookings whose className is "mine" get one fixed color. All others, including a
                // null className, get the other color.
                if (meetingDetail.className != null && meetingDetail.className.equals("mine"))
                {
                    event.color = Color.parseColor("#f89757");
                } else
                {
                    event.color = Color.parseColor("#4dc885");
                }
                // toMillis(true) converts without a daylight-saving adjustment.
                event.startMillis = startTime.toMillis(true);
                event.endMillis = endTime.toMillis(true);
                // Start and end are stored as minutes since midnight, for example 9:30 gives 9 *
                // 60 + 30 = 570.
                event.startTime = startTime.hour * 60 + startTime.minute;
                event.endTime = endTime.hour * 60 + endTime.minute;
                // Time.month is 0-based, so 1 is added before computing the Julian day; March
                // (month 2) is passed as 3.
                event.startDay = (int) mJD.getJDN(startTime.year, startTime.month + 1, startTime.monthDay, false, false);
                event.endDay = (int) mJD.getJDN(endTime.year, endTime.month + 1, endTime.monthDay, false, false);
                events.add(event);
                if (meetingDetail.start_time != 0)
                {
                }
            }
            
            // An empty list skips the database write entirely.
            if (events.size() != 0)
            {
                try
                {
                    DbHelper.saveOrUpdateData2Db(mDbUtils, events);
                } catch (DbException e)
                {
                    // A failed save is only logged; onPostExecute still runs and opens the detail
                    // screen.
                    e.printStackTrace();
                }
            }
            Log.i("zj","execute duration = " +(System.currentTimeMillis()-firstTime));
            Log.i("zj", "save success");
            // The position passed to execute comes back as the result and reaches onPostExecute.
            return (Integer) args[0];
        }

        /**
         * Expands a repeating booking according to loop.loop_type. Type 1 (daily) is handed to
         * computeDayLoop, which appends copies to the events list. Type 2 converts the booking and
         * loop bounds to LocalDateTime and counts the whole weeks between the loop start and end.
         */
        private void computeLoop(List<Event> events, MeetingDetail meetingDetail, Time startTime, Time endTime, Event event)
        {
            switch (Integer.valueOf(meetingDetail.loop.loop_type))
            {
              
                case 1://每天
                    computeDayLoop(events, meetingDetail, startTime, endTime, event);
                    break;
                case 2://每周
                    
                    //计算
                    LocalDateTime startLocalDateTime =  new LocalDateTime(startTime.normalize(true));
                    LocalDateTime endLocalDateTime =  new LocalDateTime(endTime.normalize(true));
                    // The loop start is set to hour 17 and the loop end to hour 18, so the end is
                    // always one hour later on the same clock. A whole-unit count between them
                    // then equals the difference in calendar dates.
                    LocalDateTime loopStarDateTime =  new LocalDateTime(meetingDetail.loop.start_datetamp * 1000L).withHourOfDay(17);
                    LocalDateTime loopEndDateTime =  new LocalDateTime(meetingDetail.loop.end_datetamp * 1000L).withHourOfDay(18);
                    //获取两个日期间有多少个周
                    int weeksCout = Weeks.weeksBetween(loopStarDateTime,loopEndDateTime).getWeeks();
                    
                    break;
                case 3:
                    break;
                case 4:
                    break;
            }

        }

        /**
         * Appends shifted deep copies of event to events. When day_value is 2, there are 31 copies
         * one day apart. Otherwise there is one copy per day of the loop span, capped at 31, each
         * day_value days after the previous one. Only the millisecond times and Julian days
         * change; title, color and the minutes of the day stay as cloned.
         */
        private void computeDayLoop(List<Event> events, MeetingDetail meetingDetail, Time startTime, Time endTime, Event event)
        {
            // A day_value of 2 ignores the loop's own start and end dates.
            if (meetingDetail.loop.loop_day.day_value==2)
            {
                //计算
                LocalDateTime startLocalDateTime =  new LocalDateTime(startTime.normalize(true));
                LocalDateTime endLocalDateTime =  new LocalDateTime(endTime.normalize(true));
                
                // Produces exactly 31 occurrences, covering the 31 days after the original
                // booking.
                for (int j=0;j<31;j++)
                {
                    Event deepClone = null;
                    try
                    {
                        // A deep copy gives each occurrence its own Event, so changing one copy's
                        // times does not change the others.
                        deepClone = event.deepClone();
                    } catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Dates are advanced before they are assigned, so the first copy falls one day
                    // after the original and the original itself is not added again.
                    startLocalDateTime = startLocalDateTime.plusDays(1);
                    endLocalDateTime = endLocalDateTime.plusDays(1);
                    deepClone.startMillis = startLocalDateTime.toDateTime().toDate().getTime();
                    deepClone.endMillis = endLocalDateTime.toDateTime().toDate().getTime();
                    deepClone.startDay = (int) mJD.getJDN(startLocalDateTime.getYear(), startLocalDateTime.getMonthOfYear(), startLocalDateTime.getDayOfMonth(), false, false);
                    deepClone.endDay = (int) mJD.getJDN(endLocalDateTime.getYear(), endLocalDateTime.getMonthOfYear(), endLocalDateTime.getDayOfMonth(), false, false);
                    events.add(deepClone);
                }
            }else
            {
                //计算
                LocalDateTime startLocalDateTime =  new LocalDateTime(startTime.normalize(true));
                LocalDateTime endLocalDateTime =  new LocalDateTime(endTime.normalize(true));
                LocalDateTime loopStarDateTime =  new LocalDateTime(meetingDetail.loop.start_datetamp * 1000L).withHourOfDay(17);
                LocalDateTime loopEndDateTime =  new LocalDateTime(meetingDetail.loop.end_datetamp * 1000L).withHourOfDay(18);
                // The span counts whole days from the loop start at 17:00 to the loop end at
                // 18:00. For example, dates ten days apart give 10, and an end date before the
                // start gives a negative value, so no copies are made.
                int lenth = Days.daysBetween(loopStarDateTime, loopEndDateTime).getDays();
                // At most 31 copies are made, whatever the loop span.
                if (lenth>31)
                {
                    lenth=31;
                }
                for (int j=0;j<(lenth);j++)
                {
                    Event deepClone = null;
                    try
                    {
                        deepClone = event.deepClone();
                    } catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    int i = meetingDetail.loop.loop_day.day_value;
                    // Each step moves day_value days beyond the previous copy. For example,
                    // day_value 3 over a span of 10 days gives copies at +3, +6, ..., +30 days.
                    startLocalDateTime = startLocalDateTime.plusDays(i);
                    endLocalDateTime = endLocalDateTime.plusDays(i);
                    deepClone.startMillis = startLocalDateTime.toDateTime().toDate().getTime();
                    deepClone.endMillis = endLocalDateTime.toDateTime().toDate().getTime();
                    deepClone.startDay = (int) mJD.getJDN(startLocalDateTime.getYear(), startLocalDateTime.getMonthOfYear(), startLocalDateTime.getDayOfMonth(), false, false);
                    deepClone.endDay = (int) mJD.getJDN(endLocalDateTime.getYear(), endLocalDateTime.getMonthOfYear(), endLocalDateTime.getDayOfMonth(), false, false);
                    events.add(deepClone);
                }
            }
        }

        /**
         * Runs on the main thread after the save. It hides the dialog that checkDetail showed and
         * opens the detail screen for the room at the position returned by doInBackground.
         */
        @Override
        protected void onPostExecute(Integer position)
        {
            super.onPostExecute(position);

            ProgressDialogUtils.hideProgress();
            Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
            // Indexes mRooms directly, with the same position that checkDetail received.
            intent.putExtra("meeting_room_id", String.valueOf(mRooms.get(position).getMeeting_room_id()));
            intent.putExtra("meeting_room", mRooms.get(position).getRoom_name());
            intent.putExtra("rooms", (Serializable) mRooms);
            startActivity(intent);
        }
    }
}
