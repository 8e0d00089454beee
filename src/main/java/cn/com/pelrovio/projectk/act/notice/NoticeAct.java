/*
 * Shows a paged, pull-to-refresh list of announcements and opens a tapped one in NoticeDetialAct.
 * A pull-down (also fired at startup and after a successful publish) loads the first page, and a
 * pull-up loads the next page. getNoitifies picks between the network and, when offline, the
 * cached first page. getDataFromServer and the offline path both hand JSON to resolveJson, which
 * replaces or extends listdata. The adapter and the item click handler read listdata directly, so
 * it must change only on the UI thread before notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 * 
 */
public class NoticeAct extends BaseActivity {
	private static final int APP_ID_NOTICE = 1000;
	private static final int SUB_ID_NOTICE = 15;
	PullToRefreshListView noticeList;
	ImageView back;;
	/**
	 * Backs the adapter. resolveJson replaces it on a first-page load and appends to it when
	 * paging.
	 */
	private List<Noticeslist_bean> listdata = new ArrayList<Noticeslist_bean>();

	NoticelistAddapter addapter;
	AQuery aq;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.notice);
		super.onCreate(arg0);
		setTitle(R.string.main_center_notice);
		// The compose button appears only when the user flag equals 1. Its request code 1 comes
		// back through onActivityResult.
		if (GlobalVar.UserInfo.announce_create == 1) {
			setRightButtonListener(R.drawable.icon_xie_xml,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), Notice_New.class);
					startActivityForResult(i, 1);
				}
			});
		}
		
		aq = new AQuery(this);
	
		noticeList = (PullToRefreshListView) findViewById(R.id.notice_listview);
		noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// An empty id means the first page: it replaces the list and, when online,
				// refreshes the cache.
				getNoitifies("");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Paging uses the last item's announce_id as min_id, so the server returns entries
				// after it. With an empty list there is no cursor, so the spinner is simply
				// stopped.
				if (listdata.size() > 0) {
					getNoitifies(listdata.get(listdata.size() - 1).getAnnounce_id());
				} else {
					noticeList.onRefreshComplete();
				}
			}

		});
		// Starting the refresh programmatically fires onPullDownToRefresh, so the first load takes
		// the same path as a manual pull-down.
		noticeList.setRefreshing();
		noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				// The pull-to-refresh list places its loading header at position 0, so positions
				// are shifted by one. For example, tapping the first notice gives position 1,
				// which maps to index 0.
				i.putExtra("NoticeBean", (Serializable) listdata.get(position - 1));
				i.setClass(getBaseContext(), NoticeDetialAct.class);
				startActivity(i);
			}
		});
		addapter = new NoticelistAddapter();
		noticeList.setAdapter(addapter);
		
		// Opening the list dismisses any pending announcement notification.
		NotificationUtil ntf = NotificationUtil.getInstance(this);
		ntf.clearGongGaoNotification();
	}

	/**
	 * getItem returns the position rather than the bean. Callers that need the bean read listdata
	 * instead.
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
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View View, ViewGroup parent) {
			if (View == null)
				View = getLayoutInflater().inflate(R.layout.notice_item, null);
			Noticeslist_bean bean = listdata.get(position);

			TextView title = (TextView) View.findViewById(R.id.username);
			TextView time = (TextView) View.findViewById(R.id.time_content);
			TextView publisher = (TextView) View.findViewById(R.id.content);

			title.setText(bean.getTitle());
			publisher.setText(getString(R.string.notice_publisher) + ":" + bean.getMember_id_info().getMember_name());

			String datestr = bean.getCreate_date();
			DateTime date = new DateTime(DateTools.getCurrentDateTime());
			DateTime currentDate = new DateTime(datestr);
			// The label depends on how many days old the notice is, within the same year. Two days
			// gives "before yesterday HH:MM" and one day gives "yesterday HH:MM". On the same day
			// it shows minutes if the hour matches, else hours. For example, 14:05 created and
			// 14:40 now gives 35 plus the minute text.
			if (date.getYear().equals(currentDate.getYear()) && date.getDayOfYear() - currentDate.getDayOfYear() < 3) {
				if (date.getDayOfYear() - currentDate.getDayOfYear() == 2) {
					time.setText(getString(R.string.main_before_yesterday) + currentDate.getHour() + ":" + currentDate.getMinute());
				} else if (date.getDayOfYear() - currentDate.getDayOfYear() == 1) {
					time.setText(getString(R.string.main_yesterday) + currentDate.getHour() + ":" + currentDate.getMinute());
				} else if (date.getDayOfYear() - currentDate.getDayOfYear() == 0) {
					if (date.getHour().equals(currentDate.getHour()))
						time.setText(date.getMinute() - currentDate.getMinute() + getString(R.string.main_txt_1));
					else
						time.setText(date.getHour() - currentDate.getHour() + getString(R.string.main_txt_2));
				}
			} else {
				// Older or other-year notices show the text before the first space, which is the
				// date part of a "date time" string.
				time.setText(datestr.substring(0, datestr.indexOf(" ")));
			}
			return View;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Notice_New returns RESULT_OK only after a successful publish. Refreshing then reloads
		// the first page so the new notice appears.
		if (resultCode == Activity.RESULT_OK) {
			noticeList.setRefreshing();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getNoitifies(String min_id) {

		// When offline, the first page falls back to the JSON cached under "announcement". Offline
		// paging just ends the refresh.
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			if ("".equals(min_id)) {
				String cache = CachePreferencesUtils.getCache(getActivity(), "announcement");
				resolveJson("", cache);
			} else {
				noticeList.onRefreshComplete();
			}
		} else {
			getDataFromServer(min_id);
		}

	}

	/**
	 * Asks for 10 entries per page, with min_id as the paging cursor and max_id always empty.
	 */
	public void getDataFromServer(final String min_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("n", "10");
		params.put("max_id", "");
		params.put("min_id", min_id);
		aq.ajax(HttpAddress.ANNOUCE_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// The refresh is ended first so the spinner stops whatever the outcome.
				noticeList.onRefreshComplete();
				if (object_str == null) {
					noticeList.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
					// After a connection failure only pull-down stays enabled, until a successful
					// load sets the mode back to BOTH.
					noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

					Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject object = null;

						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// If parsing fails, it retries once without the first character. A
							// second failure goes to the outer catch, which only prints it.
							object = new JSONObject(object_str.substring(1));
						}

						if (object != null) {
							if (object.getInt("code") == 0) {
								String data = object.getString("data");
								// Only a non-empty first page is cached, so the offline view shows
								// the latest first page.
								if ("".equals(min_id)) {
									if (data != null && data.length() != 0)
										CachePreferencesUtils.writeCache(getActivity(), "announcement", data);
								}
								resolveJson(min_id, data);
							} else {
								// A non-zero code is passed as a string to ShowServiceMessage, and
								// the list is left unchanged.
								ShowServiceMessage.Show(getActivity(), (object.getInt("code") + ""));

							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			};
		});
	}

	@SuppressWarnings("unchecked")
	public void resolveJson(String min_id, String data) {
		Gson gson = new Gson();
		if (min_id.equals("")) {
			listdata = gson.fromJson(data, new TypeToken<List<Noticeslist_bean>>() {
			}.getType());
		} else {
			if (listdata != null) {
				List<Noticeslist_bean> moredata = gson.fromJson(data, new TypeToken<List<Noticeslist_bean>>() {
				}.getType());
				for (Noticeslist_bean bean : moredata) {
					listdata.add(bean);
				}
				// An empty extra page adds nothing and only shows the no-more-data toast.
				if (moredata.size() == 0) {
					Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
				}
			}
		}
		// An empty list shows the no-data background and disables pull-up. Otherwise both
		// directions are enabled.
		if (listdata.size() == 0) {
			noticeList.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
			noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			noticeList.setMode(PullToRefreshBase.Mode.BOTH);
		}
		noticeList.onRefreshComplete();
		addapter.notifyDataSetChanged();
	}
}
