/*
 * Shows a course's discussion list in a pull-to-refresh list and opens the screens for reading or
 * writing a discussion. Pulling down reloads the first page and pulling up appends the next one,
 * both through loadData, which fetches pages of ten from the discussion list address and fills the
 * list shared with the adapter. Tapping a row opens DiscussionDetail for that question, the
 * title-bar button opens DiscussionNew for a new post, and a Handler given to the adapter opens
 * DiscussionNew as a reply to the row whose index arrives in the message.
 */
package cn.com.bc.pk.sd.act.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 讨论
 * 
 */

public class DiscussionAct extends BaseActivity {

	/**
	 * Backing list shared with the adapter; loadData clears it for a first-page load and appends
	 * later pages, and its size is the offset of the next pull-up request.
	 */
	private List<Discussion> mDiscussions = new ArrayList<Discussion>();
	private DiscussionListAdapter mListAdapter;
	@ViewInject(R.id.discussion_listview)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.title_image_l)
	private ImageView mImgBack;
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	/**
	 * Page size sent as per_page on every request.
	 */
	private static final int ITEM_NUMBER = 10;
	@ViewInject(R.id.title_text)
	TextView mTxtTitle;
	@ViewInject(R.id.nodata)
	View mNoData;
	/**
	 * Course id from the launching intent, sent with every list request and passed on to
	 * DiscussionNew.
	 */
	private String mCourseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are injected only after the layout is set, and initVariable and initListener use
		// the injected views, so this order must be kept.
		setContentView(R.layout.discussion_list_layout);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initVariable();
		initListener();
		initData();
	}

	private void initData() {
		mTxtTitle.setText("讨论");
		// setRefreshing starts the first load through the refresh listener set in initListener,
		// which is why initData runs after initListener.
		mListView.setRefreshing();
		this.setRightButtonListener(R.drawable.icon_xie_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DiscussionAct.this,
								DiscussionNew.class);
						intent.putExtra("course_id", mCourseId);
						// Passes 0 as the parent id, while the reply handler passes the chosen
						// row's question id.
						intent.putExtra("parent_id", 0L);
						startActivity(intent);
					}
				});
	}

	@SuppressLint("NewApi")
	private void initVariable() {
		mCourseId = getIntent().getExtras().getString("course_id", null);
		// The adapter is created and attached only when a course id was supplied; otherwise the
		// list has no adapter.
		if (mCourseId != null) {
			mListAdapter = new DiscussionListAdapter(this, mDiscussions,
					handler);
			mListView.setAdapter(mListAdapter);
		}
	}

	private void initListener() {
		mImgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 刷新监听
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase arg0) {
				String label = DateUtils
						.formatDateTime(
								DiscussionAct.this.getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				arg0.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Offset 0 makes loadData replace the whole list with the first page.
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase arg0) {
				String label = DateUtils
						.formatDateTime(
								DiscussionAct.this.getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				arg0.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The next page starts at the current size; for example, with 20 rows loaded, the
				// request uses offset=20 and per_page=10.
				loadData(mDiscussions.size());
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(DiscussionAct.this, DiscussionDetail.class);
				// The position includes the pull-to-refresh header row, so position 1 maps to
				// adapter item 0.
				intent.putExtra("question_id", mListAdapter.getItem(
						position - 1).getQuestion_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests one page starting at offset, then either replaces the list (offset 0) or appends to
	 * it, and ends the refresh spinner in every callback.
	 */
	private void loadData(final int offset) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",
				Login_util.getInstance().getToken(getActivity()));
		params.addQueryStringParameter("course_id", mCourseId);
		System.out.println("course_id:" + mCourseId);
		params.addQueryStringParameter("offset", offset + "");
		params.addQueryStringParameter("per_page", ITEM_NUMBER + "");
		// Responses can be served from the xUtils cache for 3000 ms, so a repeated request within
		// three seconds may not reach the server.
		mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
		mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpAddress.DISCUSSION_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mListView.onRefreshComplete();
						Toast.makeText(getActivity(), R.string.error_connect,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						debug("result = " + arg0.result);
						debug("cache = " + arg0.resultFormCache);
						debug("reasonPhrase = " + arg0.reasonPhrase);
						mListView.onRefreshComplete();
						// A cached result is accepted even without a 200 status.
						if (arg0 == null
								|| (arg0.statusCode != 200 && !arg0.resultFormCache)) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
							showNoData();
							return;
						}
						if (arg0.result == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
							return;
						}
						try {
							JSONObject object = new JSONObject(arg0.result);
							// data is read before code is checked, so a reply with no data object
							// goes to the JSONException branch and shows the no-data view.
							JSONObject data = object.getJSONObject("data");
							if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(getActivity(),
										object.getString("code"));
								
									showNoData();
							} else {
								List<Discussion> discussions = Discussion
										.json2List(data.getString("result"));
								if (offset == 0) {
									// The old rows are cleared only after a successful parse, so
									// they stay on screen when a refresh fails.
									mDiscussions.clear();
								}
								if (discussions == null
										|| discussions.size() == 0) {
									// An empty page still tells the adapter that the list may
									// have been cleared on offset 0.
									mListAdapter.notifyDataSetChanged();
									return;
								}
								mDiscussions.addAll(discussions);
								mListAdapter.notifyDataSetChanged();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							showNoData();
						} catch (JSONException e) {
							e.printStackTrace();
							showNoData();
						}

					}
				});
	}

	/**
	 * msg.what is used as the adapter index of the row being replied to; that row's question id
	 * becomes the new post's parent.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(DiscussionAct.this, DiscussionNew.class);
			intent.putExtra("course_id", mCourseId);
			intent.putExtra("parent_id", mListAdapter.getItem(msg.what)
					.getQuestion_id());
			startActivity(intent);
		}
	};

	private void showNoData() {
		mNoData.setVisibility(View.VISIBLE);
	}

}
