/*
 * Shows a paged, pull-to-refresh list of meeting summaries for one of three categories chosen by
 * type, and lets the user approve, reject or revoke entries. Pulling down, or coming back from the
 * detail screen with RESULT_OK, reloads from offset 0, while pulling up asks for the next page
 * starting at the current list size. Online, loadDataFromServer fetches a page, caches the first
 * page per type and hands the data array to resolveJson; offline, the first page is rebuilt from
 * that cache. listdatas is the one store shared by resolveJson, the Adapter and the action
 * callbacks that remove rows from it.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListItemBean.Members_info;
import cn.com.pelrovio.projectk.act.meetingmanager.SummaryDo.CommpleteListener;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SummaryListFragment extends Fragment implements OnClickListener {
	private View mainView;
	private AQuery mAq;
	private PullToRefreshListView mListView;
	private Adapter adapter;
	private List<SummaryListItemBean> listdatas = new ArrayList<SummaryListItemBean>();
	/**
	 * Besides the list category, type picks the title, the request's type parameter, the cache key
	 * suffix and which row buttons appear; onSaveInstanceState keeps it when the fragment is
	 * recreated.
	 */
	private int type;// 当type=0 申请摘要 1 已审核摘要 2待审核摘要

	/**
	 * Leaves type at 0; a recreated fragment gets its real type back from the saved state in
	 * onCreateView.
	 */
	public SummaryListFragment() {
	}

	public SummaryListFragment(int type) {
		super();
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
		mAq = new AQuery(mainView);
		// The saved value replaces the constructor value after the system recreates the fragment.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		if (0 == type) {
			mAq.id(R.id.title_text).text(R.string.submit_summarys);
		} else if (1 == type) {
			mAq.id(R.id.title_text).text(R.string.apply_summarys);
		} else {
			mAq.id(R.id.title_text).text(R.string.apply_summarysbyme);
		}

		initWidget();
		return mainView;
	}

	private void initWidget() {
		mAq.id(R.id.to_menu).clicked(this);

		mListView = (PullToRefreshListView) mAq.id(R.id.public_listview)
				.getView();
		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Offset 0 means a full reload; the old rows are cleared only once a
						// response or the cached data is ready.
						initDatas(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Using the current size as the offset appends the next page, e.g. after
						// two full pages of 10 the request starts at 20.
						initDatas(listdatas.size());
					}

				});
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), MeetingDetialAct.class);
				// The adapter index is one less than the clicked position, so clicking position 1
				// opens listdatas entry 0.
				intent.putExtra("meeting_id", adapter.getItem(position - 1)
						.getMeeting_id());
				intent.putExtra("isSummaryDetial", true);
				intent.putExtra("SummaryType", type);  //0 申请摘要 1 已审核摘要 2待审核摘要
				intent.putExtra("audit_id",
						adapter.getItem(position - 1).getAudit_id());
				intent.putExtra("summary_id", adapter.getItem(position - 1)
						.getSummary_id());
				// Request code 100 is matched in onActivityResult to reload the list when the
				// detail screen returns RESULT_OK.
				startActivityForResult(intent, 100);
			}
		});
		// Starts the refresh state from code, which runs the pull-down listener, so the first page
		// loads as soon as the view is built.
		mListView.setRefreshing();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	/*
	 * 这里的offset为每次获取数据的初始位置
	 */

	private void initDatas(int offset) {
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			// Only the first page can be served offline, because only offset 0 responses are
			// written to the cache; later pages just stop the spinner.
			if (offset == 0) {
				listdatas.clear();
				adapter.notifyDataSetChanged();
				// The key ends with type, so each category keeps its own cached first page.
				String jsonData = CachePreferencesUtils.getCache(getActivity(), "meeting_summary_" + type);
				resolveJson(jsonData);
			} else {
				mListView.onRefreshComplete();
			}
		} else {
			loadDataFromServer(offset);
		}

	}

	/**
	 * Asks for 10 summaries starting at offset; the callback runs later and checks that the
	 * fragment is still attached before it touches the UI.
	 */
	public void loadDataFromServer(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", type);
		params.put("offset", offset);
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.MEETING_SUMMARYLIST,
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						// The spinner is stopped before the attach check, so the widget does not
						// stay in its refreshing state even when the response is dropped.
						mListView.onRefreshComplete();
						// A detached fragment has no Activity for toasts, the cache or resources,
						// so the response is ignored.
						if (getActivity() == null)
							return;

						// Clearing here, on the response, keeps the old rows visible while the
						// first page is loading.
						if (offset == 0) {
							listdatas.clear();
							adapter.notifyDataSetChanged();
						}
						// A null body is shown as a connection error, and the list stays as it is.
						if (json == null)
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						else {
							// 去掉BOM
							json = json.replace("\ufeff", "");
							try {
								final JSONObject jobjet = new JSONObject(json);
								// Code 0 means success; any other code goes to ShowServiceMessage
								// for display.
								if (jobjet.getInt("code") == 0) {
									String jsonData = jobjet.getString("data");
									if (offset == 0) {
										if (jsonData != null && jsonData.length() != 0) {
											// Only a non-empty first page is cached, so an empty
											// reply leaves the last cached data in place.
											CachePreferencesUtils.writeCache(getActivity(), "meeting_summary_" + type, jsonData);
										}
									}
									resolveJson(jsonData);
								} else
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
							} catch (JSONException e) {
								// A malformed body is only logged; the list keeps whatever it
								// held, which is nothing for offset 0.
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Parses a JSON array of SummaryListItemBean and appends it to listdatas, so for a fresh load
	 * the caller must already have cleared the list.
	 */
	public void resolveJson(String json) {

		mListView.onRefreshComplete();
		Gson gson = new Gson();
		List<SummaryListItemBean> listdata = gson.fromJson(json,
				new TypeToken<List<SummaryListItemBean>>() {
				}.getType());
		// Gson returns null for null or empty input, so that case is treated as an empty page.
		if (listdata == null) {
			listdata = new ArrayList<SummaryListItemBean>();
		}
		// An empty page shows the failure background when nothing is listed yet, but only a toast
		// when rows are already shown, e.g. when pulling up past the last item.
		if (listdata.size() == 0) {
			if (listdatas.size() == 0)
				mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon,
						getString(R.string.falseload_text));
			else
				Toast.makeText(getActivity(), R.string.falseload_text,
						Toast.LENGTH_SHORT).show();
		} else {
			listdatas.addAll(listdata);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Binds listdatas rows and wires each row's approve, reject and revoke buttons, which remove
	 * the row after the action completes.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public SummaryListItemBean getItem(int position) {
			return listdatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.meetingmanager_summarylist_item, null);
			}
			
			SummaryListItemBean bean = getItem(position);
			// The row view may be recycled from another row, so every field below is set again on
			// each call.
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.meeting_date).text(bean.getCreate_time());
			aq.id(R.id.meeting_title).text(bean.getTitle());
			// Status codes 0 to 4 each map to a label and a color; only status 0 keeps the action
			// buttons, as the check at the end enforces.
			if (bean.getAudit_status() == 0) {
				aq.id(R.id.meeting_status).text(R.string.meeting_summary_txt_1);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.orange);
			} else if (bean.getAudit_status() == 1) {
				aq.id(R.id.meeting_status).text(R.string.verify_success);
				aq.id(R.id.meeting_status).backgroundColorId(
						R.color.centry_green);
			} else if (bean.getAudit_status() == 2) {
				aq.id(R.id.meeting_status).text(R.string.verify_failure);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
			} else if (bean.getAudit_status() == 3) {
				aq.id(R.id.meeting_status).text(R.string.verify_failure_2);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
			} else if (bean.getAudit_status() == 4) {
				aq.id(R.id.meeting_status).text(R.string.verify_3);
				aq.id(R.id.meeting_status).backgroundColorId(
						R.color.centry_gray);
			}
			// Joins auditor names with two spaces and trims the trailing separator, e.g. names A
			// and B give "A  B".
			String strAuditor = "";
			for (Members_info auditor : bean.getAudits_info()) {
				strAuditor += auditor.getMember_name() + "  ";
			}
			strAuditor = strAuditor.trim();
			aq.id(R.id.auditor).text(strAuditor);
			if (bean.getIs_file() == 1) {
				aq.id(R.id.backup).textColorId(R.color.centry_green);
				aq.id(R.id.backup).text(R.string.meeting_txt_backup);
			} else {
				aq.id(R.id.backup).textColorId(R.color.orange);
				aq.id(R.id.backup).text(R.string.meeting_txt_no_backup);
			}
			if (type == 0) {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
				// For type 0 the no_pass button becomes the revoke button and the pass button's
				// parent is hidden, so revoke is the only action left.
				aq.id(R.id.no_pass).text(R.string.revoke);
				((View) aq.id(R.id.pass).getView().getParent()).setVisibility(View.GONE);
			} else if(type == 1) {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
			} else {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
			}
			
			// position is captured at bind time; on completion the entry at that index is removed
			// and the list is redrawn.
			aq.id(R.id.pass).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends result 1 with the success text for this row's audit_id; the row is
					// removed only inside the completion callback.
					SummaryDo.instant(new CommpleteListener() {

						@Override
						public void oncommplete() {
							Toast.makeText(getActivity(), R.string.verify_suc, Toast.LENGTH_SHORT).show();
							
							listdatas.remove(position);
							adapter.notifyDataSetChanged();
						}
					}).SUmmaryOperate(getActivity(), getItem(position).getAudit_id(), 1, getString(R.string.verify_success));
					
					
				}
			});
			aq.id(R.id.no_pass).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// For type 0 the same button revokes by summary_id instead of rejecting by
					// audit_id.
					if (type == 0) {   //撤销
						SummaryDo.instant(new CommpleteListener() {

							@Override
							public void oncommplete() {
								Toast.makeText(getActivity(), R.string.toast_meeting_prompt_23, Toast.LENGTH_SHORT).show();
								listdatas.remove(position);
								adapter.notifyDataSetChanged();
							}
						}).SUmmaryRevoke(getActivity(), getItem(position).getSummary_id());
					} else {     // 不通过
						// Rejection sends result 2 with the failure text for this row's audit_id.
						SummaryDo.instant(new CommpleteListener() {

							@Override
							public void oncommplete() {
								Toast.makeText(getActivity(), R.string.verify_suc, Toast.LENGTH_SHORT).show();
								listdatas.remove(position);
								adapter.notifyDataSetChanged();
							}
						}).SUmmaryOperate(getActivity(), getItem(position).getAudit_id(), 2, getString(R.string.verify_no_suc));
					}
				};
			});
			
			// Runs after the type-based visibility, so it overrides it: rows with any status other
			// than 0 never show actions.
			if (bean.getAudit_status() != 0) {//不是待审核隐藏按钮
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
			}

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is handled, and it casts the host to BaseFragActivity to open the
		// sliding menu, so the fragment must be hosted by that type.
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity) getActivity()).showSlidmenuMenu();
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Reloads from offset 0 only when the detail screen started with code 100 returns
		// RESULT_OK.
		if(Activity.RESULT_OK == resultCode && requestCode == 100){
			mListView.setRefreshing();
		}
	}
}
