/*
 * Shows the details of one meeting room booking. initVariable picks the booking, start time and
 * room from the launching Intent. initData then writes them into the views, so it needs
 * initVariable and initView to have run first. A MeetingDetail extra takes priority; without one,
 * a nonzero start_millis or else the current time is cut back to the whole hour and given a
 * one-hour end. For a booking, the repeat rule's loop_type chooses how its fields are turned into
 * the repeat text, and both time texts end with a weekday suffix.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.TimePickerDialog;

import com.squareup.otto.Produce;

import java.io.Serializable;

public class CheckRoomActivity extends LegWorkBaseActivity {

    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";
    private TextView mTxtSelectRoom;
    private TextView mTxtCreateMemberName;
    private View mStartDateWrapper;
    private View mEndDateWrapper;
    private TextView mTxtStartDate;
    private TextView mTxtEndDate;
    private TextView mTxtStartRepeat;
    private TextView mTxtEndRepeat;
    private View mSelectRoom;
    private View mStartRepeatWrapper;
    private View mEndRepeatWraView;
    private EditText mEditSubject;

    /**
     * The booking's repeat rule, copied from mMeetingDeitail in initData; it stays null when no
     * booking was passed.
     */
    private MeetingDetail.Loop mLoop;
    /**
     * Pattern for Time.format: four-digit year, month and day joined by dashes, then a 24-hour
     * hour and minute.
     */
    public static final String TIME_FORMAT = "%Y-%m-%d %H:%M";
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mStartTimePickerDialog;
    private TimePickerDialog mEndTimePickerDialog;
    private MeetingDetail mMeetingDeitail;
    /**
     * Zero stands for "no start time given" in the branch choice of initVariable.
     */
    private long mStartMillis;
    /**
     * Start and end of the meeting as displayed; set in initVariable, then replaced from the
     * booking's timestamps in initData when a booking exists.
     */
    private Time mStartTime = new Time();
    private Time mEndTime = new Time();
    /**
     * Room id and name, taken from the booking or from the room_id/room_name extras.
     */
    private MeetingRoom mSelectMeetingRoom = new MeetingRoom();
    /**
     * Zero means no room id was passed; room extras are used only when the name is non-null and
     * this is nonzero.
     */
    private int mRoomId;
    private String mRoomName;
    /**
     * Weekday names from Monday to Sunday, indexed by a LoopWeekData id minus one, so id 1 gives
     * 星期一 and id 7 gives 星期日; an id outside 1 to 7 throws ArrayIndexOutOfBoundsException.
     */
    private String [] mWeeks = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};

    @Override
    protected void initView() {
        mSelectRoom = getView(R.id.select_room);
        // This view shows the room name in initData.
        mTxtSelectRoom = getView(R.id.new_meeting_starttime_title);
        mTxtCreateMemberName = getView(R.id.txt_member_name);

        mStartDateWrapper = getView(R.id.startdate_wrapper);
        mEndDateWrapper = getView(R.id.enddate_wrapper);

        mStartRepeatWrapper = getView(R.id.repeat_wrapper);
        mEndRepeatWraView = getView(R.id.repeat_end_wrapper);

        mTxtStartDate = getView(R.id.txt_startdate);
        mTxtEndDate = getView(R.id.txt_enddate);
        mTxtStartRepeat = getView(R.id.txt_repeat);
        mTxtEndRepeat = getView(R.id.txt_repeat_end);

        mEditSubject = getView(R.id.edit_subject);

    }

    @Override
    protected void initVariable() {
        // Missing long and int extras read as 0, which the branches below treat as "not given".
        Serializable obj = getIntent().getSerializableExtra("meetingdetail");
        mStartMillis = getIntent().getLongExtra("start_millis", 0);
        mRoomName = getIntent().getStringExtra("room_name");
        mRoomId = getIntent().getIntExtra("room_id", 0);

        if (obj != null) {
            mMeetingDeitail = (MeetingDetail) obj;
            mSelectMeetingRoom.setMeeting_room_id(mMeetingDeitail.meeting_room_id);
            mSelectMeetingRoom.setRoom_name(mMeetingDeitail.room_name);
        } else if (mStartMillis != 0) {
            // Keeps only the hour, e.g. 14:37:12 becomes 14:00:00 with end 15:00:00. set(second,
            // minute, hour, ...) zeroes seconds and minutes. The normalize(true) millis are then
            // loaded back with set(long), which refreshes weekDay for the date texts.
            mStartTime.set(mStartMillis);
            mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay, mStartTime.month, mStartTime.year);
            mStartTime.set(mStartTime.normalize(true));
            // 3600 * 1000 = 3,600,000 ms, one hour, which fits in an int before widening to long.
            mEndTime.set(mStartTime.toMillis(true) + 3600 * 1000);

            if (mRoomName != null && mRoomId != 0) {
                mSelectMeetingRoom.setMeeting_room_id(mRoomId);
                mSelectMeetingRoom.setRoom_name(mRoomName);
            }

        } else {
            // Only the id is copied on this path; the room text comes from mRoomName in initData.
            if (mRoomName != null && mRoomId != 0) {
                mSelectMeetingRoom.setMeeting_room_id(mRoomId);

                mStartTime.set(System.currentTimeMillis());
                mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay, mStartTime.month, mStartTime.year);
                mStartTime.set(mStartTime.normalize(true));
                mEndTime.set(mStartTime.toMillis(true) + 3600 * 1000);

            } else {
                // With no booking, start time or room extras, the meeting defaults to the current
                // hour, one hour long.
                mStartTime.set(System.currentTimeMillis());
                mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay, mStartTime.month, mStartTime.year);
                mStartTime.set(mStartTime.normalize(true));
                mEndTime.set(mStartTime.toMillis(true) + 3600 * 1000);

                if (mRoomName != null && mRoomId != 0) {
                    mSelectMeetingRoom.setMeeting_room_id(mRoomId);
                    mSelectMeetingRoom.setRoom_name(mRoomName);
                }
            }
        }
    }

    /**
     * Writes both date texts in the same format that initData uses, with the same weekday suffix
     * rule.
     */
    private void setDate(TextView view) {

        mTxtStartDate.setText(mStartTime.format(TIME_FORMAT));
        mTxtEndDate.setText(mEndTime.format(TIME_FORMAT));

        if (mStartTime.weekDay != 0)
            mTxtStartDate.append(" 周" + mStartTime.weekDay);
        else
            mTxtStartDate.append(" 周日");

        if (mEndTime.weekDay != 0)
            mTxtEndDate.append(" 周" + mEndTime.weekDay);
        else
            mTxtEndDate.append(" 周日");
    }

    @Override
    protected void initData() {

        if (mMeetingDeitail != null) {
            // Booking timestamps are in seconds and multiplied by 1000 for Time.set, e.g. 1,000 s
            // becomes 1,000,000 ms.
            mStartTime.set(mMeetingDeitail.start_time * 1000);
            mEndTime.set(mMeetingDeitail.end_time * 1000);
            // This name was copied from the booking into mSelectMeetingRoom in initVariable.
            mTxtSelectRoom.setText(mSelectMeetingRoom.getRoom_name());
            mEditSubject.setText(mMeetingDeitail.title);
            mTxtCreateMemberName.setText("预约人: " + mMeetingDeitail.member_name);

            mLoop = mMeetingDeitail.loop;
            // Repeat text is set only for a non-empty loop_type. A non-numeric value makes
            // Integer.valueOf throw NumberFormatException, and values other than 1, 2 and 3 leave
            // the text unchanged.
            if (mLoop != null && mLoop.loop_type != null && !"".equals(mLoop.loop_type)){

                switch (Integer.valueOf(mLoop.loop_type)) {

                    //type=1
                    case 1 :
                        // day_value 2 means every workday, and 1 means every day_data days, e.g.
                        // day_data 3 gives "每3天重复"; any other day_value leaves the text unchanged.
                        if (mLoop.loop_day.day_value == 2){//每个工作日
                            mTxtStartRepeat.setText("每个工作日");
                        }else if (mLoop.loop_day.day_value == 1){//每隔几天
                            mTxtStartRepeat.setText("每"+mLoop.loop_day.day_data+"天重复");
                        }
                        break;

                    //type=2
                    case 2:
                        // For example, week_value 2 with week ids 1 and 3 builds "每2周,星期一,星期三,"
                        // before the trailing comma is cut, ending as "每2周,星期一,星期三重复".
                        StringBuffer repeatText = new StringBuffer();
                        repeatText.append("每");
                        repeatText.append(mLoop.loop_week.week_value);
                        repeatText.append("周");
                        repeatText.append(",");
                        for (MeetingDetail.Loop.LoopWeek.LoopWeekData weekData : mLoop.loop_week.week_data){
                            repeatText.append(mWeeks[weekData.id - 1]);
                            repeatText.append(",");
                        }
                        // Drops the last comma; with an empty week_data this removes the comma
                        // after 周, giving "每2周重复".
                        repeatText.deleteCharAt(repeatText.length() - 1);
                        repeatText.append("重复");
                        mTxtStartRepeat.setText(repeatText.toString());
                        break;

                    //type=3
                    case 3:
                        StringBuffer monthRepeatText = new StringBuffer();
                        monthRepeatText.append("每");
                        // month_type 1 is a day of the month, e.g. "每1个月的第15日". Any other value is
                        // an nth weekday built from month_week_value and month_week_data.
                        if (mLoop.loop_month.month_type == 1){
                            monthRepeatText.append(mLoop.loop_month.month_day_value);
                            monthRepeatText.append("个月的");
                            monthRepeatText.append("第");
                            monthRepeatText.append(mLoop.loop_month.month_day_data);
                            monthRepeatText.append("日");
                        }else {
                            monthRepeatText.append(mLoop.loop_month.month_week_value);
                            monthRepeatText.append("个月的");
                            // month_data is appended as a number, so month_value 2 and month_data
                            // 3 give "第2个星期3".
                            monthRepeatText.append("第" + mLoop.loop_month.month_week_data.month_value +"个星期");
                            monthRepeatText.append(mLoop.loop_month.month_week_data.month_data);
                        }
                        mTxtStartRepeat.setText(monthRepeatText.toString());
                        break;
                }
            }

        } else if (mRoomName != null && mRoomId != 0) {
            mTxtSelectRoom.setText(mRoomName);
        }

        // Runs on every path, after the booking times above have replaced the defaults.
        mTxtStartDate.setText(mStartTime.format(TIME_FORMAT));
        mTxtEndDate.setText(mEndTime.format(TIME_FORMAT));

        // Time.weekDay 0 is Sunday and gets " 周日"; 1 to 6 are appended as digits, e.g. Wednesday
        // gives " 周3".
        if (mStartTime.weekDay != 0)
            mTxtStartDate.append(" 周" + mStartTime.weekDay);
        else
            mTxtStartDate.append(" 周日");

        if (mEndTime.weekDay != 0)
            mTxtEndDate.append(" 周" + mEndTime.weekDay);
        else
            mTxtEndDate.append(" 周日");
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
        headView.setText("会议室详情");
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
        return R.layout.meeting_room_detail_layout;
    }

    @Produce
    public Object produceChangeEvent() {
        return new Object();
    }


}
