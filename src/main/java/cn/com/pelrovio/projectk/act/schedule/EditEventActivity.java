/*
 * Lets the user create a schedule event and save it to the server. onCreate reads start and end
 * times, the all-day flag, title, calendar id, shared members and an alarm time from the launching
 * intent. The date, time, colour, reminder and member pickers then edit the shared mStartTime,
 * mEndTime and mEvent. On submit the event is posted to the server. A reply that carries an id
 * causes the event to be stored locally, a wake-up alarm to be set or cancelled, the start time to
 * be posted on the event bus, and the activity to close. The init steps must run in onCreate's
 * order, because initData reads views from initView and Time objects from initVariable.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.CalendarColorSquare;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.ColorPickerDialog;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.ColorPickerSwatch;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.ColorPickerUtils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NetworkUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.squareup.otto.Produce;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every control wired in initListener, and onClick
 * dispatches on the view id.
 */
public class EditEventActivity extends FragmentActivity implements View.OnClickListener {

	/** 选择日期__dialog tag */
	public static final String DATEPICKER_TAG = "datepicker";
	/** 选择时间- dialog tag */
	public static final String TIMEPICKER_TAG = "timepicker";

	private TextView mTxtUserList;
	private ImageView mImgUserAdd;
	private TextView mTxtRemind;

	private CalendarColorSquare mColorSquare;
	private View mBtnBack;
	private View mBtnSubmit;
	private Button mBtnStartDate;
	private Button mBtnStartTime;
	private Button mBtnEndDate;
	private Button mBtnEndTime;
	private EditText mEditTitle;
	private ImageView mSwichAllday;

	/**开始时间*/
	private Time mStartTime;
	/**结束时间*/
	private Time mEndTime;
	/**
	 * Epoch millis from the intent. initVariable treats an end of 0 as missing and replaces it
	 * with start plus one hour.
	 */
	private long mStartMillis;
	private long mEndMillis;
	/**时区*/
	private String mTimeZone;
	/** 是否是全天日程 */
	private boolean mAllDayEvent = false;
	/**
	 * Rebuilt on every date click. The two time dialogs below are created once and then reused
	 * through setStartTime.
	 */
	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mStartTimePickerDialog;
	private TimePickerDialog mEndTimePickerDialog;
	private AQuery mAQuery;
	private DbUtils mDbUtils;
	private Event mEvent;
	private ProgressDialog mProgressDialog;
	private String mTitle;
	/**
	 * Sent unchanged to the server as calendar_id.
	 */
	private long mEventId;
	/**
	 * Parsed into mSelectMembers by initVariable. After a successful save the same format is
	 * rebuilt from the set into mEvent.share_member_ids.
	 */
	private String mShareMemberSplitString;
	/**
	 * Replaced as a whole by the set returned from MemberListActivity. Its names are shown joined
	 * by commas, in the set's iteration order, which a HashSet does not fix.
	 */
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	/** 系统闹钟 */
	private AlarmManager mAlarmManager;
	/** 默认不设闹钟 */
	private long mAlarm_millis;

	/**
	 * Set from the colour picker's flag. When true, a successful save also recolours every row of
	 * the event table, not just this event.
	 */
	private boolean SET_ALL_COLOR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_event_layout2);
		// Without extras none of the init steps run, so the Time fields stay null and no click
		// listener is attached.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mStartMillis = b.getLong("beginTime");
			// A default of 0 marks the end as absent for initVariable.
			mEndMillis = b.getLong("endTime", 0);
			mAllDayEvent = b.getBoolean("allDay", false);
			mEventId = b.getLong("calendar_id");
			mTitle = b.getString("title");
			mShareMemberSplitString = b.getString("share_member_ids");
			mAlarm_millis = b.getLong("alarm_millis", 0);
			initVariable();
			initView();
			initData();
			initListener();
		}
	}

	/**
	 * Pushes the state prepared by initVariable into the views found by initView.
	 */
	private void initData() {
		if (mTitle != null) {
			mEditTitle.setText(mTitle);
		}

		if (mAllDayEvent) {
			mSwichAllday.setImageResource(R.drawable.botton_kai);
		} else {
			mSwichAllday.setImageResource(R.drawable.botton_guan);
		}

		if (mSelectMembers != null && mSelectMembers.size() != 0) {
			StringBuilder memberNames = new StringBuilder();
			for (Iterator<SortModel> iterator = mSelectMembers.iterator(); iterator.hasNext();) {
				SortModel sortModel = iterator.next();
				memberNames.append(sortModel.getMember_name());
				if (iterator.hasNext()) {
					memberNames.append(",");
				}
			}
			mTxtUserList.setText(memberNames.toString());
		}
		// normalize(true) returns the millis that setDate and setTime need, and it also brings
		// out-of-range fields back into range.
		setDate(mBtnStartDate, mStartTime.normalize(true));
		setDate(mBtnEndDate, mEndTime.normalize(true));
		setTime(mBtnStartTime, mStartTime.normalize(true));
		setTime(mBtnEndTime, mEndTime.normalize(true));
		// The square shows the app-wide default schedule colour, not a colour stored on this
		// event.
		mColorSquare.setBackgroundColor(AppConfig.getScheduleDefaultColor(this));
		// A non-zero alarm from the intent is copied into mEvent so that submitToServer sends it.
		// The label is formatted in the event time zone as year-month-day hour:minute.
		if (mAlarm_millis != 0) {
			mEvent.alarm_millis = mAlarm_millis;
			Time time = new Time(mTimeZone);
			time.set(mAlarm_millis);
			mTxtRemind.setText(time.format("%Y-%m-%d %H:%M"));
		}
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
		mEvent = new Event();
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		mDbUtils = ((BaseApplication) getApplication()).mSchedulUtils;
		// Both Time objects use this zone, so their year, month, day, hour and minute fields are
		// wall-clock values in it.
		mTimeZone = Utils.getTimeZone(this, null);
		mStartTime = new Time(mTimeZone);
		mEndTime = new Time(mTimeZone);
		mStartTime.set(mStartMillis);
		// Example: a start at 09:00 with no end gets 3600000 ms added, giving an end at 10:00.
		if (mEndMillis == 0) {
			mEndMillis = mStartMillis + 3600000;
			mEndTime.set(mEndMillis);
		} else {
			mEndTime.set(mEndMillis);
		}
		if (mShareMemberSplitString != null) {
			// 格式: memberId|memberName,memberId|memberName
			String[] memberArray = null;
			if (mShareMemberSplitString.contains(",")) {
				memberArray = mShareMemberSplitString.split(",");
			} else {
				memberArray = new String[] { mShareMemberSplitString };
			}
			// Each entry must hold a "|"; without one, memberString[1] throws
			// ArrayIndexOutOfBoundsException and onCreate fails.
			for (int i = 0; i < memberArray.length; i++) {
				// The pipe is a regex metacharacter, so it is escaped. For example, "7|x" gives id
				// "7" and name "x".
				String[] memberString = memberArray[i].split("\\|");
				SortModel member = new SortModel();
				member.setMember_id(memberString[0]);
				member.setMember_name(memberString[1]);
				mSelectMembers.add(member);
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("timeZone = " + mTimeZone);
		sb.append(",year = " + mStartTime.year);
		sb.append("month = " + (mStartTime.month + 1));
		sb.append("monthDay = " + mStartTime.monthDay);
		sb.append("hour = " + mStartTime.hour);
		sb.append("minute = " + mStartTime.minute);
		sb.append("second = " + mStartTime.second);
	}

	/**
	 * Every control routes to onClick, which tells them apart by view id.
	 */
	private void initListener() {
		mBtnStartDate.setOnClickListener(this);
		mBtnStartTime.setOnClickListener(this);

		mBtnEndDate.setOnClickListener(this);
		mBtnEndTime.setOnClickListener(this);

		mBtnSubmit.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		mSwichAllday.setOnClickListener(this);

		mImgUserAdd.setOnClickListener(this);

		mColorSquare.setOnClickListener(this);

		mTxtRemind.setOnClickListener(this);
	}

	private void initView() {
		mTxtUserList = (TextView) findViewById(R.id.add_user_wrapper);
		mTxtRemind = (TextView) findViewById(R.id.edit_event_remind_value);

		mImgUserAdd = (ImageView) findViewById(R.id.add_user_icon);
		mColorSquare = (CalendarColorSquare) findViewById(R.id.edit_event_color_picker);
		mBtnBack = findViewById(R.id.title_left);
		mBtnSubmit = findViewById(R.id.title_right);
		mBtnStartDate = (Button) findViewById(R.id.start_date);
		mBtnStartTime = (Button) findViewById(R.id.start_time);

		mBtnEndDate = (Button) findViewById(R.id.end_date);
		mBtnEndTime = (Button) findViewById(R.id.end_time);

		mEditTitle = (EditText) findViewById(R.id.title);
		mSwichAllday = (ImageView) findViewById(R.id.edit_event_switch_allday);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_event_switch_allday:
			// The image is swapped before the flag flips, so the image shows the new state.
			if (mAllDayEvent) {
				mSwichAllday.setImageResource(R.drawable.botton_guan);
			} else {
				mSwichAllday.setImageResource(R.drawable.botton_kai);
			}
			mAllDayEvent = mAllDayEvent ? false : true;
			break;
		case R.id.start_date:

			// Opens at the current start date. DateListener keeps the clicked view so that
			// onDateSet knows which date to change.
			mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(v), mStartTime.year, mStartTime.month,
					mStartTime.monthDay, false);
			Log.i("zj", "Utils.getFirstDayOfWeekAsCalendar(this) = " + Utils.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(this));
			// Limits the years the picker offers to 1970 through 2036.
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.end_date:

			mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(v), mEndTime.year, mEndTime.month,
					mEndTime.monthDay, false);
			mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.start_time:
		case R.id.end_time:
			TimePickerDialog dialog = null;
			// A cached dialog keeps the TimeListener bound when it was built. setStartTime resets
			// its dial to the current hour and minute, which date or time edits may have changed
			// since.
			if (v == mBtnStartTime) {
				if (mStartTimePickerDialog == null) {
					mStartTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v), mStartTime.hour,
							mStartTime.minute, DateFormat.is24HourFormat(this), false);
				} else {
					mStartTimePickerDialog.setStartTime(mStartTime.hour, mStartTime.minute);
				}
				dialog = mStartTimePickerDialog;
			} else {
				if (mEndTimePickerDialog == null) {
					mEndTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v), mEndTime.hour,
							mEndTime.minute, DateFormat.is24HourFormat(this), false);
				} else {
					mEndTimePickerDialog.setStartTime(mEndTime.hour, mEndTime.minute);
				}
				dialog = mEndTimePickerDialog;
			}
			if (dialog != null) {
				dialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			}
			break;

		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// Checks run in order: title, then distinct times, then network. The first failure
			// shows a toast and returns without submitting.
			if (TextUtils.isEmpty(mEditTitle.getText().toString())) {
				Toast.makeText(this, "亲~ 你还没有填写日程内容", Toast.LENGTH_LONG).show();
				return;
			}
			// The comparison works at minute resolution. For example, 09:00:00 and 09:00:30 both
			// format to the same text and are rejected as equal.
			if (mStartTime.format("%Y%m%d%H%M").equals(mEndTime.format("%Y%m%d%H%M"))) {
				Toast.makeText(this, "亲~ 开始和结束时间不能一样", Toast.LENGTH_LONG).show();
				return;
			}
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.network_unconnected, Toast.LENGTH_LONG).show();
				return;
			}
			submit();
			break;
		case R.id.add_user_icon:

			Intent intent = new Intent(this, MemberListActivity.class);
			// Request code 9 is matched by the case in onActivityResult.
			startActivityForResult(intent, 9);
			break;
		case R.id.edit_event_color_picker:
			showColorPicker();

			break;
		case R.id.edit_event_remind_value:
			showRemindDialog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled member selection keeps the previous members.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				if (data != null) {
					// The label is rewritten only when the returned set is non-empty. An empty set
					// leaves the old names on screen.
					mSelectMembers = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
					if (mSelectMembers != null && mSelectMembers.size() != 0) {
						StringBuilder memberNames = new StringBuilder();
						for (Iterator<SortModel> iterator = mSelectMembers.iterator(); iterator.hasNext();) {
							SortModel sortModel = iterator.next();
							memberNames.append(sortModel.getMember_name());
							if (iterator.hasNext()) {
								memberNames.append(",");
							}
						}
						mTxtUserList.setText(memberNames.toString());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Copies the picked values into mEvent before the network call. The event id and shared
	 * members are added only after the server replies.
	 */
	private void submit() {
		JDCalculator jdCalculator = new JDCalculator();
		// Time.month is 0-based, so 1 is added to get a calendar month for the Julian day number.
		// For example, month field 0 (January) is passed as 1.
		long startJulian = (long) jdCalculator.getJDN(mStartTime.year, mStartTime.month + 1, mStartTime.monthDay, false,
				false);
		long endJulian = (long) jdCalculator.getJDN(mEndTime.year, mEndTime.month + 1, mEndTime.monthDay, false, false);
		// The colour comes from the stored default, which the colour picker updates as soon as a
		// colour is chosen.
		mEvent.color = AppConfig.getScheduleDefaultColor(this);
		mEvent.title = mEditTitle.getText().toString();
		mEvent.startMillis = mStartTime.toMillis(true);
		// Minutes since midnight; for example, 14:30 becomes 14*60+30 = 870.
		mEvent.startTime = mStartTime.hour * 60 + mStartTime.minute;
		mEvent.startDay = (int) startJulian;
		mEvent.endMillis = mEndTime.toMillis(true);
		mEvent.endTime = mEndTime.hour * 60 + mEndTime.minute;
		mEvent.endDay = (int) endJulian;
		mEvent.allDay = mAllDayEvent;
		// The server receives wall-clock strings in the event time zone rather than millis.
		submitToServer(mStartTime.format("%Y-%m-%d %H:%M"), mEndTime.format("%Y-%m-%d %H:%M"), mAllDayEvent, mEventId);
	}

	private void submitToServer(String start, String end, boolean allDay, final long id) {
		// The progress dialog stays up until the callback runs, and hideProgress is called first
		// for every reply.
		showProgress("保存中");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("title", mEditTitle.getText().toString());
		params.put("member_id", 0);
		params.put("start", start);
		params.put("end", end);
		params.put("calendar_id", id);
		// all_day is sent only when true; otherwise the key is left out.
		if (allDay) {
			params.put("all_day", 1);
		}
		if (mEvent.alarm_millis != 0) {
			// Converted from millis to seconds by integer division; for example, 90500 ms becomes
			// 90.
			params.put("alarm_millis", mEvent.alarm_millis / 1000);
		}
		mAQuery.ajax(HttpAddress.NEW_SCHEDUEL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				hideProgress();
				// A non-200 status, a null body, a non-zero code, empty data or a JSON error each
				// leave the activity open with no message.
				if (status.getCode() == 200) {
					if (object != null) {
						try {
							JSONObject jsonObject = new JSONObject(object);
							Log.i("zj", "EditEventActivity submit result = " + object);
							if (jsonObject.getInt("code") == 0) {
								// The server signals an absent result with "" or "[]". Only an
								// object reaches getJSONObject.
								if (!"".equals(jsonObject.getString("data"))
										&& !"[]".equals(jsonObject.getString("data"))) {
									// The server id becomes the event id and also the
									// PendingIntent request code below.
									int id = jsonObject.getJSONObject("data").getInt("id");
									mEvent.id = id;
									mEvent.yyyymm = mStartTime.format("%Y%m");
									if (mSelectMembers != null && mSelectMembers.size() != 0) {
										// Rebuilds the "id|name" entries, separated by commas, in
										// the form initVariable parses from the intent.
										Iterator<SortModel> shareIterator = mSelectMembers.iterator();
										StringBuilder shareMemberSB = new StringBuilder();
										while (shareIterator.hasNext()) {
											SortModel sortModel = shareIterator.next();
											shareMemberSB.append(sortModel.getMember_id());
											shareMemberSB.append("|");
											shareMemberSB.append(sortModel.getMember_name());
											if (shareIterator.hasNext()) {
												shareMemberSB.append(",");
											}
										}
										mEvent.share_member_ids = shareMemberSB.toString();
									}
									try {
										// Database errors are only printed. Alarm scheduling, the
										// bus post and finish still run.
										DbHelper.saveOrUpdateData2Db(mDbUtils, mEvent);
										// 设置本地数据库数据颜色
										if (SET_ALL_COLOR) {
											// The statement has no WHERE clause, so every stored
											// event takes the current default colour.
											mDbUtils.execNonQuery("update event set color="
													+ AppConfig.getScheduleDefaultColor(EditEventActivity.this));
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									// The PendingIntent is keyed by action and event id.
									// FLAG_UPDATE_CURRENT replaces the extras of an existing one,
									// and cancel removes an alarm set earlier for the same id.
									Intent intent = new Intent("com.pelrovio.alarm");
									intent.putExtra("event", mEvent);
									PendingIntent operation = PendingIntent.getBroadcast(EditEventActivity.this, id,
											intent, PendingIntent.FLAG_UPDATE_CURRENT);
									if (mEvent.alarm_millis != 0) {
										// RTC_WAKEUP takes wall-clock epoch millis and wakes the
										// device when the time arrives.
										mAlarmManager.set(AlarmManager.RTC_WAKEUP, mEvent.alarm_millis, operation);
									} else {
										mAlarmManager.cancel(operation);
									}
									// Posts the start millis so that bus subscribers can refresh
									// the affected day, then closes the screen.
									BusProvider.getInstance().post(onNewEvent(mStartTime.toMillis(true)));
									EditEventActivity.this.finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Handles both date pickers. The view given at construction decides whether the start date or
	 * the end date is being edited.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {

		private View mView;

		public DateListener(View view) {

			mView = view;
		}

		@Override
		public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
			Log.i("zj", "onDateSet: " + year + "-" + (month + 1) + "-" + day);
			long start = 0;
			long end = 0;
			// A date change clears the reminder, because the alarm was computed from the old
			// start.
			mEvent.alarm_millis = 0;
			mTxtRemind.setText("无提醒");
			// These are aliases, not copies: the edits below change mStartTime and mEndTime
			// directly.
			Time temStartTime = mStartTime;
			Time temEndTime = mEndTime;
			if (mView == mBtnStartDate) {

				// The field offsets are taken before the start changes. Example with 0-based
				// months: start Mar 30, end Apr 2 gives offsets 0, +1 and -28. A new start of May
				// 10 sets the end to month June, day -18, which normalize turns into May 13,
				// keeping the three-day span.
				int yearDuration = temEndTime.year - temStartTime.year;
				int monthDuration = temEndTime.month - temStartTime.month;
				int monthDayDuration = temEndTime.monthDay - temStartTime.monthDay;

				// Change the start date
				temStartTime.year = year;
				temStartTime.month = month;
				temStartTime.monthDay = day;
				start = temStartTime.normalize(true);

				// Also change the end date to keep the offset that the user had
				// originally set.
				temEndTime.year = year + yearDuration;
				temEndTime.month = month + monthDuration;
				temEndTime.monthDay = day + monthDayDuration;
				end = temEndTime.normalize(true);

				StringBuilder sb = new StringBuilder();
				String year_i = ",year = " + temStartTime.year;
				String month_i = "month = " + (temStartTime.month + 1);
				String day_i = "monthDay = " + temStartTime.monthDay;
				String hour_i = "hour = " + temStartTime.hour;
				String minute_i = "minute = " + temStartTime.minute;
				sb.append(year_i + month_i + day_i + hour_i + minute_i);
				Log.i("zj", "startTime: " + sb.toString());
				Log.i("zj", "startMillis: " + start);

			} else {

				// When the end date is edited, the start is left unchanged and only its millis are
				// read.
				start = temStartTime.toMillis(true);
				Log.i("zj", "1startMillis: " + start);
				Log.i("zj", "2startMillis: " + temStartTime.normalize(true));
				temEndTime.year = year;
				temEndTime.month = month;
				temEndTime.monthDay = day;
				end = temEndTime.normalize(true);

				// Do not allow an event to have an end time before the start
				// time.
				if (temEndTime.before(temStartTime)) {
					temEndTime.set(temStartTime);
					end = start;
				}
			}
			// The end time is refreshed because copying the start can change it. The start time
			// never changes in this listener.
			setDate(mBtnStartDate, start);
			setDate(mBtnEndDate, end);
			setTime(mBtnEndTime, end);
		}
	}

	/**
	 * Handles both time pickers. It keeps the end offset when the start moves, and keeps the end
	 * after the start when the end moves.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener {
		private View mView;

		public TimeListener(View view) {
			mView = view;
		}

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
			// Cache the members with a local reference.
			mEvent.alarm_millis = 0;
			// A time change clears the reminder, because the alarm was computed from the old
			// start.
			mTxtRemind.setText("无提醒");
			Time temStartTime = mStartTime;
			Time temEndTime = mEndTime;

			long start = 0;
			long end = 0;
			if (mView == mBtnStartTime) {
				// The start time was changed.
				int hourDuration = temEndTime.hour - temStartTime.hour;
				int minuteDuration = temEndTime.minute - temStartTime.minute;

				temStartTime.hour = hourOfDay;
				temStartTime.minute = minute;
				start = temStartTime.normalize(true);

				// Also change the end time to keep the offset that the user
				// had originally set.
				temEndTime.hour = temStartTime.hour + hourDuration;
				temEndTime.minute = temStartTime.minute + minuteDuration;
			} else {
				// The end time was changed.
				start = temStartTime.toMillis(true);
				temEndTime.hour = hourOfDay;
				temEndTime.minute = minute;

				// Do not allow an event to have an end time before the start
				// time.
				if (temEndTime.before(temStartTime)) {
					// Example: a start at 22:00 and a picked end of 01:00 moves the end to 01:00
					// on the next day. A monthDay past the month's end, such as 31+1, is rolled
					// over by the normalize below.
					temEndTime.monthDay = temStartTime.monthDay + 1;
				}
			}

			// Normalizing here resolves the hour, minute and day overflow from either branch and
			// gives the millis to display.
			end = temEndTime.normalize(true);
			// The end date is refreshed because the time edit may have rolled it to another day.
			setDate(mBtnEndDate, end);
			setTime(mBtnStartTime, start);
			setTime(mBtnEndTime, end);

		}
	}

	/**
	 * Formats the year, date, abbreviated month and abbreviated weekday in mTimeZone for a date
	 * button.
	 */
	private void setDate(TextView view, long millis) {
		final int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY;
		// Unfortunately, DateUtils doesn't support a timezone other than the
		// default timezone provided by the system, so we have this ugly hack

		String dateString = null;
		// Locking on TimeZone.class keeps setDate and setTime from interleaving their default-zone
		// swaps. setDefault(null) restores the system zone afterwards.
		synchronized (TimeZone.class) {
			TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
			dateString = DateUtils.formatDateTime(this, millis, flags);
			TimeZone.setDefault(null);
		}
		view.setText(dateString);

	}

	/**
	 * Formats the clock time in mTimeZone, using 24-hour form when the device setting asks for it.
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
	 * The one-argument callback ignores the colour. The two-argument one saves the colour as the
	 * app-wide default at once, even if the event is never submitted, and records whether all
	 * events should be recoloured.
	 */
	ColorPickerSwatch.OnColorSelectedListener colorcalendarListener = new ColorPickerSwatch.OnColorSelectedListener() {

		@Override
		public void onColorSelected(int color) {
		}

		@Override
		public void onColorSelected(int color, boolean flag) {
			AppConfig.setScheduleDefaultColor(EditEventActivity.this, color);
			mColorSquare.setBackgroundColor(color);
			SET_ALL_COLOR = flag;
		}
	};

	/**
	 * Offers the palette from ColorPickerUtils with the current default preselected. It uses the
	 * framework fragment manager, not the support one.
	 */
	private void showColorPicker() {
		int[] mColor = ColorPickerUtils.ColorUtils.colorChoice(this);
		ColorPickerDialog colorcalendar = ColorPickerDialog.newInstance(R.string.color_picker_default_title, mColor,
				AppConfig.getScheduleDefaultColor(this), 4, 2);
		colorcalendar.setOnColorSelectedListener(colorcalendarListener);
		colorcalendar.show(getFragmentManager(), "cal");

	}

	/**
	 * Each option stores the alarm as the current start minus its offset; for example, a 10:00
	 * start with the 15-minute option gives 09:45. Any later date or time edit resets the reminder
	 * to none.
	 */
	private void showRemindDialog() {
		new AlertDialog.Builder(this).setTitle("设置提醒时间")
				.setItems(new String[] { "无提醒", "提前5分钟", "提前10分钟", "提前15分钟", "提前30分钟" },
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							mTxtRemind.setText("无提醒");
							mTxtRemind.setTextColor(Color.parseColor("#999999"));
							mEvent.alarm_millis = 0;
							break;
						case 1:
							mTxtRemind.setText("提前5分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true) - 1000 * 60 * 5;
							Time time = new Time();
							time.set(mEvent.alarm_millis);
							break;
						case 2:
							mTxtRemind.setText("提前10分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true) - 1000 * 60 * 10;
							break;
						case 3:
							mTxtRemind.setText("提前15分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true) - 1000 * 60 * 15;
							break;
						case 4:
							mTxtRemind.setText("提前30分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true) - 1000 * 60 * 30;
							break;

						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * A single dialog is reused. Dismissing before show restarts it if it was already visible. It
	 * can be cancelled while the request continues.
	 */
	private void showProgress(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setMessage(message);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
	}

	/**
	 * The null check covers replies that arrive before any dialog has been created.
	 */
	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Produce
	public Long onNewEvent(long datetime) {
		return datetime;
	}
}
