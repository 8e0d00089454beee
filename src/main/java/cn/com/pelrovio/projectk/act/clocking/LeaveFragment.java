/*
 * Shows one member's leave applications month by month in a ViewPager of four reused list pages.
 * loadData fetches a whole year at a time and appends the results to mApplies. fillAdapters
 * filters mApplies into the pages for the current month and the months on either side, and
 * setProgress decides what the current page shows. Paging moves mCurrentDateTime by the page
 * difference and fetches a year only the first time it is reached; a refresh clears both caches
 * and fetches the current year again.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.DialogInterface;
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
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假记录: 按月翻页 (与 ExtraWorkFragment 同样的四页循环 ViewPager), 每次向服务器取一整年
 * (CLOCKING_EXTRA_WORK, type=1), 长按未审批的记录可撤销 (CLOCKING_DELETE_ACTION)。
 * OutworkApplyFragment 复用本类, 只换申请类型和界面 id。
 */
public class LeaveFragment extends Fragment implements ExtraWorkListViewFragment.OnListviewRefreshListener, Cancelnterface {

	/**
	 * date4j pattern: the year, then the month number followed by 月.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	/**
	 * The pager adapter must hold at least this many fragments, since pages map to them by
	 * position % NUMBER_OF_PAGES.
	 */
	public static final int NUMBER_OF_PAGES = 4;

	/**
	 * Every application fetched so far for all loaded years, in the order the replies arrived.
	 */
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	/** 已经请求过的年份 */
	public HashSet<Integer> mYears = new HashSet<Integer>();

	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	private InfiniteViewPager mViewPager;
	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
	private TextView mDateTitle;
	private DateTime mCurrentDateTime;
	/**
	 * True while a year request is in flight; setProgress shows the spinner only while this is set
	 * and the current page is empty.
	 */
	private boolean isRequest = false;
	/**
	 * Must equal the page that InfiniteViewPager selects in setAdapter, or the month arithmetic in
	 * onPageSelected starts from the wrong position.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;

	/** 申请类型: 1 请假 */
	protected int getApplyType() {
		return 1;
	}

	/** 布局及其中 ViewPager、左右箭头、日期标题、进度条的 id */
	protected int[] getLayoutIds() {
		// Callers index this array by position 0 to 5, so an override must keep the same order.
		return new int[] { R.layout.kaoqin_leave_record_layout, R.id.clocking_leave_viewPage, R.id.clocking_leave_left_arrow,
				R.id.clocking_leave_right_arrow, R.id.clocking_leave_date_title, R.id.clocking_leave_progress_wrapper };
	}

	/** 读取并清除"需要刷新"标志 (提交申请后由 ExtraWorkApply 置位) */
	protected boolean takeRefreshFlag() {
		boolean flag = GlobalVar.CLOCKING_LEAVE_REFRESH;
		// Cleared on read, so a submitted application triggers only one refresh.
		GlobalVar.CLOCKING_LEAVE_REFRESH = false;
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (takeRefreshFlag()) {
			onRefresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutIds()[0], null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int[] ids = getLayoutIds();
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
		mViewPager = (InfiniteViewPager) view.findViewById(ids[1]);
		mDateTitle = (TextView) view.findViewById(ids[4]);
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));

		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());
		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
		// The view can be created again while these fields live on, so the caches are cleared to
		// match the new adapters, which start empty.
		mListAdapters.clear();
		mApplies.clear();
		mYears.clear();
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			ExtraWorkListViewAdapter adapter = new ExtraWorkListViewAdapter(mClockingAct, new ArrayList<ClockingApply>(), this);
			mListAdapters.add(adapter);
			fragments.get(i).setListAdapter(adapter);
			fragments.get(i).setOnRefreshListener(this);
		}
		mViewPager.setAdapter(new InfinitePagerAdapter(mViewPagerAdapter));
		loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 每翻一页移动一个月
				mCurrentDateTime = plusMonths(mCurrentDateTime, position - mCurrentPosition);
				mCurrentPosition = position;
				mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
				fillAdapters();
				// A year not yet requested is fetched; otherwise the cached applications have
				// already filled the pages, and only the page state is updated.
				if (!mYears.contains(mCurrentDateTime.getYear())) {
					loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
				} else {
					setProgress();
				}
			}
		});
		view.findViewById(ids[2]).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mCurrentPosition - 1, true);
			}
		});
		view.findViewById(ids[3]).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mCurrentPosition + 1, true);
			}
		});
		mClockingAct.menu.addIgnoredView(mViewPager);
	}

	public void loadData(int memberId) {
		// Fetches the year of the month now shown.
		loadData(memberId, mCurrentDateTime.getYear());
	}

	/** 取 memberId (0 为自己) 某一年的申请, 追加到 mApplies */
	public void loadData(int memberId, int year) {
		isRequest = true;
		setProgress();
		// Remembers the member, so later page changes and refreshes load the same person.
		mClockingAct.mCurrentMemberId = memberId;
		// The year is marked when the request is sent, not when it succeeds; onRefresh is what
		// clears the set.
		mYears.add(year);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Member 0 sends no member_id at all.
		if (memberId != 0) {
			params.put("member_id", memberId);
		}
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("type", getApplyType());
		params.put("action_time", year);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				isRequest = false;
				// A reply that arrives after the view is gone is dropped before any view lookup;
				// isRequest has already been cleared above.
				if (getView() == null) return;
				getView().findViewById(getLayoutIds()[5]).setVisibility(View.GONE);
				try {
					if (status.getCode() == 200 && object != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e) {
							// A reply that does not parse is tried again without its first
							// character; a second failure ends in the outer catch.
							jsonObject = new JSONObject(object.substring(1));
						}
						if ("0".equals(jsonObject.getString("code"))) {
							String data = jsonObject.getString("data");
							if (data != null && !data.equals("")) {
								ArrayList<ClockingApply> applies = ClockingApply.json2List(data);
								// Results are appended, so mApplies can hold several years at
								// once; onRefresh clears it first.
								if (applies != null) mApplies.addAll(applies);
							}
							fillAdapters();
						} else {
							ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
						}
					} else {
						Toast.makeText(mClockingAct, R.string.toast_public_connecterror, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends the pull-to-refresh animation on all four pages, whatever the result.
				for (ExtraWorkListViewFragment fragment : mViewPagerAdapter.getFragments()) {
					fragment.setRefreshComplete();
				}
				setProgress();
			}
		});
	}

	/** 当前页及左右两页分别显示本月、下月、上月的申请 */
	private void fillAdapters() {
		// Slots follow positions: at page 1002 the previous, current and next months go to slots
		// 1, 2 and 3, and the fourth slot is filled once it becomes a neighbour.
		for (int offset = -1; offset <= 1; offset++) {
			DateTime month = plusMonths(mCurrentDateTime, offset);
			ArrayList<ClockingApply> list = new ArrayList<ClockingApply>();
			for (ClockingApply apply : mApplies) {
				// Applications are matched by their own year and month, so one year's fetch fills
				// every month page of that year.
				if (apply.getYear() == month.getYear() && apply.getMonth() == month.getMonth()) {
					list.add(apply);
				}
			}
			ExtraWorkListViewAdapter adapter = mListAdapters.get(slot(mCurrentPosition + offset));
			adapter.setmClockings(list);
			adapter.notifyDataSetChanged();
		}
	}

	/** date4j adds only amounts of 0 or more: earlier months are subtracted */
	static DateTime plusMonths(DateTime dateTime, int months) {
		// Both branches use DayOverflow.LastDay, so a day past the end of the target month becomes
		// that month's last day, for example the 31st moved into a 30-day month becomes the 30th.
		return months >= 0 ? dateTime.plus(0, months, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay)
				: dateTime.minus(0, -months, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
	}

	private int slot(int position) {
		return position % NUMBER_OF_PAGES;
	}

	/** 当前页显示 进度 / 无记录 / 列表 之一 */
	public void setProgress() {
		ExtraWorkListViewFragment fragment = mViewPagerAdapter.getFragments().get(slot(mCurrentPosition));
		// A non-empty list always wins, so data already held is shown even while another year is
		// loading.
		boolean empty = mListAdapters.get(slot(mCurrentPosition)).getmClockings().size() == 0;
		if (!empty) {
			fragment.hideProgress();
			fragment.hideNoRecord();
			fragment.showListview();
		} else if (isRequest) {
			fragment.showProgress();
			fragment.hideNoRecord();
			fragment.hideListview();
		} else {
			fragment.hideProgress();
			fragment.showNoRecord();
			fragment.hideListview();
		}
	}

	@Override
	public void onRefresh() {
		// Both caches are cleared so the current year is fetched again and no application is
		// counted twice.
		mYears.clear();
		mApplies.clear();
		loadData(mClockingAct.mCurrentMemberId);
	}

	/** 长按撤销: 只有还未审批 (active == 0) 的申请可以撤销 */
	@Override
	public void cancel(int position) {
		// position indexes the current page's adapter, which holds only the applications of the
		// month shown.
		final ClockingApply apply = (ClockingApply) mListAdapters.get(slot(mCurrentPosition)).getItem(position);
		if (apply.getActive() != 0) return;
		ComfirmDialogUtil.showDialogListener(getActivity(), getString(R.string.prompt_cancel_leave), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteApply(apply.getAction_id());
			}
		});
	}

	private void deleteApply(int actionId) {
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("action_id", actionId);
		mAQuery.ajax(HttpAddress.CLOCKING_DELETE_ACTION, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// The dialog is closed as soon as the reply arrives, whatever the result.
				ProgressBar_util.stopProgressDialog();
				try {
					if (status.getCode() == 200 && object != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e) {
							jsonObject = new JSONObject(object.substring(1));
						}
						if ("0".equals(jsonObject.getString("code"))) {
							Toast.makeText(mClockingAct, R.string.undo_success, Toast.LENGTH_LONG).show();
							// 触发当前页的下拉刷新, 经 onRefresh 重新加载
							mViewPagerAdapter.getFragments().get(slot(mCurrentPosition)).setOnRefreshing();
						} else {
							ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
						}
					} else {
						Toast.makeText(mClockingAct, R.string.toast_public_connecterror, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
