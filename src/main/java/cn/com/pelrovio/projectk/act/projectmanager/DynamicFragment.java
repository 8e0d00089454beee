/*
 * Shows a project's DynamicBean entries in a pull-to-refresh list and fetches them from the server
 * page by page using an offset parameter. onViewCreated sets up fields, looks up views, attaches
 * the adapter and starts the first fetch, then wires the listeners. Pull-down sends offset 0, and
 * that response replaces the list. Pull-up sends the current entry count, and that response is
 * appended. While attached, the fragment is registered on the bus, and a non-null event resets the
 * offset and puts the list into its refreshing state.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DynamicFragment extends Fragment {
	private View mRootView;
	/**
	 * This is the index of the first entry to request. A value of 0 means the response replaces
	 * the list instead of extending it.
	 */
	private int offset = 0;
	private View mProgressView;
	private PullToRefreshListView mListView;
	private View mNoDataView;
	private AQuery mAquery;
	private DynamicAdapter mAdapter;
	private View mHeadLeft;
	private View mHeadRight;
	/**
	 * The host activity is cast to ProjectDetailActivity. getData and the comment button read its
	 * bean for the project id, so hosting this fragment in any other activity makes the cast throw
	 * ClassCastException.
	 */
	private ProjectDetailActivity mActivity;
	/**
	 * The adapter reads this same list object. Callbacks change it in place and then notify the
	 * adapter.
	 */
	private List<DynamicBean> mDynamicBeans = Lists.newArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.project_dynamic_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters. getData needs mAquery and mActivity from initVariable, and initData
		// attaches the adapter to the list found in initView.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initVariable() {
		mAquery = new AQuery(getActivity());
		mActivity = (ProjectDetailActivity) getActivity();
	}

	private void initView() {
		mProgressView = mRootView.findViewById(R.id.progress);
		mNoDataView = mRootView.findViewById(R.id.nodata);
		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
		mHeadLeft = mRootView.findViewById(R.id.head_left);
		mHeadRight = mRootView.findViewById(R.id.head_right);
	}

	private void initData() {
		mAdapter = new DynamicAdapter(getActivity(), mDynamicBeans);
		mListView.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mActivity));
		params.put("project_id", mActivity.bean.getProject_id());
		params.put("offset", offset);
		mAquery.ajax(HttpAddress.PROJECT_DYNAMIC_LIST, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);
				// Every callback ends the pull animation and hides the progress view before it
				// checks the result.
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				if (status.getCode() != 200) {
					Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A non-zero server code shows the server's message and leaves the current
						// entries untouched.
						if (jsonObject.getInt("code") != 0) {
							ShowServiceMessage.Show(mActivity, jsonObject.getString("code"));
						} else {
							// The data is parsed before the list is cleared. If parsing throws,
							// the old entries stay visible.
							List<DynamicBean> beans = DynamicBean.json2List(jsonObject.getString("data"));
							// A first-page response replaces the list. For example, after a
							// pull-up with 20 entries loaded, offset 20 is sent and the new
							// entries are appended after them.
							if (offset == 0) {
								mDynamicBeans.clear();
							}
							mDynamicBeans.addAll(beans);
							mAdapter.notifyDataSetChanged();
							if (mDynamicBeans == null || mDynamicBeans.size() == 0) {
								mNoDataView.setVisibility(View.VISIBLE);
							} else {
								mNoDataView.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				mProgressView.setVisibility(View.GONE);
				// On failure, entries that are already shown stay. The empty view appears only
				// when nothing has been loaded.
				if (mDynamicBeans.size() == 0) {
					mNoDataView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
				// The position counts the pull-to-refresh header row, so the entry index is
				// position minus one. Position 1 opens the first entry.
				intent.putExtra("bean", (Serializable) mDynamicBeans.get(position - 1));
				startActivity(intent);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				offset = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The next page starts right after the entries already held. With 10 loaded,
				// offset 10 is requested.
				offset = mDynamicBeans == null ? 0 : mDynamicBeans.size();
				getData();
			}
		});
		mHeadRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ProjectDynamicCommentActivity.class);
				// The comment screen receives type 3 and this project's id.
				intent.putExtra("type", 3);
				intent.putExtra("project_id", mActivity.bean.getProject_id());
				startActivity(intent);
			}
		});
		mHeadLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

	}

	/**
	 * The parameter type is Object, so Otto delivers any event posted on this bus here. Null
	 * events are ignored.
	 */
	@Subscribe
	public void refreshEvent(Object obj) {
		if (obj != null) {
			offset = 0;
			mListView.setRefreshing(true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistering here pairs with registering in onAttach, so events reach the fragment only
		// while it is attached.
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		BusProvider.getInstance().register(this);
	}
}
