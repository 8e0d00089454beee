/*
 * Shows a month calendar, hosted as a child CustomCalendarFragment, together with the events of
 * the selected day, and loads events one month at a time. Each month key ("YYYY-MM") is requested
 * once and tracked in mLoadedDates. When offline, loadData can serve only today's month from the
 * cache; otherwise it calls loadDataFromServer. Both paths feed resolveJson, which appends to
 * mEvent, marks event days through addPoints and rebuilds the day list through addScheduleData
 * when the loaded month is the selected one. onCreateView runs initVariable, initView, initData
 * and initListener in that order, and initListener needs the calendar fragment that initData
 * creates. The fragment is registered on the bus from onAttach to onDetach, and refreshData clears
 * all loaded state and reloads the selected month.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidListener;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment {
    private ScheduleLayout mScheduleLayout;
    /**
     * Today at start of day, captured when the fragment is built; used only to derive mTodayStr.
     */
    private DateTime mTodayDateTime = DateTime.today(TimeZone.getDefault());
    /**
     * The selected day, including time of day; it starts at now and is replaced by a calendar
     * selection or the today button.
     */
    private DateTime mCurrentDateTime = DateTime.now(TimeZone.getDefault());
    /**
     * date4j format tokens rather than SimpleDateFormat patterns; month and day are zero-padded.
     */
    private static final String YYYYMMDD = "YYYY-MM-DD";
    private static final String YYYYMM = "YYYY-MM";
    private TextView mTxtTitle;
    private ImageView mImgCheckList;
    private ImageView mImgToday;
    private View mProgressView;
    private EditText mEditContent;
    private Button mBtnCreate;
    private TextView mTxtSelectDate;
    private List<Event> mEvent = Lists.newArrayList();
    /**
     * Keys are unpadded "YYYY-M-D" day strings and values are always null, so only the key set
     * carries information.
     */
    private HashMap<String, Object> mPointMap = Maps.newHashMap();
    private CustomCalendarFragment caldroidFragment;
    private String mTodayStr;
    /**
     * Month keys that have been requested, or loaded from cache, and not cleared by a failure.
     */
    private Set<String> mLoadedDates = Sets.newHashSet();
    private AQuery mAQuery;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.schedule2_layout, container, false);
        initVariable();
        initView();
        initData();
        initListener();
        return mRootView;
    }

    protected void initView() {
        mScheduleLayout = getView(R.id.schedule_list, mRootView);
        mTxtTitle = getView(R.id.txt_month_title, mRootView);
        mImgCheckList = getView(R.id.img_check_datas, mRootView);
        mImgToday = getView(R.id.img_today, mRootView);
        mProgressView = getView(R.id.progress_wrapper, mRootView);
        mEditContent = getView(R.id.edit_content, mRootView);
        mBtnCreate = getView(R.id.btn_create, mRootView);
        mTxtSelectDate = getView(R.id.txt_select_date, mRootView);
    }

    protected void initVariable() {
        // Month key of today, which decides the only month that is cached and read back offline.
        mTodayStr = mTodayDateTime.format(YYYYMM, Locale.getDefault());
        mAQuery = new AQuery(getActivity());
    }

    /**
     * Walks each event day by day from start to end and adds a key per day; for example, days of
     * year 40 to 42 give i = 0..2 and three keys. Events whose start and end fall in different
     * years add no keys at all.
     */
    private void addPoints(List<Event> events) {
        for (Event event : events) {
            Date startDate = new Date(event.start * 1000);
            Date endDate = new Date(event.end * 1000);
            DateTime startDateTime = CalendarHelper.convertDateToDateTime(startDate);
            DateTime endDateTime = CalendarHelper.convertDateToDateTime(endDate);
            int startYear = startDateTime.getYear();
            int endYear = endDateTime.getYear();
            int startDayOfYear = startDateTime.getDayOfYear();
            int endDayOfYear = endDateTime.getDayOfYear();
            if (startYear == endYear) {
                for (int i = 0; i <= endDayOfYear - startDayOfYear; i++) {
                    DateTime dateTime = startDateTime;
                    mPointMap.put(dateTime.format("YYYY-M-D"), null);
                    startDateTime = startDateTime.plusDays(1);
                }
            }
        }

        // The whole accumulated map is handed over, so points from earlier months stay shown.
        caldroidFragment.setPointDateTime(mPointMap);
        caldroidFragment.refreshView();
    }

    /**
     * Keeps the events whose span, widened to whole days, contains the selected moment. This
     * widening is needed because mCurrentDateTime carries a time of day: an event from 09:00 to
     * 10:00 still matches a selection at 15:00 on that day.
     */
    private void addScheduleData() {
        List<Event> dayEvents = Lists.newArrayList();
        for (Event event : mEvent) {
            DateTime startDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.start * 1000)).getStartOfDay();
            DateTime endDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.end * 1000)).getEndOfDay();
            if (mCurrentDateTime.gteq(startDateTime) && mCurrentDateTime.lteq(endDateTime)) {
                dayEvents.add(event);
            }
        }
        mScheduleLayout.addSchedule(dayEvents);
    }

    private void initCalendarFragment() {
        caldroidFragment = new CustomCalendarFragment();
        // 设置参数
        final Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to pass a calendar month number; the
        // calendar opens on the current month.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        caldroidFragment.setArguments(args);
    }

    /**
     * caldroidFragment is created here, so initListener must run after initData; commit schedules
     * the replace rather than running it at once.
     */
    protected void initData() {
        mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));
        // 动态加载CaldroidFragment
        initCalendarFragment();
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();
    }

    private void loadData(String dateTime) {
        // Offline, only today's month is read from the "my_schedule" cache and marked loaded;
        // other months stay unmarked so a later month change tries again.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            mProgressView.setVisibility(View.GONE);
            if (dateTime.equals(mTodayStr)) {
                mLoadedDates.add(dateTime);
                String jsonData = CachePreferencesUtils.getCache(getActivity(), "my_schedule");
                resolveJson(dateTime, jsonData);
            }
        } else {
            loadDataFromServer(dateTime);
        }
    }

    public void loadDataFromServer(final String dateTime) {
        // 初始自己的日程安排数据
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("date_time", dateTime);
        params.put("offset", 0);
        // Offset 0 with 10000 per page asks for the whole month in one request.
        params.put("per_page", 10000);

        // The month is marked as loaded before the request returns. Because of this, onChangeMonth
        // will not send a second request for it while this one is pending; a failure clears the mark.
        mLoadedDates.add(dateTime);
        mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                mProgressView.setVisibility(View.GONE);
                // A non-200 status clears the mark so the month can be requested again.
                if (status.getCode() == 200) {

                    try {
                        // A null body hides the progress view but keeps the month marked as
                        // loaded.
                        if (object == null) {

                        } else {
                            JSONObject jb = new JSONObject(object);
                            int resultCode = jb.getInt("code");
                            if (resultCode == 0) {
                                String jsonData = jb.getString("data");
                                // Only today's month with non-empty data is written to the cache
                                // that loadData reads when offline.
                                if (dateTime.equals(mTodayStr) && jsonData != null && jsonData.length() != 0) {
                                    CachePreferencesUtils.writeCache(getActivity(), "my_schedule", jsonData);
                                }
                                resolveJson(dateTime, jsonData);

                            }

                            else {
                                // A nonzero result code clears the mark and shows the service
                                // message for that code.
                                mLoadedDates.remove(dateTime);
                                ShowServiceMessage.Show(getActivity(), jb.getString("code"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mLoadedDates.remove(dateTime);
                }
            }

            @Override
            public void failure(int code, String errorMsg) {
                super.failure(code, errorMsg);
                mProgressView.setVisibility(View.GONE);
                // Clears the mark so the next month change can request this month again.
                mLoadedDates.remove(dateTime);
            }
        });

    }

    /**
     * Otto calls this for events posted on the bus; clearing mEvent and mLoadedDates first keeps
     * resolveJson's addAll from duplicating events when the month is fetched again.
     */
    @Subscribe
    public void refreshData(Object obj) {
        mEvent.clear();
        mPointMap.clear();
        mLoadedDates.clear();
        caldroidFragment.setPointDateTime(mPointMap);
        caldroidFragment.refreshView();

        mProgressView.setVisibility(View.VISIBLE);
        mScheduleLayout.removeAllViews();
        // Only the selected month is reloaded; other months load again as the calendar moves to
        // them.
        loadData(mCurrentDateTime.format(YYYYMM, Locale.getDefault()));
    }

    protected void initListener() {
        caldroidFragment.setCaldroidListener(new CaldroidListener() {

            // Uses only events already loaded, so selecting a day never starts a request.
            @Override
            public void onSelectDate(Date date, View view) {
                mCurrentDateTime = CalendarHelper.convertDateToDateTimeAccurate(date);
                caldroidFragment.setSelectedDateTime(mCurrentDateTime);
                caldroidFragment.refreshView();
                addScheduleData();
                mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Log.i("zj", "year=" + year + " ,month=" + month);
                DateTime dateTime = new DateTime(year, month, 1, 0, 0, 0, 0);
                mTxtTitle.setText(year + getString(R.string.schedule2_txt_18) + month + getString(R.string.schedule2_txt_19));
                String loadDate = dateTime.format(YYYYMM, Locale.getDefault());
                // Months already present in mLoadedDates, including ones still pending, are not
                // requested again.
                if (!mLoadedDates.contains(loadDate)) {
                    mProgressView.setVisibility(View.VISIBLE);
                    loadData(loadDate);
                }
            }
        });
        mImgCheckList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ScheduleListActivity.class);
                // date4j months are one-based, so the extras carry the calendar month number as a
                // string.
                intent.putExtra("year", mCurrentDateTime.getYear().toString());
                intent.putExtra("month", mCurrentDateTime.getMonth().toString());
                startActivity(intent);

            }
        });
        // 获取当前系统时间
        mImgToday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Moves the calendar to the current moment and rebuilds the day list from the
                // events already loaded.
                Date date = new Date(System.currentTimeMillis());
                mCurrentDateTime = CalendarHelper.convertDateToDateTimeAccurate(date);
                caldroidFragment.moveToDate(date);
                caldroidFragment.setSelectedDateTime(CalendarHelper.convertDateToDateTimeAccurate(date));
                caldroidFragment.refreshView();
                addScheduleData();
                mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));
            }
        });

        mBtnCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty and only shows a toast.
                if (TextUtils.isEmpty(mEditContent.getText().toString().trim())) {
                    Toast.makeText(getActivity(), R.string.clocking_check_content, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), EditEventActivity.class);
                    Event event = new Event();
                    // Event times are in seconds elsewhere (multiplied by 1000 when read), so the
                    // selected moment's milliseconds are divided by 1000; end is left unset.
                    event.start = mCurrentDateTime.getMilliseconds(TimeZone.getDefault()) / 1000;
                    event.title = mEditContent.getText().toString().trim();
                    intent.putExtra("event", event);
                    startActivity(intent);
                    // The input is cleared right after launching, whether or not the event is
                    // later saved.
                    mEditContent.setText("");

                }

            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach, so refreshData only receives events while the
        // fragment is attached.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Unchecked cast: a view of the wrong type throws ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T getView(int id, View rootView) {
        return (T) rootView.findViewById(id);
    }

    /**
     * A null or empty list only hides the progress view.
     */
    public void resolveJson(String dateTime, String jsonData) {
        mProgressView.setVisibility(View.GONE);
        List<Event> events = Event.json2List(jsonData);
        Log.i("zj", "getSchedule=" + jsonData);

        if (events != null && events.size() != 0) {
            mEvent.addAll(events);
            addPoints(events);
            // Events are still added for any month, but the day list is rebuilt only when the
            // loaded month is the selected day's month.
            if (dateTime.equals(mCurrentDateTime.format(YYYYMM))) {
                addScheduleData();
            }
        }
    }
}
