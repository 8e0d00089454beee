/*
 * Shows the user's applications of request type 3 month by month in an endless pager. A year's
 * records are fetched from the server through AQuery and gathered in mApplies. Four list adapters
 * are reused across the pager positions by taking position modulo 4, and each holds the records
 * filtered to one month. Selecting a page moves mCurrentDateTime by one month, refills the
 * affected adapters, and requests the new year if mYears lacks it. onViewCreated must run its init
 * steps in order, because the views and the activity are needed before data loads.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedListFragment extends Fragment {
	// defines how many fragments to show in the ViewPager
	public static final int NUMBER_OF_PAGES = 4;
	/**
	 * date4j pattern: YYYY prints the four-digit year and M the unpadded month, so month 3 shows
	 * as 3 followed by 月, not 03.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private ImageView mLeftArrow, mRightArrow;
	private InfiniteViewPager mViewPager;
	private TextView mDateTitle;
	private DateTime mCurrentDateTime;
	private InfinitePagerAdapter mInfinitePagerAdapter;
	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
	private MyPageChangeListener myPageChangeListener;
	/**
	 * Every record fetched so far, across all years. getListViewData filters it by month, and
	 * onResume clears it before reloading.
	 */
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	/**
	 * Years already requested. loadData adds the year before the response arrives, so paging
	 * inside a pending year does not send the request again.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();

	private ArrayList<ExtraWorkListViewFragment> mFragments;
	/**
	 * True from the start of loadData until its callback runs. setProgress reads it to choose
	 * between the spinner and the list.
	 */
	private boolean isRequest = false;
	/**
	 * Last selected pager position. getCurrent(1000) is 0, so adapter 0 holds the current month
	 * until a page is selected, with next 1 and previous 3.
	 */
	private int mCurrentPosition = 1000;
	@Override
	public void onResume() {
		super.onResume();
		// 需要刷新时清空缓存并重新加载数据
		if (GlobalVar.CLOCKING_APPROVED_REFRESH) {
			debug("approvedFragment loadData memberId ="
					+ mClockingAct.mCurrentMemberId);
			mYears.clear();
			mApplies.clear();
			loadData(mCurrentDateTime.getYear());
			// Called right after loadData, while isRequest is true, so the current page shows its
			// spinner.
			setProgress();
			GlobalVar.CLOCKING_APPROVED_REFRESH = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.clocking_approved_record_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("approvedFragment onViewCreated");
		initVariable();
		initView();
		// initData reads mDateTitle and mViewPager set by initView, and initView uses mClockingAct
		// set by initVariable.
		initData();
		initListener();
		// 增加ignoredView
		mClockingAct.menu
				.addIgnoredView(mAQuery.id(R.id.clocking_approved_viewPage)
						.getView());
	}

	private void initListener() {
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		mLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps from the listener's currentPage. The animated move fires onPageSelected,
				// which updates currentPage.
				mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1,
						true);
			}
		});
		mRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1,
						true);
			}
		});
	}

	private void initData() {
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
				Locale.getDefault()));
		initListView();
		loadData(mCurrentDateTime.getYear());
	}

	private void initListView() {
		// 初始化4个adapter
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {

			// All four adapters start with the shared mApplies list. setListViewAdapter and
			// refreshAdapters later give each one its own month-filtered list.
			mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct,
					mApplies, 2));
		}

		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(
				getChildFragmentManager());
		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter
				.getFragments();
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			final ExtraWorkListViewAdapter listViewAdapter = mListAdapters
					.get(i);
			final ExtraWorkListViewFragment fragment = fragments.get(i);
			fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v,
						int position, long arg3) {
					ExtraWorkListViewAdapter adapter = (ExtraWorkListViewAdapter) adapterView
							.getAdapter();
					ClockingApply apply = (ClockingApply) adapter
							.getItem(position);
					// Only active values 1 and 2 show the toast. A tap on any other record does
					// nothing.
					if (apply.getActive() == 1 || apply.getActive() == 2) {
						Toast.makeText(mClockingAct, R.string.verifyed, Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			fragment.setListAdapter(listViewAdapter);
		}
		// The four fragments are wrapped so the pager can page without end while reusing them.
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
		mViewPager.setAdapter(mInfinitePagerAdapter);
	}

	/**
	 * 加载数据
	 */
	public void loadData(int year) {
		isRequest = true;
		mYears.add(year);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mClockingAct));
		debug("token set");
		params.put("type", 3);
		debug("type=3");
		params.put("action_time", year);
		debug("action_time = " + year);
		params.put("source", "3");
		debug("ajax");
		mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						isRequest = false;
						mAQuery.id(R.id.clocking_approved_progress_wrapper)
								.getView().setVisibility(View.GONE);
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + object);
						try {
							if (status.getCode() == 200) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									jsonObject = new JSONObject(
											object.substring(1));
									e.printStackTrace();
								}
								// A code of 0 means success. Any other code is passed to
								// ShowServiceMessage.
								if (jsonObject != null
										&& jsonObject.getInt("code") == 0) {
									debug("code = 0");
									String jsonStr = jsonObject
											.getString("data");
									debug("jsonstr = " + jsonStr);
									if (null != jsonStr
											&& !jsonStr.equals("")) {
										debug("jsonStr != null");
										ArrayList<ClockingApply> data = ClockingApply
												.json2List(jsonStr);
										if (null != data && data.size() != 0) {
											debug("data.size = " + data.size());
											// New records are appended without checking for ones
											// already held. onResume clears the list first, so a
											// refresh does not double them.
											mApplies.addAll(data);
										}
									}
									// Fills only the current, next and previous slots around
									// mCurrentPosition. refreshView then redraws all four
									// adapters.
									setListViewAdapter();
									refreshView();
								} else {
									ShowServiceMessage.Show(mClockingAct,
											jsonObject.getString("code"));
								}
							} else {
								Toast.makeText(
										mClockingAct,
										mClockingAct.getResources()
												.getString(
														R.string.toast_public_connecterror),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// isRequest is now false, so this hides the spinner and shows either the
						// list or the no-record state.
						setProgress();
					}
				});
	}

	/**
	 * Linear scan over every loaded record. It returns a new list, empty when nothing matches or
	 * nothing has loaded.
	 */
	public ArrayList<ClockingApply> getListViewData(int year, int month) {
		ArrayList<ClockingApply> clockings = new ArrayList<ClockingApply>();
		if (mApplies != null && mApplies.size() != 0) {
			for (ClockingApply apply : mApplies) {
				if (apply.getYear() == year && apply.getMonth() == month) {
					clockings.add(apply);
				}
			}
		}
		return clockings;
	}

	private void initView() {
		mViewPager = (InfiniteViewPager) mClockingAct
				.findViewById(R.id.clocking_approved_viewPage);
		mLeftArrow = (ImageView) mClockingAct
				.findViewById(R.id.clocking_approved_left_arrow);
		mRightArrow = (ImageView) mClockingAct
				.findViewById(R.id.clocking_approved_right_arrow);
		mDateTitle = (TextView) mClockingAct
				.findViewById(R.id.clocking_approved_date_title);
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void setListViewAdapter() {
		// Slots come from mCurrentPosition modulo 4. For example, position 1001 gives current 1,
		// next 2 and previous 0.
		ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(
				getCurrent(mCurrentPosition));
		ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(
				getNext(mCurrentPosition));
		ExtraWorkListViewAdapter prevAdapter = mListAdapters.get(
				getPrevious(mCurrentPosition));
		// With LastDay, a month step from day 31 clamps to the target month's last day instead of
		// spilling into the month after.
		DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);
		DateTime prevDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);

		// 给adapter赋值
		currentAdapter.setmClockings(this.getListViewData(
				mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
		nextAdapter.setmClockings(this.getListViewData(nextDateTime.getYear(),
				nextDateTime.getMonth()));
		prevAdapter.setmClockings(this.getListViewData(prevDateTime.getYear(),
				prevDateTime.getMonth()));
	}

	private void refreshView() {
		for (ExtraWorkListViewAdapter adapter : mListAdapters) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据请求状态和数据设置当前页的进度与无记录显示
	 */
	public void setProgress() {
		int currentPosition = getCurrent(mCurrentPosition);
		ExtraWorkListViewAdapter adapter = mListAdapters.get(currentPosition);
		// Uses the fragment at the same index as the current adapter, so the spinner and no-record
		// state match the list on screen.
		ExtraWorkListViewFragment fragment=(ExtraWorkListViewFragment)mViewPagerAdapter.getItem(currentPosition);
		if (isRequest) {
			debug("showProgress");
			fragment.showProgress();
		} else {
			debug("hideProgress");
			fragment.hideProgress();
		}
		// The current slot's filtered list decides this, not mApplies. A month with no records
		// shows the no-record view even when other months have data.
		if (adapter.getmClockings().size() == 0) {
			fragment.showNoRecord();
		} else {
			fragment.hideNoRecord();
			fragment.showListview();
		}
	}

	/**
	 * 获取相对currentPosition%4的 position + 1后取模
	 */
	private int getNext(int position) {
		// Wraps at 4: getNext(1003) is 1004 % 4, which is 0.
		return (position + 1) % NUMBER_OF_PAGES;
	}

	/**
	 * 获取相对currentPosition%4的 position - 1后取模
	 */
	private int getPrevious(int position) {
		// Adds NUMBER_OF_PAGES before subtracting so the result never goes negative. Position 1000
		// gives 1003 % 4, which is 3.
		return (position + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
	}

	/**
	 * 获取 position % 4
	 */
	public int getCurrent(int position) {
		return position % NUMBER_OF_PAGES;
	}

	void debug(String message) {
		if (DEBUG) {
			Log.i(TAG, message);
		}
	}

	/**
	 * currentPage keeps the previously selected position. onPageSelected compares it with the new
	 * one to learn the swipe direction, then stores the new one.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public int currentPage = 1000;
		private ArrayList<ExtraWorkListViewAdapter> listAdapters;

		private void refreshAdapters(int position) {
			ExtraWorkListViewAdapter currentAdapter = mListAdapters
					.get(getCurrent(position));
			ExtraWorkListViewAdapter nextAdapter = mListAdapters
					.get(getNext(position));
			ExtraWorkListViewAdapter previousAdapter = mListAdapters
					.get(getPrevious(position));
			// Reselecting the same position refills all four adapters by index: adapter i gets the
			// month i months after mCurrentDateTime, whichever slot is current.
			if (currentPage == position) {
				debug("currentPage == position");
				for (int i = 0; i < mListAdapters.size(); i++) {
					ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
					DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0,
							0, DateTime.DayOverflow.LastDay);
					ArrayList<ClockingApply> applies = getListViewData(
							dateTime.getYear(), dateTime.getMonth());
					adapter.setmClockings(applies);
				}
			} else if (currentPage > position) {// swipe left
				debug("currentPage > position swipe left  currentPage = "
						+ currentPage + " , position = " + position);
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(
						mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				previousAdapter.setmClockings(getListViewData(
						mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getYear(),
						mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getMonth()));
			} else if (currentPage < position) {
				debug("currentPage < position swipe right currentPage = "
						+ currentPage + " , position = " + position);
				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(
						mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				nextAdapter.setmClockings(getListViewData(
						mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getYear(),
						mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getMonth()));
			}
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			debug("approvedFragment onPageSelected");
			// Must run before the year check, because refreshAdapters moves mCurrentDateTime and
			// may carry it into another year.
			refreshAdapters(position);
			refreshView();
			debug("years ----> "+ mYears.toString());
			// Swiping back from month 1 lands in the year before. If that year is not in mYears,
			// it is fetched and the adapters fill in when the callback runs.
			if (!mYears.contains(mCurrentDateTime.getYear())) {
				loadData(mCurrentDateTime.getYear());
			}
			setProgress();
			mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
					Locale.getDefault()));
			// Updated last so that refreshAdapters, during this call, compares against the
			// previous selection.
			currentPage = position;
		}

		public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
			return listAdapters;
		}

		public void setListAdapters(
				ArrayList<ExtraWorkListViewAdapter> listAdapters) {
			this.listAdapters = listAdapters;
		}
	}
}
