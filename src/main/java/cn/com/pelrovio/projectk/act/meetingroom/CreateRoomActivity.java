/*
 * Lets the user book a meeting room, or edit an existing booking, by choosing a room, a subject, a
 * start and end time and an optional repeat rule, then posts them to the server. mMeetingDeitail,
 * taken from the intent in initVariable, decides whether initData and submit treat the screen as
 * an edit or a new booking. Clicking a date row opens a date picker whose listener then opens a
 * time picker. Both listeners change the shared mStartTime and mEndTime in place and redraw the
 * labels through setDate. The repeat row builds a MeetingDetail.Loop from a recurrence dialog, and
 * the right action-bar button runs checkData and then submit.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.billington.calendar.recurrence.RecurrenceDialog;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.RadialPickerLayout;
import cn.com.pelrovio.projectk.act.schedule.TimePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.Utils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.io.Serializable;

import org.json.JSONObject;

public class CreateRoomActivity extends LegWorkBaseActivity {

	private View mSelectRoom;
	private TextView mTxtSelectRoom;
	private View mStartDateWrapper;
	private View mEndDateWrapper;
	private View mStartRepeatWrapper;
	private View mEndRepeatWraView;
	private TextView mTxtStartDate;
	private TextView mTxtEndDate;
	private TextView mTxtStartRepeat;
	private TextView mTxtEndRepeat;
	private EditText mEditSubject;

	/**
	 * Start instant passed in the "start_millis" extra; 0 means the caller passed none.
	 */
	private long mStartMillis;
	private String mRoomName;
	/**
	 * Room id passed in the "room_id" extra; 0 is treated as no room given.
	 */
	private int mRoomId;

	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mStartTimePickerDialog;
	private TimePickerDialog mEndTimePickerDialog;

	/**
	 * mStartTime and mEndTime are the booking interval, shared by the pickers, the labels, the
	 * Loop and the request, and are changed field by field in place.
	 */
	private Time mStartTime = new Time();
	private Time mEndTime = new Time();
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	/**
	 * Time.format pattern for a four-digit year, two-digit month and day, and 24-hour hour and
	 * minute; used both for the labels and for the start_time and end_time request values.
	 */
	public static final String TIME_FORMAT = "%Y-%m-%d %H:%M";
	/**
	 * Repeat rule sent as JSON; null means no repeat, and submit then leaves out the "loop"
	 * parameter.
	 */
	private MeetingDetail.Loop mLoop;
	
	/**
	 * Starts empty and is replaced by the room returned from the room list; submit reads only its
	 * id.
	 */
	private MeetingRoom mSelectMeetingRoom = new MeetingRoom();
	/**
	 * Non-null only when an existing reservation was passed in, which switches the screen to
	 * editing.
	 */
	private MeetingDetail mMeetingDeitail;
	
	@Override
	protected void initView() {
		mSelectRoom = getView(R.id.select_room);
		mTxtSelectRoom = (TextView) getView(R.id.new_meeting_starttime_title);
		mStartDateWrapper = getView(R.id.startdate_wrapper);
		mEndDateWrapper = getView(R.id.enddate_wrapper);
		mStartRepeatWrapper = getView(R.id.repeat_wrapper);
		mEndRepeatWraView = getView(R.id.repeat_end_wrapper);
		mTxtStartDate = (TextView) getView(R.id.txt_startdate);
		mTxtEndDate = (TextView) getView(R.id.txt_enddate);
		mTxtStartRepeat = (TextView) getView(R.id.txt_repeat);
		mTxtEndRepeat = (TextView) getView(R.id.txt_repeat_end);
		mEditSubject = (EditText) getView(R.id.edit_subject);
	}

	@Override
	protected void initVariable() {
		// Every extra is optional; missing numbers default to 0 and a missing room name to null.
		Serializable obj = getIntent().getSerializableExtra("meetingdetail");
		mStartMillis = getIntent().getLongExtra("start_millis", 0);
		mRoomName = getIntent().getStringExtra("room_name");
		mRoomId = getIntent().getIntExtra("room_id", 0);
		// When editing, only the room is copied here; the times come from the detail in initData.
		if (obj != null) {
			mMeetingDeitail = (MeetingDetail) obj;
			mSelectMeetingRoom.setMeeting_room_id(mMeetingDeitail.meeting_room_id);
			mSelectMeetingRoom.setRoom_name(mMeetingDeitail.room_name);
		} else {
			// The three set calls round the start down to the whole hour and the end is one hour
			// later: 14:37 becomes 14:00 to 15:00.
			if(mStartMillis != 0){
				mStartTime.set(mStartMillis);
				mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay,
						mStartTime.month, mStartTime.year);
				// normalize(true) recomputes the fields, including weekDay, and returns the
				// instant that set(long) stores again.
				mStartTime.set(mStartTime.normalize(true));
				mEndTime.set(mStartTime.toMillis(true) + DateUtils.HOUR_IN_MILLIS);
				
				if(mRoomName != null && mRoomId != 0){
					mSelectMeetingRoom.setMeeting_room_id(mRoomId);
					mSelectMeetingRoom.setRoom_name(mRoomName);
				}
			}else {
				// With a room but no start, the slot is the current whole hour; only the id is
				// stored here, and initData shows the name from mRoomName.
				if(mRoomName != null && mRoomId != 0){
					mSelectMeetingRoom.setMeeting_room_id(mRoomId);
					mStartTime.set(System.currentTimeMillis());
					mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay,
							mStartTime.month, mStartTime.year);
					mStartTime.set(mStartTime.normalize(true));
					mEndTime.set(mStartTime.toMillis(true) + DateUtils.HOUR_IN_MILLIS);
				}else {
					// Without a start or a room, the booking defaults to the current whole hour
					// for one hour.
					mStartTime.set(System.currentTimeMillis());
					mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay,
							mStartTime.month, mStartTime.year);
					mStartTime.set(mStartTime.normalize(true));
					mEndTime.set(mStartTime.toMillis(true) + DateUtils.HOUR_IN_MILLIS);
					
					if(mRoomName != null && mRoomId != 0){
						mSelectMeetingRoom.setMeeting_room_id(mRoomId);
						mSelectMeetingRoom.setRoom_name(mRoomName);
					}
				}
			}
		}
	}

	@Override
	protected void initData() {
		if(mMeetingDeitail != null){
			// The detail's times are in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic.
			mStartTime.set(mMeetingDeitail.start_time*1000L);
			mEndTime.set(mMeetingDeitail.end_time*1000L);
			mTxtSelectRoom.setText(mSelectMeetingRoom.getRoom_name());
			mEditSubject.setText(mMeetingDeitail.title);
			mLoop = mMeetingDeitail.loop;
			// loop_type is a numeric string: "1" daily, "2" weekly, "3" monthly, the same codes
			// showRecurrencepicker writes.
			if(mLoop != null && mLoop.loop_type != null && !"".equals(mLoop.loop_type)){
				switch (Integer.valueOf(mLoop.loop_type)) {
				case 1:
					// day_value 2 means every working day; day_value 1 means every day_data days.
					if(mLoop.loop_day.day_value == 2){
						mTxtStartRepeat.setText("每个工作日");
					}else if(mLoop.loop_day.day_value == 1){
						mTxtStartRepeat.setText("每"+mLoop.loop_day.day_data+"天重复");
					}
					break;
				case 2:
					StringBuffer repeatText = new StringBuffer();
					repeatText.append("每");
					repeatText.append(mLoop.loop_week.week_value);
					repeatText.append("周,");
					// Week ids 1 to 7 index mWeeks at id-1, so 1 is Monday and 7 is Sunday.
					// week_value 2 with ids 1 and 3 gives "每2周,星期一,星期三重复". deleteCharAt removes
					// the trailing comma, or the comma after "周" when the list is empty.
					for (MeetingDetail.Loop.LoopWeek.LoopWeekData weekData : mLoop.loop_week.week_data) {
						repeatText.append(mWeeks[weekData.id-1]);
						repeatText.append(",");
					}
					repeatText.deleteCharAt(repeatText.length()-1);
					repeatText.append("重复");
					mTxtStartRepeat.setText(repeatText.toString());
					break;
				case 3:
					StringBuffer monthRepeatText = new StringBuffer();
					monthRepeatText.append("每");
					// month_type 1 repeats on a day of the month; any other value repeats on the
					// nth weekday.
					if(mLoop.loop_month.month_type == 1){
						monthRepeatText.append(mLoop.loop_month.month_day_value);
						monthRepeatText.append("个月的");
						monthRepeatText.append("第");
						monthRepeatText.append(mLoop.loop_month.month_day_data);
						monthRepeatText.append("日");
					}else{
						monthRepeatText.append(mLoop.loop_month.month_week_value);
						monthRepeatText.append("个月的");
						monthRepeatText.append("第"+mLoop.loop_month.month_week_data.month_value);
						monthRepeatText.append("个星期");
						monthRepeatText.append(mLoop.loop_month.month_week_data.month_data);
					}
					mTxtStartRepeat.setText(monthRepeatText.toString());
					break;
				default:
					break;
				}
			}
		}else {
			if(mRoomName != null && mRoomId != 0){
				mTxtSelectRoom.setText(mRoomName);
			}
		}
		mTxtStartDate.setText((mStartTime.format(TIME_FORMAT)));
		mTxtEndDate.setText(mEndTime.format(TIME_FORMAT));
		// Time.weekDay is 0 for Sunday, shown as "周日"; other days show their number, so weekDay 3
		// gives " 周3".
		if (mStartTime.weekDay != 0) {
			mTxtStartDate
					.append(" 周" + mStartTime.weekDay);
		} else {
			mTxtStartDate
					.append(" 周日");
		}
		if (mEndTime.weekDay != 0) {
			mTxtEndDate.append(" 周" + mEndTime.weekDay);
		} else {
			mTxtEndDate.append(" 周日");

		}
	}

	@Override
	protected void initListener() {
		mSelectRoom.setOnClickListener(clickListener);
		mStartDateWrapper.setOnClickListener(clickListener);
		mEndDateWrapper.setOnClickListener(clickListener);
		mStartRepeatWrapper.setOnClickListener(clickListener);
		mEndRepeatWraView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_room:
				// The room list is opened for a result; onActivityResult takes the chosen room
				// when the result code is 999.
				startActivityForResult(new Intent(CreateRoomActivity.this,
						MeetingRoomListActivity.class), 999);
				break;
			case R.id.startdate_wrapper:
				// The date picker starts at the current start date, with Time's 0-based month. The
				// DateListener keeps the clicked row so onDateSet knows which end is being edited.
				mDatePickerDialog = DatePickerDialog
						.newInstance(
								new CreateRoomActivity.DateListener(v),
								mStartTime.year, mStartTime.month,
								mStartTime.monthDay, false
						);
				mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(CreateRoomActivity.this));
				// Limits the years the picker offers to 1970 through 2036.
				mDatePickerDialog.setYearRange(1970, 2036);
				mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				break;
			case R.id.enddate_wrapper:
				mDatePickerDialog = DatePickerDialog
						.newInstance(
								new CreateRoomActivity.DateListener(v),
								mEndTime.year, mEndTime.month,
								mEndTime.monthDay, false
						);
				mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(CreateRoomActivity.this));
				mDatePickerDialog.setYearRange(1970, 2036);
				mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				break;
			case R.id.repeat_wrapper:
				showRepeatDialog();
				break;
			}
		}
	};

	/**
	 * 组建布局不能为空
	 */
	private boolean checkData(){
		// Returns true only when both the room label and the trimmed subject are non-empty; only
		// the first missing value gets a toast.
		boolean result = false;
		if(TextUtils.isEmpty(mTxtSelectRoom.getText().toString().trim())){
			Toast.makeText(this, "请选择会议室", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(mEditSubject.getText().toString().trim())){
			Toast.makeText(this, "请填写会议主题", Toast.LENGTH_LONG).show();
		}else {
			result = true;
		}
		return result;
	}
	
	private void submit(){
		RequestParams params = new RequestParams();
		// Times are sent as local strings in TIME_FORMAT, not as milliseconds.
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("title", mEditSubject.getText().toString().trim());
		params.addBodyParameter("meeting_room_id", String.valueOf(mSelectMeetingRoom.getMeeting_room_id()));
		params.addBodyParameter("start_time", mStartTime.format(TIME_FORMAT));
		params.addBodyParameter("end_time", mEndTime.format(TIME_FORMAT));
		if(mLoop != null){
			// Gson turns the Loop's field names into the JSON keys of the "loop" value.
			params.addBodyParameter("loop", new Gson().toJson(mLoop));
		}
		String url = HttpAddress.MEETING_ROOM_ADD;
		// Editing sends the request to the update endpoint and adds the id of the reservation
		// being changed.
		if(mMeetingDeitail != null){//修改
			url = HttpAddress.MEETING_ROOM_UPDATE;
			params.addBodyParameter("room_reserve_id", String.valueOf(mMeetingDeitail.id));
		}
		Log.i("zj", "create params = "+params.toString());
		// The progress dialog is hidden first in each callback, so every outcome closes it.
		ProgressDialogUtils.showProgress("操作中...", this);
		BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				ProgressDialogUtils.hideProgress();
				// Any HTTP status other than 200 is reported the same way as a connection failure.
				if(info.statusCode != 200){
					Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jsonResult = new JSONObject(info.result);
					// Code 0 is success: the screen closes and a bus event is posted so
					// subscribers can refresh. Any other code is passed to ShowServiceMessage, and
					// unreadable JSON ends in the connection-error toast.
					if(jsonResult.getInt("code") == 0){
						CreateRoomActivity.this.finish();
						Toast.makeText(CreateRoomActivity.this, "操作成功", Toast.LENGTH_LONG).show();
						BusProvider.getInstance().post(produceChangeEvent());
					}else{
						ShowServiceMessage.Show(CreateRoomActivity.this, jsonResult.getString("code"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(HttpException excp, String msg) {
				ProgressDialogUtils.hideProgress();
				Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		// Nothing is sent unless checkData passes.
		if(checkData()){
			submit();
		}
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText("预定会议室");
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected int getContentView() {
		return R.layout.create_meeting_room_layout;
	}

	/**
	 * Rewrites both date labels from the shared Time fields, adding the weekday as initData does.
	 */
	private void setDate(TextView view) {

		mTxtStartDate.setText(mStartTime.format(TIME_FORMAT));
		mTxtEndDate.setText(mEndTime.format(TIME_FORMAT));
		if (mStartTime.weekDay != 0) {
			mTxtStartDate
					.append(" 周" + mStartTime.weekDay);
		} else {
			mTxtStartDate
					.append(" 周日");
		}
		if (mEndTime.weekDay != 0) {
			mTxtEndDate.append(" 周" + mEndTime.weekDay);
		} else {
			mTxtEndDate.append(" 周日");

		}
	}

	/**
	 * Handles a picked date for whichever row opened the picker, then chains on to the time
	 * picker.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {

		private View mView;

		public DateListener(View view) {
			mView = view;
		}

		@Override
		public void onDateSet(DatePickerDialog view, int year, int month,
				int monthDay) {
			// These are aliases of the fields, not copies, so every assignment below changes
			// mStartTime and mEndTime directly.
			Time startTime = mStartTime;
			Time endTime = mEndTime;
			long millis;
			long endMillis;
			if (mView == mStartDateWrapper) {

				// Moving the start date keeps the gap to the end. The differences are taken before
				// the start is overwritten and then added to the new date. With a start on day 10
				// and an end on day 12, picking day 29 makes the end day 31, which normalize rolls
				// into the next month when that month has 30 days.
				int yearDuration = endTime.year - startTime.year;
				int monthDuration = endTime.month - startTime.month;
				int monthDayDuration = endTime.monthDay - startTime.monthDay;

				startTime.year = year;
				startTime.month = month;
				startTime.monthDay = monthDay;
				millis = startTime.normalize(true);

				// Setting from millis refreshes derived fields such as weekDay.
				mStartTime.set(millis);

				endTime.year = year + yearDuration;
				endTime.month = month + monthDuration;
				endTime.monthDay = monthDay + monthDayDuration;
				endMillis = endTime.normalize(true);
				mEndTime.set(endMillis);

			} else {
				// When the end date is edited, the start instant is the lower bound.
				millis = startTime.toMillis(true);
				Log.i("zj", "1startMillis: "+millis);
				Log.i("zj", "2startMillis: "+startTime.normalize(true));

				endTime.year = year;
				endTime.month = month;
				endTime.monthDay = monthDay;
				endMillis = endTime.normalize(true);

				// An end date earlier than the start snaps the end back to exactly the start.
				if (endTime.before(startTime)) {
					endTime.set(startTime);
					endMillis = millis;
				}

				mEndTime.set(endMillis);
			}

			setDate(mTxtStartDate);
			setDate(mTxtEndDate);
			// After a date is picked, the time picker opens for the same end of the interval.
			showTimePickerDialog(mView);

		}
	}

	/**
	 * Each end keeps one time-picker dialog. It is created on first use with a TimeListener bound
	 * to that row; later uses only reset its initial hour and minute. The 12- or 24-hour display
	 * follows the device setting.
	 */
	public void showTimePickerDialog(View v) {
		TimePickerDialog dialog = null;
		if (v == mStartDateWrapper) {
			if (mStartTimePickerDialog == null) {
				mStartTimePickerDialog = TimePickerDialog.newInstance(
						new CreateRoomActivity.TimeListener(v), mStartTime.hour,
						mStartTime.minute,
						DateFormat.is24HourFormat(CreateRoomActivity.this), false);
			} else {
				mStartTimePickerDialog.setStartTime(mStartTime.hour,
						mStartTime.minute);
			}
			dialog = mStartTimePickerDialog;
		} else {
			if (mEndTimePickerDialog == null) {
				mEndTimePickerDialog = TimePickerDialog.newInstance(
						new CreateRoomActivity.TimeListener(v), mEndTime.hour, mEndTime.minute,
						DateFormat.is24HourFormat(CreateRoomActivity.this), false);
			} else {
				mEndTimePickerDialog.setStartTime(mEndTime.hour,
						mEndTime.minute);
			}
			dialog = mEndTimePickerDialog;
		}

		if (dialog != null) {
			dialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);

		}
	}

	private class TimeListener implements TimePickerDialog.OnTimeSetListener {

		private View mView;

		public TimeListener(View view) {
			mView = view;
		}

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
			Time startTime = mStartTime;
			Time endTime = mEndTime;

			// Moving the start time keeps the hour and minute offsets to the end. With 9:50 to
			// 10:20 the offsets are +1 hour and -30 minutes; picking 11:10 gives an end of 12
			// hours and -20 minutes, which normalize turns into 11:40.
			if (mView == mStartDateWrapper) {
				int hourDuration = endTime.hour - startTime.hour;
				int minuteDuration = endTime.minute - startTime.minute;

				startTime.hour = hourOfDay;
				startTime.minute = minute;
				long millis = startTime.normalize(true);

				mStartTime.set(millis);

				endTime.hour = hourOfDay + hourDuration;
				endTime.minute = minute + minuteDuration;
			} else {
				startTime.toMillis(true);

				endTime.hour = hourOfDay;
				endTime.minute = minute;

				// An end time earlier than the start moves the end to the day after the start, so
				// 22:00 to 01:00 ends at 01:00 the next day; the day overflow is resolved by the
				// normalize below.
				if (endTime.before(startTime)) {
					endTime.monthDay = startTime.monthDay + 1;
				}
			}

			// Both branches leave the end fields unnormalized, so it is normalized and stored here
			// once before the labels are redrawn.
			long endMillis = endTime.normalize(true);
			mEndTime.set(endMillis);

			setDate(mTxtStartDate);
			setDate(mTxtEndDate);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by result code, and data is read without a null check when that
		// code is 999.
		switch (resultCode) {
		case 999: {
			mSelectMeetingRoom = (MeetingRoom) data.getSerializableExtra("room");
			mTxtSelectRoom.setText(mSelectMeetingRoom.getRoom_name());
			break;
		}
		default:
			break;
		}
	}

	private void showRepeatDialog() {
		// "No repeat" clears mLoop so submit sends no loop; "custom" opens the recurrence picker.
		CharSequence[] mRepeat = { getString(R.string.create_room_no_repeat),
				getString(R.string.create_room_custom) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mRepeat, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					mTxtStartRepeat.setText(R.string.nothing);
					mLoop = null;
					break;
				case 1:
					showRecurrencepicker();
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	private void showRecurrencepicker() {
		RecurrenceDialog recurrencePickerDialog = new RecurrenceDialog();
		// The last rule chosen is passed back under "bundle_event_rrule" so the dialog can open
		// with it.
		if (recurrenceRule != null && recurrenceRule.length() > 0) {
			Bundle b = new Bundle();
			b.putString("bundle_event_rrule", recurrenceRule);
			recurrencePickerDialog.setArguments(b);
		}
		recurrencePickerDialog
				.setOnRecurrenceSetListener(new RecurrenceDialog.OnRecurrenceSetListener() {
					@Override
					public void onRecurrenceSet(String rrule,
							RecurrenceDialog.RecurrenceModel model) {
						// A null or empty rule leaves mLoop as it was; only a non-empty rule
						// replaces it.
						recurrenceRule = rrule;
						if (recurrenceRule != null
								&& recurrenceRule.length() != 0) {
							mLoop = new MeetingDetail.Loop();
							// The loop takes its start date and its daily time window from the
							// current start and end, and its end date from the model.
							mLoop.start_date = mStartTime.format("%Y-%m-%d");
							mLoop.end_date = model.endDate.format("%Y-%m-%d");
							mLoop.start_time = mStartTime.format("%H:%M");
							mLoop.end_time = mEndTime.format("%H:%M");
							// Frequency 0 maps to loop type "1" (every N days), 1 to "2" (weekly)
							// and 2 to "3" (monthly), the codes initData reads back.
							switch (model.freq) {
							case 0:
								mLoop.loop_type = "1";
								mLoop.loop_day.day_value = 1;
								mLoop.loop_day.day_data = model.interval;
								mTxtStartRepeat.setText(getString(R.string.each)
										+ model.interval
										+ getString(R.string.meeting_no_repeat));
								break;
							case 1:
								StringBuffer repeatText = new StringBuffer();
								repeatText.append(getString(R.string.each));
								repeatText.append(model.interval);
								repeatText.append(getString(R.string.meeting_week));
								mLoop.loop_type = "2";
								mLoop.loop_week.week_value = model.interval;
								boolean[] dayOfWeek = model.weeklyByDayOfWeek;
								// In weeklyByDayOfWeek index 0 is stored as id 7 and indexes 1 to
								// 6 keep their value, so Sunday is 7, matching the mWeeks lookup
								// of id-1 in initData.
								for (int i = 0; i < dayOfWeek.length; i++) {
									if (dayOfWeek[i] != false) {
										MeetingDetail.Loop.LoopWeek.LoopWeekData weekData;
										if(i == 0){
											weekData = new MeetingDetail.Loop.LoopWeek.LoopWeekData(7);
										}else{
											weekData = new MeetingDetail.Loop.LoopWeek.LoopWeekData(i);
										}
										mLoop.loop_week.week_data.add(weekData);

									}
								}
								repeatText.append(getString(R.string.meeting_repeat));
								mTxtStartRepeat.setText(repeatText.toString());
								break;
							case 2:
								mLoop.loop_type = "3";
								// monthlyRepeat 0 repeats on the start's day of the month, stored
								// as Time's zero-padded "%d" text; 1 repeats on the nth weekday.
								switch (model.monthlyRepeat) {
								case 0:
									mLoop.loop_month.month_type = 1;
									mLoop.loop_month.month_day_value = model.interval;
									mLoop.loop_month.month_day_data = mStartTime.format("%d");
									mTxtStartRepeat.setText(getString(R.string.each)
											+ model.interval
											+ getString(R.string.meeting_util_txt_1));
									break;
								case 1:
									mLoop.loop_month.month_type = 2;
									mLoop.loop_month.month_week_value = model.interval;
									mLoop.loop_month.month_week_data.month_value = model.monthlyByNthDayOfWeek;
									// Weekday 0 is stored as 7, the same Sunday rule as the weekly
									// case.
									mLoop.loop_month.month_week_data.month_data = model.monthlyByDayOfWeek != 0?model.monthlyByDayOfWeek:7;
									StringBuffer monthRepeatText = new StringBuffer();
									monthRepeatText.append(getString(R.string.each));
									monthRepeatText.append(model.interval);
									monthRepeatText.append(getString(R.string.meeting_util_txt_2));
									
									// An nth value of 5 shows the meeting_util_txt_5 string alone;
									// any other value shows meeting_util_txt_6 followed by the
									// number.
									monthRepeatText.append(model.monthlyByNthDayOfWeek == 5 ? getString(R.string.meeting_util_txt_5):getString(R.string.meeting_util_txt_6)+model.monthlyByNthDayOfWeek);
									monthRepeatText.append(getString(R.string.meeting_util_txt_3));
									// Weekday 0 shows the Sunday string; other weekdays show their
									// number.
									monthRepeatText.append(model.monthlyByDayOfWeek == 0? getString(R.string.schedule_week_sunday):model.monthlyByDayOfWeek);
									mTxtStartRepeat.setText(monthRepeatText.toString());
									break;
								}
								break;
							}
						}

					}
				});
		recurrencePickerDialog.show(getSupportFragmentManager(),
				"recurrencePicker");
	}

	/**
	 * Last non-null rule returned by the recurrence dialog, or null before any was chosen; used
	 * only to seed the dialog.
	 */
	String recurrenceRule;
	/**
	 * Indexed by weekday id minus 1, Monday first and Sunday last.
	 */
	private String[] mWeeks = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	/**
	 * Marked as an Otto producer of plain Object events; submit also calls it to build the event
	 * it posts after a successful save.
	 */
	@Produce
	public Object produceChangeEvent() {
		return new Object();
	}
}
