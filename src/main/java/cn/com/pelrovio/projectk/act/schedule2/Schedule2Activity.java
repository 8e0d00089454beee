/*
 * Shows a month calendar whose days carry marks for server events, plus the list of events on the
 * selected day. Each month's events are requested once: the month key goes into mLoadedDates,
 * results are appended to mEvent, their days are marked through addPoints, and the day list is
 * rebuilt by addScheduleData when the month matches the selected date. initListener dereferences
 * caldroidFragment, so it needs initData to have run first. Any object posted on the bus empties
 * all three stores and reloads the selected month.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidListener;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

public class Schedule2Activity extends LegWorkBaseActivity {

	private ScheduleLayout mScheduleLayout;
	private CustomCalendarFragment caldroidFragment;
	private DateTime mTodayDateTime = DateTime.today(TimeZone.getDefault());
	/**
	 * Selected moment, including the time of day; both new-event actions take the event start from
	 * it, and addScheduleData filters by it.
	 */
	private DateTime mCurrentDateTime = DateTime.now(TimeZone.getDefault());
	private TextView mTxtTitle;
	private ImageView mImgCheckList;
	private ImageView mImgToday;
	private View mProgressView;
	private EditText mEditContent;
	private Button mBtnCreate;
	private TextView mTxtSelectDate;

	/**
	 * date4j format tokens, not SimpleDateFormat patterns. YYYYMM strings are the month keys sent
	 * as date_time and stored in mLoadedDates.
	 */
	private final static String YYYYMMDD = "YYYY-MM-DD";
	private final static String YYYYMM = "YYYY-MM";

	/**
	 * Holds events of every month loaded so far; addScheduleData filters it down to the selected
	 * day.
	 */
	private List<Event> mEvent = Lists.newArrayList();

	private AQuery mAQuery;
	private ScheduleAdapter mAdapter;

	/**
	 * Keys are unpadded "YYYY-M-D" day strings and all values are null, so only the key set
	 * carries information.
	 */
	private HashMap<String, Object> mPointMap = Maps.newHashMap();

	private Set<String> mLoadedDates = Sets.newHashSet();

	@Override
	protected void initView() {
		mScheduleLayout = (ScheduleLayout) getView(R.id.schedule_list);
		mTxtTitle = (TextView) getView(R.id.txt_month_title);
		mImgCheckList = (ImageView) getView(R.id.img_check_datas);
		mImgToday = (ImageView) getView(R.id.img_today);
		mProgressView = getView(R.id.progress_wrapper);
		mEditContent = (EditText) getView(R.id.edit_content);
		mBtnCreate = (Button) getView(R.id.btn_create);
		mTxtSelectDate = (TextView) getView(R.id.txt_select_date);
	}

	@Override
	protected void initVariable() {
		mAQuery = new AQuery(this);
		// Registration lets refreshData receive bus posts; onDestroy removes it.
		BusProvider.getInstance().register(this);
	}

	/**
	 * Event start and end are in seconds, so they are scaled to milliseconds before conversion.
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

			// Only events whose start and end fall in the same year get marks; a span crossing the
			// new year adds none. For day-of-year 40 to 42, i runs 0..2 and three consecutive day
			// keys are added.
			if (startYear == endYear) {
				for (int i = 0; i <= endDayOfYear - startDayOfYear; i++) {
					mPointMap.put(startDateTime.format("YYYY-M-D"), null);
					startDateTime = startDateTime.plusDays(1);
				}
			}
		}
		// The whole map is passed, so marks from earlier months stay visible.
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
	}

	private void addScheduleData() {
		List<Event> dayEvents = Lists.newArrayList();

		for (Event event : mEvent) {
			// Widening the span to the start of its first day and the end of its last day lets an
			// event match the selected day whatever time of day mCurrentDateTime holds.
			DateTime startDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.start * 1000))
					.getStartOfDay();
			DateTime endDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.end * 1000)).getEndOfDay();
			if (mCurrentDateTime.gteq(startDateTime) && mCurrentDateTime.lteq(endDateTime)) {
				dayEvents.add(event);
			}
		}

		mScheduleLayout.addSchedule(dayEvents);
	}

	private void initCalendarFragment() {
		caldroidFragment = new CustomCalendarFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added to get the month number 1 to 12.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);

		caldroidFragment.setArguments(args);
	}

	@Override
	protected void initData() {
		mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));
		initCalendarFragment();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar, caldroidFragment);
		t.commit();
	}

	private void loadData(final String dateTime) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("date_time", dateTime);
		// Offset 0 with a page size of 10000 asks for the whole month in a single page.
		params.put("offset", 0);
		params.put("per_page", 10000);
		// The month is recorded before the request finishes and dropped again if the request
		// does not return HTTP 200. A month whose request returns no events is not requested
		// again until refreshData clears this set.
		mLoadedDates.add(dateTime);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Hidden on every callback, whatever the status, because onChangeMonth and
				// refreshData show it before each request.
				mProgressView.setVisibility(View.GONE);
				if (status.getCode() == 200) {
					if (object != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(object);
							// A code of 0 means success; any other code is shown to the user
							// through ShowServiceMessage.
							if (jsonObject.getInt("code") == 0) {
								List<Event> events = Event.json2List(jsonObject.getString("data"));
								if (events != null && events.size() != 0) {
									mEvent.addAll(events);
									addPoints(events);
									// The day list is rebuilt only when the loaded month is the
									// selected date's month, compared as YYYY-MM strings.
									if (dateTime.equals(mCurrentDateTime.format(YYYYMM))) {
										addScheduleData();
									}
								}
							} else {
								ShowServiceMessage.Show(Schedule2Activity.this, jsonObject.getString("code"));
							}
						} catch (JSONException e) {
							// A malformed body is only logged, and the month stays in
							// mLoadedDates.
							e.printStackTrace();
						}
					}
				} else {
					mLoadedDates.remove(dateTime);
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				mProgressView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initListener() {

		caldroidFragment.setCaldroidListener(new CaldroidListener() {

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
				// The first day of the month is built only so it can be formatted as the YYYY-MM
				// key.
				DateTime dateTime = new DateTime(year, month, 1, 0, 0, 0, 0);
				mTxtTitle.setText(new StringBuilder().append(year).append(getString(R.string.schedule2_txt_18)).append(month)
						.append(getString(R.string.schedule2_txt_19)));
				String date = dateTime.format(YYYYMM, Locale.getDefault());
				// Swiping back to a month already requested sends no second request.
				if (!mLoadedDates.contains(date)) {
					mProgressView.setVisibility(View.VISIBLE);
					loadData(date);
				}
			}
		});

		mImgCheckList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Schedule2Activity.this, ScheduleListActivity.class);
				// Year and month go out as plain Integer strings, so the month is not zero-padded.
				intent.putExtra("year", mCurrentDateTime.getYear().toString());
				intent.putExtra("month", mCurrentDateTime.getMonth().toString());
				startActivity(intent);
			}
		});

		mImgToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date date = new Date(System.currentTimeMillis());
				mCurrentDateTime = CalendarHelper.convertDateToDateTimeAccurate(date);
				// Moves the visible month to today; the selection and the day list are then reset
				// to the current moment.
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
				// Input that is empty or only whitespace shows a toast and opens no editor.
				if (TextUtils.isEmpty(mEditContent.getText().toString().trim())) {
					Toast.makeText(Schedule2Activity.this, R.string.clocking_check_content, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(Schedule2Activity.this, EditEventActivity.class);
					Event event = new Event();
					// Milliseconds in the default zone are divided by 1000 to give the seconds the
					// Event fields use, keeping the selected time of day.
					event.start = mCurrentDateTime.getMilliseconds(TimeZone.getDefault()) / 1000;
					event.title = mEditContent.getText().toString().trim();
					intent.putExtra("event", event);
					startActivity(intent);
					// Cleared only after the editor is launched, so the typed title is sent with
					// the event.
					mEditContent.setText("");
				}
			}
		});
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		// Same as the create button but with no title, so the editor opens with only the start
		// time filled in.
		Intent intent = new Intent(this, EditEventActivity.class);
		Event event = new Event();
		event.start = mCurrentDateTime.getMilliseconds(TimeZone.getDefault()) / 1000;
		intent.putExtra("event", event);
		startActivity(intent);
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.schedule);
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_jia;
	}

	@Override
	protected int getContentView() {
		return R.layout.schedule2_layout;
	}

	/**
	 * Declared with the Object parameter, it receives every event posted on the bus, since Otto
	 * delivers each post to handlers of its supertypes too.
	 */
	@Subscribe
	public void refreshData(Object obj) {
		mEvent.clear();
		mPointMap.clear();
		// Clearing the loaded months means each other month is requested again only when the
		// calendar moves back to it; only the selected month reloads here.
		mLoadedDates.clear();
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
		mProgressView.setVisibility(View.VISIBLE);
		// Removes the old day entries so the list is empty until the reload fills it.
		mScheduleLayout.removeAllViews();
		loadData(mCurrentDateTime.format(YYYYMM, Locale.getDefault()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the bus would keep delivering refreshData calls to a destroyed activity.
		BusProvider.getInstance().unregister(this);
	}
}
