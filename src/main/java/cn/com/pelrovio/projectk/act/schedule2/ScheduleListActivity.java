/*
 * Shows a month's events in a pull-to-refresh list, taking the year and month from the launching
 * intent. The base activity's initView, initVariable and initData set up the list view, the
 * request fields and the adapter; loadData needs all three before it runs. Each reply replaces the
 * shared mEvents list, re-sorts it with today's events first and notifies the adapter. The
 * activity registers on the bus while it is alive and reloads the first page when ScheduleLayout
 * signals a finished toggle. Tapping a row opens the editor, and the right action-bar button opens
 * the editor with a new event starting now.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有日程
 *
 */
public class ScheduleListActivity extends LegWorkBaseActivity {

	private PullToRefreshListView mListView;
	private ScheduleListAdapter mAdapter;
	private AQuery mAQuery;
	/**
	 * Joined as year-month, these select the month the server lists.
	 */
	private String mYear, mMonth;
	private View mProgressView, mNoDateView;
	private List<Event> mEvents = Lists.newArrayList();
	/**
	 * Today's bounds are fixed when the activity is created. Only sortData uses them, to put
	 * today's events first.
	 */
	private DateTime mTodayStart = DateTime.now(TimeZone.getDefault()).getStartOfDay();
	private DateTime mTodayEnd = DateTime.now(TimeZone.getDefault()).getEndOfDay();

	@Override
	protected void initView() {
		mListView = getView(R.id.listview);
		mListView.setRefreshingLabel(getString(R.string.schedule2_txt_20));
		mListView.setPullLabel(getString(R.string.schedule2_txt_21), PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setPullLabel(getString(R.string.schedule2_txt_22), PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setReleaseLabel(getString(R.string.schedule2_txt_23), PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setReleaseLabel(getString(R.string.schedule2_txt_24), PullToRefreshBase.Mode.PULL_FROM_END);
		mProgressView = getView(R.id.progress);
		mNoDateView = getView(R.id.nodata_wrapper);
	}

	@Override
	protected void initVariable() {
		mAQuery = new AQuery(this);
		BusProvider.getInstance().register(this);

		mYear = getIntent().getStringExtra("year");
		mMonth = getIntent().getStringExtra("month");

	}

	@Override
	protected void initData() {
		// The adapter keeps a reference to mEvents itself, so loadData updates the shown rows by
		// changing this list and calling notifyDataSetChanged.
		mAdapter = new ScheduleListAdapter(mEvents, ScheduleListActivity.this);
		mListView.setAdapter(mAdapter);
		loadData(0);

	}

	/**
	 * Fetches one page for the month, where offset 0 is the first page; the server is asked for up
	 * to 1000 events per page.
	 */
	private void loadData(final int offset) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("date_time", mYear + "-" + mMonth);//2015-04
		params.put("offset", offset);
		params.put("per_page", 1000);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// The refresh and progress indicators are stopped before any checks, so they end
				// on every reply, including a bad status or unparsable JSON.
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				if (status.getCode() == 200 && object != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(object);
						Log.i("zj", "EditEventActivity submit result = " + object);
						if (jsonObject.getInt("code") == 0) {
							List<Event> events = null;
							events = Event.json2List(jsonObject.getString("data"));
							// An empty or null first page clears the current list.
							if (events == null || events.size() == 0) {
								if (offset == 0) {
									mEvents.clear();
									mAdapter.notifyDataSetChanged();
								}
							} else if (offset == 0) {
								mEvents.clear();
								mEvents.addAll(events);
								sortData(mEvents);
								mAdapter.notifyDataSetChanged();
							}

							if (mEvents == null || mEvents.size() == 0) {
								mNoDateView.setVisibility(View.VISIBLE);
								mProgressView.setVisibility(View.GONE);
							}
						} else {
							ShowServiceMessage.Show(ScheduleListActivity.this, jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				mNoDateView.setVisibility(View.VISIBLE);
				mProgressView.setVisibility(View.GONE);
			}
		});
	}

	private void sortData(List<Event> events) {
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event obj1, Event obj2) {
				// Worked example: if both events are today, with starts of 100 and 200, the result
				// keeps its default of -1, so the earlier event comes first. If obj1 is not today
				// but obj2 is, the result is 1, so obj1 goes after obj2.
				int result = -1;
				boolean today2 = obj2.start >= mTodayStart.getMilliseconds(TimeZone.getDefault()) / 1000 && obj2.start <= mTodayEnd.getMilliseconds(TimeZone.getDefault()) / 1000;
				// Event starts are in seconds while DateTime milliseconds are divided by 1000 to
				// compare in the same unit. Today's events come first; each part is in start order.
				if (obj1.start < mTodayStart.getMilliseconds(TimeZone.getDefault()) / 1000 || obj1.start > mTodayEnd.getMilliseconds(TimeZone.getDefault()) / 1000) {
					if (today2)
						result = 1;
					else if (obj1.start >= obj2.start)
						result = obj1.start > obj2.start ? 1 : 0;
				} else if (today2 && obj1.start >= obj2.start)
					result = obj1.start > obj2.start ? 1 : 0;
				return result;
			}
		});
	}

	@Override
	protected void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ScheduleListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ScheduleListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// More events are requested only when the list holds a non-zero multiple of 10,
				// using the current row count as the next offset. With 20 events the offset is 20;
				// with 13 the pull simply ends.
				if (mEvents != null && mEvents.size() != 0 && mEvents.size() % 10 == 0) {
					loadData(mAdapter.getCount());
				} else {
					// Otherwise the pull is ended through the handler, after this callback has
					// returned.
					mHandler.sendEmptyMessage(0);
				}

			}

		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The list's position 0 is taken by a header row, so the first event is at
				// position 1, hence the subtraction.
				Event event = mEvents.get(i - 1);
				Intent intent = new Intent(ScheduleListActivity.this, EditEventActivity.class);
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		Intent intent = new Intent(this, EditEventActivity.class);
		Event event = new Event();
		// A new event starts now, in seconds to match Event.start; the editor receives it as the
		// event to create.
		event.start = System.currentTimeMillis() / 1000;

		intent.putExtra("event", event);
		startActivity(intent);
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.schedule2_txt_25);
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
		return R.layout.schedule_list_layout;
	}

	/**
	 * Handles only message 0, which closes the pull-to-refresh indicator.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					mListView.onRefreshComplete();
					break;
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in initVariable, so a destroyed activity no longer receives
		// reload signals.
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Receives the plain Object posted by ScheduleLayout after a finish toggle, shows the refresh
	 * indicator and reloads the first page.
	 */
	@Subscribe
	public void refreshData(Object obj) {
		mListView.setRefreshing();
		loadData(0);
	}

}
