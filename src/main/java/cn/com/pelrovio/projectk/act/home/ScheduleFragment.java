/*
 * Shows a month calendar with a dot on every day that has an event, plus a list of the events for
 * the selected day. onViewCreated finds the views, embeds a CustomCalendarFragment as a child and
 * then attaches listeners, so the calendar must exist before initListener runs. Each time the
 * calendar reports a month change, that month's events are fetched once, keyed by its "YYYY-MM"
 * string. The results are appended to mEvent, their days are added to mPointMap, and the day list
 * is rebuilt when the fetched month holds the selected date. While attached, the fragment listens
 * on the shared bus; a posted String or Long clears every cache and reloads.
 */
package cn.com.pelrovio.projectk.act.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.schedule2.CustomCalendarFragment;
import cn.com.pelrovio.projectk.act.schedule2.EditEventActivity;
import cn.com.pelrovio.projectk.act.schedule2.Event;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleLayout;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleListActivity;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidListener;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment {
	private final static String YYYYMMDD = "YYYY-MM-DD";
	/**
	 * Four-digit year and two-digit month; used both as the request's date_time and as the key in
	 * mLoadedDates, so both must be formatted with this pattern to match.
	 */
	private final static String YYYYMM = "YYYY-MM";
	private String tag = "zj";
	/**
	 * 标题 (显示年月)
	 */
	private TextView mTxtDateTitle;
	private MainActivity mActivity;
	private AQuery mAQuery;
	private CustomCalendarFragment caldroidFragment;
	/**
	 * 显示不同的日程界面
	 */
	private ScheduleLayout mScheduleLayout;
	private DateTime mTodayDateTime = DateTime.today(TimeZone.getDefault());
	/**
	 * The selected date. It starts as the current moment and is replaced by a calendar tap or the
	 * today button; the day list, the check-list extras and a new event's start time are all taken
	 * from it.
	 */
	protected DateTime mCurrentDateTime=DateTime.now(TimeZone.getDefault());
	private List<Event> mEvent = new ArrayList<Event>();
	/**
	 * Keys are day strings with no zero padding; values are always null, so only the keys matter.
	 * The map builds up across loaded months and is the very object handed to the calendar.
	 */
	private HashMap<String, Object> mPointMap = new HashMap<String, Object>();
	
	/**
	 * Months ("YYYY-MM") already requested, so paging back to a month does not fetch it again;
	 * cleared by the refreshData handlers, and a month whose request fails is unmarked.
	 */
	private Set<String> mLoadedDates=new HashSet<String>();//存放已经加在过的日历
	private View mProgressView;
	
	private View mTodayView;
	private View mCheckList;
	private View mBtnCreate;


	/**
	 * Year and month (1 to 12) the calendar is showing, as set in onChangeMonth; both stay 0 until
	 * the first month change arrives.
	 */
	protected int mCurrentYear;

	protected int mCurrentMonth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		// Kept in mRootView because initView looks up every child view through it.
		mRootView= inflater.inflate(R.layout.home_schedule_layout, container, false);
		return mRootView;
	}
	private View mRootView;
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initVariable, initView and initData must all run before initListener, which touches both
		// the views and caldroidFragment.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mScheduleLayout = (ScheduleLayout) mRootView.findViewById(R.id.schedule_list);
		mTxtDateTitle = (TextView) mRootView.findViewById(R.id.txt_month_title);
		mProgressView = mRootView.findViewById(R.id.progress_wrapper);
		mTodayView = mRootView.findViewById(R.id.img_today);
		mCheckList = mRootView.findViewById(R.id.img_check_datas);
		mBtnCreate = mRootView.findViewById(R.id.btn_right);
	}

	void initActionBar() {
	}

	protected void initVariable() {
		mActivity = ((MainActivity) getActivity());
		mAQuery = new AQuery(getActivity());
	}

	/**
	 * Marks each day an event covers, inclusive, then hands the cumulative map to the calendar and
	 * redraws it. Event times are in seconds, hence the multiplication by 1000.
	 */
	private void addPoints(List<Event> mEvent) {
		for (Event event : mEvent) {
			Date startDate = new Date(event.start * 1000);
			Date endDate = new Date(event.end * 1000);
			
			DateTime startDateTime = CalendarHelper.convertDateToDateTime(startDate);
			DateTime endDateTime= CalendarHelper.convertDateToDateTime(endDate);
			
			int startYear = startDateTime.getYear();
			int endYear = endDateTime.getYear();
			
			int startDayOfYear = startDateTime.getDayOfYear();
			int endDayOfYear = endDateTime.getDayOfYear();
			// Only spans that stay within one year are marked; an event that crosses into the next
			// year gets no dots. Example: start day-of-year 40 and end day 42 loop i = 0, 1, 2,
			// which marks three days.
			if (startYear == endYear) {
				for (int i = 0; i <= endDayOfYear - startDayOfYear; i++) {
					//注意日期
					DateTime dateTime = startDateTime;
					mPointMap.put(dateTime.format("YYYY-M-D"), null);
					startDateTime=startDateTime.plusDays(1);
				}
			}
		}
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
	}
	/* 添加事件数据 */
	private void addScheduleData() {
		List<Event> dayEvents = new ArrayList<Event>();
		for(Event event:mEvent){
			DateTime startDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.start*1000));//得到每个事件的开始时间
			startDateTime=startDateTime.getStartOfDay();
			DateTime endDateTime = CalendarHelper.convertDateToDateTimeAccurate(new Date(event.end*1000));//得到每个事件的结束时间
			endDateTime=endDateTime.getEndOfDay();
			if(mCurrentDateTime.gteq(startDateTime)&&mCurrentDateTime.lteq(endDateTime)){
				dayEvents.add(event);
			}
		}
		mScheduleLayout.addSchedule(dayEvents);
	}

	private void initCalendarFragment() {
		caldroidFragment = new CustomCalendarFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 month the calendar arguments
		// use; the calendar opens on the current month.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		caldroidFragment.setArguments(args);
	}

	private void initData() {
		initCalendarFragment();
		// The child fragment manager keeps the calendar tied to this fragment's lifecycle and
		// places it in the R.id.calendar container.
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.calendar, caldroidFragment);
		t.commit();
	}

	private void loadData(final String dateTime) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("date_time", dateTime);
		// Offset 0 with a page size of 10000 asks for the whole month in a single page.
		params.put("offset", 0);
		params.put("per_page", 10000);
		
		// Marked as loaded before the reply arrives, and unmarked again if the request does not
		// return HTTP 200, so a failed month is requested again.
		mLoadedDates.add(dateTime);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// The spinner is hidden on every reply, whatever its status.
						mProgressView.setVisibility(View.GONE);
						if (status.getCode() == 200) {
							if (object != null) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(object);
									int code = jsonObject.getInt("code");
									// A reply code other than 0 is shown to the user, and the
									// month stays marked as loaded.
									if (code == 0) {
										List<Event> events = Event
												.json2List(jsonObject.getString("data"));
										if (events==null||events.size()==0) {
											
										}
										else {
											// Events are appended and never de-duplicated; repeats
											// are avoided only because the refreshData handlers
											// clear mEvent together with mLoadedDates.
											mEvent.addAll(events);
											addPoints(events);
											//判断当前的年月是否和加载数据的年月相同,
											if (dateTime.equals(mCurrentDateTime.format(YYYYMM))) {
												addScheduleData();
											}
										}
									}else{
										ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
									}
								} catch (JSONException e) {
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

	private void initListener() {
		caldroidFragment.setCaldroidListener(new CaldroidListener(){

			@Override
			public void onSelectDate(Date date, View view) {
				// A tap changes only the selection and rebuilds the day list from events already
				// in memory; no request is sent.
				mCurrentDateTime=CalendarHelper.convertDateToDateTimeAccurate(date);
				caldroidFragment.setSelectedDateTime(mCurrentDateTime);
				caldroidFragment.refreshView();
				addScheduleData();
			}

			@Override
			public void onChangeMonth(int month, int year) {
				super.onChangeMonth(month, year);
				mCurrentMonth=month;
				mCurrentYear=year;
				Log.i(tag, "onChangeMonth year="+year+" ,month="+month);
				// The first of the month at midnight serves only to format the "YYYY-MM" key.
				DateTime dateTime=new DateTime(year, month, 1, 0, 0, 0, 0);
				mTxtDateTitle.setText(year+getString(R.string.schedule2_txt_18)+month+getString(R.string.schedule2_txt_19));
				String date=dateTime.format(YYYYMM,Locale.getDefault());
				//判断日期是否已经刷新过了
				if(!mLoadedDates.contains(date)){
					// The progress view is shown only when a request is actually started, because
					// the loadData reply is what hides it.
					mProgressView.setVisibility(View.VISIBLE);
					loadData(date);
				}
			}
		});
		
		mCheckList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),ScheduleListActivity.class);
				// The year and month (1 to 12) of the selected date are passed as strings.
				intent.putExtra("year",mCurrentDateTime.getYear().toString());
				//注意月份应该是具体的,
				intent.putExtra("month", mCurrentDateTime.getMonth().toString());
				startActivity(intent);
			}
		});
		
		mTodayView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Date date=new Date(System.currentTimeMillis());
				mCurrentDateTime=CalendarHelper.convertDateToDateTimeAccurate(date);
				// moveToDate switches the displayed month; the next two calls then select today
				// and redraw the calendar.
				caldroidFragment.moveToDate(date);
				caldroidFragment.setSelectedDateTime(CalendarHelper.convertDateToDateTimeAccurate(date));
				caldroidFragment.refreshView();
				addScheduleData();
			}
		});
		
		mBtnCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),EditEventActivity.class);
				Event event=new Event();
				// Milliseconds are converted to seconds, the unit the rest of this class reads
				// from event.start.
				event.start=mCurrentDateTime.getMilliseconds(TimeZone.getDefault())/1000;
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Otto delivers by parameter type, so any String posted on the bus triggers this handler. The
	 * empty map is pushed to the calendar so old dots disappear, and then only the selected date's
	 * month is fetched again.
	 */
	@Subscribe public void refreshData(String obj) {//刷新当前日期月份
		mEvent.clear();
		mPointMap.clear();
		mLoadedDates.clear();
		
		caldroidFragment.setPointDateTime(mPointMap);//设置新的日期
		caldroidFragment.refreshView();
		mProgressView.setVisibility(View.VISIBLE);
		
		mScheduleLayout.removeAllViews();
		//刷新本月的日历
		final String loadMonth = mCurrentDateTime.format(YYYYMM,Locale.getDefault());
		loadData(loadMonth);
	}

	/**
	 * Triggered by any Long posted on the bus, read as epoch milliseconds. After the same reset as
	 * above, it reloads directly when that instant falls in the displayed month; otherwise it only
	 * moves the calendar to that date and sends no request from here.
	 */
	@Subscribe public void refreshData(Long millis) {//刷新当前日期月份
		mEvent.clear();
		mPointMap.clear();
		mLoadedDates.clear();
		
		caldroidFragment.setPointDateTime(mPointMap);//设置新的日期
		caldroidFragment.refreshView();
		mProgressView.setVisibility(View.VISIBLE);
		
		mScheduleLayout.removeAllViews();
		
		LocalDate localDate=new LocalDate(millis.longValue());
		
		if (localDate.getYear()==mCurrentYear&&localDate.getMonthOfYear()==mCurrentMonth) {
			//刷新本月的日历
			final String loadMonth = new DateTime(mCurrentYear, mCurrentMonth, 1, 0, 0, 0, 0).format(YYYYMM,Locale.getDefault());
			loadData(loadMonth);	
		}else{
			caldroidFragment.moveToDate(localDate.toDate());
			
		}
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered from attach to detach, so both refreshData handlers receive posts only during
		// that window.
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}
}
