/*
 * Lets the user pick a new start and end time and write a note for postponing a meeting, then
 * posts them to the server. Tapping either time row opens its own DateTimePicker. Both pickers
 * report to one listener, which writes the chosen time into the matching text view and stores it
 * as a Time. The confirm action runs checkForm and then delay(), which on a success code posts an
 * event on the BusProvider bus and closes the screen.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDelayOperateActivity extends LegWorkBaseActivity {

	private EditText mEditContent;
	private View mStartTimeView, mEndTimeView;
	private TextView mTxtStartTime, mTxtEndTime;
	/**
	 * Captured when the activity is created; only its year, month and day are read, to build the
	 * start picker's default.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());;
	private DateTimePicker mDateTimePickerForStartTime, mDateTimePickerForEndTime;
	/**
	 * Each stays null until its picker is confirmed; setView sets the text view and the Time field
	 * together.
	 */
	private Time mStartTime, mEndTime;
	private long meetingId;
	/**
	 * Used both for what the text views show and for the strings sent as "start" and "end", so the
	 * two always match.
	 */
	private static final String TIME_FORMAT = "%Y-%m-%d %H:%M";
	
	@Override
	protected void initView() {
		mEditContent = (EditText) getView(R.id.edit_content);
		mStartTimeView = getView(R.id.meeting_starttime);
		mEndTimeView = getView(R.id.meeting_endtime);
		mTxtStartTime = (TextView) getView(R.id.meeting_txt_starttime);
		mTxtEndTime = (TextView) getView(R.id.meeting_txt_endtime);
	}

	@Override
	protected void initVariable() {
		meetingId = getIntent().getLongExtra("meeting_id", 0);
		mDateTimePickerForStartTime = new DateTimePicker(this, "选择开始时间",
				mPositivelistener, 1);
		// Calendar months start at 0 while date4j DateTime months start at 1, hence the +1;
		// January (0) becomes 1. The hour and minute come from the user's work start time, with
		// seconds and nanoseconds set to zero.
		mDateTimePickerForStartTime.setmDefaultDate(new DateTime(mCalendar
				.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DATE), GlobalVar.UserInfo.work_start_time_hour,
				GlobalVar.UserInfo.work_start_time_minute,
				0, 0));

		// The end picker gets no default date.
		mDateTimePickerForEndTime = new DateTimePicker(this, "选择结束时间",
				mPositivelistener, 2);	
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListener() {
		mStartTimeView.setOnClickListener(mOnClickListener);
		mEndTimeView.setOnClickListener(mOnClickListener);
	}

	/**
	 * Each callback passes the text view it fills, and setView chooses which Time field to store
	 * by that view's identity.
	 */
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

		@Override
		public void onStartDatePositiveClick(DatePicker datePicker,
				TimePicker timePicker) {
			setView(datePicker, timePicker, mTxtStartTime);

		}

		@Override
		public void onEndDatePositiveClick(DatePicker datePicker,
				TimePicker timePicker) {
			setView(datePicker, timePicker, mTxtEndTime);

		}

		private void setView(DatePicker datePicker, TimePicker timePicker,
				TextView textView) {
			Time time = new Time();
			// The year comes from the picker, so a date picked in another year keeps that year.
			time.year = datePicker.getYear();
			// DatePicker months and Time.month both start at 0, so the month is copied without
			// adjustment.
			time.month = datePicker.getMonth();
			time.monthDay = datePicker.getDayOfMonth();
			time.hour = timePicker.getCurrentHour();
			time.minute = timePicker.getCurrentMinute();

			textView.setText(time.format(TIME_FORMAT));
			// This is a reference comparison, so only the exact mTxtStartTime view updates
			// mStartTime; any other view updates mEndTime.
			if (textView == mTxtStartTime) {
				mStartTime = time;
			} else {
				mEndTime = time;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.meeting_starttime:
				// Both pickers are shown with the tag "picker", each in a new fragment
				// transaction.
				mDateTimePickerForStartTime.show(getSupportFragmentManager()
						.beginTransaction(), "picker");
				break;
			case R.id.meeting_endtime:
				mDateTimePickerForEndTime.show(getSupportFragmentManager()
						.beginTransaction(), "picker");
				break;

			default:
				break;
			}
		}
	};

	private boolean checkForm() {
		// The text checks run first because text is set only together with mStartTime and
		// mEndTime, so once both pass, the Time fields are non-null for the comparison below.
		if (TextUtils.isEmpty(mTxtStartTime.getText().toString().trim())) {
			Toast.makeText(this, "亲,请选择延期开始时间", Toast.LENGTH_LONG).show();
			return false;
		}

		if (TextUtils.isEmpty(mTxtEndTime.getText().toString().trim())) {
			Toast.makeText(this, "亲,请选择延期结束时间", Toast.LENGTH_LONG).show();
			return false;
		}

		// Equal times are rejected as well as reversed ones; a start and end both at 10:00 fail
		// here.
		if (mStartTime.toMillis(true) >= mEndTime.toMillis(true)) {
			Toast.makeText(this, "亲,开始时间不能大于结束时间", Toast.LENGTH_LONG)
					.show();
			return false;
		}

		if (TextUtils.isEmpty(mEditContent.getText().toString())) {
			Toast.makeText(this, "亲,请填写延迟说明", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	private void delay() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("meeting_id", String.valueOf(meetingId));
		// Start and end are sent in TIME_FORMAT, and the note is sent exactly as typed.
		params.addBodyParameter("start", mStartTime.format(TIME_FORMAT));
		params.addBodyParameter("end", mEndTime.format(TIME_FORMAT));
		params.addBodyParameter("delay_content", mEditContent.getText().toString());
		BaseApplication
				.getInstance()
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST,
						HttpAddress.MEETING_DELAY_DO, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								showProgress("操作中...");
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								onLoadFinish();
								Toast.makeText(MeetingDelayOperateActivity.this,
										getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								onLoadFinish();
								// As in the cancel screen, only HTTP 200 is parsed and only a
								// "code" of "0" counts as success. A JSON parse error is just
								// logged, and the screen stays open.
								if (responseInfo.statusCode == 200) {
									try {
										JSONObject dataResult = new JSONObject(
												responseInfo.result);
										if (!dataResult.getString("code").equals("0")) {
											ShowServiceMessage.Show(MeetingDelayOperateActivity.this, dataResult.getString("code"));
										} else {
											Toast.makeText(MeetingDelayOperateActivity.this, "操作成功", Toast.LENGTH_LONG).show();
											// The event goes out before finish, so other screens
											// on the bus can react while this one closes.
											BusProvider.getInstance().post(getRefreshEvent());
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								else
								{
									Toast.makeText(MeetingDelayOperateActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
								}
							}
							public void onLoadFinish() {
								hideProgress();
							}
 				   });

	}
	
	/**
	 * Otto producer: if this activity is registered on the bus, subscribers that register may
	 * receive a new Object from it.
	 */
	@Produce 
	public Object getRefreshEvent() {
		return new Object();
	}


	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		// delay() runs only after every check in checkForm passes.
		if (checkForm()) {
			delay();
		}
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.extensionmeeting);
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
		return R.layout.meeting_delay_operate_layout;
	}

}
