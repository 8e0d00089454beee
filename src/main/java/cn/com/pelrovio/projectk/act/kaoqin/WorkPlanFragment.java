/*
 * Shows a month calendar of planned check-in points and, under it, the points planned for the
 * selected day. Month changes on the activity-owned calendar pick a date. They then either read
 * that month from the mWorkPlanMap cache or start loadData, which builds a request URL and runs
 * LoadDataRunnable on the activity's executor. MyAjaxCallBack handles the reply on the UI thread,
 * stores the parsed days under their month key, marks days that have points through setPoint, and
 * calls setView to rebuild the list. mSelectedDateTime is first set in onChangeMonth, and refresh,
 * loadData and setView all read it.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CaldroidListener;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanFragment extends Fragment{
	private final boolean DEBUG = true;
	private final String TAG = "zj";
	private final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	private final String DATE_FORMAT = "YYYY-MM-DD";
	private final String MONTH_FORMAT = "YYYY-MM";
	
	private AQuery mAQuery;
	private MyAjaxCallBack mAjaxCallback;
	
	private View mRootView;
	private View mProgressWrapper;
	private LinearLayout mCheckinListWrapper;
	
	/**
	 * Fixed when the fragment is constructed; it is read only by debug logging and the log-only
	 * branch in onChangeMonth.
	 */
	private DateTime mToday = DateTime.today(TimeZone.getDefault());
	/**
	 * Null until the first onChangeMonth; the month and day cache keys are derived from it.
	 */
	private DateTime mSelectedDateTime;

	private ClockingAct mClockingAct;
	private WorkPlan mWorkPlan;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		debug("WorkPlanFragment onCreateView");
		mRootView = inflater.inflate(R.layout.checkin_record_layout, container, false);
		return mRootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Drops every cached month and fetches again: once the cache is emptied the lookup below
	 * always misses, so loadData runs. If no month has been looked up yet (monthWorkPlanMap still
	 * null), nothing is reloaded.
	 */
	public void refresh(){
		mWorkPlanMap.clear();
		
		if(monthWorkPlanMap != null){
			monthWorkPlanMap.clear();
			monthWorkPlanMap = mWorkPlanMap.get(mSelectedDateTime.format(MONTH_FORMAT,Locale.getDefault()));
			if(monthWorkPlanMap == null){
				debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
				mProgressWrapper.setVisibility(View.VISIBLE);
				loadData();
			}else{
				debug("monthWorkRecordMap != null refreshView");
				setView();
			}
		
		}
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("WorkPlanFragment onViewCreated");
		
		
		initVariable();
		initView();
		initListener();
		
		
		// Date clicks only re-render from the cache, while month changes settle the selected date
		// and fetch when that month is not cached.
		mClockingAct.mPlanCalendarUtil.setOnClickListener(new CaldroidListener() {
			
			@Override
			public void onSelectDate(Date date, View view) {
				mSelectedDateTime = CalendarHelper.convertDateToDateTime(date);
				
				
				
				debug("mSeletedDatetime = "+ mSelectedDateTime.toString());
				debug("today = " + mToday.toString());
				debug("date = "+ date.toLocaleString());
				
				// Date-only copy of the selection, used only for the logged comparison with
				// mToday.
				DateTime yyyymmdd = DateTime.forDateOnly(mSelectedDateTime.getYear(), mSelectedDateTime.getMonth(), mSelectedDateTime.getDay());
				
				debug("yyyymmdd = " + yyyymmdd);
				debug("compareTo = " + yyyymmdd.compareTo(mToday));
				mClockingAct.mPlanCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(R.drawable.calendar_cell_bg, date);
				mClockingAct.mPlanCalendarUtil.caldroidFragment.notifyDataChange();
				// Re-renders from the cache without fetching, so a clicked day in an uncached
				// month shows no rows.
				setView();
				
				
			}
			
			@Override
			public void onChangeMonth(int month, int year) {
				debug("onChangeMonth");
				debug("month = " + month + " , year = " + year);
				
				// Shown on every month change; setView or the reply handler hides it again.
				mProgressWrapper.setVisibility(View.VISIBLE);
				//清空列表
				mCheckinListWrapper.removeAllViews();
				
				

				//判断有无保存节点日期，保存节点日期优先级高
				if(mSelectedDateTime == null){//首次进入
					
					// A date stored on the activity wins over today and is consumed by setting it
					// to null, so it applies to one month change only.
					if(mClockingAct.mCheckDate != null){
						mSelectedDateTime = mClockingAct.mCheckDate;
						mClockingAct.mCheckDate = null;
					}else{
						// Formatting to YYYY-MM-DD and parsing back drops the time part, leaving a
						// date-only value.
						mSelectedDateTime = new DateTime(DateTime.today(TimeZone.getDefault()).format(DATE_FORMAT,Locale.getDefault()));
						
					}
				}else{
					if (mClockingAct.mCheckDate != null) {
						mSelectedDateTime = mClockingAct.mCheckDate;
						mClockingAct.mCheckDate = null;
					} else {//上、下月切换时改为该月的1日
						// Paging to another month, within the same year or across a year, resets
						// the selection to the 1st of that month.
						if(mSelectedDateTime.getYear() != year || mSelectedDateTime.getMonth() != month){
							mSelectedDateTime = new DateTime(year, month, 1, 0, 0, 0,
									0);
						}
					}
					// Only logs; this branch changes no state.
					if(mSelectedDateTime.format(DATE_FORMAT).equals(mToday.toString())){
						debug("今天");
					}
				}

			
				//设置布局
				mClockingAct.mPlanCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(R.drawable.calendar_cell_bg, 
						CalendarHelper.convertDateTimeToDate(mSelectedDateTime));
				mClockingAct.mPlanCalendarUtil.caldroidFragment.notifyDataChange();
				
				// The month key is the selection in YYYY-MM form, the same form MyAjaxCallBack
				// uses when it stores a month.
				monthWorkPlanMap = mWorkPlanMap.get(mSelectedDateTime.format(MONTH_FORMAT,Locale.getDefault()));
				
				if(monthWorkPlanMap == null){
					debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
					mProgressWrapper.setVisibility(View.VISIBLE);
					loadData();
				}else{
					debug("monthWorkRecordMap != null refreshView");
					setView();
				}

			}

		});
		
		// Passes mCheckDate, which onChangeMonth also reads and then clears.
		mClockingAct.mPlanCalendarUtil.showCalendar(WorkPlanFragment.this,R.id.clocking_overview_calendar,mClockingAct.mCheckDate);
		
		((ClockingAct) getActivity()).menu.addIgnoredView(mAQuery
				.id(R.id.clocking_overview_calendar).getView());
	}


	private void initListener() {

	}

	private void initView() {
		mProgressWrapper = mRootView.findViewById(R.id.progress_wrapper);
		mCheckinListWrapper = (LinearLayout) mRootView.findViewById(R.id.checkin_list_wrapper);
	}

	/**
	 * Must run before initView and any calendar callback, since every later step goes through
	 * mClockingAct.
	 */
	private void initVariable() {
		
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = new AQuery(getActivity());
		mAjaxCallback = new MyAjaxCallBack();
	
	}
	

	/**
	 * Shared end point of date clicks, cached month changes and finished loads: rebuilds the list,
	 * then hides the progress view.
	 */
	private void setView(){
		
		setCalendarBottom();
		
		mProgressWrapper.setVisibility(View.GONE);
	}
	
	/**
	 * Parses the day keys in setPoint; the pattern matches what DATE_FORMAT produces.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	//内存中
	public HashMap<Date, Integer> mPointMap = new HashMap<Date, Integer>();//点
	
	private void setCalendarBottom(){
		
		//清空列表
		mCheckinListWrapper.removeAllViews();

		debug("selectedDateTime ---------> " +mSelectedDateTime.format(MONTH_FORMAT,Locale.getDefault()) );
		//根据选择的日期返回月map->获取日期集合
		
		try {
			// Looks the month up again so the list follows the current selection even when called
			// straight from onSelectDate.
			monthWorkPlanMap = mWorkPlanMap.get(mSelectedDateTime.format(MONTH_FORMAT,Locale.getDefault()));
			
			if(monthWorkPlanMap != null){//当月有记录
				
				debug("monthWorkRecordMap != null");
				
				debug("selected date = "+mSelectedDateTime.format(DATE_FORMAT,Locale.getDefault()));
				//根据日期获取日map-》获取签到点对象
				
			
					mWorkPlan = monthWorkPlanMap.get(mSelectedDateTime.format(DATE_FORMAT,Locale.getDefault()));

					// If the day has no entry, mWorkPlan is null and this line throws; the catch
					// leaves the list empty and finally still hides the progress view.
					for(Point point:mWorkPlan.getCheckin_point()){
						View checkInPoint = LayoutInflater.from(mClockingAct).inflate(R.layout.checkin_record_list_item, null);
						CheckBox checkBox = (CheckBox)checkInPoint.findViewById(R.id.chk);
						TextView txtContent = (TextView)checkInPoint.findViewById(R.id.content);
						TextView txtTime = (TextView)checkInPoint.findViewById(R.id.time);
				
						txtContent.setText(getCheckinContent(point,txtTime,checkBox));
						// INVISIBLE keeps the checkbox's space while GONE removes the time view;
						// the time is shown inside the content text instead.
						checkBox.setVisibility(View.INVISIBLE);
						txtTime.setVisibility(View.GONE);

						mCheckinListWrapper.addView(checkInPoint,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}

			}else{//当月无记录
				debug("monthWorkRecordMap == null 无记录");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			mProgressWrapper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads real_time as a count of seconds and returns hours:minutes, e.g. 30600 gives 8:30 and
	 * 28800 gives 8:00; minutes are not zero-padded, so 29100 gives 8:5. A missing or non-numeric
	 * value lands in the catch and yields 0:00.
	 */
	private String getCheckinTime(Point point) {
		
		try {
			StringBuffer timeSB = new StringBuffer();
			
			timeSB.append(Integer.parseInt(point.getReal_time())/3600);
			timeSB.append(":");
			timeSB.append(Integer.parseInt(point.getReal_time())%3600 == 0 ? "00":Integer.parseInt(point.getReal_time())%3600/60);

			return timeSB.toString();
		} catch (Exception e) {
			e.printStackTrace();
			
			return "0:00";
		}
	
	}

	/**
	 * Builds title[label]：H:MM plus a trailing space, where type "1" picks the sign-in label and
	 * any other type the sign-out label. getTime() is split into hours and minutes the same way as
	 * in getCheckinTime, so 30600 seconds shows as 8:30.
	 */
	@SuppressLint("ResourceAsColor")
	private String getCheckinContent(Point point,TextView txtTime, CheckBox checkBox) {
		//计算打卡时刻
		StringBuffer contentSB = new StringBuffer();
		contentSB.append(point.getTitle());
		contentSB.append("[");
		if(point.getType().equals("1")){
			contentSB.append(getString(R.string.kaoqing_buka_sign_in));
		}else{
			contentSB.append(getString(R.string.kaoqing_buka_sign_in_exit));
		}
		contentSB.append("]");
		
		contentSB.append("：");
		contentSB.append(point.getTime()/3600);
		contentSB.append(":");
		contentSB.append(point.getTime()%3600==0?"00":point.getTime()%3600/60);
		contentSB.append(" ");
		return contentSB.toString();
	}
	
	//设置签到点角标
	private void setPoint(){
		
		// Walks every cached month and each day in it, putting the orange colour into mPointMap
		// for each day with at least one check-in point. A day key that does not parse as
		// yyyy-MM-dd is skipped. This method only adds to mPointMap, so marks from earlier loads
		// remain.
		debug("setPoint");
		if(mWorkPlanMap != null && mWorkPlanMap.size() != 0){
			Iterator<String> iterator = mWorkPlanMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();//月
				HashMap<String, WorkPlan> clockingMap = mWorkPlanMap.get(key);
				if(clockingMap != null){
					Iterator<String> i = clockingMap.keySet().iterator();
					while (i.hasNext()) {
						String dateStr = i.next();
						
						WorkPlan	clockingRecord = clockingMap.get(dateStr);
						if(clockingRecord.getCheckin_point()!= null && clockingRecord.getCheckin_point().size() != 0){//有记录
						
							Date date;
							try {
								date = sdf.parse(dateStr);
								mPointMap.put(date, R.color.point_orange);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
		}
		
	
		// Skipping an empty map leaves the calendar's existing backgrounds untouched.
		if(mPointMap != null && mPointMap.size() != 0){
			mClockingAct.mPlanCalendarUtil.setBackgroundResourceForDates(mPointMap);
		}


	
	}
	

	/**
	 * Cache of loaded plans: YYYY-MM month key to a map of that month's days, looked up by
	 * YYYY-MM-DD day key.
	 */
	public HashMap<String, HashMap<String, WorkPlan>> mWorkPlanMap = new HashMap<String, HashMap<String,WorkPlan>>();
	/**
	 * The month map last looked up for the selection; refresh uses its nullness to tell whether
	 * any month was shown yet.
	 */
	public HashMap<String, WorkPlan> monthWorkPlanMap;
	public void loadData() {
		
		// Hidden again when MyAjaxCallBack handles the reply.
		mProgressWrapper.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("year",mSelectedDateTime.getYear());
		params.put("month", mSelectedDateTime.getMonth());
		
		params.put("source", "3");
		
		// member_id is sent only when the activity holds a non-zero member id.
		if (mClockingAct.mCurrentMemberId != 0) {
			params.put("member_id", mClockingAct.mCurrentMemberId);

			debug("params.put member_id = "+mClockingAct.mCurrentMemberId);
		}
		// Runs on the activity's executor. mAQuery.sync blocks that worker thread, so callback()
		// is invoked off the main thread and posts its work to the main thread.
		mClockingAct. mExecutorService.execute(new LoadDataRunnable(Basic_Util.makeUrl(
				HttpAddress.KAOQIN_GET_MONTH_CHECKIN_POINT, params)));
		
		
	}

	class LoadDataRunnable implements Runnable {
		private String url;
		public LoadDataRunnable(String url) {
			this.url = url;
		}
		
		@Override
		public void run() {
			debug("loadDataRunnable run url = " + url);
			// A new callback per request, so url and type settings are never shared between runs.
			MyAjaxCallBack callback = new MyAjaxCallBack();
			callback.url(url)
					.type(String.class);
			mAQuery.sync(callback);
		}
		
	}

	private class MyAjaxCallBack extends AjaxCallback<String> {
		@Override
		public void callback(final String url, final String object, final AjaxStatus status) {
			mClockingAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			debug("get_month_checkin_point result=" + object);
			mProgressWrapper.setVisibility(View.GONE);
			
			try {
				// Only HTTP 200 is parsed; any other status shows the connection-error toast.
				if (status.getCode() == 200) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(object);
					} catch (JSONException e) {
						e.printStackTrace();
						// If the body does not parse, a second try skips its first character; a
						// second failure throws JSONException, which the outer catch handles
						// before setView still runs.
						jsonObject = new JSONObject(object.substring(1));
					}
					// getString throws JSONException when the key is missing, so a reply without
					// code or data ends in the catch; a code other than "0" is passed to
					// ShowServiceMessage.
					if (jsonObject.getString("code") != null
							&& "0".equals(jsonObject.getString("code"))) {
						
			
						
						String jsonStr=jsonObject.getString("data");
						if (jsonStr != null) {
							HashMap<String, WorkPlan> dateHashMap = WorkPlan.json2Map(jsonStr);
							if(dateHashMap != null && dateHashMap.size() != 0){
								debug("dateHashMap != null && dateHashMap.size() != 0");
								Iterator<String> i = dateHashMap.keySet().iterator();
								// The month key comes from whichever day HashMap iteration returns
								// first, reformatted to YYYY-MM, so all days in the reply are
								// filed under that one month.
								String datetime = i.next();
								debug("datetime=" + datetime);
								DateTime dateTime = new DateTime(datetime);
								String formatMonthDateStr = dateTime.format(MONTH_FORMAT,Locale.getDefault());
								debug("formatMonthDateStr=" + formatMonthDateStr);
								//数据
								
								mWorkPlanMap.put(formatMonthDateStr, dateHashMap);
								// Stored before setPoint so the new days get markers; an empty
								// data map caches nothing, so that month is fetched again on its
								// next visit.
								setPoint();
							}
						}

					} else if (jsonObject.getString("code") != null) {
						ShowServiceMessage.Show(mClockingAct,
								jsonObject.getString("code"));
					}
				} else {
					Toast.makeText(
							mClockingAct,
							getResources().getString(
									R.string.toast_public_connecterror),
							Toast.LENGTH_LONG).show();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			//更新用户界面
			setView();
			}
			});
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	/**
	 * Logs at info level under TAG while DEBUG is true.
	 */
	void debug(String msg){
		if(DEBUG)
			Log.i(TAG, msg);
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		debug("WorkPlanFragment onDestroy");
		// The calendar helper belongs to the activity and outlives this fragment; after the points
		// are pushed, its day backgrounds and clicked-day highlight are cleared.
		mClockingAct.mPlanCalendarUtil.setBackgroundResourceForDates(mPointMap);
		
		//清空背景
		mClockingAct.mPlanCalendarUtil.clearBackgroundDates();
		//清空选中
		mClockingAct.mPlanCalendarUtil.clearClickBackground();
		
	}
	

	
}
