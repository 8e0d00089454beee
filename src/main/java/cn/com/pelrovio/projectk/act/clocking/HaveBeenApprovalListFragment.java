/*
 * A fragment that shows a pull-to-refresh list of clocking applications that have already been
 * approved, hosted inside ClockingAct. Once its view exists, it binds to the activity and looks up
 * its views, then attaches the refresh listener and adapter and starts a load. loadData picks a
 * source: the cached "clocking_has_approval" string when offline, or a token-authenticated request
 * otherwise. A successful response refreshes that cache. Both sources end in resolveJson, which
 * appends parsed entries to the mApplies list shared with the adapter and toggles the no-data
 * view.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HaveBeenApprovalListFragment extends Fragment {

	/**
	 * The adapter holds this same list object, so every load clears or appends to it and then
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();

	private ClockingAct mClockingAct;
	private PullToRefreshListView mListView;
	private HaveBeenApprovalListAdapter mAdapter;
	private AQuery mAQuery;
	private View mProgressWrapper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.have_been_approval_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: initView needs the activity set by initVariable. The listener setup
		// needs mListView and mProgressWrapper, and its closing loadData needs mAQuery.
		initVariable();
		initView();
		initListViewListener();
	}

	private void initListViewListener() {
		// pull to refresh
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// The label pairs the current date and time in abbreviated form and is shown as
				// the last-updated text before the reload starts.
				String label = DateUtils.formatDateTime(mClockingAct,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				loadData();
			}
		});

		// When a row action reports a change, this callback hides the list behind the progress
		// view, empties the list and reloads it.
		mAdapter = new HaveBeenApprovalListAdapter(mClockingAct, mApplies,
				new HaveBeenApprovalListAdapter.SubmitCallBack() {

					@Override
					public void onRefresh() {
						debug("HaveBeenList onRefresh");
						mProgressWrapper.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);

						mApplies.clear();
						loadData();
					}
				});
		mListView.setAdapter(mAdapter);
		// The first load runs only after setAdapter, so resolveJson's notifyDataSetChanged reaches
		// an attached adapter.
		loadData();
	}

	@Override
	public void onStart() {
		debug("WaitMeApprovalListFragment onStart");
		super.onStart();
	}

	private void initView() {
		// Views are found through the activity rather than the fragment's own view, so these ids
		// must be present in the activity's hierarchy.
		mProgressWrapper = mClockingAct
				.findViewById(R.id.have_been_list_progress_wrapper);
		mListView = (PullToRefreshListView) mClockingAct
				.findViewById(R.id.have_been_list_listview);
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	/**
	 * 加载数据，先检查有无网络，有就从服务器拿，无就从缓存拿，没缓存就拉倒
	 */
	public void loadData() {
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			// 没有网络从缓存拿数据
			String data = CachePreferencesUtils.getCache(getActivity(), "clocking_has_approval");
			// 隐藏进度框，显示数据视图
			mProgressWrapper.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.onRefreshComplete();
			// Existing items are cleared only when the cache holds text. With a null or empty
			// cache, the list is not cleared here, and resolveJson then shows the no-data view.
			if (data != null && data.length() != 0) {
				mAQuery.id(R.id.have_been_nodata_wrapper).getView()
						.setVisibility(View.GONE);

				mApplies.clear();
			}
			resolveJson(data);
		} else {
			loadDataFromServer();
		}
	}

	public void loadDataFromServer() {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// The login token is the only request parameter.
		params.put("token", Login_util.getInstance().getToken(mClockingAct));
		debug("loadDataFromServer");

		mAQuery.ajax(HttpAddress.CLOCKING_HAVE_BEEN_LIST, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// Each response first resets the screen: it hides the no-data and progress
						// views, empties the list and ends the refresh animation. The branches
						// below show the no-data view again where needed.
						mAQuery.id(R.id.have_been_nodata_wrapper).getView()
								.setVisibility(View.GONE);
						// 隐藏进度框，显示数据视图
						mProgressWrapper.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);

						mApplies.clear();
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();

						try {
							if (status.getCode() == 200) {
								if (json == null || "".equals(json)) {
									mAQuery.id(R.id.have_been_nodata_wrapper)
											.getView()
											.setVisibility(View.VISIBLE);
								} else {

									JSONObject jsonobject;
									try {

										jsonobject = new JSONObject(json);
									} catch (JSONException e) {
										// If the body does not parse, it is parsed again without
										// its first character. A second failure goes to the outer
										// JSONException catch, which shows the no-data view.
										jsonobject = new JSONObject(json
												.substring(1));
										e.printStackTrace();
									}

									// The body is expected to be an envelope in which code 0 means
									// success and "data" holds the list JSON as text. Any other
									// code is passed to ShowServiceMessage for display.
									if (jsonobject != null
											&& jsonobject.getInt("code") == 0) {
										String data = jsonobject
												.getString("data");

										if (data != null
												&& data.length() != 0) {
											// Only non-empty data is cached, so an offline load
											// shows the last successful non-empty result.
											CachePreferencesUtils.writeCache(getActivity(),
													"clocking_has_approval",
													data);
										}
										resolveJson(data);

									} else {
										mAQuery.id(
												R.id.have_been_nodata_wrapper)
												.getView()
												.setVisibility(View.VISIBLE);
										ShowServiceMessage.Show(mClockingAct,
												jsonobject.getString("code"));
									}
								}
							} else {
								// A non-200 status shows the no-data view together with a
								// connection-error toast.
								mAQuery.id(R.id.have_been_nodata_wrapper)
										.getView().setVisibility(View.VISIBLE);
								Toast.makeText(
										mClockingAct,
										mClockingAct.getResources()
												.getString(
														R.string.toast_public_connecterror),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e1) {
							e1.printStackTrace();
							// A missing string resource or unparseable JSON leaves the emptied
							// list on screen with the no-data view shown.
							mAQuery.id(R.id.have_been_nodata_wrapper).getView()
									.setVisibility(View.VISIBLE);
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							mAQuery.id(R.id.have_been_nodata_wrapper).getView()
									.setVisibility(View.VISIBLE);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private static final boolean DEBUG = true;
	private static final String TAG = "zj";

	/**
	 * Logs at info level under TAG. DEBUG is a constant true, so every call logs.
	 */
	void debug(String txt) {
		if (DEBUG) {
			Log.i(TAG, txt);
		}
	}

	/**
	 * 解析json并更新视图
	 */
	public void resolveJson(String data) {

		// A literal "[]" is treated as empty without being parsed.
		if (data == null || data.equals("") || data.equals("[]")) {
			mAQuery.id(R.id.have_been_nodata_wrapper).getView()
					.setVisibility(View.VISIBLE);
		} else {
			ArrayList<ClockingApply> applies = ClockingApply.json2List(data);
			if (applies == null || applies.size() == 0) {
				mAQuery.id(R.id.have_been_nodata_wrapper).getView()
						.setVisibility(View.VISIBLE);
			} else {
				// Entries are appended rather than replaced, so callers clear mApplies first to
				// avoid duplicates.
				mApplies.addAll(applies);
			}
		}
		mAdapter.notifyDataSetChanged();

	}

}
