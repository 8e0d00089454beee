/*
 * Pages through months of attendance statistics for one member. The infinite pager maps each page
 * position onto one of NUMBER_OF_PAGES recycled OverviewDataFragments, and a change of position
 * moves mCurrentDateTime by the same number of months. Statistics arrive a whole year per request
 * and pile up in mOverviews, while mYears records which years were requested, so paging into a new
 * year fetches it only once. refreshView pushes cached months into the visible page and its
 * neighbours, and setProgress toggles that page's spinner and empty notice. loadData(int) needs
 * onViewCreated to have run first, since it reads mCurrentDateTime and mAQuery.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.kaoqin.OverviewDataFragment;
import cn.com.pelrovio.projectk.act.kaoqin.OverviewViewPagerAdapter;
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

/**
 * 考勤概况: 按月翻页显示某成员当月的统计 (页面与数据页取自考勤第二版 kaoqin 包),
 * 每次向服务器取一整年 (KAOQIN_OVERVIEW)。
 */
public class OverviewFragment extends Fragment {

	/**
	 * date4j tokens: four-digit year, then the month without a leading zero, followed by the
	 * literal character.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	/**
	 * With four slots, positions p-1, p and p+1 always fall into three different fragments.
	 */
	public static final int NUMBER_OF_PAGES = 4;

	public ArrayList<Overview> mOverviews = new ArrayList<Overview>();
	/** 已经请求过的年份 */
	public HashSet<Integer> mYears = new HashSet<Integer>();

	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	private InfiniteViewPager mViewPager;
	private OverviewViewPagerAdapter mViewPagerAdapter;
	private TextView mDateTitle;
	private DateTime mCurrentDateTime;
	/**
	 * True from sending a request until its callback; setProgress shows the spinner while it is
	 * set.
	 */
	private boolean isRequest = false;
	/**
	 * Pager position of the page showing mCurrentDateTime; only differences from it matter.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;
	/** mOverviews 所属的成员, 第一次请求前为 null */
	private Integer mLoadedMemberId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kaoqin_overview_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
		mViewPager = (InfiniteViewPager) view.findViewById(R.id.clocking_overview_viewPage);
		mDateTitle = (TextView) view.findViewById(R.id.clocking_overview_date_title);
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		mViewPagerAdapter = new OverviewViewPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(new InfinitePagerAdapter(mViewPagerAdapter));
		loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The month delta equals the page delta: moving from OFFSET to OFFSET+2 goes two
				// months forward, and one swipe back goes one month back.
				mCurrentDateTime = LeaveFragment.plusMonths(mCurrentDateTime, position - mCurrentPosition);
				mCurrentPosition = position;
				mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
				// Cached months appear at once; a fetch started below fills in the rest through
				// its own refreshView.
				refreshView();
				if (!mYears.contains(mCurrentDateTime.getYear())) {
					loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
				}
				setProgress();
			}
		});
		view.findViewById(R.id.clocking_overview_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mCurrentPosition - 1, true);
			}
		});
		view.findViewById(R.id.clocking_overview_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mCurrentPosition + 1, true);
			}
		});
		mClockingAct.menu.addIgnoredView(mViewPager);
	}

	public void loadData(int memberId) {
		loadData(memberId, mCurrentDateTime.getYear());
	}

	/** 取 memberId (0 为自己) 某一年各月的概况, 追加到 mOverviews; 换了成员时先清空已取的月份和年份 */
	public void loadData(int memberId, final int year) {
		// A different member invalidates every cached month and year; the same member keeps them.
		if (mLoadedMemberId != null && mLoadedMemberId != memberId) {
			mOverviews.clear();
			mYears.clear();
		}
		mLoadedMemberId = memberId;
		isRequest = true;
		// Stored back on the activity so later page changes request data for this member.
		mClockingAct.mCurrentMemberId = memberId;
		// Marked before the response so paging in the meantime doesn't request the year again; an
		// HTTP failure removes it so the next visit retries.
		mYears.add(year);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (memberId != 0) {
			params.put("member_id", memberId);
		}
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("year", year);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.KAOQIN_OVERVIEW, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				isRequest = false;
				// A response arriving after the view is destroyed is dropped, including the
				// setProgress call that would touch its pages.
				if (getView() == null) return;
				try {
					if (status.getCode() == 200 && object != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e) {
							// If the body doesn't parse, it is parsed again without its first
							// character.
							jsonObject = new JSONObject(object.substring(1));
						}
						if ("0".equals(jsonObject.getString("code"))) {
							String data = jsonObject.getString("data");
							if (data != null && !data.equals("")) {
								ArrayList<Overview> overviews = Overview.json2List(data);
								if (overviews != null) mOverviews.addAll(overviews);
							}
							// Runs even for empty data, so every visible page gets its month, null
							// included.
							refreshView();
						} else {
							ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
						}
					} else {
						mYears.remove(year);
						Toast.makeText(mClockingAct, getString(R.string.situation_record) + getString(R.string.toast_service_nodata), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, a server error, an HTTP failure or a parse exception, so
				// the spinner always clears while the view exists.
				setProgress();
			}
		});
	}

	/** 某年某月的概况, 没有则为 null */
	public Overview getOverviewData(int year, int month) {
		// Linear scan; if a month appears twice, the entry added first wins.
		for (Overview o : mOverviews) {
			if (o.getStatistics_year() == year && o.getStatistics_month() == month) return o;
		}
		return null;
	}

	/** 当前页及左右两页显示本月、下月、上月的概况 */
	private void refreshView() {
		for (int offset = -1; offset <= 1; offset++) {
			// LastDay clamps an overflowing day, e.g. the 31st plus one month lands on the 30th of
			// a 30-day month instead of spilling into the next month, which keeps the year and
			// month right.
			DateTime month = mCurrentDateTime.plus(0, offset, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
			// At position 10, the offsets -1, 0 and 1 fill slots 1, 2 and 3.
			OverviewDataFragment fragment = (OverviewDataFragment) mViewPagerAdapter.getItem((mCurrentPosition + offset) % NUMBER_OF_PAGES);
			fragment.setmOverview(getOverviewData(month.getYear(), month.getMonth()));
		}
	}

	public void setProgress() {
		OverviewDataFragment fragment = (OverviewDataFragment) mViewPagerAdapter.getItem(mCurrentPosition % NUMBER_OF_PAGES);
		if (isRequest) {
			fragment.showProgress();
		} else {
			fragment.hideProgress();
		}
		// A month with no data shows the no-record notice, including while its year is still
		// loading.
		if (fragment.getmOverview() == null) {
			fragment.showNoRecord();
		} else {
			fragment.hideNoRecord();
		}
	}
}
