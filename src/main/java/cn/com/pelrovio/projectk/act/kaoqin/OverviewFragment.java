/*
 * Shows one month of attendance overview at a time in an endlessly swipeable pager, and fetches
 * the data from the server one year at a time. The pager cycles through the four page fragments of
 * OverviewViewPagerAdapter, choosing them by position modulo four. mCurrentDateTime holds the
 * month on screen and moves by one month when a different page is selected. Fetched months collect
 * in mOverviews, and the years already asked for are kept in mYears. refreshView and the page
 * listener copy the matching months into the pages, and setProgress updates the spinner and empty
 * state of the visible page.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Overview;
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

public class OverviewFragment extends Fragment
	{

		private InfiniteViewPager mViewPager;
		private ImageView mLeftArrow;
		private ImageView mRightArrow;
		/** 日期标题 **/
		private TextView mDateTitle;
		/** 当前月份:xxxx-x月 **/
		public static final String DATETIME_FORMAT = "YYYY-M月";
		/**
		 * Must match the page count returned by OverviewViewPagerAdapter; getNext, getPrevious and
		 * getCurrent fold any pager position into this range.
		 */
		public static final int NUMBER_OF_PAGES = 4;
		private OverviewViewPagerAdapter mViewPagerAdapter;
		private ClockingAct mClockingAct;
		private AQuery mAQuery;
		private DateTime mCurrentDateTime;
		/**
		 * Set when a request is sent and cleared when its response arrives; setProgress reads it
		 * to show or hide the spinner of the visible page.
		 */
		private boolean isRequest = false;
		/**
		 * Months fetched for mLoadedMemberId, for any number of years, in the order their
		 * responses arrived; getOverviewData searches it.
		 */
		public ArrayList<Overview> mOverviews = new ArrayList<Overview>();
		/**
		 * Years already requested. A year is added before its response arrives, and removed again
		 * when the request fails with a network error or a non-200 status, so it is retried.
		 */
		public HashSet<Integer> mYears = new HashSet<Integer>();
		private MyPageChangeListener myPageChangeListener;
		private static final String TAG = "zj";
		private static final boolean DEBUG = true;
		/**
		 * Last pager position selected, from which the four page fragments are chosen modulo
		 * NUMBER_OF_PAGES: 1000 maps to fragment 0, with previous 3, next 1 and next-but-one 2.
		 */
		private int mCurrentPosition = 1000;
		private InfinitePagerAdapter mInfinitePagerAdapter;
		/** Member whose months are held in mOverviews; null before the first request. */
		private Integer mLoadedMemberId;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{
				// Inflated without a parent; initView looks up the controls through the activity
				// instead of through this view.
				View view = inflater.inflate(R.layout.kaoqin_overview_layout, null);
				return view;
			}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
			{
				super.onViewCreated(view, savedInstanceState);
				// Order matters: initView uses the activity set by initVariable, initData needs
				// those views and builds the adapter that the response callback's refreshView
				// reads, and initListener needs the pager and arrows.
				initVariable();
				initView();
				initData();
				initListener();
				mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_overview_viewPage).getView());
			}

		private void initListener()
			{
				myPageChangeListener = new MyPageChangeListener();
				mViewPager.setOnPageChangeListener(myPageChangeListener);

				mLeftArrow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
						{
							// Moves the pager one position back; the resulting onPageSelected
							// shifts the shown month by one and loads a new year if needed.
							mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
						}
				});

				mRightArrow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
						{
							// Same as the left arrow, one position forward.
							mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1, true);
						}
				});
			}

		private void initData()
			{
				// Today's date, not the first of the month, so later month steps depend on
				// DayOverflow.LastDay to clamp the day.
				mCurrentDateTime = DateTime.today(TimeZone.getDefault());
				mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
				initListView();
				// The adapter already exists here, which refreshView needs when the response
				// arrives.
				loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
			}

		private void initListView()
			{
				mViewPagerAdapter = new OverviewViewPagerAdapter(getChildFragmentManager());
				mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
				mViewPager.setAdapter(mInfinitePagerAdapter);
			}

		/**
		 * Uses the year of the month now on screen, which after swiping can differ from today's
		 * year.
		 */
		public void loadData(int memberId)
			{
				// 1.请求网络，拿到json
				// 2.解析json，应用到视图上
				loadData(memberId, mCurrentDateTime.getYear());
			}

		/**
		 * Sets the member for the whole activity and adds the year to mYears before sending the
		 * request. Fetched months are appended to mOverviews. Months and years loaded for a
		 * different member are cleared first.
		 */
		public void loadData(int memberId, final int year)
			{
				// The Integer is unboxed, so values are compared; on the first call
				// mLoadedMemberId is null and nothing is cleared.
				if (mLoadedMemberId != null && mLoadedMemberId != memberId)
					{
						mOverviews.clear();
						mYears.clear();
					}
				mLoadedMemberId = memberId;
				isRequest = true;
				mClockingAct.mCurrentMemberId = memberId;
				mYears.add(year);
				HashMap<String, Object> params = new HashMap<String, Object>();
				// A member id of 0 is left out of the request.
				if (mClockingAct.mCurrentMemberId != 0)
					{
						params.put("member_id", mClockingAct.mCurrentMemberId);
						debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
					}
				params.put("token", Login_util.getInstance().getToken(getActivity()));
				params.put("year", year);
				params.put("source", "3");
				debug("year=" + year);
				debug("ajax");
				mAQuery.ajax(HttpAddress.KAOQIN_OVERVIEW, params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object, AjaxStatus status)
						{
							// Cleared first so the setProgress call at the end hides the spinner
							// on every outcome, including the parse errors caught below.
							isRequest = false;
							debug("url = " + url);
							debug("status = " + status.getCode());
							debug("object = " + object);
							try {
								if (status.getCode() == 200)
									{
										JSONObject jsonObject = null;
										try
											{
												jsonObject = new JSONObject(object);
											}
										catch (JSONException e)
											{
												// A body that fails to parse is tried once more
												// without its first character; if that also fails,
												// the JSONException is caught below, the year stays
												// in mYears and no page is redrawn.
												jsonObject = new JSONObject(object.substring(1));
												e.printStackTrace();
											}
										if (jsonObject != null && "0".equals(jsonObject.getString("code")))
											{
												debug("code = 0");
												String jsonStr = jsonObject.getString("data");
												if (jsonStr != null && !jsonStr.equals(""))
													{
														debug("jsonStr != null");
														ArrayList<Overview> data = Overview.json2List(jsonStr);
														if (data != null && data.size() != 0)
															{
																debug("data.size = " + data.size());
																mOverviews.addAll(data);
															}
													}
												// Redraws the four visible pages on every answer with code 0,
												// even when the data string or the list is empty.
												refreshView();
											}
										else if (jsonObject != null)
											{
												// Any other code goes to ShowServiceMessage; the
												// year stays in mYears, so it is not requested again
												// until the member changes.
												ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
											}
									}else{
										mYears.remove(year);
										Toast.makeText(mClockingAct, mClockingAct.getString(R.string.situation_record)+mClockingAct.getString(R.string.toast_service_nodata), Toast.LENGTH_LONG).show();
									}

							}
						catch (Resources.NotFoundException e)
							{
								e.printStackTrace();
							}
						catch (JSONException e)
							{
								e.printStackTrace();
							}
							// Runs after every response, caught exceptions included, so the
							// visible page's spinner and no-record state match the new data.
							setProgress();
						}
				});
			}

		/**
		 * @param year
		 * @param month
		 * @return Overview 如果没有此日期下的数据则返回null
		 */
		public Overview getOverviewData(int year, int month)
			{
				if (mOverviews == null || mOverviews.size() == 0)
					return null;
				// First match wins.
				for (Overview o : mOverviews)
					{
						if (o.getStatistics_year() == year && o.getStatistics_month() == month)
							return o;
					}
				return null;
			}

		private void initView()
			{
				// Looked up among the activity's views rather than in the view inflated by
				// onCreateView.
				mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_overview_viewPage);
				mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_overview_left_arrow);
				mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_overview_right_arrow);
				mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_overview_date_title);
			}

		private void initVariable()
			{
				mClockingAct = (ClockingAct) getActivity();
				mAQuery = mClockingAct.mAQuery;
			}

		/** 把当前月、前一月、后两个月的数据设置到对应页面 **/
		private void refreshView()
			{
				// Fragments are indexed relative to mCurrentPosition: at 1001 current is 1, next
				// 2, previous 0 and next-but-one 3, covering all four pages.
				OverviewDataFragment currentFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
				OverviewDataFragment nextFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(mCurrentPosition));
				OverviewDataFragment prevFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getPrevious(mCurrentPosition));
				OverviewDataFragment next2Fragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(getNext(mCurrentPosition)));
				// LastDay clamps the day, so a step from the 31st into a 30-day month gives the
				// 30th instead of rolling into the month after; December plus one gives January of
				// the next year.
				DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				DateTime next2DateTime = nextDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				DateTime prevDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				// A month with no fetched data yields null, which setProgress then shows as no
				// record.
				Overview currentOverview = getOverviewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth());
				Overview nextOverview = getOverviewData(nextDateTime.getYear(), nextDateTime.getMonth());
				Overview next2Overview = getOverviewData(next2DateTime.getYear(), next2DateTime.getMonth());
				Overview prevOverview = getOverviewData(prevDateTime.getYear(), prevDateTime.getMonth());
				currentFragment.setmOverview(currentOverview);
				nextFragment.setmOverview(nextOverview);
				prevFragment.setmOverview(prevOverview);
				next2Fragment.setmOverview(next2Overview);
			}

		/**
		 * Turns pager selections into month steps by comparing each new position with the one
		 * selected before it.
		 */
		class MyPageChangeListener implements ViewPager.OnPageChangeListener
			{
				private ArrayList<ExtraWorkListViewAdapter> listAdapters;
				public int currentPage = 1000;

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
					{
					}

				private void refreshAdapters(int position)
					{
						// Runs after onPageSelected has stored the new position, so these are the
						// fragments around the page now shown.
						OverviewDataFragment currentFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
						OverviewDataFragment nextFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(mCurrentPosition));
						OverviewDataFragment prevFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getPrevious(mCurrentPosition));

						// Only the sign of the difference is used, so each selection moves the
						// month by exactly one, whatever the distance.
						if (currentPage == position)
							{
								debug("currentPage == position");
							}
						else if (currentPage > position)
							{
								debug("currentPage > position swipe left " + " currentPage = " + currentPage + " , position = " + position);
								// Moving back: only the current and previous pages are refilled,
								// because the page now next is the one that showed the month just
								// left and still holds it.
								mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
								Overview currentOverviews = getOverviewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth());
								Overview previousOverviews = getOverviewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),
										mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth());
								currentFragment.setmOverview(currentOverviews);
								prevFragment.setmOverview(previousOverviews);
							}
						else if (currentPage < position)
							{
								debug("currentPage < position swipe right" + " currentPage = " + currentPage + " , position = " + position);
								// Moving forward: the page now previous still holds the month just
								// left, so only the current and next pages are refilled.
								mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
								Overview currentOverviews = getOverviewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth());
								Overview nextOverviews = getOverviewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
										DateTime.DayOverflow.LastDay).getMonth());
								currentFragment.setmOverview(currentOverviews);
								nextFragment.setmOverview(nextOverviews);
							}
					}

				@Override
				public void onPageSelected(int position)
					{
						// Stored before refreshAdapters, which picks fragments from it;
						// currentPage is updated last because refreshAdapters compares against its
						// old value.
						mCurrentPosition = position;
						debug("approvedFragment onPageSelected");
						refreshAdapters(position);
						debug("years ----> " + mYears.toString());
						// Crossing into a year not yet requested starts a fetch, and its
						// refreshView later fills the pages that the lookups above left empty.
						if (!mYears.contains(mCurrentDateTime.getYear()))
							{
								loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
							}
						// Shows the spinner if a request was just started; otherwise it updates
						// the no-record state for the new month.
						setProgress();
						mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
						currentPage = position;

					}

				@Override
				public void onPageScrollStateChanged(int arg0)
					{

					}

			}

		public void setProgress()
			{
			    int currentPosition = getCurrent(mCurrentPosition);
			    OverviewDataFragment fragment = (OverviewDataFragment) mViewPagerAdapter.getItem(currentPosition);
				if (isRequest)
					{
					    fragment.showProgress();
					}
				else
					{
					    fragment.hideProgress();
					}
				if(fragment.getmOverview() == null){
					fragment.showNoRecord();
				}else{
					fragment.hideNoRecord();
				}
		    }

		private int getNext(int position)
			{
				// For example, 1003 gives 0, which wraps to the first fragment.
				return (position + 1) % NUMBER_OF_PAGES;
			}

		private int getPrevious(int position)
			{
				// Adding NUMBER_OF_PAGES first keeps the result non-negative: position 0 gives 3,
				// and so does 1000.
				return (position + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
			}

		public int getCurrent(int position)
			{
				return position % NUMBER_OF_PAGES;
			}

		void debug(String info)
			{
				if (!DEBUG)
					return;
				Log.i(TAG, info);
			}

	}
