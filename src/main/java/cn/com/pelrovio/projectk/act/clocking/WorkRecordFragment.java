/*
 * Shows one member's clock-in and clock-out status for a day picked on a calendar shared with the
 * host activity. Attendance is fetched a month at a time and kept in memory by month. A month
 * change on the calendar settles the selected day, then either redraws from mWorkRecordMap or
 * calls loadData, which reads the offline cache or queues a server request on the activity's
 * executor. The reply is handled on the UI thread: resolveJson stores it, setPoint marks unusual
 * days and setView draws the day. setCalendarBottom turns the selected day's ClockingRecord into
 * texts, colours and appeal buttons for the start and end halves, and the row and button listeners
 * read that same record and selection. The fragment listens on the event bus between onAttach and
 * onDetach and reloads all data when the refresh message arrives.
 */
package cn.com.pelrovio.projectk.act.clocking;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.domain.ClockingRecord;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CaldroidListener;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading starts only from onChangeMonth, from refresh or from loadData called directly. Views are
 * touched on the UI thread, while the HTTP call runs on the activity's executor. onViewCreated
 * must have run before any of these, because it sets mClockingAct, mToday and the view fields they
 * use.
 */
public class WorkRecordFragment extends Fragment {

    // 日志调试用
    private final boolean DEBUG = false;

    private final String TAG = "zj";

    private final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";

    /**
     * date4j pattern for day keys: four-digit year, two-digit month and two-digit day joined by
     * dashes. setCalendarBottom looks days up in the month map with keys in this format.
     */
    private final String DATE_FORMAT = "YYYY-MM-DD";

    /**
     * Month key pattern for mWorkRecordMap, giving the year and two-digit month, so month 3 of
     * year Y gives "Y-03" and every day of that month shares one entry.
     */
    private final String MONTH_FORMAT = "YYYY-MM";

    /**
     * java.text pattern that matches DATE_FORMAT. setPoint uses it to turn day keys back into Date
     * objects for the calendar marks.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    // 外层容器
    private ClockingAct mClockingAct;

    /**
     * Serves two purposes: it is the bus message that makes refreshData reload, and it is the
     * preference key under which the current month's raw data is cached for offline use.
     */
    public static final String REFRESH_RECORD = "clocking_record";
    // 进度显示框
    private View mProgressWrapper;

    // 显示的TextView
    private TextView mTxtWorkTime;

    private TextView mTxtWorkTimeStatus;

    private TextView mTxtQuittingTime;

    private TextView mTxtQuittingTimeStatus;

    private Button mBtnWorkTimeAppeal;

    private Button mBtnQuittingTimeAppeal;

    /**
     * Tapping the start or end row opens the detail screen for that half's appeal (see
     * initListener).
     */
    private View mWorktimeWrapper;

    private View mQuittingtimeWrapper;

    /**
     * In-memory cache mapping a month key (MONTH_FORMAT) to a map from day key (DATE_FORMAT) to
     * that day's record. A month is present only after resolveJson stored a non-empty reply for
     * it, and refresh empties the whole cache.
     */
    public  HashMap<String, HashMap<String, ClockingRecord>> mWorkRecordMap = new HashMap<String, HashMap<String, ClockingRecord>>();

    /**
     * Month map last looked up for mSelectedDateTime. It is null when that month has not been
     * loaded, and onChangeMonth uses that null to decide to call loadData.
     */
    public HashMap<String, ClockingRecord> monthWorkRecordMap;

    /**
     * Calendar marks, mapping each day with an unusual start or end to a colour resource. setPoint
     * adds entries and this class never removes them, so marks from earlier loads stay.
     */
    public HashMap<Date, Integer> mPointMap = new HashMap<Date, Integer>();

    /**
     * Record of the selected day as found by setCalendarBottom; the row click listeners read its
     * action ids. It becomes null when the month is loaded but the day is absent. It is left as it
     * was when the month itself is not cached.
     */
    private ClockingRecord mCurrentClockingRecord;

    /**
     * Day chosen on the calendar. It is null until the first onChangeMonth, and the loaders,
     * lookups and appeal buttons all read it, so none of them can work before that callback has
     * run.
     */
    private DateTime mSelectedDateTime;

    /**
     * Today as a date with no time part, recomputed by refreshData. Selections are compared with
     * it to ignore future days and to decide whether a month is cached for offline use.
     */
    private DateTime mToday;

    /**
     * AQuery bound to the activity. It performs the synchronous HTTP call and also finds the
     * calendar view for the menu.
     */
    private AQuery mAQuery;

    private MyAjaxCallBack mAjaxCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        debug("WorkRecordFragment onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.clocking_work_record_layout, container, false);
        ViewUtils.inject(view);
        return view;
    }

    /**
     * 取消订阅
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach, so the bus stops delivering refresh messages
        // once the fragment is detached.
        BusProvider.getInstance().unregister(this);
    }
    
    /**
     * 刷新考勤记录
     */
    public void refresh() {
        // Dropping every cached month forces a fresh download. Because the cache is now empty, the
        // lookup below finds nothing and the load branch is the one taken.
        mWorkRecordMap.clear();
        // monthWorkRecordMap is null before the first onChangeMonth, or when the selected month is
        // not cached (for example after a failed request). In that case refresh only empties the
        // cache and loads nothing.
        if (monthWorkRecordMap != null) {
            // This is the same day map that was stored in mWorkRecordMap for the shown month, so
            // its entries are emptied as well as unlinked.
            monthWorkRecordMap.clear();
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
        // Order matters: initVariable sets mClockingAct, mToday and mAQuery, which initView, the
        // listeners and the calendar callbacks below all use.
        initVariable();
        initView();
        initListener();
        // 设置CaldroidListener
        mClockingAct.mCalendarUtil.setOnClickListener(new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                mSelectedDateTime = CalendarHelper.convertDateToDateTime(date);
                debug("mSeletedDatetime = " + mSelectedDateTime.toString());
                debug("today = " + mToday.toString());
                debug("date = " + date.toLocaleString());
                // Rebuilds the selection as a date-only value, so both sides of the comparison
                // with mToday carry only year, month and day.
                DateTime yyyymmdd = DateTime.forDateOnly(mSelectedDateTime.getYear(), mSelectedDateTime.getMonth(),
                        mSelectedDateTime.getDay());
                debug("yyyymmdd = " + yyyymmdd);
                debug("compareTo = " + yyyymmdd.compareTo(mToday));
                // compareTo returning 1 means the tapped day lies after today. Such a day is
                // neither highlighted nor drawn, but mSelectedDateTime has already been moved to
                // it above, so the appeal buttons use that day.
                if (yyyymmdd.compareTo(mToday) == 1) {
                    debug("未来年");
                } else {
                    // Highlights the tapped cell and redraws the panel. setView reads only the
                    // cached month and never loads, so a tapped day whose month is not in
                    // mWorkRecordMap shows the no-record state.
                    mClockingAct.mCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(
                            R.drawable.calendar_cell_bg, date);
                    mClockingAct.mCalendarUtil.caldroidFragment.notifyDataChange();
                    setView();
                }

            }

            @Override
            public void onChangeMonth(int month, int year) {
                debug("onChangeMonth");
                debug("month = " + month + " , year = " + year);

                // First month callback: no day is selected yet, so the date handed over by the
                // activity is used, or today if there is none.
                if (mSelectedDateTime == null) {
                    if (mClockingAct.mCheckDate != null) {
                        // 当用户点击首页跳转考勤记录时，默认选中点击的日期
                        mSelectedDateTime = mClockingAct.mCheckDate;
                        // Cleared after use so the handed-over date applies once; later month
                        // changes fall back to the normal rules.
                        mClockingAct.mCheckDate = null;
                    } else {
                        // Formatting today with DATE_FORMAT and parsing it back yields a DateTime
                        // that holds only year, month and day.
                        mSelectedDateTime = new DateTime(DateTime.today(TimeZone.getDefault()).format(DATE_FORMAT,
                                Locale.getDefault()));
                    }
                } else {
                    // A pending handed-over date takes priority even after the first callback.
                    if (mClockingAct.mCheckDate != null) {
                        mSelectedDateTime = mClockingAct.mCheckDate;
                        mClockingAct.mCheckDate = null;
                    } else if (mSelectedDateTime.getYear() != year || mSelectedDateTime.getMonth() != month) {
                        mSelectedDateTime = new DateTime(year, month, 1, 0, 0, 0, 0);
                    }

                    // Comparison used only for the debug log; it changes no state.
                    if (mSelectedDateTime.format(DATE_FORMAT).equals(mToday.toString())) {
                        debug("今天");
                    }
                }
                // Highlights the resolved day, which may differ from the day the calendar last
                // highlighted.
                mClockingAct.mCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(
                        R.drawable.calendar_cell_bg, CalendarHelper.convertDateTimeToDate(mSelectedDateTime));
                mClockingAct.mCalendarUtil.caldroidFragment.notifyDataChange();

                // Cache check: a cached month is drawn at once; otherwise the progress view is
                // shown and loadData fetches the month, and the load path redraws when the data
                // arrives.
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
        // 显示日历
        mClockingAct.mCalendarUtil.showCalendar(this, R.id.clocking_overview_calendar, mClockingAct.mCheckDate);
        ((ClockingAct) getActivity()).menu.addIgnoredView(mAQuery.id(R.id.clocking_overview_calendar).getView());
    }

    /**
     * 设置监听
     */
    private void initListener() {
        // Each appeal button opens the submit screen for the selected day only when
        // mCurrentMemberId is 0, meaning no other member's records are being viewed; otherwise a
        // prompt toast is shown. type_id is 1 for the start half and 2 for the end half.
        mBtnWorkTimeAppeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClockingAct.mCurrentMemberId == 0) {
                    Intent intent = new Intent(mClockingAct, ClockingSubmitAct.class);
                    intent.putExtra("type_id", 1);
                    int year = mSelectedDateTime.getYear();
                    int month = mSelectedDateTime.getMonth();
                    int day = mSelectedDateTime.getDay();
                    // Rebuilds the day at midnight, so start_time carries only the DATE_FORMAT
                    // string of the selected day, such as "Y-03-07" for the 7th of month 3.
                    DateTime dateTime = new DateTime(year, month, day, 0, 0, 0, 0);
                    intent.putExtra("start_time", dateTime.format(DATE_FORMAT, Locale.getDefault()));
                    startActivity(intent);
                } else {
                    Toast.makeText(mClockingAct, R.string.toast_shengshu_prompt_1, Toast.LENGTH_LONG).show();
                }
            }
        });
        mBtnQuittingTimeAppeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClockingAct.mCurrentMemberId == 0) {
                    Intent intent = new Intent(mClockingAct, ClockingSubmitAct.class);
                    intent.putExtra("type_id", 2);
                    int year = mSelectedDateTime.getYear();
                    int month = mSelectedDateTime.getMonth();
                    int day = mSelectedDateTime.getDay();
                    DateTime dateTime = new DateTime(year, month, day, 0, 0, 0, 0);
                    intent.putExtra("start_time", dateTime.format(DATE_FORMAT, Locale.getDefault()));
                    startActivity(intent);
                } else {
                    Toast.makeText(mClockingAct, R.string.toast_shengshu_prompt_1, Toast.LENGTH_LONG).show();
                }

            }
        });

        // The start row opens the detail screen only for one's own records that already have an
        // appeal (a non-zero start action id). A tap on a day with no record, or no appeal, does
        // nothing.
        mWorktimeWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClockingAct.mCurrentMemberId == 0 && mCurrentClockingRecord != null
                        && mCurrentClockingRecord.getAction_id_start() != 0) {
                    Intent intent = new Intent(mClockingAct, WorkRecordDetailAct.class);
                    intent.putExtra("action_id", mCurrentClockingRecord.getAction_id_start());
                    intent.putExtra("time", getString(R.string.morning));
                    startActivity(intent);
                }
            }
        });

        // Same as the start row but for the end half: it uses the end action id and the afternoon
        // label.
        mQuittingtimeWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClockingAct.mCurrentMemberId == 0 && mCurrentClockingRecord != null
                        && mCurrentClockingRecord.getAction_id_end() != 0) {
                    Intent intent = new Intent(mClockingAct, WorkRecordDetailAct.class);
                    intent.putExtra("action_id", mCurrentClockingRecord.getAction_id_end());
                    intent.putExtra("time", getString(R.string.afternoon));
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        // Every view is found through the activity rather than through the fragment's own view, so
        // these ids must be unique across the activity's whole view tree.
        mProgressWrapper = mClockingAct.findViewById(R.id.clocking_workrecord_progress_wrapper);

        mTxtWorkTime = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_worktime);

        mTxtWorkTimeStatus = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_worktime_status);

        mTxtQuittingTime = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_quittingtime);

        mTxtQuittingTimeStatus = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_quittingtime_status);

        mBtnWorkTimeAppeal = (Button) mClockingAct.findViewById(R.id.clocking_workrecord_worktime_btn);

        mBtnQuittingTimeAppeal = (Button) mClockingAct.findViewById(R.id.clocking_workrecord_quittingtime_btn);

        mWorktimeWrapper = mClockingAct.findViewById(R.id.clocking_work_record_worktime_wrapper);

        mQuittingtimeWrapper = mClockingAct.findViewById(R.id.clocking_work_record_quittingtime_wrapper);
    }

    private void initVariable() {
        // The host must be a ClockingAct; any other activity makes this cast throw
        // ClassCastException.
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = new AQuery(getActivity());
        mAjaxCallback = new MyAjaxCallBack();
        // Date-only value for today in the device's default time zone.
        mToday = DateTime.today(TimeZone.getDefault());
    }

    private void setView() {
        // 设置上下班下班详情
        setCalendarBottom();
        // 判断是否是查看下属的考勤
        if (mClockingAct.mCurrentMemberId != 0) {
            // This runs after setCalendarBottom so that, when another member's records are viewed,
            // both appeal buttons stay hidden whatever that method chose.
            mBtnWorkTimeAppeal.setVisibility(View.GONE);
            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
        }
    }

    // 设置首页日历下面 的数据 - setCalendarBottom方法
    private void setCalendarBottom() {
        
        debug("selectedDateTime ---------> " + mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
        // Looks the selected month up again rather than trusting the field, so the panel always
        // reflects the cache at call time; monthWorkRecordMap is updated as a side effect.
        monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
        if (monthWorkRecordMap != null) {
            debug("monthWorkRecordMap != null");
            debug("selected date = " + mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
            // For the 7th of month 3 the key is "Y-03-07". A record exists only if the server
            // returned that day in the month's data.
            mCurrentClockingRecord = monthWorkRecordMap.get(mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
            debug("selectedWorkRecord " + mCurrentClockingRecord);
            if (mCurrentClockingRecord != null) {
                // Three whole-day flags are checked in order: rest day, then no punches at all,
                // then data not yet imported. Only when none is set are the two halves decoded
                // separately. Each branch sets only some attributes, and anything it leaves alone
                // keeps its value from the day shown before; for example, the rest-day branch does
                // not reset the text colours.
                if (mCurrentClockingRecord.getRest_day() == 1) {
                    // 是否为休息日
                    debug("休息日");
                    mProgressWrapper.setVisibility(View.GONE);
                    mBtnWorkTimeAppeal.setVisibility(View.GONE);
                    mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                    mTxtWorkTimeStatus.setVisibility(View.GONE);
                    mTxtQuittingTimeStatus.setVisibility(View.GONE);
                    mTxtWorkTime.setText(R.string.off_day);
                    mTxtQuittingTime.setText(R.string.off_day);
                } else if (mCurrentClockingRecord.getEmpty_checking_record() == 1) {
                    // 是否上午下午都未打卡
                    debug("上午下午都未打卡");
                    // Both halves are missing, so the appeal buttons are offered, but only the
                    // start text is recoloured; the end text keeps its earlier colour.
                    mProgressWrapper.setVisibility(View.GONE);
                    mTxtWorkTimeStatus.setVisibility(View.GONE);
                    mTxtQuittingTimeStatus.setVisibility(View.GONE);
                    mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
                    mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
                    mTxtWorkTime.setText(R.string.no_check_record);
                    mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
                    mTxtQuittingTime.setText(R.string.no_check_record);
                } else if (mCurrentClockingRecord.getNo_import() == 1) {
                    // 数据还未进行导入
                    debug("未导入数据");
                    mProgressWrapper.setVisibility(View.GONE);
                    mTxtWorkTimeStatus.setVisibility(View.GONE);
                    mTxtQuittingTimeStatus.setVisibility(View.GONE);
                    mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
                    mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
                    mTxtWorkTime.setText(R.string.no_import_data);
                    mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_black));
                    mTxtQuittingTime.setText(R.string.no_import_data);
                    mTxtQuittingTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_black));
                } else {
                    // The start type id picks the state, using the codes listed below. Within a
                    // state, the status line is chosen either by the action id (0 means no appeal
                    // filed) or by the active flag (0 in process, 1 approved, 2 rejected). A type
                    // id outside the listed cases leaves every start widget as it was.
                    switch (mCurrentClockingRecord.getUnusual_type_id_start()) { // 上班
                    // 异常type_id，-1，无打卡记录，0，正常，1，迟到，2，早退，3，请假，4，加班，5，补卡，6，出差
                    case 1:
                        // 上午迟到
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                        // A zero start action id means no appeal has been filed, so the appeal
                        // button is offered. Otherwise the status line reports the appeal as in
                        // process and the button is hidden.
                        if (mCurrentClockingRecord.getAction_id_start() == 0) {
                            // 0代表未申诉
                            debug("上午迟到  还未申诉过");
                            mTxtWorkTimeStatus.setVisibility(View.GONE);
                            mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
                        } else {
                            // 已经申诉
                            debug("上午迟到  已经申诉过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mTxtWorkTimeStatus.setText(R.string.late_process);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // 上午早退
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                        if (mCurrentClockingRecord.getAction_id_start() == 0) {
                            // 0代表未申诉
                            debug("上午早退  还未申诉过");
                            mTxtWorkTimeStatus.setVisibility(View.GONE);
                            mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
                        } else {
                            // 已经申诉
                            debug("上午早退  已经申诉过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mTxtWorkTimeStatus.setText(R.string.leave_early_process);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // 上午请假（申请请假）
                    	mProgressWrapper.setVisibility(View.GONE);
                        mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                        // For leave, overtime, make-up punches and trips, the status comes from
                        // the active flag instead of the action id: 0 shows in process, 1 approved
                        // in green, 2 rejected in orange. Any other value leaves the status line
                        // unchanged.
                        if (mCurrentClockingRecord.getAction_start_active() == 0) {
                            debug("请假不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mTxtWorkTimeStatus.setText(R.string.leave_process);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_start_active() == 1){
                            debug("上午请假  通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.leave_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                        } else if (mCurrentClockingRecord.getAction_start_active() == 2) {
                            //表示未通过
                            debug("上午请假  未通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.leave_no_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                        }
                        break;
                    case 4:
                        // 上午加班
                        mProgressWrapper.setVisibility(View.GONE);
                        // 特殊处理
                        if (mCurrentClockingRecord.getChecking_time_start() != null
                                && mCurrentClockingRecord.getChecking_time_start().equals("00:00")) {
                            mTxtWorkTime.setText("");
                        } else {
                            mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
                            mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                        }
                        if (mCurrentClockingRecord.getAction_start_active() == 0) {
                            debug("加班不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mTxtWorkTimeStatus.setText(R.string.extrawork_process);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_start_active() == 1) {
                            debug("加班请假  通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.extrawork_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                        } else if (mCurrentClockingRecord.getAction_start_active() == 2) {
                            debug("上午加班  未通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.extrawork_no_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                        }
                        break;
                    case 5:
                        // 上午补卡
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());

                        if (mCurrentClockingRecord.getAction_start_active() == 0) {
                            // 0代表正在处理
                            debug("上午补卡不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            // This in-process branch does not set the status colour, so the status
                            // line keeps the colour from the previous display.
                            mTxtWorkTimeStatus.setText(R.string.buka_process);
                        } else if (mCurrentClockingRecord.getAction_start_active() == 1) {
                            debug("上午补卡  通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mTxtWorkTimeStatus.setText(R.string.buka_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_start_active() == 2) {
                            debug("上午补卡  未通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.buka_no_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                        }
                        break;
                    case -1:
                        // 上午无打卡记录
                        if (mCurrentClockingRecord.getAction_id_start() == 2) {
                            debug("上午补卡  未通过");
                            mProgressWrapper.setVisibility(View.GONE);
                            mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
                            mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.buka_no_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                            break;
                        }
                        // Missing start punch: "00:00" shows the no-record text and any other time
                        // is shown as is. Every inner branch below then sets the no-record text
                        // again, so the time survives only when an appeal exists and its active
                        // flag is outside 0 to 2.
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
                        if ("00:00".equals(mCurrentClockingRecord.getChecking_time_start())) {
                            mTxtWorkTime.setText(R.string.no_check_record);
                        } else {
                            mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                        }
                        if (mCurrentClockingRecord.getAction_id_start() == 0) {
                            // 0代表未申诉
                            debug("上午无打卡记录  还未申诉过");
                            mTxtWorkTime.setText(R.string.no_check_record);
                            mTxtWorkTimeStatus.setVisibility(View.GONE);
                            mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
                        } else {
                            // 已经申诉
                            debug("上午无打卡记录  已经申诉过");
                            // An appeal exists: a rejected one shows the make-up rejected status
                            // in orange, a pending one the make-up in-process status in blue, and
                            // the appeal button is hidden.
                            if (mCurrentClockingRecord.getAction_start_active() == 2) {
                                debug("上午无打卡记录  已经被拒绝");
                                mTxtWorkTime.setText(R.string.no_check_record);
                                mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                                mTxtWorkTimeStatus.setText(R.string.buka_no_through);
                                mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                                mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            } else if (mCurrentClockingRecord.getAction_start_active() == 0) {
                                // 0代表处理中
                                debug("上午无打卡记录  处理中");
                                mTxtWorkTime.setText(R.string.no_check_record);
                                mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                                mTxtWorkTimeStatus.setText(R.string.buka_process);
                                mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.blue));
                                mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            } else if (mCurrentClockingRecord.getAction_start_active() == 1) {
                                debug("上午无打卡记录  补卡通过");
                                mTxtWorkTime.setText(R.string.no_check_record);
                                mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                                mTxtWorkTimeStatus.setText(R.string.buka_process);
                                mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.blue));
                                mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 0:
                        // 正常打卡
                        debug("上午打过卡(正常状态)");
                        // Normal punch: the plain time in the regular colour, with no status line
                        // and no appeal button.
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtWorkTimeStatus.setVisibility(View.GONE);
                        mTxtWorkTime.setVisibility(View.VISIBLE);
                        mBtnWorkTimeAppeal.setVisibility(View.GONE);
                        mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                        mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_overview_boder));
                        break;
                    case 6:
                        // 上午出差
                        mProgressWrapper.setVisibility(View.GONE);
                        if (mCurrentClockingRecord.getChecking_time_start() != null
                                && mCurrentClockingRecord.getChecking_time_start().equals("00:00")) {
                            mTxtWorkTime.setText("");
                        } else {
                            mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
                            mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
                        }

                        if (mCurrentClockingRecord.getAction_start_active() == 0) {
                            debug("加班不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mTxtWorkTimeStatus.setText(R.string.outwork_apply_process);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_start_active() == 1) {
                            debug("出差  通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.outwork_apply_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                        } else if (mCurrentClockingRecord.getAction_start_active() == 2) {
                            debug("出差  未通过");
                            mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
                            mBtnWorkTimeAppeal.setVisibility(View.GONE);
                            mTxtWorkTimeStatus.setText(R.string.outwork_apply_no_through);
                            mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                        }
                        break;
                    }

                    // The end half follows the same scheme using checking_time_end, action_id_end
                    // and action_end_active. Its cases are listed in a different order, and blank
                    // times and colours are handled slightly differently, as noted below. A type
                    // id outside the listed cases leaves the end widgets unchanged.
                    switch (mCurrentClockingRecord.getUnusual_type_id_end()) {
                    case 3:
                        // 下午请假 (申请请假)
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
                        if (mCurrentClockingRecord.getAction_end_active() == 0) {
                            debug("下午请假不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.leave_process);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_end_active() == 1) {
                            debug("下午请假  通过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.leave_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_end_active() == 2) {
                            debug("下午请假  未通过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.leave_no_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        // 下午加班
                        mProgressWrapper.setVisibility(View.GONE);
                        // 特殊处理
                        if (mCurrentClockingRecord.getChecking_time_end() != null
                                && mCurrentClockingRecord.getChecking_time_end().equals("00:00")) {
                            mTxtQuittingTime.setText("");
                        } else {
                            mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                            mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
                        }
                        if (mCurrentClockingRecord.getAction_end_active() == 0) {
                            debug("下午加班不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.extrawork_process);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_end_active() == 1) {
                            debug("下午加班  通过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.extrawork_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_end_active() == 2) {
                            debug("下午加班 未通过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.extrawork_no_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        // 下午补卡
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());

                        if (mCurrentClockingRecord.getAction_end_active() == 0) {
                            // 0代表正在处理
                            debug("下午补卡不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                            mTxtQuittingTimeStatus.setText(R.string.buka_process);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                        } else if (mCurrentClockingRecord.getAction_end_active() == 1) {
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                            debug("下午补卡  通过");
                            mTxtQuittingTimeStatus.setText(R.string.buka_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                        } else if (mCurrentClockingRecord.getAction_end_active() == 2) {
                            debug("下午补卡  未通过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                            mTxtQuittingTimeStatus.setText(R.string.buka_no_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                        }
                        break;
                    case 2:
                        // 下午早退
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtQuittingTime.setText("" + mCurrentClockingRecord.getChecking_time_end());

                        // A zero end action id means no appeal was filed yet, so the appeal button
                        // is offered; otherwise the in-process status replaces it.
                        if (mCurrentClockingRecord.getAction_id_end() == 0) {
                            debug("下午早退  还未申诉过");
                            mTxtQuittingTimeStatus.setVisibility(View.GONE);
                            mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
                        } else {
                            debug("下午早退  已申诉过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.leave_early_process);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // 下午迟到
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                        mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
                        if (mCurrentClockingRecord.getAction_id_end() == 0) {
                            debug("下午迟到  还未申诉过");
                            mTxtQuittingTimeStatus.setVisibility(View.GONE);
                            mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
                        } else {
                            debug("下午迟到  已申诉过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.late_process);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        }
                        break;
                    case -1:
                        // 下午无打卡记录
                        if (mCurrentClockingRecord.getAction_end_active() == 2) {
                            debug("下午补卡  未通过");
                            mProgressWrapper.setVisibility(View.GONE);
                            mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                            mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.buka_no_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                            break;
                        }
                        // Missing end punch: the text uses the plain orange colour, and "00:00"
                        // blanks the text instead of showing the no-record string. As in the start
                        // half, the inner branches then overwrite the text with the no-record
                        // string.
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                        if ("00:00".equals(mCurrentClockingRecord.getChecking_time_end())) {
                            mTxtQuittingTime.setText("");
                        } else {
                            mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
                        }
                        if (mCurrentClockingRecord.getAction_id_end() == 0) {
                            debug("下午忘记打卡  还未申诉过");
                            // 忘记打卡
                            mTxtQuittingTime.setText(R.string.no_check_record);
                            mTxtQuittingTimeStatus.setVisibility(View.GONE);
                            mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
                        } else {
                            if (mCurrentClockingRecord.getAction_end_active() == 2) {
                                debug("下午无打卡记录  已经被拒绝");
                                mTxtQuittingTime.setText(R.string.no_check_record);
                                mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                                mTxtQuittingTimeStatus.setText(R.string.buka_no_through);
                                mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                                mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                            } else if (mCurrentClockingRecord.getAction_end_active() == 0) {
                                // 0代表处理中
                                debug("下午无打卡记录  处理中");
                                mTxtQuittingTime.setText(R.string.no_check_record);
                                mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                                mTxtQuittingTimeStatus.setText(R.string.buka_process);
                                mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.blue));
                                mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                            } else if (mCurrentClockingRecord.getAction_end_active() == 1) {
                                debug("下午无打卡记录  补卡通过");
                                mTxtQuittingTime.setText(R.string.no_check_record);
                                mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                                mTxtQuittingTimeStatus.setText(R.string.buka_process);
                                mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.blue));
                                mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 0:
                        // 下午打过卡(正常状态)
                        debug("下午打过卡(正常状态)");

                        // Normal end punch: the plain time in the regular colour, with no status
                        // line and no appeal button.
                        mProgressWrapper.setVisibility(View.GONE);
                        mTxtQuittingTimeStatus.setVisibility(View.GONE);
                        mTxtQuittingTime.setVisibility(View.VISIBLE);
                        mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
                        mTxtQuittingTime
                                .setTextColor(getResources().getColor(R.color.clocking_overview_boder));
                        break;
                    case 6:
                        // 下午出差
                        mProgressWrapper.setVisibility(View.GONE);
                        if (mCurrentClockingRecord.getChecking_time_end() != null
                                && mCurrentClockingRecord.getChecking_time_end().equals("00:00")) {
                            mTxtQuittingTime.setText("");
                        } else {
                            mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
                            mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
                        }
                        if (mCurrentClockingRecord.getAction_end_active() == 0) {
                            debug("下午出差不可能会有为0的状态的可能性,暂时先加一个,以后删除");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.outwork_apply_process);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_end_active() == 1) {
                            debug("下午出差申请  通过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.outwork_apply_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        } else if (mCurrentClockingRecord.getAction_end_active() == 2) {
                            debug("下午出差申请 未通过");
                            mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
                            mTxtQuittingTimeStatus.setText(R.string.outwork_apply_no_through);
                            mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
                            mBtnQuittingTimeAppeal.setVisibility(View.GONE);
                        }
                        break;
                    }
                }

            } else {
                // The month is loaded but has no entry for this day. Both time texts are reset to
                // the no-record state.
                debug("selectedWorkRecord != null  无记录");
                mProgressWrapper.setVisibility(View.GONE);

                mBtnWorkTimeAppeal.setVisibility(View.GONE);
                mBtnQuittingTimeAppeal.setVisibility(View.GONE);

                mTxtWorkTimeStatus.setVisibility(View.GONE);
                mTxtQuittingTimeStatus.setVisibility(View.GONE);
                mTxtWorkTime.setText(R.string.no_check_record);
                mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
                mTxtQuittingTime.setText(R.string.no_check_record);
                mTxtQuittingTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
            }
        } else {
            // Month not cached (never fetched, failed, or offline for a month other than today's):
            // the same no-record state is shown, and mCurrentClockingRecord keeps whatever it held
            // before.
            debug("monthWorkRecordMap == null  无记录");
            mProgressWrapper.setVisibility(View.GONE);

            mBtnWorkTimeAppeal.setVisibility(View.GONE);
            mBtnQuittingTimeAppeal.setVisibility(View.GONE);

            mTxtWorkTimeStatus.setVisibility(View.GONE);
            mTxtQuittingTimeStatus.setVisibility(View.GONE);
            mTxtWorkTime.setText(R.string.no_check_record);
            mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
            mTxtQuittingTime.setText(R.string.no_check_record);
            mTxtQuittingTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
        }
    }

    // 给日历上设置点的方法
    private void setPoint() {
        debug("setPoint");
        // Walks every cached month, not only the selected one, and marks a day orange when it was
        // imported, is not a rest day and has a non-zero type on either half; -1, a missing punch,
        // counts as unusual here.
        if (mWorkRecordMap != null && mWorkRecordMap.size() != 0) {
            Iterator<String> iterator = mWorkRecordMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString(); // 作为Key 月份 YYYY-MM
                HashMap<String, ClockingRecord> clockingMap = mWorkRecordMap.get(key);
                if (clockingMap != null) {

                    Iterator<String> i = clockingMap.keySet().iterator();
                    while (i.hasNext()) {
                        String dateStr = i.next(); // 获取每一天的

                        ClockingRecord clockingRecord = clockingMap.get(dateStr);
                        if (clockingRecord.getNo_import() != 1 // 是否未还未导入数据
                                && clockingRecord.getRest_day() != 1 // 该天是否是休息天
                                && (clockingRecord.getUnusual_type_id_start() != 0 || clockingRecord
                                        .getUnusual_type_id_end() != 0)) {
                            try {
                                // Parses the day key with sdf into a Date at local midnight. A key
                                // that fails to parse is logged and skipped, and the remaining
                                // days are still marked.
                                Date date = sdf.parse(dateStr);
                                // Equal day keys parse to equal Date values, so reloading a month
                                // overwrites its entries instead of adding duplicates.
                                mPointMap.put(date, R.color.point_orange);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        }

        // The marks are pushed only when at least one exists; an empty map leaves the calendar's
        // current marks in place.
        if (mPointMap != null && mPointMap.size() != 0) {
            // 在日历上添加 小点
            mClockingAct.mCalendarUtil.setBackgroundResourceForDates(mPointMap);
        }
    }

    public void loadData() {
        // Shows progress first. The online path hides it in handleResult, and the offline path
        // hides it through resolveJson or setView.
        mProgressWrapper.setVisibility(View.VISIBLE);
        // Offline, only the month containing today can be shown, because handleResult caches only
        // that month. With today in month 5 and month 4 selected, no cache is read and setView
        // draws the no-record state.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            // 无网络时走这里
            if (mToday.getYear().intValue() == mSelectedDateTime.getYear().intValue()//当天年份与你选择的相同
                    && mToday.getMonth().intValue() == mSelectedDateTime.getMonth().intValue() // 是否是点击天 在 今天是同月
            ) {
                // The cached string is the raw "data" field, parsed by resolveJson exactly like a
                // fresh reply. A null cache leaves mWorkRecordMap unchanged, because resolveJson
                // ignores null.
                String jsonData = CachePreferencesUtils.getCache(getActivity(), REFRESH_RECORD);
                resolveJson(jsonData);
            }
            setView();
        } else {
            loadDataFromServer();
        }
    }

    public void loadDataFromServer() {
        // Query parameters: the session token, the selected year and month, a fixed source of "3",
        // and member_id only when another member is being viewed. Basic_Util.makeUrl builds the
        // request URL from them.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("year", mSelectedDateTime.getYear());
        params.put("month", mSelectedDateTime.getMonth());
        params.put("source", "3");
        if (mClockingAct.mCurrentMemberId != 0) {
            // 不等于0
            params.put("member_id", mClockingAct.mCurrentMemberId);
            debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
        }
        // The request runs on the activity's executor, so this method returns at once; the result
        // reaches the UI through MyAjaxCallBack.
        mClockingAct.mExecutorService.execute(new LoadDataRunnable(Basic_Util.makeUrl(
                HttpAddress.CLOCKING_WORK_RECORD, params)));
    }

    /**
     * Carries one prebuilt URL onto a worker thread so the blocking call stays off the UI thread.
     */
    class LoadDataRunnable implements Runnable {

        private String url;

        public LoadDataRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            debug("loadDataRunnable run url = " + url);
            // A fresh callback is used for each request, so concurrent loads share no callback
            // state. sync blocks this worker thread until the request completes.
            MyAjaxCallBack callback = new MyAjaxCallBack();
            callback.url(url).type(String.class);
            mAQuery.sync(callback);
        }
    }

    /**
     * Receives the reply off the UI thread and hands it to the UI thread, because handleResult
     * changes views.
     */
    private class MyAjaxCallBack extends AjaxCallback<String> {

        @Override
        public void callback(final String url, final String object, final AjaxStatus status) {
            mClockingAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    handleResult(url, object, status);
                }
            });
        }

        /**
         * Runs on the UI thread. Any failure still ends in setView, so the panel is always redrawn
         * after a load.
         */
        private void handleResult(String url, String object, AjaxStatus status) {
            debug("status = " + status.getCode());
            debug("object=" + object);
            // Progress is hidden first, so it disappears on every outcome, including errors.
            mProgressWrapper.setVisibility(View.GONE);
            String jsonData = null;
            JSONObject jsonObject;
            try {
                if (status.getCode() == 200) {// 请求成功
                    try {
                        jsonObject = new JSONObject(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the body does not parse, the first character is dropped and parsing
                        // is retried once. A second failure reaches the outer JSONException
                        // handler, which goes straight to setView.
                        jsonObject = new JSONObject(object.substring(1));
                    }
                    // A "code" of "0" means success; any other code is passed to
                    // ShowServiceMessage. getString throws JSONException when the key is absent,
                    // which is caught below.
                    if (jsonObject.getString("code") != null) {
                        if ("0".equals(jsonObject.getString("code"))) {
                            jsonData = jsonObject.getString("data");

                            // Data is saved for offline use only when the selected day is in
                            // today's year and month and the data is non-empty. The check reads
                            // mSelectedDateTime at reply time, so if the user paged to another
                            // month during the request, the decision follows the new selection.
                            if (mToday.getYear().intValue() == mSelectedDateTime.getYear().intValue() // 当天年份与你选择的相同
                                    && mToday.getMonth().intValue() == mSelectedDateTime.getMonth().intValue() // 选择同月日期
                                    && jsonData != null && jsonData.length() != 0) {
                                CachePreferencesUtils.writeCache(getActivity(),
                                        REFRESH_RECORD, jsonData);
                            }

                            // resolveJson files the data under the month taken from its own day
                            // keys, not under the selected month, so a late reply still lands in
                            // the right slot.
                            resolveJson(jsonData);
                        } else if (jsonObject.getString("code") != null) {
                            ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                        }

                    }
                } else {
                    // Non-200 status: the user gets a connection-error toast and nothing is cached
                    // or stored.
                    Toast.makeText(mClockingAct,
                            getResources().getString(R.string.toast_public_connecterror),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setView();
        }
    }

    public void resolveJson(String jsonStr) {
        mProgressWrapper.setVisibility(View.GONE);
        // Null input, such as an empty offline cache, changes nothing and leaves the selected
        // month uncached.
        if (jsonStr != null) {
            HashMap<String, ClockingRecord> dateHashMap = ClockingRecord.json4Map(jsonStr);
            if (dateHashMap != null && dateHashMap.size() != 0) {
                Iterator<String> i = dateHashMap.keySet().iterator();
                // 获取首个key
                String datetime = i.next();
                DateTime dateTime = new DateTime(datetime);
                String formatMonthDateStr = dateTime.format(MONTH_FORMAT,
                        Locale.getDefault());
                // Replaces any map stored earlier for that month.
                mWorkRecordMap.put(formatMonthDateStr, dateHashMap);

                // 设置点
                setPoint();
            }
        }
    }

    // onActivityCreated方法，在Activity创建的时候调用
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // onDestroy方法
    @Override
    public void onDestroy() {
        super.onDestroy();
        debug("WorkRecordFragment onDestroy");
        // 设置Cell背景
        mClockingAct.mCalendarUtil.setBackgroundResourceForDates(mPointMap);
        // 清空背景
        mClockingAct.mCalendarUtil.clearBackgroundDates();
        // 清除默认背景
        mClockingAct.mCalendarUtil.clearClickBackground();

    }

    // 当前的WorkRecordFragment被添加时会被调用
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pairs with unregister in onDetach, so refresh messages are delivered only while the
        // fragment is attached.
        BusProvider.getInstance().register(this);
    }

    void debug(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * With an Object parameter, the bus offers this subscriber every event it posts. Only an event
     * whose toString equals REFRESH_RECORD triggers a reload.
     */
    @Subscribe
    public void refreshData(Object obj) {
        if (obj.toString().equals(REFRESH_RECORD)) {
            // Today is recomputed before reloading because the date may have changed since the
            // fragment was created. That affects which days are ignored as future days and which
            // month is cached offline.
            mToday = DateTime.today(TimeZone.getDefault());
            refresh();
        }
    }
}
