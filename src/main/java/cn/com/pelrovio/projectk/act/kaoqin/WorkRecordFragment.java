/*
 * Shows monthly attendance on the host activity's calendar, for the current account or for the
 * activity's mCurrentMemberId, and lists the check-in points of the selected day so the user can
 * tick missed points and open BuKaSubmitAct for a make-up application. Choosing a month or
 * refreshing first looks the month up in mWorkRecordMap. A miss calls loadData, which runs a
 * blocking AQuery request on the activity's executor. MyAjaxCallBack then hands the answer to the
 * UI thread, caches the day map under its month key, marks highlighted days through setPoint and
 * redraws via setView. mSelectedDateTime is the cursor every path reads, and only onSelectDate and
 * onChangeMonth set it.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CaldroidListener;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordFragment extends Fragment {

    private final boolean DEBUG = true;
    /**
     * Log tag used by debug(), which logs each message at info level.
     */
    private final String TAG = "zj";

    private final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
    /**
     * date4j pattern for a day such as 2014-10-01; it forms the day keys inside each month map and
     * the start_time extra sent to BuKaSubmitAct.
     */
    private final String DATE_FORMAT = "YYYY-MM-DD";
    /**
     * date4j pattern giving month keys such as 2014-10, so every lookup in mWorkRecordMap must
     * format mSelectedDateTime with it.
     */
    private final String MONTH_FORMAT = "YYYY-MM";
    /**
     * Parses the same day keys into java.util.Date in setPoint, because the calendar markers are
     * keyed by Date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private View mRootView;

    /**
     * Host activity, cast in initVariable; it owns the shared calendar helper, the executor used
     * for loading, the one-shot mCheckDate and the member being viewed.
     */
    private ClockingAct mClockingAct;

    /**
     * Record of the selected day, reassigned whenever setCalendarBottom finds the month in the
     * cache; the make-up button reads its points to decide whether a ticked point is required.
     */
    private CheckInRecord mCheckingRecord;

    private AQuery mAQuery;

    private MyAjaxCallBack mAjaxCallback;

    private View mProgressWrapper;
    private LinearLayout mCheckinListWrapper;
    private Button mBtnBuKa;

    /**
     * Date-only value of today, used to ignore taps on future days; recomputed on each refresh
     * event so it follows a change of day.
     */
    private DateTime mToday;
    private DateTime mSelectedDateTime;

    // 2014-10-01 这样的格式
    public HashMap<String, CheckInRecord> monthWorkRecordMap;
    // 2014-10 这样的格式
    public HashMap<String, HashMap<String, CheckInRecord>> mWorkRecordMap = new HashMap<String, HashMap<String, CheckInRecord>>();

    /**
     * Day to color resource for the calendar dots; setPoint only adds to it, so markers of earlier
     * loaded months stay in place.
     */
    public HashMap<Date, Integer> mPointMap = new HashMap<Date, Integer>();
    /**
     * Points ticked in the current day list; cleared whenever the list is rebuilt or the day or
     * month changes, then joined into the checkin_point extra.
     */
    public List<Point> mBuKaPoints = Lists.newArrayList();

    /**
     * Bus message text that refreshData reacts to; any other posted object is ignored.
     */
    public static final String REFRESH_RECORD = "clocking_record";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        debug("WorkRecordFragment onCreateView");
        // The root view is kept because initView looks up the progress view, point list and
        // make-up button from it.
        mRootView = inflater.inflate(R.layout.checkin_record_layout, container,
                false);
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach so the bus stops delivering refresh events to a
        // detached fragment.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Drops every cached month and reloads the selected one. When monthWorkRecordMap is null, as
     * before the first successful load or for a month that returned no days, nothing is reloaded.
     */
    public void refresh() {
        mWorkRecordMap.clear();
        if (monthWorkRecordMap != null) {
            monthWorkRecordMap.clear();
            // The current month map has just been emptied, and this lookup runs against the
            // cleared cache, so it yields null and loadData runs.
            monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
            if (monthWorkRecordMap == null) {
                debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
                mProgressWrapper.setVisibility(View.VISIBLE);
                loadData();
            } else {
                debug("monthWorkRecordMap != null refreshView");
                setView();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("WorkRecordFragment onViewCreated");
        // initVariable sets mClockingAct, mAQuery and mToday, and initView finds the views, before
        // the listeners below use any of them.
        initVariable();
        initView();
        initListener();
        mClockingAct.mRecordCalendarUtil
                .setOnClickListener(new CaldroidListener() {
                    @Override
                    public void onSelectDate(Date date, View view) {
                        // A new day starts with no ticked points and the make-up button hidden
                        // until setCalendarBottom decides otherwise.
                        mBuKaPoints.clear();
                        mBtnBuKa.setVisibility(View.GONE);
                        mSelectedDateTime = CalendarHelper.convertDateToDateTime(date);
                        debug("mSeletedDatetime = " + mSelectedDateTime.toString());
                        debug("today = " + mToday.toString());
                        debug("date = " + date.toLocaleString());
                        // Rebuilt from year, month and day only, so compareTo against the
                        // date-only mToday compares whole days.
                        DateTime yyyymmdd = DateTime.forDateOnly(mSelectedDateTime.getYear(), mSelectedDateTime.getMonth(), mSelectedDateTime.getDay());
                        debug("yyyymmdd = " + yyyymmdd);
                        debug("compareTo = " + yyyymmdd.compareTo(mToday));
                        // compareTo returning 1 means the tapped day lies after today; such taps
                        // only log and leave the list and highlight unchanged, although
                        // mSelectedDateTime has already moved to that day. Today and earlier days
                        // get the click highlight and a redraw from the cache.
                        if (yyyymmdd.compareTo(mToday) == 1) {
                            debug("未来年");
                        } else {
                            mClockingAct.mRecordCalendarUtil.caldroidFragment
                                    .setClickBackgroundResourceForDate(
                                            R.drawable.calendar_cell_bg, date);
                            mClockingAct.mRecordCalendarUtil.caldroidFragment.notifyDataChange();
                            setView();
                        }
                    }

                    @Override
                    public void onChangeMonth(int month, int year) {
                        debug("onChangeMonth");
                        debug("month = " + month + " , year = " + year);

                        // Clears the old month's list and selection and shows progress before the
                        // new month is resolved.
                        mProgressWrapper.setVisibility(View.VISIBLE);
                        mCheckinListWrapper.removeAllViews();
                        mBuKaPoints.clear();
                        mBtnBuKa.setVisibility(View.GONE);

                        // On the first call, use the day handed over by the activity, or else
                        // today. mCheckDate is set to null once read, so it applies only once.
                        if (mSelectedDateTime == null) {
                            if (mClockingAct.mCheckDate != null) {
                                mSelectedDateTime = mClockingAct.mCheckDate;
                                mClockingAct.mCheckDate = null;
                            } else {
                                // Today is formatted to a day string and parsed back, giving a
                                // date-only DateTime.
                                mSelectedDateTime = new DateTime(DateTime.today(TimeZone.getDefault()).format(DATE_FORMAT, Locale.getDefault()));
                            }
                        } else {
                            // A pending activity date wins here too and is consumed the same way.
                            if (mClockingAct.mCheckDate != null) {
                                mSelectedDateTime = mClockingAct.mCheckDate;
                                mClockingAct.mCheckDate = null;
                            } else {
                                // A month change moves the selection to the 1st of the new
                                // month. For example, 2014-10-15 becomes 2014-11-01.
                                if (mSelectedDateTime.getYear() != year || mSelectedDateTime.getMonth() != month) {
                                    mSelectedDateTime = new DateTime(year, month, 1, 0, 0, 0, 0);
                                }
                            }
                            if (mSelectedDateTime.format(DATE_FORMAT).equals(mToday.toString())) {
                                debug("今天");
                            }
                        }
                        // Highlights the resolved day; the calendar takes a java.util.Date, hence
                        // the conversion.
                        mClockingAct.mRecordCalendarUtil.caldroidFragment
                                .setClickBackgroundResourceForDate(
                                        R.drawable.calendar_cell_bg,
                                        CalendarHelper
                                                .convertDateTimeToDate(mSelectedDateTime));
                        mClockingAct.mRecordCalendarUtil.caldroidFragment.notifyDataChange();

                        // A cached month is drawn at once; a miss fetches it, and that path
                        // reaches setView from handleResult.
                        monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
                        if (monthWorkRecordMap == null) {
                            debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
                            mProgressWrapper.setVisibility(View.VISIBLE);
                            loadData();
                        } else {
                            debug("monthWorkRecordMap != null refreshView");
                            setView();
                        }

                    }
                });
        mClockingAct.mRecordCalendarUtil.showCalendar(this, R.id.clocking_overview_calendar, mClockingAct.mCheckDate);
        ((ClockingAct) getActivity()).menu.addIgnoredView(mAQuery.id(R.id.clocking_overview_calendar).getView());
    }

    private void initListener() {
        mBtnBuKa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With points on the selected day, at least one must be ticked, and the titles are
                // sent as checkin_point; ticked points A and B give "A\nB". With no record or an
                // empty point list, the form opens with only type_id 3 and the day as start_time.
                if (mCheckingRecord != null && mCheckingRecord.getCheckin_point_data() != null && mCheckingRecord.getCheckin_point_data().size() != 0) {
                    if (mBuKaPoints.size() != 0) {
                        Intent intent = new Intent(mClockingAct, BuKaSubmitAct.class);
                        intent.putExtra("type_id", 3);
                        intent.putExtra("start_time", mSelectedDateTime.format(DATE_FORMAT));
                        StringBuffer pointSB = new StringBuffer();
                        for (int i = 0; i < mBuKaPoints.size(); i++) {
                            pointSB.append(mBuKaPoints.get(i).getTitle());
                            // No newline after the last title.
                            if (i != mBuKaPoints.size() - 1) {
                                pointSB.append("\n");
                            }
                        }
                        intent.putExtra("checkin_point", pointSB.toString());
                        startActivity(intent);
                    } else {
                        Toast.makeText(mClockingAct, R.string.toast_select_buka_point, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(mClockingAct, BuKaSubmitAct.class);
                    intent.putExtra("type_id", 3);
                    intent.putExtra("start_time", mSelectedDateTime.format(DATE_FORMAT));
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        mProgressWrapper = mRootView.findViewById(R.id.progress_wrapper);
        mCheckinListWrapper = (LinearLayout) mRootView.findViewById(R.id.checkin_list_wrapper);
        mBtnBuKa = (Button) mRootView.findViewById(R.id.btn_buka);
    }

    /**
     * mAQuery is bound to the host activity, and mToday is fixed here until refreshData recomputes
     * it.
     */
    private void initVariable() {
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = new AQuery(getActivity());
        mAjaxCallback = new MyAjaxCallBack();
        mToday = DateTime.today(TimeZone.getDefault());
    }



    /**
     * Redraws the day list from the cache and then hides progress; every load result, success or
     * failure, ends here.
     */
    private void setView() {
        setCalendarBottom();
        mProgressWrapper.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the list for mSelectedDateTime: month map by MONTH_FORMAT key, then day record by
     * DATE_FORMAT key, then one row per check-in point. A missing month leaves the list empty and
     * shows the make-up button so the user can still apply. A month without that day or its points
     * leaves the list empty and the button as it was.
     */
    private void setCalendarBottom() {
        mCheckinListWrapper.removeAllViews();
        mBuKaPoints.clear();
        debug("selectedDateTime ---------> " + mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
        monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
        if (monthWorkRecordMap != null) {
            debug("monthWorkRecordMap != null");
            debug("selected date = " + mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
            mCheckingRecord = monthWorkRecordMap.get(mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
            if (mCheckingRecord != null && mCheckingRecord.getCheckin_point_data() != null)
            for (Point point : mCheckingRecord.getCheckin_point_data()) {
                // Inflated without a parent, so addView supplies full width and wrap-content
                // height.
                View checkInPoint = LayoutInflater.from(mClockingAct).inflate(R.layout.checkin_record_list_item, null);
                CheckBox checkBox = (CheckBox) checkInPoint.findViewById(R.id.chk);
                TextView txtContent = (TextView) checkInPoint.findViewById(R.id.content);
                TextView txtTime = (TextView) checkInPoint.findViewById(R.id.time);

                txtContent.setText(getCheckinContent(point, txtTime, checkBox));
                String checkinTime = getCheckinTime(point);
                // getCheckinTime yields "0:00" both when parsing fails and when the real time is
                // 0; in both cases the time view keeps its layout text.
                if (!checkinTime.equals("0:00"))
                    txtTime.setText(checkinTime);

                mCheckinListWrapper.addView(checkInPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Tapping a row toggles its checkbox and updates mBuKaPoints through
                // BuKaClickListener.
                checkInPoint.setOnClickListener(new BuKaClickListener(point));

                // Runs once per point but depends only on the day record's action: active -1 or
                // any value other than 0, 1 and 2 shows the button, while 0, 1 and 2 hide it. A
                // day with no points leaves the button unchanged.
                switch (mCheckingRecord.getAction().active) {
                    case -1:
                        mBtnBuKa.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        mBtnBuKa.setVisibility(View.GONE);
                        break;
                    case 1:
                        mBtnBuKa.setVisibility(View.GONE);
                        break;
                    case 2:
                        mBtnBuKa.setVisibility(View.GONE);
                        break;
                    default:
                        mBtnBuKa.setVisibility(View.VISIBLE);
                }
            }
        } else {
            debug("monthWorkRecordMap == null 无记录");
            mProgressWrapper.setVisibility(View.GONE);
            mBtnBuKa.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats real_time as seconds since midnight and formats hours:minutes. "30600" gives
     * 30600/3600 = 8 and 1800/60 = 30, so "8:30", and an exact hour such as "28800" gives "8:00".
     * Minutes are not zero-padded, so "29100" gives "8:5". Any exception, such as from a null or
     * non-numeric value, gives "0:00".
     */
    private String getCheckinTime(Point point) {
        try {
            StringBuffer timeSB = new StringBuffer();
            timeSB.append(Integer.parseInt(point.getReal_time()) / 3600);
            timeSB.append(":");
            timeSB.append(Integer.parseInt(point.getReal_time()) % 3600 == 0 ? "00" : Integer.parseInt(point.getReal_time()) % 3600 / 60);

            return timeSB.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "0:00";
        }
    }

    /**
     * Builds "title[sign label]：H:M (result label)" from the point's scheduled time, using the
     * same seconds arithmetic as getCheckinTime. As a side effect it sets the row's time color and
     * checkbox visibility from the result code. Type "1" gets the sign-in label, and any other
     * type gets the other label. Results 0, 2, 3 and unknown codes show the checkbox, the others
     * hide it. A result that is not an integer makes parseInt throw out of this method.
     */
    @SuppressLint("ResourceAsColor")
    private String getCheckinContent(Point point, TextView txtTime, CheckBox checkBox) {
        StringBuffer contentSB = new StringBuffer();

        contentSB.append(point.getTitle());
        contentSB.append("[");
        if (point.getType().equals("1")) {
            contentSB.append(getString(R.string.kaoqing_buka_sign_in));
        } else {
            contentSB.append(getString(R.string.kaoqing_buka_sign_in_exit));
        }
        contentSB.append("]");
        contentSB.append("：");
        contentSB.append(point.getTime() / 3600);
        contentSB.append(":");
        contentSB.append(point.getTime() % 3600 == 0 ? "00" : point.getTime() % 3600 / 60);

        contentSB.append(" ");
        contentSB.append("(");
        switch (Integer.parseInt(point.getResult())) {
            case 0:
                contentSB.append(getString(R.string.forget_check)); //忘记签到
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.VISIBLE);
                break;
            case 1:
                contentSB.append(getString(R.string.workrecord_normal));
                txtTime.setTextColor(R.color.clocking_font_color_black);
                checkBox.setVisibility(View.INVISIBLE);//正常
                break;
            case 2:
                contentSB.append(getString(R.string.clocking_late));
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.VISIBLE);//迟到
                break;
            case 3:
                contentSB.append(getString(R.string.clocking_early));
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.VISIBLE);//早退
                break;
            case 4:
                contentSB.append(getString(R.string.clocking_leave));
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.INVISIBLE);//请假
                break;
            case 5:
                contentSB.append(getString(R.string.bu_card)) ; //补卡
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.INVISIBLE);
                break;
            case 6:
                contentSB.append(getString(R.string.out_work)) ; //公差
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.INVISIBLE);
                break;
            case 7:
                contentSB.append(getString(R.string.legwork));
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.INVISIBLE);
                break;
            default:
                contentSB.append(getString(R.string.workrecord_other));
                txtTime.setTextColor(R.color.orange);
                checkBox.setVisibility(View.VISIBLE); //其他
                break;
        }
        contentSB.append(")");

        return contentSB.toString();
    }

    /**
     * Walks every cached month and every day in it. Each record with a non-zero is_highlight has
     * its day key parsed with sdf and marked orange. A key that fails to parse is skipped with a
     * stack trace. The whole accumulated mPointMap then goes to the calendar, but only when it has
     * at least one entry.
     */
    private void setPoint() {
        debug("setPoint");
        if (mWorkRecordMap != null && mWorkRecordMap.size() != 0) {
            for (Iterator<String> iterator = mWorkRecordMap.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next().toString();
                HashMap<String, CheckInRecord> clockingMap = mWorkRecordMap.get(key);
                if (clockingMap != null) {
                    for (Iterator<String> i = clockingMap.keySet().iterator(); i.hasNext(); ) {
                        String dateStr = i.next();
                        CheckInRecord clockingRecord = clockingMap.get(dateStr);
                        if (clockingRecord.getIs_highlight() != 0) {
                            try {
                                Date date = sdf.parse(dateStr);
                                mPointMap.put(date, R.color.point_orange);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        if (mPointMap != null && mPointMap.size() != 0) {
            mClockingAct.mRecordCalendarUtil.setBackgroundResourceForDates(mPointMap);
        }
    }

    /**
     * Requests the selected month with token, year, month and source "3", plus member_id when the
     * activity's mCurrentMemberId is non-zero. October 2014 for the own account sends year 2014
     * and month 10 without member_id. The request runs on the activity's executor so the blocking
     * call stays off the UI thread, and the answer returns through MyAjaxCallBack.
     */
    public void loadData() {
        mProgressWrapper.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("year", mSelectedDateTime.getYear());
        params.put("month", mSelectedDateTime.getMonth());
        params.put("source", "3");
        if (mClockingAct.mCurrentMemberId != 0) {
            params.put("member_id", mClockingAct.mCurrentMemberId);
            debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
        }

        mClockingAct.mExecutorService.execute(new LoadDataRunnable(Basic_Util.makeUrl(HttpAddress.KAOQIN_WORK_RECORD, params)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    void debug(String msg) {
        Log.i(TAG, msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        debug("WorkRecordFragment onDestroy");
        // The calendar helper belongs to the activity rather than this fragment, so its day
        // markers and click highlight are cleared here.
        mClockingAct.mRecordCalendarUtil.setBackgroundResourceForDates(mPointMap);
        mClockingAct.mRecordCalendarUtil.clearBackgroundDates();
        mClockingAct.mRecordCalendarUtil.clearClickBackground();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers with the Otto bus so refreshData receives events; onDetach undoes it.
        BusProvider.getInstance().register(this);
    }

    /**
     * Otto matches handlers on the event's class and its supertypes, so an Object parameter
     * receives every event posted on the bus. Only an object whose toString equals REFRESH_RECORD
     * triggers a refresh, and mToday is recomputed first so the future-day check follows the
     * current date.
     */
    @Subscribe
    public void refreshData(Object object) {
        if (object.toString().equals(REFRESH_RECORD)) {
            mToday = DateTime.today(TimeZone.getDefault());
            refresh();
        }
    }

    /**
     * Carries one prepared URL onto the executor thread; mAQuery.sync blocks that thread until the
     * request finishes, and each request gets a fresh callback.
     */
    class LoadDataRunnable implements Runnable {

        private String url;

        public LoadDataRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            debug("loadDataRunnable run url = "+url);
            MyAjaxCallBack myAjaxCallBack = new MyAjaxCallBack();
            myAjaxCallBack.url(url).type(String.class);
            mAQuery.sync(myAjaxCallBack);
        }
    }

    private class MyAjaxCallBack extends AjaxCallback<String> {

        @Override
        public void callback(final String url, final String object, final AjaxStatus status) {
            // handleResult changes views, so it is posted to the UI thread instead of running on
            // the thread that delivers the callback.
            mClockingAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleResult(url, object, status);
                }
            });
        }

        /**
         * Hides progress, then parses the body on HTTP 200. Code "0" turns the data field into a
         * day-keyed map cached under its month. Any other code is shown through
         * ShowServiceMessage, a non-200 status gives a connection-error toast, and JSON or
         * resource errors are only printed. setView runs at the end in every case, so the list
         * reflects the cache even when nothing was added.
         */
        private void handleResult(String url, String object, AjaxStatus status) {
            debug("考勤高级版 result=" + object);
            mProgressWrapper.setVisibility(View.GONE);
            try {
                if (status.getCode() == 200) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 解析失败时去掉首字符重试
                        jsonObject = new JSONObject(object.substring(1));
                    }
                    if (jsonObject.getString("code") != null && "0".equals(jsonObject.getString("code"))) {
                        String jsonStr = jsonObject.getString("data");
                        if (jsonStr != null) {
                            HashMap<String, CheckInRecord> dateHashMap = CheckInRecord.json2Map(jsonStr);
                            // An empty day map caches nothing, so the month stays missing and
                            // setView shows an empty list with the make-up button.
                            if (dateHashMap != null && dateHashMap.size() != 0) {
                                debug("dateHashMap != null && dateHashMap.size() != 0");
                                Iterator<String> i = dateHashMap.keySet().iterator();
                                // The month key comes from whichever day key the iterator returns
                                // first, so all keys of one response must fall in the same month;
                                // "2014-10-05" gives "2014-10".
                                String datetime = i.next();
                                debug("datetime=" + datetime);
                                DateTime dateTime = new DateTime(datetime);
                                String formatMonthDateStr = dateTime.format(MONTH_FORMAT, Locale.getDefault());
                                debug("formatMonthDateStr=" + formatMonthDateStr);
                                mWorkRecordMap.put(formatMonthDateStr, dateHashMap);
                                setPoint();
                            }
                        }
                    } else if (jsonObject.getString("code") != null) {
                        ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                    }
                } else {
                    Toast.makeText(mClockingAct, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setView();
        }
    }

    /**
     * Binds one point to its row. The row's checkbox is toggled by hand and mBuKaPoints follows
     * it, so a point is added when its box turns checked and removed when it turns unchecked.
     */
    private class BuKaClickListener implements View.OnClickListener {
        private Point point;

        public BuKaClickListener(Point point) {
            this.point = point;
        }

        @Override
        public void onClick(View v) {
            CheckBox chk = ((CheckBox) v.findViewById(R.id.chk));
            chk.setChecked(!chk.isChecked());
            if (chk.isChecked()) {
                mBuKaPoints.add(point);
            } else {
                mBuKaPoints.remove(point);
            }
        }
    }

}
