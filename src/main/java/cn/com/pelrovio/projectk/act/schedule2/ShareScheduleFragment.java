/*
 * Shows a month calendar of shared schedule events, with the selected day's events listed
 * underneath. Month data is fetched by month key, either from the server or, when offline, from a
 * preference cache that holds only today's month. resolveJson appends the parsed events to mEvent,
 * marks their days on the calendar through addPoints, and refreshes the day list through
 * addScheduleData. mLoadedDates stops a month from being requested twice; it is cleared on a bus
 * refresh, which reloads the selected month. The calendar fragment must exist before initListener
 * runs, because its listeners are set on that fragment.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidListener;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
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

public class ShareScheduleFragment extends Fragment {
	private View mRootView;
	private ScheduleLayout mScheduleLayout;

	/**
	 * date4j patterns: the first builds month keys (four-digit year and two-digit month) used by
	 * mLoadedDates, the cache check and resolveJson; the second formats the selected-date label.
	 */
	private final static String YYYYMM = "YYYY-MM", YYYYMMDD = "YYYY-MM-DD";
	/**
	 * Today's month decides which month is cached. mCurrentDateTime is the selected date: it
	 * starts at now and changes on date taps and on the today button.
	 */
	private DateTime mTodayDateTime = DateTime.today(TimeZone.getDefault());
	private DateTime mCurrentDateTime = DateTime.now(TimeZone.getDefault());

	/** 标题 */
	private TextView mTxtTitle, mTxtSelectDate;;

	/** 今天 */
	private ImageView mImgCheckList, mImgToday;
	/** 日历 */
	private CustomCalendarFragment caldroidFragment;
	/**
	 * Holds events from every month loaded since the last refresh. It is only appended to, and
	 * only refreshData clears it.
	 */
	private List<Event> mEvent = Lists.newArrayList();
	/**
	 * Marks the days that have at least one event, keyed as year-month-day without leading zeros;
	 * every value stored is null.
	 */
	private HashMap<String, Object> mPointMap = Maps.newHashMap();

	private String mTodayStr;
	private View mProgressView;
	private AQuery mAQuery;
	private ScheduleAdapter mAdapter;
	private EditText mEditContent;
	/**
	 * Month keys already requested, so swiping back to a month does not fetch it again.
	 */
	private Set<String> mLoadedDates = Sets.newHashSet();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.schedule_share_layout, container, false);
		// initView must run before initData, which writes to mTxtSelectDate; initData creates
		// caldroidFragment, so it must run before initListener, which sets listeners on that
		// fragment.
		initVariable();
		initView();
		initData();
		initListener();

		return mRootView;
	}

	protected void initView() {
		mScheduleLayout = (ScheduleLayout) getView(R.id.schedule_list,
				mRootView);
		mTxtTitle = (TextView) getView(R.id.txt_month_title, mRootView);
		mImgCheckList = (ImageView) getView(R.id.img_check_datas, mRootView);
		mImgToday = (ImageView) getView(R.id.img_today, mRootView);
		mProgressView = (View) getView(R.id.progress_wrapper, mRootView);
		mEditContent = (EditText) getView(R.id.edit_content, mRootView);
		mTxtSelectDate = (TextView) getView(R.id.txt_select_date, mRootView);
	}

	// 初始化变量
	protected void initVariable() {
		mTodayStr = mTodayDateTime.format(YYYYMM, Locale.getDefault());
		mAQuery = new AQuery(getActivity());
	}

	private void addPoints(List<Event> events) {
		for (Event event : events) {
			// Event times are seconds; multiplying by 1000L converts them to milliseconds in long
			// arithmetic.
			Date startDate = new Date(event.start * 1000L);
			Date endDate = new Date(event.end * 1000L);
			DateTime startDateTime = CalendarHelper
					.convertDateToDateTime(startDate);
			DateTime endDateTime = CalendarHelper
					.convertDateToDateTime(endDate);

			int startYear = startDateTime.getYear();
			// Both years are read from the start date, so this check always passes; the end day is
			// counted from the start day, so events that span a new year are covered too.
			int endYear = startDateTime.getYear();
			int startDayOfYear = startDateTime.getDayOfYear();
			// Example: an event starting on day 100 and ending three days later gives numDaysFrom
			// 3 and endDayOfYear 103, so the loop runs for i = 0 to 3 and marks four days.
			int endDayOfYear = startDayOfYear + startDateTime.numDaysFrom(endDateTime);
			if (startYear == endYear) {
				// 同一年或一天内
				for (int i = 0; i <= endDayOfYear - startDayOfYear; i++) {
					DateTime dateTime = startDateTime;

					// Keys are built without leading zeros and must match the format the calendar
					// fragment looks up.
					mPointMap.put(dateTime.format("YYYY-M-D"), null);
					startDateTime = startDateTime.plusDays(1);
				}
			}
		}
		// The whole accumulated map is pushed, so days from months loaded earlier stay marked.
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
	}

	// 将有日程安排的在底部显示
	private void addScheduleData() {
		List<Event> dayEvents = Lists.newArrayList();
		for (Event event : mEvent) {
			// An event matches when the selected moment falls between the start of its first day
			// and the end of its last day, so picking any time on a day with a one-hour event
			// still includes it.
			DateTime startDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.start * 1000L)).getStartOfDay();
			DateTime endDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.end * 1000L)).getEndOfDay();
			if (mCurrentDateTime.gteq(startDateTime) && mCurrentDateTime.lteq(endDateTime)) {
				dayEvents.add(event);
			}
		}
		// The filtered list, which may be empty, is drawn from every month loaded so far.
		mScheduleLayout.addSchedule(dayEvents);
	}

	private void initCalendarFragment() {
		caldroidFragment = new CustomCalendarFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();

		// Calendar.MONTH is zero-based, so one is added to give the 1-12 month stored in the
		// arguments.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);

		caldroidFragment.setArguments(args);
	}

	protected void initData() {

		// No data is requested here; in this class loadData runs only from onChangeMonth and
		// refreshData.
		mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));

		initCalendarFragment();

		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.calendar, caldroidFragment);
		// commit is asynchronous, but caldroidFragment is already constructed, so initListener can
		// set its listener straight away.
		t.commit();

	}

	/**
	 * When offline, only the current month can be shown, from cache; other months stay empty.
	 */
	private void loadData(String dateTime) {
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			mProgressView.setVisibility(View.GONE);
			// 如果没网就直接从缓存中获取
			if (dateTime.equals(mTodayStr)) {
				// The month is marked as loaded before the cache is read, so an empty cache still
				// blocks further attempts until refreshData.
				mLoadedDates.add(dateTime);
				String jsonData = CachePreferencesUtils.getCache(getActivity(),
						"share_schedule");
				resolveJson(dateTime, jsonData);

			}
		} else {
			loadDataFromServer(dateTime);
		}

	}

	public void loadDataFromServer(final String dateTime) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance()
				.getToken(getActivity()));
		params.put("date_time", dateTime);
		// One page from offset 0 with a page size of 10000 asks for the whole month in a single
		// request.
		params.put("offset", 0);
		params.put("per_page", 10000);
		params.put("is_share", 1);

		// This records the requested month, which may differ from the selected date's month when
		// the user swipes to another month.
		mLoadedDates.add(dateTime);

		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						mProgressView.setVisibility(View.GONE);
						// Success needs HTTP 200 and a JSON code of 0. Any other JSON code shows a
						// server message, and any non-200 status drops the month key, so a later
						// swipe back retries it.
						if (status.getCode() == 200) {
							if (object != null) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(object);
									if (jsonObject.getInt("code") == 0) {
										String jsonData = jsonObject
												.getString("data");
										// Only today's month with non-empty data is cached, under
										// the same key that the offline path reads.
										if (dateTime.equals(mTodayStr)
												&& jsonData != null
												&& jsonData.length() != 0) {
											CachePreferencesUtils
													.writeCache(
															getActivity(),
															"share_schedule",
															jsonData);
										}
										resolveJson(dateTime, jsonData);
									} else {
										mLoadedDates.remove(dateTime);
										ShowServiceMessage.Show(getActivity(),
												jsonObject.getString("code"));
									}
								} catch (JSONException e) {
									// A parse error leaves the month in mLoadedDates, so it is not
									// requested again until refreshData.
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

	protected void initListener() {
		caldroidFragment.setCaldroidListener(new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Selecting a date only filters events already in mEvent; it loads nothing.
				mCurrentDateTime = CalendarHelper
						.convertDateToDateTimeAccurate(date);
				caldroidFragment.setSelectedDateTime(mCurrentDateTime);
				caldroidFragment.refreshView();
				addScheduleData();
				mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));

			}

			@Override
			public void onChangeMonth(int month, int year) {
				super.onChangeMonth(month, year);
				Log.i("zj", "year=" + year + " ,month=" + month);
				// Builds the month key from day 1 of the shown month; an unloaded month turns the
				// spinner on and calls loadData.
				DateTime dateTime = new DateTime(year, month, 1, 0, 0, 0, 0);
				mTxtTitle.setText(year + getString(R.string.schedule2_txt_18)
						+ month + getString(R.string.schedule2_txt_19));
				String date = dateTime.format(YYYYMM, Locale.getDefault());
				if (!mLoadedDates.contains(date)) {
					mProgressView.setVisibility(View.VISIBLE);
					loadData(date);
				}

			}
		});

		mImgCheckList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ScheduleListActivity.class);
				// Year and month are passed as strings, with the month in the 1-12 range that
				// date4j reports.
				intent.putExtra("year", mCurrentDateTime.getYear() + "");
				intent.putExtra("month", mCurrentDateTime.getMonth() + "");
				startActivity(intent);
			}
		});

		mImgToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves the calendar to today, selects it, and lists today's events from the data
				// already loaded.
				Date date = new Date(System.currentTimeMillis());
				mCurrentDateTime = CalendarHelper
						.convertDateToDateTimeAccurate(date);
				caldroidFragment.moveToDate(date);
				caldroidFragment
						.setSelectedDateTime(CalendarHelper
								.convertDateToDateTimeAccurate(date));
				caldroidFragment.refreshView();
				addScheduleData();

				mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));

			}
		});
	}

	@Subscribe
	public void refreshData(Object obj) {
		// Resets all loaded state and reloads only the selected month; other months reload when
		// swiped to, because mLoadedDates is emptied.
		mEvent.clear();
		mPointMap.clear();
		mLoadedDates.clear();
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
		mProgressView.setVisibility(View.VISIBLE);
		mScheduleLayout.removeAllViews();
		loadData(mCurrentDateTime.format(YYYYMM, Locale.getDefault()));

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration here and removal in onDetach bound the period in which bus events reach
		// refreshData.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * The return type comes from the caller's cast or assignment; a mismatched view type fails
	 * with ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getView(int resId, View view) {
		return (T) view.findViewById(resId);
	}

	public void resolveJson(String dateTime, String jsonData) {
		mProgressView.setVisibility(View.GONE);
		// When json2List gives null or an empty list, only the progress view changes.
		List<Event> events = Event.json2List(jsonData);
		Log.i("zj", "getShareSchedule=" + jsonData);
		if (events != null && events.size() != 0) {
			mEvent.addAll(events);
			addPoints(events);
			// The bottom list is refreshed only when the loaded month is the selected date's
			// month; other months only gain calendar marks.
			if (dateTime.equals(mCurrentDateTime.format(YYYYMM))) {
				// 当前月日程展示
				addScheduleData();
			}

		}
	}
}
