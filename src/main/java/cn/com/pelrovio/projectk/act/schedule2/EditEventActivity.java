/*
 * Lets the user edit one calendar event passed in the launching Intent under "event": its title,
 * start and end date and time, all-day flag, reminder and shared members. It also lets the user
 * save, mark finished or delete the event through server calls. initVariable turns the event's
 * second-based start and end into two Time objects in mTimeZone, and initData reads those objects
 * to fill the widgets, so initVariable must have run first. The picker listeners then change those
 * Time objects in place and redraw the buttons through setDate and setTime. Save, finish toggle
 * and delete each post form parameters with AQuery. On a zero result code they set or cancel an
 * alarm broadcast keyed by the event id and post a change notice on the Otto bus.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.MemberListActivity;
import cn.com.pelrovio.projectk.act.schedule.RadialPickerLayout;
import cn.com.pelrovio.projectk.act.schedule.TimePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.Utils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.common.collect.Maps;
import com.lidroid.xutils.HttpUtils;
import com.squareup.otto.Produce;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that is also the click listener for its form views. The Time fields and the
 * selected member set are shared state, read and written by the picker listeners, the dialogs and
 * the request builders below.
 */
public class EditEventActivity extends LegWorkBaseActivity implements View.OnClickListener{
	/**
	 * Fragment tags used when showing the pickers. Both date pickers share one tag, and both time
	 * pickers share the other.
	 */
	public static final String TIMEPICKER_TAG = "timepicker";
	public static final String DATEPICKER_TAG = "datepicker";

	
	private TextView mTxtUserList;
	private TextView mTxtRemind;
	private TextView mTxtFinishStatus;
	private View mFinishStatusWrapper;
	private View mDel;
	private View mBtnBack;
	private View mBtnSubmit;
	private Button mBtnStartDate;
	private Button mBtnStartTime;
	private Button mBtnEndDate;
	private Button mBtnEndTime;
	private EditText mEditTitle;
	private ImageView mSwichAllday;
	private ImageView mImgAddShareUser;
	
	private TimePickerDialog mStartTimePickerDialog;
	private TimePickerDialog mEndTimePickerDialog;
	private DatePickerDialog mDatePickerDialog;
	
	private HttpUtils mHttpUtils;
	/**
	 * Event being edited. An id of 0 hides the finish and delete controls, and the id is sent as
	 * calendar_id on every request.
	 */
	private Event mEvent;
	private AQuery mAQuery;
	/**
	 * Start and end in mTimeZone. TimeListener and DateListener change these objects in place and
	 * submitToServer formats them, so they, not the button labels, hold the chosen values.
	 */
	private Time mStartTime;
	private Time mEndTime;
	private String mTimeZone;
	private ProgressDialog mProgressDialog;
	private String mTitle;
	private String mShareMemberSplitString;
	private AlarmManager mAlarmManager;
	/**
	 * Reminder code sent as alarm_millis. It is -1 for the "no reminder" item, and initData and
	 * showRemindDialog map the same codes (0, 5, 10, 30, 60, 1440) to the same strings.
	 */
	private int mAlarmType = -1;
	/**
	 * Members to share with. initData fills it from the event, and the member picker result
	 * replaces it whole, so it can become null if that result carries no set.
	 */
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	private int mEventId;
	int mLastPosition;

	@Override
	protected void initView() {
		mTxtUserList = (TextView) findViewById(R.id.add_user_wrapper);
		mTxtRemind = (TextView) findViewById(R.id.edit_event_remind_value);
		mTxtFinishStatus = (TextView) findViewById(R.id.txt_finish_status);
		mFinishStatusWrapper = findViewById(R.id.finish_status_wrapper);
		mDel = findViewById(R.id.del);
		mBtnBack = findViewById(R.id.head_left);
		mBtnSubmit = findViewById(R.id.head_right);
		mBtnStartDate = (Button) findViewById(R.id.start_date);
		mBtnStartTime = (Button) findViewById(R.id.start_time);
		mBtnEndDate = (Button) findViewById(R.id.end_date);
		mBtnEndTime = (Button) findViewById(R.id.end_time);
		mEditTitle = (EditText) findViewById(R.id.title);
		mSwichAllday = (ImageView) findViewById(R.id.edit_event_switch_allday);
		mImgAddShareUser = (ImageView) findViewById(R.id.add_user_icon);
	}

	@Override
	protected void initVariable() {
		mAQuery = new AQuery(this);
		mHttpUtils = new HttpUtils();
		mAlarmManager = BaseApplication.getInstance().getAlarmManager();
		// The extra is required, because mEvent is dereferenced right below.
		mEvent = (Event) getIntent().getSerializableExtra("event");
		// Both Time objects use this zone, and setDate and setTime format in the same zone, so the
		// displayed fields match the stored ones.
		mTimeZone = Utils.getTimeZone(this, null);
		mStartTime = new Time(mTimeZone);
		mEndTime = new Time(mTimeZone);
		// Event times are seconds since the epoch. Multiplying by 1000 gives the milliseconds that
		// Time.set expects.
		mStartTime.set(mEvent.start * 1000);
		if (mEvent.end == 0) { //如果没有结束时间,结束时间默认为开始时间加一个小时
			mEvent.end = mEvent.start + 3600;
		}
		mEndTime.set(mEvent.end * 1000);
		
	}

	@Override
	protected void initData() {
		
		if (mEvent.id != 0) { // 只有id不为0的时候才能标记完成和删除
			
			mFinishStatusWrapper.setVisibility(View.VISIBLE);
			mDel.setVisibility(View.VISIBLE);
			
			// The all-day icon, reminder text, finish state and shared members are loaded only for
			// a saved event. A new event keeps the defaults; for example, mAlarmType stays -1.
			if (mEvent.allDay) {
				mSwichAllday.setImageResource(R.drawable.botton_kai);
			}else {
				mSwichAllday.setImageResource(R.drawable.botton_guan);
			};
			
			mAlarmType = mEvent.alarm_millis_type;
			// A code outside the listed cases leaves the reminder label as the layout set it,
			// while mAlarmType still holds that code.
			switch (mAlarmType) {
			case 30:
				mTxtRemind.setText(R.string.schedule2_txt_6);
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
			case 60:
				mTxtRemind.setText(R.string.schedule2_txt_7);
				break;
			case 1440:
				mTxtRemind.setText(R.string.schedule2_txt_8);
				break;
			case -1:
				mTxtRemind.setText(getString(R.string.todo_notip));
				break;
			}

			// Any non-zero is_finish is shown as finished, with a checked icon on the left.
			// setCompoundDrawables draws nothing without bounds, hence the setBounds call.
			if (mEvent.is_finish == 0) {
				mTxtFinishStatus.setText(R.string.schedule2_txt_9);
			}else {
				mTxtFinishStatus.setText(R.string.title_workorder_complete);
				Drawable img = getResources().getDrawable(
						R.drawable.botton_danxuan_press);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				mTxtFinishStatus.setCompoundDrawables(img, null, null,null);
			}
			
			// Each element of share_member_ids is a map whose first entry is read as member id to
			// member name. Any further entries in the same map are ignored.
			if (mEvent.share_member_ids != null && mEvent.share_member_ids.size() != 0) {
				StringBuilder sbUserList = new StringBuilder();
				for (int i = 0; i < mEvent.share_member_ids.size(); i++) {
					Map<String, String> map = mEvent.share_member_ids.get(i);
					Set<Map.Entry<String, String>> entrySet = map.entrySet();
					Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
					Map.Entry<String, String> entry = iterator.next();
					String member_id = entry.getKey();
					String member_name = entry.getValue();
					
					sbUserList.append(member_name);
					sbUserList.append(",");
					
					// Rebuilding the member objects here lets a save that never opened the member
					// picker still send the existing share ids.
					SortModel member = new SortModel();
					member.setMember_id(member_id);
					member.setMember_name(member_name);
					mSelectMembers.add(member);
				}
				
				// Drops the trailing comma. The list is non-empty, so the loop appended at least
				// once and the length is at least 1; for example, "A,B," becomes "A,B".
				sbUserList.replace(sbUserList.length() - 1 , sbUserList.length(), "");
				
				mTxtUserList.setText(sbUserList.toString());
			}
		}

		if (mEvent.title != null) {
			mEditTitle.setText(mEvent.title);
		}

		// normalize(true) fixes up the fields and returns epoch milliseconds, which is the value
		// setDate and setTime format.
		setDate(mBtnStartDate, mStartTime.normalize(true));
		setDate(mBtnEndDate, mEndTime.normalize(true));
		setTime(mBtnStartTime, mStartTime.normalize(true));
		setTime(mBtnEndTime, mEndTime.normalize(true));

	}

	@Override
	protected void initListener() {
		mBtnStartDate.setOnClickListener(this);
		mBtnStartTime.setOnClickListener(this);
		mBtnEndDate.setOnClickListener(this);
		mBtnEndTime.setOnClickListener(this);
		// head_left and head_right keep the title bar's own handlers (onActionBarLeftClick, onActionBarRightClick)
		mSwichAllday.setOnClickListener(this);
		mTxtRemind.setOnClickListener(this);
		mFinishStatusWrapper.setOnClickListener(this);
		mDel.setOnClickListener(this);
		mImgAddShareUser.setOnClickListener(this);
	}
	
	@Override
	protected void onActionBarLeftClick() {
		// Closes the screen without saving; edits made so far are discarded.
		finish();
	}
	
	@Override
	protected void onActionBarRightClick() {
		// Checks run in order: a non-blank title, then distinct start and end, then connectivity.
		// The first failure shows its toast and stops, so submitToServer runs only when all three
		// pass.
		if (TextUtils.isEmpty(mEditTitle.getText().toString().trim())) {
			Toast.makeText(this, R.string.toast_schedule_prompt_1,Toast.LENGTH_LONG).show();
			return;
		}
		// The comparison is to the minute through formatted strings, so a start and end at the
		// same date and minute are refused even if their seconds differ.
		if (mStartTime.format("%Y%m%d%H%M").equals(mEndTime.format("%Y%m%d%H%M"))) {
			Toast.makeText(this, R.string.toast_schedule_prompt_2,Toast.LENGTH_LONG).show();
			return;
		}
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_unconnected,Toast.LENGTH_LONG).show();
			return;
		}
		submitToServer();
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
		return R.drawable.icon_btn_confrim_btn_selector;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.schedule_edit_layout;
	}
	
	/**
	 * Writes the date part of millis (weekday, abbreviated month, day and year) into view, in
	 * mTimeZone.
	 */
	private void setDate(TextView view, long millis) {
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH
				| DateUtils.FORMAT_ABBREV_WEEKDAY;

		// Unfortunately, DateUtils doesn't support a timezone other than the
		// default timezone provided by the system, so we have this ugly hack
		// here to
		// manually set the default timezone temporarily to the timezone being
		// displayed in this time view so that DateUtils will create the date
		// string
		// in the correct timezone
		synchronized (TimeZone.class) {
			// setDefault(null) afterwards makes TimeZone fall back to the system zone. The lock on
			// TimeZone.class only orders this against other code that locks the same class.
			TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
			String dateString = DateUtils.formatDateTime(this, millis, flags);
			TimeZone.setDefault(null);

			view.setText(dateString);
		}
	}

	/**
	 * Writes only the time of day. The 24-hour style follows the device setting from
	 * DateFormat.is24HourFormat; otherwise the 12-hour style is used, with noon and midnight
	 * capitalised.
	 */
	private void setTime(TextView view, long millis) {
		int flags = DateUtils.FORMAT_SHOW_TIME;

		flags |= DateUtils.FORMAT_CAP_NOON_MIDNIGHT;

		if (DateFormat.is24HourFormat(this)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}

		// Unfortunately, DateUtils doesn't support a timezone other than the
		// default timezone provided by the system, so we have this ugly hack
		// here to
		// manually set the default timezone temporarily to the timezone being
		// displayed in this time view so that DateUtils will create the date
		// string
		// in the correct timezone
		synchronized (TimeZone.class) {
			TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
			String timeString = DateUtils.formatDateTime(this, millis, flags);
			TimeZone.setDefault(null);

			view.setText(timeString);
		}
	}
	
	/**
	 * Both time pickers use this listener. The view passed in, compared by identity with
	 * mBtnStartTime, decides whether the start or the end time was picked.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener {

		private View mView;

		public TimeListener(View view) {
			mView = view;
		}

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
			Time startTime = mStartTime;
			Time endTime = mEndTime;

			// Cache the start and end millis so that we limit the number
			// of calls to normalize() and toMillis(), which are fairly
			// expensive.
			long startMillis;
			long endMillis;
			if (mView == mBtnStartTime) {
				// The start time was changed.
				int hourDuration = endTime.hour - startTime.hour;
				int minuteDuration = endTime.minute - startTime.minute;

				startTime.hour = hourOfDay;
				startTime.minute = minute;
				startMillis = startTime.normalize(true);

				// Also update the end time to keep the duration constant.
				endTime.hour = hourOfDay + hourDuration;
				endTime.minute = minute + minuteDuration;
			} else {
				// The end time was changed.
				startMillis = startTime.toMillis(true);
				endTime.hour = hourOfDay;
				endTime.minute = minute;

				// Move to the next day if the end time is before the start
				// time.
				if (endTime.before(startTime)) {
					// Moves the end to the day after the start's day. For example, start 22:00 and
					// a picked end of 01:00 on the same day become 01:00 the next day; normalize
					// below turns a day 32 into the first of the next month.
					endTime.monthDay = startTime.monthDay + 1;
				}
			}

			endMillis = endTime.normalize(true);

			// The start date is not redrawn, because a time pick only sets the start's hour and
			// minute within its own day.
			setDate(mBtnEndDate, endMillis);
			setTime(mBtnStartTime, startMillis);
			setTime(mBtnEndTime, endMillis);
		}
	}
	
	/**
	 * The same identity test, here against mBtnStartDate, picks the side. month is zero-based as
	 * in Time, which is why the log lines add one.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {

		private View mView;

		public DateListener(View view) {
			mView = view;
		}

		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int month,
				int monthDay) {
			
			Log.i("zj", "onDateSet: " + year + "-" + (month + 1) + "-" + monthDay);
			Time startTime = mStartTime;
			Time endTime = mEndTime;

			// Cache the member variables locally to avoid inner class overhead.
			// Cache the start and end millis so that we limit the number
			// of calls to normalize() and toMillis(), which are fairly
			// expensive.
			long startMillis;
			long endMillis;
			if (mView == mBtnStartDate) {
				// The start date was changed.
				int yearDuration = endTime.year - startTime.year;
				int monthDuration = endTime.month - startTime.month;
				int monthDayDuration = endTime.monthDay - startTime.monthDay;

				startTime.year = year;
				startTime.month = month;
				startTime.monthDay = monthDay;
				startMillis = startTime.normalize(true);

				// Also update the end date to keep the duration constant.
				endTime.year = year + yearDuration;
				endTime.month = month + monthDuration;
				endTime.monthDay = monthDay + monthDayDuration;
				endMillis = endTime.normalize(true);

				String temp = ",year = " + startTime.year;
				String temp2 = "month = " + (startTime.month + 1);
				String temp3 = "monthDay = " + startTime.monthDay;
				String temp4 = "hour = " + startTime.hour;
				String temp5 = "minute = " + startTime.minute;
				
				
				Log.i("zj", "startTime: " + temp + temp2 + temp3 + temp4 + temp5);
				Log.i("zj", "startMillis: " + startMillis);
			} else {
				// The end date was changed.
				startMillis = startTime.toMillis(true);
				Log.i("zj", "1startMillis: " + startMillis);
				Log.i("zj", "2startMillis: " + startTime.normalize(true));
				endTime.year = year;
				endTime.month = month;
				endTime.monthDay = monthDay;
				endMillis = endTime.normalize(true);

				// Do not allow an event to have an end time before the start
				// time.
				if (endTime.before(startTime)) {
					endTime.set(startTime);
					endMillis = startMillis;
				}
			}

			// The start time button is not redrawn, because a date pick keeps the start's hour and
			// minute.
			setDate(mBtnStartDate, startMillis);
			setDate(mBtnEndDate, endMillis);
			setTime(mBtnEndTime, endMillis);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.add_user_icon: //选择分享人
			Intent i = new Intent(this, MemberListActivity.class);
			// Request code 9 is matched in onActivityResult to read back the chosen members.
			startActivityForResult(i, 9);
			break;
		case R.id.title_right:  //检验非空数据

			if (TextUtils.isEmpty(mEditTitle.getText().toString())) {
				Toast.makeText(this, R.string.toast_schedule_prompt_1,Toast.LENGTH_LONG).show();
				return;
			}
			if (mStartTime.format("%Y%m%d%H%M").equals(mEndTime.format("%Y%m%d%H%M"))) {
				Toast.makeText(this, R.string.toast_schedule_prompt_2,Toast.LENGTH_LONG).show();
				return;
			}
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.network_unconnected,Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case R.id.start_date:
			// A new date dialog is built on every tap, seeded from the current start so that it
			// opens on that date. The mDatePickerDialog field is simply overwritten.
			mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(v),
					mStartTime.year, mStartTime.month, mStartTime.monthDay,false);
			Log.i("zj", "Utils.getFirstDayOfWeekAsCalendar(this) = " + Utils.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.start_time:
		case R.id.end_time:
			TimePickerDialog pickerDialog = null;
			// Each side's time dialog is created once and then reused. On later taps setStartTime
			// reseeds it with the current hour and minute, because TimeListener may have moved
			// them since.
			if (v == mBtnStartTime) {
				if (mStartTimePickerDialog == null) {
					mStartTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v),mStartTime.hour, mStartTime.minute, DateFormat.is24HourFormat(this),false);
				}else {
					mStartTimePickerDialog.setStartTime(mStartTime.hour, mStartTime.minute);
				}
				pickerDialog = mStartTimePickerDialog;
			}else {
				if (mEndTimePickerDialog == null) {
					mEndTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v),mEndTime.hour, mEndTime.minute, DateFormat.is24HourFormat(this),false);
				}else {
					mEndTimePickerDialog.setStartTime(mEndTime.hour, mEndTime.minute);
				}
				pickerDialog = mEndTimePickerDialog;
			}
			if (pickerDialog != null) {
				pickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			}
			break;

		case R.id.end_date:
			mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(v),
					mEndTime.year, mEndTime.month, mEndTime.monthDay,false);
			mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.edit_event_switch_allday:
			// The icon is set to match the new value before the flag flips. The flag only reaches
			// the server as all_day when the event is saved.
			if (mEvent.allDay) {
				mSwichAllday.setImageResource(R.drawable.botton_guan);
			}else {
				mSwichAllday.setImageResource(R.drawable.botton_kai);
			};
			mEvent.allDay = mEvent.allDay ? false: true;
			
			break;
		case R.id.edit_event_remind_value:
			showRemindDialog();
			break;
		case R.id.finish_status_wrapper:
			// The finished state is flipped in mEvent and on screen first, then sent at once
			// through finishRequest. This happens apart from the save button and needs no title
			// check.
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.network_unconnected,Toast.LENGTH_LONG).show();
				return;
			}
		    if (mEvent.is_finish ==  0) {
		    	mTxtFinishStatus.setText(R.string.title_workorder_complete);
		    	Drawable img = getResources().getDrawable(R.drawable.botton_danxuan_press); 
		    	img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		    	mTxtFinishStatus.setCompoundDrawables(img, null,null,null);  
		    	mEvent.is_finish = 1;
			} else {
				mTxtFinishStatus.setText(R.string.schedule2_txt_9);
				mTxtFinishStatus.setCompoundDrawables(null, null,null,null);  
				mEvent.is_finish = 0;
			}  
		    finishRequest(mEvent.is_finish);
			break;
		case R.id.del:
			// Deletion asks for confirmation first. Connectivity is checked when the user
			// confirms, not when the dialog opens.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.toast_schedule_prompt_3);
			builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!NetworkUtils.isNetworkConnected(EditEventActivity.this)) {
						Toast.makeText(EditEventActivity.this, R.string.network_unconnected,Toast.LENGTH_LONG).show();
					}else {
						delEvent();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Members change only on a successful result for request 9 with data. Cancelling the
		// picker keeps the previous set and the previous text.
		if (resultCode == RESULT_OK) {
			if (requestCode == 9) {
				if (data != null) {
					
				// Replaces the whole set, so members loaded in initData are dropped unless the
				// picker returned them. An empty returned set empties the selection but leaves the
				// old names on screen.
				mSelectMembers = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
				if (mSelectMembers != null && mSelectMembers.size() != 0) {
					StringBuilder sbMembers = new StringBuilder();
					Iterator<SortModel> iterator = mSelectMembers.iterator();
					while (iterator.hasNext()) {
						SortModel member = iterator.next();
						sbMembers.append(member.getMember_name());
						// A separator is added only between names, so no trailing comma needs
						// trimming here, unlike in initData.
						if (iterator.hasNext()) {
							sbMembers.append(",");
						}
					}
					mTxtUserList.setText(sbMembers.toString());
				}
				}
			}
		}
		
	}

	/** 显示提醒设置对话框 */
	private void showRemindDialog() {
		// Item positions map to codes: item 0 ("no reminder") gives -1, and items 1 to 6 give 0,
		// 5, 10, 30, 60 and 1440. Only mAlarmType and the label change until the event is saved.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.schedule2_txt_11);
		builder.setItems(new String[] { getString(R.string.todo_notip),
				getString(R.string.schedule2_txt_3),
				getString(R.string.schedule2_txt_4),
				getString(R.string.schedule2_txt_5),
				getString(R.string.schedule2_txt_6),
				getString(R.string.schedule2_txt_7),
				getString(R.string.schedule2_txt_8) }, 
				new DialogInterface.OnClickListener() {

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
							mAlarmType = 1440;
							break;
						}
					}
				});
		builder.show();
	}

	/** 显示重复设置对话框 */
	private void showRepeatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.schedule2_txt_12);
		builder.setItems(new String[] { getString(R.string.schedule2_txt_13),
				getString(R.string.schedule2_txt_14),
				getString(R.string.schedule2_txt_15),
				getString(R.string.schedule2_txt_16),
				getString(R.string.schedule2_txt_17) },
				new DialogInterface.OnClickListener() {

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
						}
					}
				});
		builder.show();
	}

	/**
	 * Sends the whole form. The times go as "YYYY-MM-DD HH:MM" strings in mTimeZone, calendar_id
	 * is 0 for an unsaved event, all_day is 1 or 0, and alarm_millis carries the reminder code.
	 */
	private void submitToServer() {
		showProgress("操作中");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",Login_util.getInstance().getToken(this));
		params.put("title", mEditTitle.getText().toString()); //标题
		params.put("start", mStartTime.format("%Y-%m-%d %H:%M")); //开始时间
		params.put("end", mEndTime.format("%Y-%m-%d %H:%M")); //结束时间
		params.put("calendar_id", String.valueOf(mEvent.id));
		params.put("all_day", String.valueOf(mEvent.allDay == true ? 1 : 0));
		params.put("alarm_millis", String.valueOf(mAlarmType));  //提醒时间
		
		// Selected member ids are joined with commas; for example, ids 7 and 9 give "7,9". With no
		// members selected, the share_member_ids key is left out.
		if (mSelectMembers != null && mSelectMembers.size() != 0) {
			StringBuilder sbIds = new StringBuilder();
			Iterator<SortModel> iterator = mSelectMembers.iterator();
			while (iterator.hasNext()) {
				SortModel member = iterator.next();
				sbIds.append(member.getMember_id());
				if (iterator.hasNext()) {
					sbIds.append(",");
				}
			}
			params.put("share_member_ids", sbIds.toString());
		}
		
		mAQuery.ajax(HttpAddress.CALENDAR_V3_DO,params, String.class,new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object,AjaxStatus status) {
				// The progress dialog is hidden before any check, so every callback path closes
				// it. A non-200 status or an unparsable body leaves the screen open with no
				// message.
				hideProgress();
				int code = status.getCode();
				try {
					if (code == 200) {
						Log.i("zj", "calendar_v3_do, result=" + object);
						JSONObject result = new JSONObject(object);
						int result_code = result.getInt("code");
						if (result_code == 0) {
							// The returned event, not mEvent, supplies the id and the alarm time,
							// so a newly created event gets its server id here.
							Event event = Event.json2Obj(result.getString("data"));
							
							//设置闹钟
							Intent i = new Intent("com.pelrovio.projectk.alarm"); 
							i.putExtra("event", event);
							// The request code is the event id, so an Intent with the same action
							// and id maps to one PendingIntent. set replaces it and cancel removes
							// it, and finishRequest and delEvent build the same action and id to
							// cancel it.
							PendingIntent pdIntent = PendingIntent.getBroadcast(EditEventActivity.this, event.id, i, PendingIntent.FLAG_UPDATE_CURRENT); 
							// alarm_millis is in seconds, and multiplying by 1000L gives epoch
							// milliseconds in long arithmetic. Zero means no alarm, so any earlier
							// one for this id is cancelled.
							if (event.alarm_millis != 0) {
								
								Date d = new Date(event.alarm_millis * 1000L);
								Time t = new Time();
								t.set(event.alarm_millis * 1000L);
								mAlarmManager.set(AlarmManager.RTC_WAKEUP, event.alarm_millis  * 1000L,pdIntent);
							}else {
								mAlarmManager.cancel(pdIntent);
							}
							
							// Posts the start in milliseconds as a Long so that subscribers can
							// refresh that date, then closes the screen.
							BusProvider.getInstance().post(produceChangeEvent(mStartTime.normalize(true)));
							finish();
						}else {
							// A non-zero server code is passed as a string to ShowServiceMessage
							// for display.
							ShowServiceMessage.Show(EditEventActivity.this,result.getString("code"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void failure(int code, String message) {
				hideProgress();
			}
		});
	}

	/**
	 * Reports the finished flag that onClick already applied. On success it cancels any pending
	 * alarm for the event and posts the String change notice; the screen stays open.
	 */
	private void finishRequest(int finish_status) {
		HashMap<String, Object> params = Maps.newHashMap();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("calendar_id", mEvent.id);
		params.put("is_finish", finish_status);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_FINISH, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// No progress dialog is shown for this request. Only a 200 status with result code
				// 0 cancels the alarm and shows the success toast.
				if (status.getCode() == 200) {

					try {
						JSONObject json = new JSONObject(object);
						
						Log.i("zj", "EditEventActivity submit result = " + object);
						
						if (json.getInt("code") == 0) {
							Intent i = new Intent("com.pelrovio.projectk.alarm");
							i.putExtra("event", mEvent);
							PendingIntent pdIntent = PendingIntent.getBroadcast(EditEventActivity.this, mEvent.id, i, PendingIntent.FLAG_UPDATE_CURRENT);
							mAlarmManager.cancel(pdIntent);
							
							Toast.makeText(EditEventActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
							
							BusProvider.getInstance().post(produceChangeEvent());
						}else {
							ShowServiceMessage.Show(EditEventActivity.this,json.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}
	
	/**
	 * Deletes the event on the server. On success it cancels the event's alarm, posts the String
	 * change notice and closes the screen.
	 */
	private void delEvent() {
		ProgressDialogUtils.showProgress(getString(R.string.schedule2_delete_ing), this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("calendar_id", mEvent.id);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_DEL, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// The shared progress dialog is hidden first, so both the success and the error
				// paths leave it closed.
				ProgressDialogUtils.hideProgress();
				if(status.getCode() == 200){
					try {
					    JSONObject json = new JSONObject(object);
					    if(json.getInt("code") == 0){

							Intent i = new Intent("com.pelrovio.projectk.alarm");
							i.putExtra("event", mEvent);
							PendingIntent pdIntent = PendingIntent.getBroadcast(EditEventActivity.this, mEvent.id, i, PendingIntent.FLAG_UPDATE_CURRENT);
							mAlarmManager.cancel(pdIntent);
							
							BusProvider.getInstance().post(produceChangeEvent());
					    	finish();			     					       
					    }else{
					    	ShowServiceMessage.Show(EditEventActivity.this,json.getString("code"));
					    }  
					        
					    
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				ProgressDialogUtils.hideProgress();
				Toast.makeText(EditEventActivity.this, R.string.error_connect,Toast.LENGTH_LONG).show();
			}
		}); 
	}
	
	/**
	 * Otto producer for the plain String change notice. The request callbacks also call it
	 * directly to build the object they post on BusProvider's bus.
	 */
	@Produce
	public String produceChangeEvent() {
		return "event";
	}
	
	/**
	 * Returns its argument boxed, for example the normalised start milliseconds passed in from
	 * submitToServer, so that subscribers to Long receive the affected date.
	 */
	@Produce
	public Long produceChangeEvent(long date) {
		return date;
	}

}
