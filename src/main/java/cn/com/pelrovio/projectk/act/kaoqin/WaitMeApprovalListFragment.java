/*
 * Shows a pull-to-refresh list of clocking applications awaiting the user's approval, fetched from
 * the server with a request of type 3. Data flows from the AJAX callback in loadData into the
 * shared mApplies list, which the adapter displays. The adapter's submit callback and the global
 * refresh flag checked in onResume both clear that list and reload it. Setup must run in the order
 * onViewCreated uses: the activity and its AQuery first, then the views, then the listeners,
 * because listener setup calls loadData, which needs all of them.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

public class WaitMeApprovalListFragment extends Fragment {

	private static final String TAG = "zj";
	private static final boolean DEBUG = true;

	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	private View mProgressWrapper;

	private PullToRefreshListView mListView;
	private WaitMeApprovalListAdapter mAdapter;
	/**
	 * Handed to the adapter and only changed in place here (clear and addAll), never reassigned.
	 */
	private ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wait_me_approval_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initVariable();
		initView();
		initListViewListener();
	}

	private void initListViewListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The "last updated" label shows the current date and time with abbreviated month
				// and weekday names.
				String label = DateUtils.formatDateTime(mClockingAct, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				loadData();
			}
		});
		// After a submission the adapter's callback hides the list behind the progress view and
		// reloads.
		mAdapter = new WaitMeApprovalListAdapter(mClockingAct, mApplies, new WaitMeApprovalListAdapter.SubmitCallBack() {
			@Override
			public void onRefresh() {
				debug("WaitMeActivity onRefresh");
				mProgressWrapper.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);

				mApplies.clear();
				loadData();
			}
		});
		mListView.setAdapter(mAdapter);

		// The first load runs only after the adapter is attached, because the response handler
		// calls mAdapter.notifyDataSetChanged.
		loadData();
	}

	@Override
	public void onResume() {
		debug("WaitMeApprovalListFragment onResume");
		// The static flag is set elsewhere to ask for a reload when the fragment resumes; it is
		// reset once the request is sent, not when the request completes.
		if (GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH) {
			debug("CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH");
			mApplies.clear();
			loadData();
			GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = false;
		}
		super.onResume();
	}
	
	@Override
	public void onStart() {
		debug("WaitMeApprovalListFragment onStart");
		super.onStart();
	}

	private void initView() {
		mProgressWrapper = mClockingAct.findViewById(R.id.wait_me_list_progress_wrapper);
		mListView = (PullToRefreshListView) mClockingAct.findViewById(R.id.wait_me_list_listview);
	}

	private void initVariable() {
		// Throws ClassCastException if the host is not a ClockingAct; the fragment also reuses
		// that activity's AQuery instance.
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	/**
	 * Posts the login token and type 3 to the KAOQIN_EXTRA_WORK address; the callback then chooses
	 * between showing the list, the no-data view or a toast.
	 */
	public void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mClockingAct));
		params.put("type", 3);
		mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Each response first hides the progress and no-data views, shows the list,
				// empties it and ends the refresh animation, so a failed load leaves an empty list
				// rather than stale rows.
				mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.GONE);
				mProgressWrapper.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				mApplies.clear();
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				try {
					if (status.getCode() == 200) {
						if (object != null && !"".equals(object)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(object);
							} catch (JSONException e) {
								// If parsing fails, the first character is dropped and parsing is
								// retried, which covers a body with one stray leading character; a
								// second failure is caught below and the list stays empty.
								jsonObject = new JSONObject(object.substring(1));
								e.printStackTrace();
							}
							// A code of 0 means success; "data" is read as a string, so "", "[]"
							// or an empty parsed list all show the no-data view.
							if (jsonObject != null && jsonObject.getInt("code") == 0) {
								String jsonStr = jsonObject.getString("data");
								if (jsonStr == null || jsonStr.equals("") || jsonStr.equals("[]")) {
									mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
								} else {
									ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
									if (data != null && data.size() != 0) {
										mApplies.addAll(data);
									} else {
										mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
									}
								}
								mAdapter.notifyDataSetChanged();
							} else {
								mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
								// A non-zero code is passed as text to ShowServiceMessage to show
								// the matching message.
								ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
							}
						} else {
							mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
						}
					} else {
						// Any status other than 200 only shows a server-busy toast; the no-data
						// view stays hidden, so the screen is simply empty.
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_servers_busy),
								Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Logs at info level under the tag "zj" only while DEBUG is true.
	 */
	void debug(String message) {
		if (DEBUG) {
			Log.i(TAG, message);
		}
	}
}
