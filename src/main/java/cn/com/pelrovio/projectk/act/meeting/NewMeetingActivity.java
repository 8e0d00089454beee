/*
 * Screen for booking a new meeting. The user enters subject, content and address, picks start and
 * end times from two DateTimePicker dialogs and a meeting type from a radio group, and fills up to
 * four member lists, each chosen in MemberListActivity and shown as chips in a MyEditText. Each
 * member row uses its own request code, so onActivityResult knows which set and field to update.
 * The action bar's right button runs checkForm and, only if it passes, submit, which sends
 * everything through HttpRequestService. On a success code the activity posts a refresh event on
 * the Otto bus and closes.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestCallBackCommon;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestError;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestService;
import cn.com.pelrovio.projectk.act.legwork.JsonEntity;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule.MemberListActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * 创建新会议页面
 */
public class NewMeetingActivity extends LegWorkBaseActivity
{
    /**
     * Pattern for android.text.format.Time.format, giving a zero-padded year-month-day
     * hour:minute; it is used both for the on-screen times and for the values sent to the server.
     */
    private static final String TIME_FORMAT = "%Y-%m-%d %H:%M";

    /**
     * One request code per member row; onActivityResult uses it to route the returned set to the
     * matching mMembers set and MyEditText.
     */
    private static final int REQUEST_CODE_MEMBER_LIST_1 = 1;
    private static final int REQUEST_CODE_MEMBER_LIST_2 = 2;
    private static final int REQUEST_CODE_MEMBER_LIST_3 = 3;
    private static final int REQUEST_CODE_MEMBER_LIST_4 = 4;

    private EditText mEditSubject;
    private EditText mEditContent;
    private View mStartTimeView;
    private View mEndTimeView;
    private TextView mTxtStartTime;
    private TextView mTxtEndTime;
    private EditText mEditAddress;
    private RadioGroup mRadioGroup;
    private MyEditText mEditMember1;
    private MyEditText mEditMember2;
    private MyEditText mEditMember3;
    private MyEditText mEditMember4;
    private ImageView mImgChoose1;
    private ImageView mImgChoose2;
    private ImageView mImgChoose3;
    private ImageView mImgChoose4;
    /**
     * Null until the user confirms the matching picker; checkForm rejects the form while either is
     * null.
     */
    private Time mStartTime;
    private Time mEndTime;

    /**
     * Read in initVariable to get today's date as the start picker's default.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
    private DateTimePicker mDateTimePickerForStartTime;
    private DateTimePicker mDateTimePickerForEndTime;

    /**
     * Holds 0, 1 or 2 as set by the radio listener; the default 0 is never submitted without a
     * choice, because checkForm requires a checked button.
     */
    private int meetingType;

    /**
     * These sets are handed to the MyEditText fields, which hold and modify the same objects, so
     * chip removals there also change what submit sends.
     */
    private HashSet<SortModel> mMembers1 = new HashSet<SortModel>();
    private HashSet<SortModel> mMembers2 = new HashSet<SortModel>();
    private HashSet<SortModel> mMembers3 = new HashSet<SortModel>();
    private HashSet<SortModel> mMembers4 = new HashSet<SortModel>();

    private HttpRequestService mHttpRequestService = new HttpRequestService(this, BaseApplication.getInstance().getHttpUtils());

    @Override
    protected void initView()
    {
	mEditSubject = (EditText) getView(R.id.new_meeting_subject);
	mEditContent = (EditText) getView(R.id.new_meeting_content);
	mEditAddress = (EditText) getView(R.id.new_meeting_address);
	mStartTimeView = getView(R.id.new_meeting_starttime);
	mEndTimeView = getView(R.id.new_meeting_endtime);
	mTxtStartTime = (TextView) getView(R.id.new_meeting_txt_starttime);
	mTxtEndTime = (TextView) getView(R.id.new_meeting_txt_endtime);
	mRadioGroup = (RadioGroup) getView(R.id.new_meeting_radio_group);
	mImgChoose1 = (ImageView) getView(R.id.new_meeting_img_1);
	mImgChoose2 = (ImageView) getView(R.id.new_meeting_img_2);
	mImgChoose3 = (ImageView) getView(R.id.new_meeting_img_3);
	mImgChoose4 = (ImageView) getView(R.id.new_meeting_img_4);
	mEditMember1 = (MyEditText) getView(R.id.new_meeting_member_edit);
	mEditMember2 = (MyEditText) getView(R.id.new_meeting_member_edit2);
	mEditMember3 = (MyEditText) getView(R.id.new_meeting_member_edit3);
	mEditMember4 = (MyEditText) getView(R.id.new_meeting_member_edit4);
    }

    @Override
    protected void initVariable()
    {
	mDateTimePickerForStartTime = new DateTimePicker(this, "选择开始时间", mPositivelistener, 1);
	// Calendar months count from 0 and DateTime months from 1, hence the +1; the default is today
	// at the user's work start hour and minute.
	mDateTimePickerForStartTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar
		.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH), GlobalVar.UserInfo.work_start_time_hour,
		GlobalVar.UserInfo.work_start_time_minute, 0, 0));
	// The end picker's default is set later, when a start time is chosen.
	mDateTimePickerForEndTime = new DateTimePicker(this, "选择结束时间", mPositivelistener, 2);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initListener()
    {
	mStartTimeView.setOnClickListener(mOnClickListener);
	mEndTimeView.setOnClickListener(mOnClickListener);
	mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
	mImgChoose1.setOnClickListener(mOnClickListener);
	mImgChoose2.setOnClickListener(mOnClickListener);
	mImgChoose3.setOnClickListener(mOnClickListener);
	mImgChoose4.setOnClickListener(mOnClickListener);
    }

    /**
     * 提交到服务器
     */
    private void submit()
    {
	// Relies on checkForm having run, since mStartTime and mEndTime are formatted without null
	// checks.
	mHttpRequestService.submitMeeting(this, mEditSubject.getText().toString(), mEditContent
		.getText().toString(), mStartTime.format(TIME_FORMAT), mEndTime.format(TIME_FORMAT), mMembers1, mMembers2,
		mMembers3, mMembers4, meetingType, mEditAddress.getText().toString(),
		new HttpRequestCallBackCommon<JsonEntity>()
		{
		    @Override
		    public void onSuccess(JsonEntity jsonEntity)
		    {
			// Code "0" means success; any other code is passed to ShowServiceMessage to display.
			if ("0".equals(jsonEntity.getCode()))
			{
			    Toast.makeText(NewMeetingActivity.this, "预约成功", Toast.LENGTH_LONG).show();
			    // The refresh event is posted before finish, so registered bus subscribers can
			    // react to the new meeting.
			    BusProvider.getInstance().post(getRefreshEvent());
			    finish();
			}
			else
			{
			    ShowServiceMessage.Show(NewMeetingActivity.this, jsonEntity.getCode());
			}
		    }

		    @Override
		    public void onFailure(HttpRequestError errorCode, String message)
		    {
			// onCodeError carries a server message to show; every other error gets the generic
			// connection string.
			if (errorCode == HttpRequestError.onCodeError)
			{
			    ShowServiceMessage.Show(NewMeetingActivity.this, message);
			}
			else
			{
			    Toast.makeText(NewMeetingActivity.this, NewMeetingActivity.this.getResources().getString(R.string.error_connect),
				    Toast.LENGTH_LONG).show();
			}
		    }

		    @Override
		    public void onStart()
		    {
			// onStart and onLoadFinish bracket the request with a progress dialog.
			showProgress("上传中...");
		    }

		    @Override
		    public void onLoadFinish()
		    {
			hideProgress();
		    }
		});
    }

    /**
     * 校验表单
     */
    private boolean checkForm()
    {
	// Checks run in a fixed order, and only the first failing one shows its toast; flag becomes
	// true only when all of them pass.
	boolean flag = false;
	if (!NetworkUtils.isNetworkConnected(this))
	{
	    Toast.makeText(this, R.string.network_unconnected, Toast.LENGTH_LONG).show();
	}
	else if (TextUtils.isEmpty(mEditSubject.getText().toString()))
	{
	    Toast.makeText(this, "请填写会议主题", Toast.LENGTH_LONG).show();
	}
	else if (TextUtils.isEmpty(mEditContent.getText().toString()))
	{
	    Toast.makeText(this, "请填写会议内容", Toast.LENGTH_LONG).show();

	}
	else if (null == mStartTime)
	{
	    Toast.makeText(this, "请填写开始时间", Toast.LENGTH_LONG).show();
	}
	else if (null == mEndTime)
	{
	    Toast.makeText(this, "请填写结束时间", Toast.LENGTH_LONG).show();
	}
	else if (mStartTime.toMillis(true) >= mEndTime.toMillis(true))
	{
	    Toast.makeText(this, "结束时间须大于开始时间", Toast.LENGTH_LONG).show();
	}
	else if (mStartTime.toMillis(true) <= System.currentTimeMillis())
	{
	    Toast.makeText(this, "会议开始时间必须大于当前时间", Toast.LENGTH_LONG).show();
	}
	else if (TextUtils.isEmpty(mEditAddress.getText().toString()))
	{
	    Toast.makeText(this, "请填写会议地址或会议号码", Toast.LENGTH_LONG).show();
	}
	else if (mRadioGroup.getCheckedRadioButtonId() == -1)
	{
	    Toast.makeText(this, "请选择会议类型", Toast.LENGTH_LONG).show();
	}
	else if (mMembers1.size() == 0)
	{
	    Toast.makeText(this, "请选择与会人员", Toast.LENGTH_LONG).show();
	}
	else if (mMembers2.size() == 0)
	{
	    Toast.makeText(this, "请选择会议主持", Toast.LENGTH_LONG).show();
	}
	else
	{
	    flag = true;
	}
	return flag;
    }

    /**
     * 选择与会人或者主持人
     * 
     * @param onActivityResult
     *            返回码
     */
    private void selectMember(int onActivityResult)
    {
	// The request code doubles as the row selector when the result comes back.
	Intent intent = new Intent(this, MemberListActivity.class);
	startActivityForResult(intent, onActivityResult);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	// Cancelled picks are ignored, leaving the chosen members as they were.
	if (resultCode == RESULT_OK)
	{
	    @SuppressWarnings("unchecked")
	    HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
	    switch (requestCode)
	    {
	    case REQUEST_CODE_MEMBER_LIST_1:
		// addAll merges with earlier picks, so choosing again adds to the list; setItems then
		// drops any model not marked selected from this same set.
		mMembers1.addAll(memberData);
		mEditMember1.setItems(mMembers1);	
		break;
	    case REQUEST_CODE_MEMBER_LIST_2:
		mMembers2.addAll(memberData);
		mEditMember2.setItems(mMembers2);
		break;
	    case REQUEST_CODE_MEMBER_LIST_3:
		mMembers3.addAll(memberData);
		mEditMember3.setItems(mMembers3);
		break;
	    case REQUEST_CODE_MEMBER_LIST_4:
		mMembers4.addAll(memberData);
		mEditMember4.setItems(mMembers4);
		break;
	    default:
		break;
	    }
	}
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The address is cleared on every type change, because the field's meaning changes between
		// a place and a conference number.
		mEditAddress.setText("");
	    switch (checkedId)
	    {
	    case R.id.radiobtn_1:
		Log.i("NewMeetingActivity", "1");
		// meetingType is 0 for an in-person address, 1 for a phone conference number and 2 for a
		// video conference number, matching the hints set in each case.
		meetingType = 0;
		mEditAddress.setHint("请输入会议地址");
		break;
	    case R.id.radiobtn_2:
		meetingType = 1;
		mEditAddress.setHint("请输入电话会议号码");
		break;
	    case R.id.radiobtn_3:
		meetingType = 2;
		mEditAddress.setHint("请输入视频会议号码");
		break;
	    default:
		break;
	    }
	}
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // One listener serves all six clickable views and dispatches on the view id.
	    switch (v.getId())
	    {
	    case R.id.new_meeting_img_1:
		selectMember(REQUEST_CODE_MEMBER_LIST_1);
		break;
	    case R.id.new_meeting_img_2:
		selectMember(REQUEST_CODE_MEMBER_LIST_2);
		break;
	    case R.id.new_meeting_img_3:
		selectMember(REQUEST_CODE_MEMBER_LIST_3);
		break;
	    case R.id.new_meeting_img_4:
		selectMember(REQUEST_CODE_MEMBER_LIST_4);
		break;
	    case R.id.new_meeting_starttime:
		mDateTimePickerForStartTime.show(getSupportFragmentManager().beginTransaction(), "picker");
		break;
	    case R.id.new_meeting_endtime:
		mDateTimePickerForEndTime.show(getSupportFragmentManager().beginTransaction(), "picker");
		break;
	    default:
		break;
	    }
	}
    };

    DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener()
    {
	@Override
	public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker)
	{
	    setView(datePicker, timePicker, mTxtStartTime);
	}

	@Override
	public void onEndDatePositiveClick(DatePicker datePicker, TimePicker timePicker)
	{
	    setView(datePicker, timePicker, mTxtEndTime);
	}

	// Builds a Time from the confirmed pickers; seconds stay 0 as in a new Time.
	private void setView(DatePicker datePicker, TimePicker timePicker, TextView textView)
	{
	    // Year, month, day, hour and minute all come from the pickers.
	    Time time = new Time();
	    time.year = datePicker.getYear();
	    // DatePicker and Time both count months from 0, so no conversion is needed here; the
	    // DateTime below adds 1, e.g. a picked March is 2 here and 3 there.
	    time.month = datePicker.getMonth();
	    time.monthDay = datePicker.getDayOfMonth();
	    time.hour = timePicker.getCurrentHour();
	    time.minute = timePicker.getCurrentMinute();
	    textView.setText(time.format(TIME_FORMAT));
	    // Compares by identity to tell which picker confirmed.
	    if (textView == mTxtStartTime)
	    {
		mStartTime = time;
		// Picking a start moves the end picker's default to the same day at the user's work end
		// time; an already chosen end time is kept.
		mDateTimePickerForEndTime.setmDefaultDate(new DateTime(time.year, time.month + 1, time.monthDay,
			GlobalVar.UserInfo.work_end_time_hour, GlobalVar.UserInfo.work_end_time_minute, 0, 0));
	    }
	    else
	    {
		mEndTime = time;
	    }
	}
    };

    @Produce
    public Object getRefreshEvent()
    {
	return new Object();
    }

    @Override
    protected void onActionBarLeftClick()
    {
	finish();
    }

    @Override
    protected void onActionBarRightClick()
    {
	if (checkForm())
	{
	    submit();
	}
    }

    @Override
    protected void setActionBarTitle(TextView headView)
    {
	headView.setText(R.string.meetingappointment);

    }

    @Override
    protected int getActionBarLeftImageResource()
    {
	return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource()
    {
	return R.drawable.icon_btn_confrim_btn_selector;
    }

    @Override
    protected int getContentView()
    {
	return R.layout.new_meeting_layout;
    }

}
