/*
 * Shows one schedule event, passed in the launching intent under "event", on a detail screen.
 * initVariable turns the event's start and end seconds into Time values in the zone from
 * Utils.getTimeZone and fills in a missing end. initData then reads those values and the views
 * found by initView: it shows the title and the four date and time buttons for every event. Only
 * for an event with a nonzero id does it also show the all-day image, reminder label, finish
 * status and shared-member list. The reminder and repeat dialogs both write into the same reminder
 * label, and only the reminder dialog also updates mAlarmType.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule.Utils;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ScheduleDetailActivity extends LegWorkBaseActivity  implements View.OnClickListener{
    /**
     * Start and end of the event in mTimeZone, set from the event's second counts multiplied by
     * 1000.
     */
    private Time mStartTime;
    private Time mEndTime;
    private TextView mTxtFinishStatus;
    private TextView mTxtRemind;
    private AlarmManager mAlarmManager;
    /**
     * Zone id used both to build the Time objects and to format them in setDate and setTime, so
     * the shown wall-clock values agree.
     */
    private String mTimeZone;
    private Event mEvent;
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    int mLastPosition;
    private TextView mTxtUserList;
    /**
     * Rebuilt from the event's share_member_id in initData; whether repeated members collapse
     * depends on SortModel's equals and hashCode.
     */
    private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
    private String mShareMemberSplitString;
    private EditText mEditTitle;
    private String mTitle;
    private ImageView mSwichAllday;
    /**
     * -1 stands for the no-reminder choice; the other codes are 0, 5, 10, 30, 60 and 1440, matched
     * in initData and set by showRemindDialog.
     */
    private int mAlarmType = -1;// 提醒类型
    private Button mBtnStartDate;
    private Button mBtnStartTime;
    private Button mBtnEndDate;
    private Button mBtnEndTime;
    private View mBtnBack;
    private View mBtnSubmit;
    private int mEventId;
    private ProgressDialog mProgressDialog;

    @Override
    protected void initView() {
        mBtnStartDate = (Button) findViewById(R.id.start_date);
        mBtnStartTime = (Button) findViewById(R.id.start_time);
        mBtnEndDate = (Button) findViewById(R.id.end_date);
        mBtnEndTime = (Button) findViewById(R.id.end_time);
        mTxtUserList = (TextView) findViewById(R.id.add_user_wrapper);
        mTxtRemind = (TextView) findViewById(R.id.edit_event_remind_value);
        mTxtFinishStatus = (TextView) findViewById(R.id.txt_finish_status);
        mEditTitle = (EditText) findViewById(R.id.title);
        mBtnBack = findViewById(R.id.head_left);
        mBtnSubmit = findViewById(R.id.head_right);
        mSwichAllday = (ImageView) findViewById(R.id.edit_event_switch_allday);
    }

    @Override
    protected void initVariable() {
        mAlarmManager = BaseApplication.getInstance().getAlarmManager();
        // initVariable dereferences the event straight away, so the launching intent must carry an
        // Event under "event".
        mEvent = (Event) getIntent().getSerializableExtra("event");
        mTimeZone = Utils.getTimeZone(this, null);
        mStartTime = new Time(mTimeZone);
        mEndTime = new Time(mTimeZone);
        // The event stores seconds and Time.set takes milliseconds, e.g. start 3600 becomes
        // 3,600,000 ms.
        mStartTime.set(mEvent.start * 1000);
        // An end of 0 counts as unset and is replaced by start plus 3600 seconds, written back
        // into the event; start 7200 gives end 10800.
        if (mEvent.end == 0) {
            mEvent.end = mEvent.start + 60 * 60;
        }
        mEndTime.set(mEvent.end * 1000);
        StringBuilder sb = new StringBuilder();
        sb.append("timeZone = " + mTimeZone).append(",year = " + mStartTime.year).append("month = " + (mStartTime.month + 1)).append("monthDay = " + mStartTime.monthDay).append("hour = " + mStartTime.hour).append("minute = " + mStartTime.minute).append("second = " + mStartTime.second);
    }

    @Override
    protected void initData() {
        // An id of 0 skips everything up to the title, leaving those views as the layout draws
        // them; the title and dates are still filled in below.
        if (mEvent.id != 0) {
            if (mEvent.allDay) {
                mSwichAllday.setImageResource(R.drawable.botton_kai);
            } else {
                mSwichAllday.setImageResource(R.drawable.botton_guan);
            }
            
            mAlarmType = mEvent.alarm_millis_type;
            // A code outside this list leaves the label unchanged, while mAlarmType still keeps
            // that code.
            switch (mAlarmType) {
                case -1:
                    mTxtRemind.setText(getString(R.string.todo_notip));
                    break;
                case 0:
                    mTxtRemind.setText(R.string.schedule2_txt_3);
                    break;
                case 5:
                    mTxtRemind.setText(R.string.schedule2_txt_4);
                    break;
                case 10:
                    mTxtRemind.setText(R.string.schedule2_txt_5);
                    break;
                case 30:
                    mTxtRemind.setText(R.string.schedule2_txt_6);
                    break;
                case 60:
                    mTxtRemind.setText(R.string.schedule2_txt_7);
                    break;
                case 1440:
                    mTxtRemind.setText(R.string.schedule2_txt_8);
                    break;
                    
            }
            // Only 0 reads as not finished; any other value shows the completed text with a
            // drawable on the left.
            if (mEvent.is_finish == 0) {
                mTxtFinishStatus.setText(R.string.schedule2_txt_9);
            } else {
                mTxtFinishStatus.setText(R.string.title_workorder_complete);
                Drawable drawable = getResources().getDrawable(R.drawable.botton_danxuan_press);
                // setCompoundDrawables draws the drawable within its own bounds, so without
                // setBounds it would have empty bounds and not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTxtFinishStatus.setCompoundDrawables(drawable, null, null, null);
            }
            
            // Each list element is a map whose first entry holds member id to name; only that
            // first entry is read, and an empty map would make iterator().next() throw
            // NoSuchElementException.
            if (mEvent.share_member_id != null && mEvent.share_member_id.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mEvent.share_member_id.size(); i++) {
                    Map<String, String> fromMap = mEvent.share_member_id.get(i);
                    Set<Map.Entry<String, String>> set = fromMap.entrySet();
                    Map.Entry<String, String> entry = set.iterator().next();
                    String member_id = entry.getKey();
                    String member_name = entry.getValue();
                    sb.append(member_name);
                    sb.append(",");
                    SortModel toModel = new SortModel();
                    toModel.setMember_id(member_id);
                    toModel.setMember_name(member_name);
                    mSelectMembers.add(toModel);
                }
                // Drops the trailing comma; the size check above means at least one name and comma
                // were appended, e.g. "A,B," becomes "A,B".
                sb.replace(sb.length() - 1, sb.length(), "");
                mTxtUserList.setText(sb.toString());
            }
            
        }
        if (mEvent.title != null) {
            mEditTitle.setText(mEvent.title);
        }

        // normalize(true) returns the time in milliseconds while ignoring the daylight-saving
        // flag, which is the form setDate and setTime expect.
        setDate(mBtnStartDate, mStartTime.normalize(true));
        setDate(mBtnEndDate, mEndTime.normalize(true));
        setTime(mBtnStartTime, mStartTime.normalize(true));
        setTime(mBtnEndTime, mEndTime.normalize(true));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onActionBarLeftClick() {
        finish();

    }

    @Override
    protected void onActionBarRightClick() {
    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(R.string.schedule2_txt_10);
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return 0;
    }

    @Override
    protected int getContentView() {
        return R.layout.schedule_detail_layout;
    }

    /**
     * DateUtils formats in the JVM default zone, so the default is switched to mTimeZone for the
     * call and then reset with setDefault(null), which restores the system zone. The lock on
     * TimeZone.class only keeps out other code that locks the same class. The flags give an
     * abbreviated weekday and month with the day and year.
     */
    private void setDate(TextView view, long millis) {
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY;
        String dateString;
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
            dateString = DateUtils.formatDateTime(this, millis, flags);
            TimeZone.setDefault(null);
        }
        view.setText(dateString);
    }

    /**
     * Same zone swap as setDate, but only the time is shown; the 24-hour flag follows the device
     * setting, and noon and midnight are capitalised.
     */
    private void setTime(TextView view, long millis) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        flags |= DateUtils.FORMAT_CAP_NOON_MIDNIGHT;
        if (DateFormat.is24HourFormat(this)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        String timeString;
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
            timeString = DateUtils.formatDateTime(this, millis, flags);
            TimeZone.setDefault(null);
        }
        view.setText(timeString);
    }

    /**
     * The item order of this array must match the switch below: index 0 maps to -1 and indexes 1
     * to 6 map to 0, 5, 10, 30, 60 and 1440, the reverse of the mapping in initData.
     */
    private void showRemindDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.schedule2_txt_11).setItems(new String[] {
                getString(R.string.todo_notip),
                        getString(R.string.schedule2_txt_3),
                        getString(R.string.schedule2_txt_4),
                        getString(R.string.schedule2_txt_5),
                        getString(R.string.schedule2_txt_6),
                        getString(R.string.schedule2_txt_7),
                        getString(R.string.schedule2_txt_8),
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mTxtRemind.setText(R.string.todo_notip);
                        mAlarmType = -1;
                        break;
                    case 1:
                        mTxtRemind.setText(R.string.schedule2_txt_3);
                        mAlarmType = 0;
                        break;
                    case 2:
                        mTxtRemind.setText(R.string.schedule2_txt_4);
                        mAlarmType = 5;
                        break;
                    case 3:
                        mTxtRemind.setText(R.string.schedule2_txt_5);
                        mAlarmType = 10;
                        break;
                    case 4:
                        mTxtRemind.setText(R.string.schedule2_txt_6);
                        mAlarmType = 30;
                        break;
                    case 5:
                        mTxtRemind.setText(R.string.schedule2_txt_7);
                        mAlarmType = 60;
                        break;
                    case 6:
                        mTxtRemind.setText(R.string.schedule2_txt_8);
                        // 60 * 24 equals 1440, the value that initData matches for the same label.
                        mAlarmType = 60 * 24;
                        break;
                    default:
                        break;
                }

            }

        }).show();
    }

    /**
     * Only the label text changes when a repeat item is picked; no field records the choice, and
     * the label written is mTxtRemind.
     */
    private void showRepeatDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.schedule2_txt_12).setItems(new String[] {
                getString(R.string.schedule2_txt_13),
                        getString(R.string.schedule2_txt_14),
                        getString(R.string.schedule2_txt_15),
                        getString(R.string.schedule2_txt_16),
                        getString(R.string.schedule2_txt_17),
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mTxtRemind.setText(R.string.schedule2_txt_13);
                        break;
                    case 1:
                        mTxtRemind.setText(R.string.schedule2_txt_14);
                        break;
                    case 2:
                        mTxtRemind.setText(R.string.schedule2_txt_15);
                        break;
                    case 3:
                        mTxtRemind.setText(R.string.schedule2_txt_16);
                        break;
                    case 4:
                        mTxtRemind.setText(R.string.schedule2_txt_17);
                        break;
                    default:
                        break;
                }
            }

        }).show();
    }

    /**
     * Only a view with the id title_left finishes the activity; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
    
            default:
                break;
        }
        
    }

 
}
