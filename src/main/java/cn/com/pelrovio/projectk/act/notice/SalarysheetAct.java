/*
 * Lists the user's salary sheets in a pull-to-refresh list, loading pages from the server or, when
 * offline, from a cached first page. Both paths feed JSON into resolveJson, which appends beans to
 * listdata, the one list the adapter reads and that paging uses as its offset. A successful
 * first-page response is written to the cache under "salary", which the offline path reads back.
 * Tapping a row opens the detail screen for a result; a RESULT_OK reply removes that row using the
 * index remembered at tap time.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Salarysheet_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalarysheetAct extends BaseActivity {
	PullToRefreshListView noticeList;
	private static final int APP_ID_NOTICE = 0;
    private static final int SUB_ID_NOTICE = 15;

	NoticelistAddapter addapter;
	/**
	 * Shared by loading, paging, the adapter and row removal; its size is the offset sent for the
	 * next page.
	 */
	private List<Salarysheet_bean> listdata = new ArrayList<Salarysheet_bean>();
	AQuery aq;
	/**
	 * Index into listdata of the row last opened, kept so onActivityResult knows which row to
	 * remove.
	 */
	private int currentSelectIndex=0;
	/**
	 * Mode read from the layout at start, restored once data exists after being narrowed to
	 * pull-from-start on failure or an empty list.
	 */
	private PullToRefreshBase.Mode defaultMode;
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.notice);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.notice_title_1));
		aq = new AQuery(this);
		NotificationUtil.getInstance(SalarysheetAct.this).clearNotification(1000);//工资单
		noticeList = (PullToRefreshListView) findViewById(R.id.notice_listview);
		defaultMode = noticeList.getMode();
		noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getSalarysheetList(0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Paging uses the number of rows already held as the offset, e.g. 20 rows loaded
				// asks the server for rows from offset 20; an empty list never pages and only
				// stops the spinner.
				if(listdata.size()>0)
				getSalarysheetList(listdata.size());
				else
				noticeList.onRefreshComplete();
			}
		});

		// Putting the list into the refreshing state makes the library call the refresh listener,
		// which loads the first page at offset 0.
		noticeList.setRefreshing();
		noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Click positions run one ahead of listdata, so position 1 maps to element 0.
				intent.putExtra("NoticeBean", (Serializable) listdata.get(position-1));
				currentSelectIndex = (position-1);
				intent.setClass(getBaseContext(), SalarysheetDetialAct.class);
				startActivityForResult(intent, 0);
			}
		});
		addapter = new NoticelistAddapter();
		noticeList.setAdapter(addapter);
		NotificationUtil.getInstance(SalarysheetAct.this).clearNotification(APP_ID_NOTICE, SUB_ID_NOTICE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// The detail screen returns RESULT_OK only after a successful delete, so the
			// remembered row is dropped without a reload.
			listdata.remove(currentSelectIndex);
			addapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Offset 0 means a fresh first page that replaces the list; any other value appends a further
	 * page.
	 */
	private void getSalarysheetList(final int offset) {
		try {
			// Offline, only a first-page load is served from the cached first page; pulling up for
			// more while offline loads nothing and only stops the refresh spinner.
			if (!NetworkUtils.isNetworkConnected(getActivity())) // 没有网络时，获取缓存数据
			{
				if (offset == 0) {
					// Cleared before parsing so cached rows replace, rather than add to, what is
					// shown.
					listdata.clear();
					String json =CachePreferencesUtils.getCache(getActivity(), "salary"); 
					resolveJson(json);
				} else {
					noticeList.post(new Runnable() {
						@Override
						public void run() {
							noticeList.onRefreshComplete();
						}
					});
				}
			} else {
				getDataFromServer(offset);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A cache that is not a valid JSON array ends here; the spinner is stopped a second
			// later through a new Handler.
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					noticeList.onRefreshComplete();
				}
			}, 1000);
		}
	}
	/**
	 * Sends token, source and offset, and hands a valid "data" array to resolveJson; failures
	 * either show an error background or return without changing the list.
	 */
	public void getDataFromServer(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("offset", offset);
		aq.ajax(HttpAddress.SALARYSHEET_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// Stopped first so the spinner ends on every outcome, including the early returns
				// below.
				noticeList.onRefreshComplete();
				if (object_str == null) {
					noticeList.setFailureLoadBg(R.drawable.pub_connectfailed,getString(R.string.load_error_txt));
					// With no response, only pull-down stays enabled, so the user can retry from
					// the top but cannot page.
					noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					JSONObject object = null;
					try {
						object = new JSONObject(object_str);
					} catch (JSONException e) {
						// 防止第一个字符为不可见字符
						try {
							object = new JSONObject(object_str.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
					try {
						if (object.getInt("code") == 0) {
							if (offset == 0) {
								listdata.clear();
							}
							String jsonData = object.getString("data");
							// Only a non-empty first page is cached, so later pages never
							// overwrite the offline copy.
							if(offset==0&&jsonData!=null && jsonData.length()!=0)
							{
								CachePreferencesUtils.writeCache(getActivity(),"salary", jsonData);
							}
							resolveJson(jsonData);
						} else {
							// A non-zero code leaves the list as it was and shows the code through
							// ShowServiceMessage.
							ShowServiceMessage.Show(getActivity(),object.getInt("code") + "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
	}

	/**
	 * Parses a JSON array of sheet objects; any missing field throws JSONException before listdata
	 * changes, since rows gather in a separate list first.
	 */
	public void resolveJson(String jsonData) throws JSONException {
		List<Salarysheet_bean> moredata = new ArrayList<Salarysheet_bean>();
		JSONArray subArray = new JSONArray(jsonData);
		for (int i = 0; i < subArray.length(); i++) {
			JSONObject item = subArray.getJSONObject(i);
			Salarysheet_bean bean = new Salarysheet_bean();
			bean.setWage_list_id(item.getString("wage_list_id"));
			bean.setWage_id(item.getString("wage_id"));
			bean.setMember_id(item.getString("member_id"));
			bean.setCompany_id(item.getString("company_id"));
			bean.setEmail(item.getString("email"));
			bean.setName(item.getString("name"));
			bean.setStatus(item.getString("status"));
			bean.setCreate_date(item.getString("create_date"));
			bean.setWage_name(item.getString("wage_name"));
			bean.setAvatar(item.getString("avatar"));
			bean.setMember_name(item.getString("member_name"));
			bean.setTitle_field(item.getString("title_field"));
			bean.setData(item.getString("data"));
			bean.setData_length(item.getInt("data_length"));
			moredata.add(bean);
		}
		if (!moredata.isEmpty())
			listdata.addAll(moredata);
			// An empty batch, such as a page past the end, adds nothing and shows a "no more data"
			// toast.
			if(moredata.size()==0){
				Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			}
			// With no rows at all, the empty background is shown and pull-up is disabled;
			// otherwise the saved default mode returns.
			if(listdata.size()==0)
			{
				noticeList.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
				noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			else
			{
				noticeList.setMode(defaultMode);
			}
			
			noticeList.onRefreshComplete();
			addapter.notifyDataSetChanged();
	}

	/**
	 * Reads listdata directly, so every change to it must be followed by notifyDataSetChanged.
	 */
	class NoticelistAddapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only its three text fields are overwritten.
			View rootView = convertView;
			if (rootView == null) {
				// 导入布局并赋值给convertview
				rootView = getLayoutInflater().inflate(R.layout.notice_item,null);
			}
			Salarysheet_bean bean = listdata.get(position);
			TextView title = (TextView) rootView.findViewById(R.id.username);// 标题
			TextView publisher = (TextView) rootView.findViewById(R.id.content);// 内容
			TextView time = (TextView) rootView.findViewById(R.id.time_content);
			title.setText(bean.getWage_name());
			
			String datestr = bean.getCreate_date();
			time.setText(datestr);
			publisher.setText(bean.getMember_name());
			return rootView;
		}
	}
}
