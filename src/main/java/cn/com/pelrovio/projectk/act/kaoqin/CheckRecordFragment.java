/*
 * Shows a user's attendance check-in records by day: a strip of week rows on top, a pager of day
 * detail lists below and a month-year title. Selecting a day by tapping a cell, swiping the week
 * strip, swiping the detail pager or pressing an arrow sets mCurrentSelectedDate. It then either
 * refills three detail list adapters from the cache or shows their progress state and requests
 * that day from the server. Server records are sorted by record id and grouped into
 * mScheduleHashMap under their own check-in date, while mLoadedDays marks days already fetched or
 * in flight so they are not requested twice. The two pagers stay in step: the detail pager moves
 * one day per page and pages the week strip when the selected day leaves the visible week, while
 * the week strip's listener places the indicator.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.example.androidwidgetlibrary.refreshlayout.CustomRefreshLayout;
import com.google.common.collect.Maps;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class CheckRecordFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private View mRootView;

	private ImageView mImgLeftArrow;
	private ImageView mImgRightArrow;

	private CustomRefreshLayout mRefreshLayout;

	private TextSwitcher mMonthTitle;
	private View mCurrentIndicator;

	private LinearLayout mWeekRow;
	private InfinitePagerAdapter mInfinitePagerAdapter;
	/**
	 * Four reusable week rows; the top pager shows row position % 4. After initView, rows 0 to 2
	 * hold the current week and the two after it, and row 3 holds the week before, so row 3 sits
	 * just before row 0 in that cycle.
	 */
	private ArrayList<View> mDayViews = new ArrayList<View>();
	private MyFragmentPagerAdapter mDetailViewPagerAdapter;

	private InfiniteViewPager mViewPagerDetail;
	private InfiniteViewPager mTopViewPager;
	private DayViewPagerAdapter mAdapter;

	private HttpUtils mHttpUtils;

	/**
	 * Top pager page last selected; onPageSelected compares the new page with it to tell a
	 * backward swipe from a forward one.
	 */
	private int mTopPagerCurrentPage = 1000;

	/**
	 * Set by the detail pager's setIndicator just before it pages the week strip itself, so the
	 * strip's listener only moves the indicator instead of picking a new day; cleared once
	 * scrolling settles.
	 */
	private boolean mTopPagerIsAutoScroll;
	/**
	 * Date shown before the latest selection, kept to choose which way the month title slides.
	 */
	private Time mLastDateTime;
	/**
	 * Detail pager position last selected; its value mod 4 picks which of the four list adapters
	 * shows the selected day.
	 */
	private int mBottomCurrentPosition = 1000;

	/**
	 * Cursor advanced while building week rows in initView; it ends up a week past the last row
	 * built.
	 */
	private DateTime mTime;
	private DateTime mToday;
	/**
	 * Day whose records are shown; every selection path updates it before refilling adapters or
	 * loading.
	 */
	private DateTime mCurrentSelectedDate;

	private static final String YYYYMMDD = "YYYY-MM-DD";
	private static final String yyyymmdd = "%Y%m%d";
	private static final String yyyymm = "YYYY-MM";

	/**
	 * Keys are YYYY-MM-DD strings, added before a request goes out and removed again when it
	 * fails, so a day already present is served from mScheduleHashMap and not requested again.
	 */
	protected TreeSet<String> mLoadedDays = new TreeSet<String>();
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * Check-in records grouped under the YYYY-MM-DD form of their own check-in date, each set in
	 * ascending record-id order because sortData runs before fillData.
	 */
	private HashMap<String, LinkedHashSet<CheckRecordBean>> mScheduleHashMap = Maps.newHashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.checkrecord_layout, null);

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initVariable sets the dates and HTTP client that initView uses to build
		// the week rows and title, initData needs the pagers found by initView, and initListener
		// needs the adapters created in initData.
		initVariable();
		initView();
		initData();
		initListener();

	}

	private void initListener() {
		mRefreshLayout.setOnRefreshListener(this);
		mTopViewPager.setOnPageChangeListener(topPageChangeListener);
		mViewPagerDetail.setOnPageChangeListener(dayDetailPageChangeListener);

		mImgLeftArrow.setOnClickListener(new OnArrowClickListener());
		mImgRightArrow.setOnClickListener(new OnArrowClickListener());

	}

	/**
	 * Gives each detail fragment its own list adapter and stores them in mListAdapters in fragment
	 * order; that list is later indexed by position % 4, so it must hold at least four adapters.
	 * The first load asks for today, which is also the initial selected day.
	 */
	private void initData() {

		mAdapter = new DayViewPagerAdapter();
		mTopViewPager.setAdapter(mAdapter);

		mDetailViewPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		mInfinitePagerAdapter = new InfinitePagerAdapter(mDetailViewPagerAdapter);

		for (int i = 0; i < mDetailViewPagerAdapter.getCount(); i++) {

			CheckRecordDetailFragment fragment = mDetailViewPagerAdapter.getFragments().get(i);
			CheckRecordDetailsListAdapter listAdapter = new CheckRecordDetailsListAdapter(getActivity(), fragment, this);
			fragment.setAdapter(listAdapter);
			mListAdapters.add(listAdapter);
		}
		mViewPagerDetail.setAdapter(mInfinitePagerAdapter);
		loadData(mToday);

	}

	/**
	 * Marks the day before requesting, so selecting the same day again while the request is
	 * pending does not send another one.
	 */
	private void loadData(final DateTime dateTime) {
		mLoadedDays.add(dateTime.format(YYYYMMDD));// mLoadedDays存储已加载和正在加载的日期
		request(dateTime);
	}

	/**
	 * The position argument is not used; the result is applied to whatever detail position is
	 * current when the response arrives.
	 */
	private void loadData(final DateTime dateTime, int position) {

		mLoadedDays.add(dateTime.format(YYYYMMDD));// mLoadedDays存储已加载和正在加载的日期
		request(dateTime);

	}

	/**
	 * Posts the token, the day as YYYY-MM-DD and a fixed source value. On a failed call, a non-200
	 * status or a non-zero code, the day is removed from mLoadedDays so selecting it again
	 * retries.
	 */
	private void request(DateTime dateTime) {
		final String date = dateTime.format(YYYYMMDD);

		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
		params.addBodyParameter("checkin_date", date);
		params.addBodyParameter("source", "3");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.KAOQIN_GET_MY_RECORD, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(HttpException exception, String info) {
				// The refresh spinner is stopped on every outcome, since a pull-to-refresh also
				// goes through here.
				mRefreshLayout.setRefreshing(false);
				mLoadedDays.remove(date);
				// The fragment may already be detached when the callback runs, so the toast is
				// skipped then.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
				}
				// Redraws whatever the adapters hold, such as the progress state set before
				// loading.
				refreshViewPager();

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				mRefreshLayout.setRefreshing(false);
				if (info.statusCode != HttpStatus.SC_OK) {
					mLoadedDays.remove(date);
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
					refreshViewPager();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(info.result);
						Log.i("zj", "request callback=" + info.result);
						// Only code "0" counts as success; any other code is handed to
						// ShowServiceMessage.
						if (jsonObject != null && "0".equals(jsonObject.getString("code"))) {
							String jsonStr = jsonObject.getJSONObject("data").getString("checkin_list");
							if (jsonStr != null || !"[]".equals(jsonStr)) {

								// Records are sorted before grouping so each day's set keeps
								// ascending record-id order.
								List<CheckRecordBean> schedules = CheckRecordBean.json2List(jsonStr);
								sortData(schedules);
								fillData(schedules);
								// Refills the three adapters around the detail position using the
								// currently selected day, which may differ from the requested date
								// if the user moved on; a late response then only lands in the
								// cache. A position of 0 falls back to 1000.
								refreshAdapters(mBottomCurrentPosition != 0 ? mBottomCurrentPosition : 1000);
							}
						} else {
							mLoadedDays.remove(date);
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
						refreshViewPager();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
					}
				}

			}
		});

	}

	private void initView() {
		mMonthTitle = (TextSwitcher) mRootView.findViewById(R.id.calendar_month_year_textview);
		mRefreshLayout = (CustomRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorScheme(R.color.refresh_arrow);
		mImgLeftArrow = (ImageView) mRootView.findViewById(R.id.calendar_left_arrow);
		mImgRightArrow = (ImageView) mRootView.findViewById(R.id.calendar_right_arrow);
		mMonthTitle.setFactory(mYearMonthViewFactory);
		// 周标题
		mWeekRow = (LinearLayout) mRootView.findViewById(R.id.week_container);
		initWeekRow();

		// 顶部日历区域
		mTopViewPager = (InfiniteViewPager) mRootView.findViewById(R.id.day_pager);
		// 下部流水区域
		mViewPagerDetail = (InfiniteViewPager) mRootView.findViewById(R.id.detail_pager);

		// Rows 0 to 2 follow one another from the week containing today, because initDayViewPager
		// leaves mTime a week further on each time; before row 3, mTime is reset to a week before
		// today, making row 3 the previous week.
		for (int i = 0; i < 4; i++) {

			if (i == 3) {
				mTime = DateTime.today(TimeZone.getDefault()).minusDays(7);
			}
			LinearLayout dayViewRowContainer = initDayViewPager(i);
			mDayViews.add(dayViewRowContainer);
		}
		mMonthTitle.setCurrentText(getHeadDate());

	}

	private void initVariable() {

		mHttpUtils = new HttpUtils();
		// One request thread, so requests for several days are sent one after another.
		mHttpUtils.configRequestThreadPoolSize(1);
		mTime = DateTime.today(TimeZone.getDefault());
		mCurrentSelectedDate = DateTime.today(TimeZone.getDefault());
		mToday = DateTime.today(TimeZone.getDefault());

		mLastDateTime = new Time();
		// Starts the animation reference at today, so the first selection of a later day slides
		// the title in from the right.
		mLastDateTime.set(mCurrentSelectedDate.getMilliseconds(TimeZone.getDefault()));

	}

	private ViewSwitcher.ViewFactory mYearMonthViewFactory = new ViewSwitcher.ViewFactory() {

		@Override
		public View makeView() {
			TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.checkrecord_month_title, null);
			textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			return textView;
		}
	};

	/**
	 * DateFormatSymbols short weekdays are indexed by Calendar constants from 1 for Sunday to 7
	 * for Saturday, with index 0 unused, so the header starts on Sunday like the day rows.
	 */
	private void initWeekRow() {

		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
		String[] weeks = dateFormatSymbols.getShortWeekdays();
		for (int day = 1; day <= 7; day++) {
			TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cell_header, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setText(weeks[day]);
			textView.setTextSize(12f);
			params.weight = 1;
			params.setMargins(DisplayUtil.dip2px(getActivity(), 1), 0, DisplayUtil.dip2px(getActivity(), 1), 0);
			mWeekRow.addView(textView, params);
		}

	}

	/**
	 * Groups records by each record's own check-in date, so one response can fill several days.
	 * Existing sets are appended to, never replaced, so a day's earlier records stay until
	 * onRefresh clears the map. Null or empty input changes nothing.
	 */
	private void fillData(List<CheckRecordBean> schedules) {
		if (schedules == null || schedules.size() == 0) {
			return;
		}
		for (CheckRecordBean schedule : schedules) {
			DateTime dateTime = new DateTime(schedule.getCheckin_date());
			LinkedHashSet<CheckRecordBean> datas = mScheduleHashMap.get(dateTime.format(YYYYMMDD));
			if (datas == null) {
				datas = new LinkedHashSet<CheckRecordBean>();
			}
			datas.add(schedule);
			mScheduleHashMap.put(dateTime.format(YYYYMMDD), datas);
		}
	}

	/**
	 * 对data按record_id排序
	 */
	private void sortData(List<CheckRecordBean> checkRecords) {
		// Ascending by record id, compared by subtracting the two values.
		Collections.sort(checkRecords, new Comparator<CheckRecordBean>() {

			@Override
			public int compare(CheckRecordBean obj1, CheckRecordBean obj2) {

				return Integer.valueOf(obj1.getRecord_id()) - Integer.valueOf(obj2.getRecord_id());

			}
		});
	}

	/**
	 * Re-sorts every cached day by record id in place: each set is emptied and refilled in sorted
	 * order rather than replaced, so any reference to that set sees the new order.
	 */
	private void sortData() {

		if (mScheduleHashMap != null) {
			Iterator<Map.Entry<String, LinkedHashSet<CheckRecordBean>>> iterator = mScheduleHashMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, LinkedHashSet<CheckRecordBean>> entry = iterator.next();
				LinkedHashSet<CheckRecordBean> schedules = entry.getValue();
				ArrayList<CheckRecordBean> schedulesList = new ArrayList<CheckRecordBean>();
				schedulesList.addAll(schedules);
				Collections.sort(schedulesList, new Comparator<CheckRecordBean>() {

					@Override
					public int compare(CheckRecordBean obj1, CheckRecordBean obj2) {

						return Integer.valueOf(obj1.getRecord_id()) - Integer.valueOf(obj2.getRecord_id());

					}
				});
				schedules.clear();
				schedules.addAll(schedulesList);
				Log.i("zj", "schedules.size=" + schedules.size());
			}
		}
	}

	// ******************************顶部viewpager用到的变量和方法 start
	// ********************************//

	private ViewPager.OnPageChangeListener topPageChangeListener = new ViewPager.OnPageChangeListener() {
		// True between onPageSelected and the next idle scroll state, so the settle work runs once
		// per completed page change.
		private boolean isSwipe;
		// Direction of the last page change: "left" for an earlier week and "right" for a later
		// one.
		private String swipe;
		// Scratch date used while relabelling a recycled row.
		private DateTime mDateTime = DateTime.today(TimeZone.getDefault());
		private LinearLayout instantiateDayRow;
		private LinearLayout currentDayRow;

		@Override
		public void onPageScrollStateChanged(int state) {

			// Runs only once scrolling has settled after a page change, so the row relabelled in
			// onPageSelected is already in place.
			if (state == ViewPager.SCROLL_STATE_IDLE && isSwipe) {

				// A swipe by hand selects the first cell of the new week, its Sunday. It shows
				// that day in the detail lists at the current detail position without moving the
				// detail pager.
				if (!mTopPagerIsAutoScroll) {
					// 自滑动
					if (mCurrentIndicator != null) {
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					}
					View firstCell = currentDayRow.getChildAt(0);
					mCurrentIndicator = firstCell.findViewById(R.id.indicator);
					mCurrentIndicator.setVisibility(View.VISIBLE);
					mCurrentSelectedDate = new DateTime(firstCell.getTag().toString());

					CheckRecordDetailsListAdapter currentAdapter = mListAdapters.get(getCurrent(mBottomCurrentPosition));
					CheckRecordDetailsListAdapter nextAdapter = mListAdapters.get(getNext(mBottomCurrentPosition));
					CheckRecordDetailsListAdapter prevAdapter = mListAdapters.get(getPrevious(mBottomCurrentPosition));

					if (mLoadedDays.contains(mCurrentSelectedDate.format(YYYYMMDD))) {// 已经加载过数据，则不再请求数据，只做数据填充

						DateTime nextDateTime = mCurrentSelectedDate.plusDays(1);
						DateTime prevDateTime = mCurrentSelectedDate.minusDays(1);
						currentAdapter.setItems(getListViewData(mCurrentSelectedDate), mCurrentSelectedDate.format(YYYYMMDD));
						nextAdapter.setItems(getListViewData(nextDateTime), nextDateTime.format(YYYYMMDD));
						prevAdapter.setItems(getListViewData(prevDateTime), prevDateTime.format(YYYYMMDD));
						refreshViewPager();

					} else {

						currentAdapter.showProgress();
						nextAdapter.showProgress();
						prevAdapter.showProgress();
						loadData(mCurrentSelectedDate, mBottomCurrentPosition);
					}
					setHeadLeftAnimation();
				} else {

					// 自动滑动
					if (mCurrentIndicator != null) {
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					}
					View cell;
					if (swipe.equals("left")) {
						// 滑到上一周
						cell = currentDayRow.getChildAt(currentDayRow.getChildCount() - 1);
					} else {
						// 滑到下一周
						cell = currentDayRow.getChildAt(0);
					}
					mCurrentIndicator = cell.findViewById(R.id.indicator);
					mCurrentIndicator.setVisibility(View.VISIBLE);
				}

				// Cleared here so the next swipe by hand is treated as a user swipe.
				mTopPagerIsAutoScroll = false;

			}
			isSwipe = false;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Maps the page onto one of the four rows; for example, moving from page 1000 to 999
			// gives row 3 and direction left, and the row to relabel is 998 % 4 = 2.
			int realPos = position % mDayViews.size();

			currentDayRow = (LinearLayout) mDayViews.get(realPos);
			// The row on the far side of the new page is relabelled now with the week seven days
			// from the current row's tag, so it is ready before the next swipe reaches it.
			int instantiatePos;
			if (mTopPagerCurrentPage > position) {
				swipe = "left";
				instantiatePos = (position - 1) % mDayViews.size();
				mDateTime = new DateTime(currentDayRow.getTag().toString()).minusDays(7);
			} else {
				swipe = "right";
				instantiatePos = (position + 1) % mDayViews.size();
				mDateTime = new DateTime(currentDayRow.getTag().toString()).plusDays(7);
			}

			instantiateDayRow = (LinearLayout) mDayViews.get(instantiatePos);

			instantiateDayRow.setTag(mDateTime.format(YYYYMMDD));

			// date4j numbers weekdays from 1 for Sunday to 7 for Saturday, so dif is never
			// positive and the date moves back to its Sunday. For a Wednesday, getWeekDay is 4,
			// dif is -3 and the date moves back three days; a tag that is already a Sunday moves
			// by zero.
			int todayDayOfWeek = mDateTime.getWeekDay();
			int dif = 1 - todayDayOfWeek;

			if (dif > 0) { // 往后滑动几
				mDateTime = mDateTime.plusDays(Math.abs(dif));// 一周第一天
			} else {
				// 往前滑动几
				mDateTime = mDateTime.minusDays(Math.abs(dif));// 一周的第一天
			}
			// Rewrites each cell's tag and day-of-month text; the tag is what clicks and
			// setIndicator read as the cell's date, and today's cell gets its own text colour.
			for (int j = 0; j < instantiateDayRow.getChildCount(); j++) {

				LinearLayout dayCell = (LinearLayout) instantiateDayRow.getChildAt(j);

				TextView txtDayCell = (TextView) dayCell.findViewById(R.id.day);

				dayCell.setTag(mDateTime.format(YYYYMMDD));
				txtDayCell.setText(mDateTime.format("D"));

				boolean inYear = mDateTime.getYear().equals(mToday.getYear());
				boolean inMonth = mDateTime.getMonth().equals(mToday.getMonth());
				boolean isToday = inMonth && inYear && mDateTime.getDay().equals(mToday.getDay());
				if (isToday) {
					txtDayCell.setTextColor(Color.parseColor("#ff549A1F"));
				} else {
					txtDayCell.setTextColor(Color.parseColor("#ff333333"));
				}

				mDateTime = mDateTime.plusDays(1);

			}

			// Stored only after the row is built, because the direction test above needs the
			// previous page.
			mTopPagerCurrentPage = position;
			isSwipe = true;
		}

	};

	/**
	 * Each arrow moves the detail pager by one page, so through dayDetailPageChangeListener it
	 * steps the selected day by one.
	 */
	class OnArrowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.calendar_left_arrow:
				mViewPagerDetail.setCurrentItem(mViewPagerDetail.getCurrentItem() - 1, true);
				break;

			case R.id.calendar_right_arrow:
				mViewPagerDetail.setCurrentItem(mViewPagerDetail.getCurrentItem() + 1, true);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Tapping a cell selects the date in its tag and shows it in the detail lists at the current
	 * detail position, loading it first if it is not cached.
	 */
	class OnDayCellClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (mCurrentIndicator != null) {
				mCurrentIndicator.setVisibility(View.INVISIBLE);
			}

			mCurrentIndicator = view.findViewById(R.id.indicator);
			String date = view.getTag().toString();

			Log.i("zj", "onclick ------------>" + date);

			mCurrentIndicator.setVisibility(View.VISIBLE);
			mCurrentSelectedDate = new DateTime(date);

			CheckRecordDetailsListAdapter currentAdapter = mListAdapters.get(getCurrent(mBottomCurrentPosition));
			CheckRecordDetailsListAdapter nextAdapter = mListAdapters.get(getNext(mBottomCurrentPosition));
			CheckRecordDetailsListAdapter prevAdapter = mListAdapters.get(getPrevious(mBottomCurrentPosition));

			if (mLoadedDays.contains(mCurrentSelectedDate.format(YYYYMMDD))) {// 已经加载过数据，则不再请求数据，只做数据填充，并且不需要同步加载数据
				DateTime nextDateTime = mCurrentSelectedDate.plusDays(1);
				DateTime prevDateTime = mCurrentSelectedDate.minusDays(1);
				currentAdapter.setItems(getListViewData(mCurrentSelectedDate), mCurrentSelectedDate.format("YYYY-MM"));
				nextAdapter.setItems(getListViewData(nextDateTime), nextDateTime.format("YYYY-MM"));
				prevAdapter.setItems(getListViewData(prevDateTime), prevDateTime.format("YYYY-MM"));
				refreshViewPager();

			} else {

				currentAdapter.showProgress();
				nextAdapter.showProgress();
				prevAdapter.showProgress();
				loadData(mCurrentSelectedDate, mBottomCurrentPosition);
			}
			setHeadLeftAnimation();
		}
	}

	/**
	 * The count is Integer.MAX_VALUE and each position shows row position % 4. The same four row
	 * views are reused, which works as long as the pager keeps at most three pages attached, since
	 * a view can have only one parent.
	 */
	private class DayViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			int realPos = position % mDayViews.size();
			((ViewPager) container).addView(mDayViews.get(realPos));

			return mDayViews.get(realPos);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			int realPos = position % mDayViews.size();
			((ViewPager) container).removeView(mDayViews.get(realPos));
		}
	}

	/**
	 * Builds one week row starting on the Sunday of mTime's week and leaves mTime on the following
	 * Sunday, so successive calls build consecutive weeks. The row and each cell are tagged with
	 * YYYY-MM-DD, and each cell gets a click listener and a hidden indicator.
	 */
	private LinearLayout initDayViewPager(int i) {
		int todayDayOfWeek = mTime.getWeekDay();
		mCalendar.add(Calendar.DATE, 1 - todayDayOfWeek);
		int dif = 1 - todayDayOfWeek;

		if (dif > 0) { // 往后滑动几
			mTime = mTime.plusDays(Math.abs(dif));// 一周第一天
		} else {
			// 往前滑动几
			mTime = mTime.minusDays(Math.abs(dif));// 一周的第一天
		}
		LinearLayout dayViewRowContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dayview_row, null);
		dayViewRowContainer.setTag(mTime.format(YYYYMMDD));

		for (int day = 0; day < 7; day++) {
			boolean inYear = mTime.getYear().equals(mToday.getYear());
			boolean inMonth = mTime.getMonth().equals(mToday.getMonth());
			boolean isToday = inMonth && inYear && mTime.getDay().equals(mToday.getDay());
			LinearLayout dayView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.main_schedule_week_item, null);
			TextView textView = (TextView) dayView.findViewById(R.id.day);
			View indicator = dayView.findViewById(R.id.indicator);
			dayView.setTag(mTime.format(YYYYMMDD));
			dayView.setOnClickListener(new OnDayCellClickListener());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			// Both branches hide the indicator and set a white background; only the text colour
			// marks today.
			if (isToday) {
				textView.setTextColor(Color.parseColor("#ff549a1f"));
				textView.setBackgroundColor(Color.WHITE);
				indicator.setVisibility(View.INVISIBLE);

			} else {
				textView.setTextColor(Color.parseColor("#ff333333"));
				textView.setBackgroundColor(Color.WHITE);
				indicator.setVisibility(View.INVISIBLE);
			}

			textView.setText(mTime.format("D"));

			dayViewRowContainer.addView(dayView, params);

			mTime = mTime.plusDays(1);
		}

		return dayViewRowContainer;

	}

	// ******************************顶部viewpager用到的变量和方法 end
	// ********************************//

	// ******************************底部viewpager用到的变量和方法 start
	// ********************************//

	private List<CheckRecordDetailsListAdapter> mListAdapters = new ArrayList<CheckRecordDetailsListAdapter>();

	/**
	 * Fills the adapter slots for position, position + 1 and position - 1 (mod 4) with the
	 * selected day, the next day and the previous day, so a one-page swipe either way already
	 * shows data. For position 1000 the slots are 0, 1 and 3.
	 */
	private void refreshAdapters(int position) {

		CheckRecordDetailsListAdapter currentAdapter = mListAdapters.get(getCurrent(position));
		CheckRecordDetailsListAdapter nextAdapter = mListAdapters.get(getNext(position));
		CheckRecordDetailsListAdapter previousAdapter = mListAdapters.get(getPrevious(position));

		// 刷新当前打开的key为全模式的DateTime的内容
		currentAdapter.setItems(getListViewData(mCurrentSelectedDate), mCurrentSelectedDate.format(YYYYMMDD));
		previousAdapter.setItems(getListViewData(mCurrentSelectedDate.minusDays(1)), mCurrentSelectedDate.minusDays(1).format(YYYYMMDD));
		nextAdapter.setItems(getListViewData(mCurrentSelectedDate.plusDays(1)), mCurrentSelectedDate.plusDays(1).format(YYYYMMDD));

		currentAdapter.notifyDataSetChanged();
		nextAdapter.notifyDataSetChanged();
		previousAdapter.notifyDataSetChanged();

	}

	/**
	 * Puts the three adapters around the current detail position into their progress state.
	 */
	private void showProgress() {

		CheckRecordDetailsListAdapter currentAdapter = mListAdapters.get(getCurrent(mBottomCurrentPosition));
		CheckRecordDetailsListAdapter nextAdapter = mListAdapters.get(getNext(mBottomCurrentPosition));
		CheckRecordDetailsListAdapter previousAdapter = mListAdapters.get(getPrevious(mBottomCurrentPosition));
		currentAdapter.showProgress();
		nextAdapter.showProgress();
		previousAdapter.showProgress();

	}

	ViewPager.OnPageChangeListener dayDetailPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Detail pages are one day apart, so a lower position steps back a day and a higher
			// one steps forward; an unchanged position keeps the date.
			if (mBottomCurrentPosition > position) {
				mCurrentSelectedDate = mCurrentSelectedDate.minusDays(1);
			} else if (mBottomCurrentPosition < position) {
				mCurrentSelectedDate = mCurrentSelectedDate.plusDays(1);
			}
			// Must run before mBottomCurrentPosition is updated, since setIndicator compares the
			// old position with the new one to find the direction.
			setIndicator(position);
			if (mLoadedDays.contains(mCurrentSelectedDate.format(YYYYMMDD))) {// 已经加载过数据，则不再请求数据，只做数据填充

				refreshAdapters(position);
			} else {
				CheckRecordDetailsListAdapter currentAdapter = mListAdapters.get(getCurrent(position));
				CheckRecordDetailsListAdapter nextAdapter = mListAdapters.get(getNext(position));
				CheckRecordDetailsListAdapter previousAdapter = mListAdapters.get(getPrevious(position));
				currentAdapter.showProgress();
				nextAdapter.showProgress();
				previousAdapter.showProgress();
				loadData(mCurrentSelectedDate, position);
			}
			mBottomCurrentPosition = position;
			setHeadLeftAnimation();

		}

		private void setIndicator(int position) {
			// Looks only in the week row now shown by the top pager.
			LinearLayout currentDayRow = (LinearLayout) mDayViews.get(mTopPagerCurrentPage % mDayViews.size());
			// 在当前周中查找选中日期对应的格子
			boolean isSelectedDay;
			View selectView = null;
			for (int j = 0; j < currentDayRow.getChildCount(); j++) {
				LinearLayout dayCell = (LinearLayout) currentDayRow.getChildAt(j);
				DateTime dateTime = new DateTime(dayCell.getTag().toString());
				boolean inYear = dateTime.getYear().equals(mCurrentSelectedDate.getYear());
				boolean inMonth = dateTime.getMonth().equals(mCurrentSelectedDate.getMonth());
				isSelectedDay = inMonth && inYear && dateTime.getDay().equals(mCurrentSelectedDate.getDay());

				if (isSelectedDay) {
					selectView = dayCell;
					break;
				}
			}

			// When the selected day is not in that row, it has crossed into the neighbouring week.
			// The flag is set first and the top pager is paged one week, and its listener then
			// puts the indicator on the edge cell rather than selecting a new day.
			if (mBottomCurrentPosition > position) {

				if (selectView != null) {
					if (mCurrentIndicator != null) {
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					}
					mCurrentIndicator = selectView.findViewById(R.id.indicator);
					mCurrentIndicator.setVisibility(View.VISIBLE);
				} else {
					// autoScroll
					mTopPagerIsAutoScroll = true;
					mTopViewPager.setCurrentItem(mTopViewPager.getCurrentItem() - 1);
				}
			} else if (mBottomCurrentPosition < position) {
				if (selectView != null) {
					if (mCurrentIndicator != null) {
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					}
					mCurrentIndicator = selectView.findViewById(R.id.indicator);

					mCurrentIndicator.setVisibility(View.VISIBLE);
				} else {
					// autoScroll
					mTopPagerIsAutoScroll = true;
					mTopViewPager.setCurrentItem(mTopViewPager.getCurrentItem() + 1);
				}
			}

		}
	};

	/**
	 * The three helpers map a pager position to one of four adapter slots; getPrevious adds 3
	 * instead of subtracting 1 so the result is never negative, e.g. position 0 gives slot 3.
	 */
	public int getCurrent(int position) {
		return position % 4;
	}

	private int getNext(int position) {
		return (position + 1) % 4;
	}

	private int getPrevious(int position) {
		return (position + 3) % 4;
	}

	// ******************************底部viewpager用到的变量和方法 end
	// ********************************//

	/**
	 *
	 * 根据日期从map集合中取出对应的listview adapter数据
	 *
	 */
	private LinkedHashSet<CheckRecordBean> getListViewData(DateTime dateTime) {
		// Returns null for a day with no cached records, including a day not yet loaded.
		return mScheduleHashMap.get(dateTime.format(YYYYMMDD));
	}

	private void refreshViewPager() {
		// Notifies all four list adapters, not only the three around the current position.
		for (int i = 0; i < mListAdapters.size(); i++) {
			mListAdapters.get(i).notifyDataSetChanged();
		}
	}

	/**
	 * 设置底部日历滚动是标题的动画以及月份设置
	 */
	private void setHeadLeftAnimation() {

		// A later selected date slides the new title in from the right, an earlier or equal one
		// from the left; the animation only shows when setHeadDate actually changes the text.
		if (mLastDateTime.toMillis(true) < mCurrentSelectedDate.getMilliseconds(TimeZone.getDefault())) {

			mMonthTitle.setInAnimation(getActivity(), R.anim.slide_from_right_in);
			mMonthTitle.setOutAnimation(getActivity(), R.anim.slide_to_left_out);
		} else {
			mMonthTitle.setInAnimation(getActivity(), R.anim.slide_from_left_in);
			mMonthTitle.setOutAnimation(getActivity(), R.anim.slide_to_right_out);
		}
		mLastDateTime.set(mCurrentSelectedDate.getMilliseconds(TimeZone.getDefault()));
		setHeadDate();
	}

	private void setHeadDate() {
		TextView currentYearMonthText = (TextView) mMonthTitle.getCurrentView();
		String date = getHeadDate();
		// Text is only set when the month or year differs, so moving within a month neither
		// animates nor resets the title.
		if (!date.equals(currentYearMonthText.getText().toString())) {

			mMonthTitle.setText(date);
		}
	}

	private String getHeadWeek() {
		// Builds a weekday label from mLastDateTime, whose weekDay from android.text.format.Time
		// runs from 0 for Sunday to 6 for Saturday; any other value adds nothing after the prefix.
		StringBuffer weeksb = new StringBuffer(getString(R.string.schedule_week_txt));
		switch (mLastDateTime.weekDay) {
		case 0:
			weeksb.append(getString(R.string.schedule_week_sunday));
			break;
		case 1:
			weeksb.append(getString(R.string.schedule_week_one));
			break;
		case 2:
			weeksb.append(getString(R.string.schedule_week_two));
			break;
		case 3:
			weeksb.append(getString(R.string.schedule_week_three));
			break;
		case 4:
			weeksb.append(getString(R.string.schedule_week_four));
			break;
		case 5:
			weeksb.append(getString(R.string.schedule_week_five));
			break;
		case 6:
			weeksb.append(getString(R.string.schedule_week_six));
			break;
		default:
			break;
		}
		return weeksb.toString();
	}

	private String getHeadDate() {
		// Month number 1 to 12 picks a string resource, reusing the schedule_week_* names,
		// followed by month_txt, a space and the four-digit year; for month 3 the text starts with
		// schedule_week_three.
		StringBuffer dateSb = new StringBuffer();
		switch (Integer.parseInt(mCurrentSelectedDate.getMonth().toString())) {
		case 1:
			dateSb.append(getString(R.string.schedule_week_one));
			break;
		case 2:
			dateSb.append(getString(R.string.schedule_week_two));
			break;
		case 3:
			dateSb.append(getString(R.string.schedule_week_three));
			break;
		case 4:
			dateSb.append(getString(R.string.schedule_week_four));
			break;
		case 5:
			dateSb.append(getString(R.string.schedule_week_five));
			break;
		case 6:
			dateSb.append(getString(R.string.schedule_week_six));
			break;
		case 7:
			dateSb.append(getString(R.string.schedule_week_seven));
			break;
		case 8:
			dateSb.append(getString(R.string.schedule_week_eight));
			break;
		case 9:
			dateSb.append(getString(R.string.schedule_week_nine));
			break;
		case 10:
			dateSb.append(getString(R.string.schedule_week_ten));
			break;
		case 11:
			dateSb.append(getString(R.string.schedule_week_ele));
			break;
		case 12:
			dateSb.append(getString(R.string.schedule_week_tl));
			break;
		default:
			break;
		}
		dateSb.append(getString(R.string.month_txt));
		dateSb.append(" ");
		dateSb.append(mCurrentSelectedDate.format("YYYY"));
		return dateSb.toString();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh drops every cached day and loaded mark, then refetches only the selected
		// day; other days are fetched again when next selected.
		mScheduleHashMap.clear();
		mLoadedDays.clear();
		mLoadedDays.add(mCurrentSelectedDate.format(YYYYMMDD));// mLoadedDays存储已加载和正在加载的日期
		request(mCurrentSelectedDate);

	}

}
