/*
 * Lists the colleagues taking one course, fetched from the server a page at a time using offset
 * and per_page. Pull-down and the first setRefreshing both call loadData(0), which replaces the
 * list; pull-up calls loadData with the current list size, which appends. Each response ends the
 * refresh, then either reports an error or merges the page into mColleagues. That is the same list
 * the adapter holds. The response also decides whether pull-up stays available.
 */
package cn.com.bc.pk.sd.act.course;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Colleague;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同事们：参加这门课程的同事列表（课程详情九宫格第一格，extra "course_id"）
 */
public class ColleaguesAct extends BaseActivity {

	/**
	 * Page size: sent as per_page, and also the threshold below which a page counts as the last
	 * one.
	 */
	private static final int ITEM_NUMBER = 10;

	private PullToRefreshListView mListView;
	private List<Colleague> mColleagues = new ArrayList<Colleague>();
	private ColleagueListAdapter mListAdapter;
	private String mCourseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 与资料页同样是标题栏加一个下拉列表，借用它的布局；先设布局，BaseActivity 才能接上标题栏的返回键
		setContentView(R.layout.infomation_layout);
		super.onCreate(savedInstanceState);
		setTitle("同事们");
		mCourseId = getIntent().getStringExtra("course_id");
		mListView = (PullToRefreshListView) findViewById(R.id.infomation_listview);
		mListAdapter = new ColleagueListAdapter(this, mColleagues);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getUpdatedLabel());
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getUpdatedLabel());
				// The offset is the count already loaded, e.g. after two full pages mColleagues
				// holds 20 items, so the next request starts at offset 20.
				loadData(mColleagues.size());
			}
		});
		// 刷新监听由 setRefreshing 触发，取第一页
		mListView.setRefreshing();
	}

	private String getUpdatedLabel() {
		return DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	/**
	 * 从 offset 起取一页同事；offset 为 0 时替换整个列表
	 */
	private void loadData(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("course_id", mCourseId);
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);
		mAQuery.ajax(HttpAddress.COLLEAGUE_LIST, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// Mode goes back to both directions on every response, failures included, so a
				// failed request leaves pull-up enabled; a short page below narrows it again.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.onRefreshComplete();
				if (result == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				debug("result = " + result);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") != 0) {
						// A non-zero code stops here and leaves the current list untouched; the
						// code is passed on as text.
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
						return;
					}
					List<Colleague> list = new Gson().fromJson(json.getString("data"),
							new TypeToken<List<Colleague>>() {
							}.getType());
					// The old list is cleared only once the new page has parsed, so a refresh that
					// fails keeps showing the earlier rows.
					if (offset == 0) {
						mColleagues.clear();
					}
					if (list != null) {
						mColleagues.addAll(list);
					}
					// 不足一页说明已取完，只留下拉刷新
					if (list == null || list.size() < ITEM_NUMBER) {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					mListAdapter.notifyDataSetChanged();
				} catch (JsonSyntaxException e) {
					// Parse errors are only logged; the list stays as it was and the mode stays
					// BOTH.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
