/*
 * Shows a paged, pull-to-refresh list of meetings from the server and lets the user join a meeting
 * by typing its code or from a row's join button. Both pull directions go through initDatas. That
 * method either fetches a page with loadDataFromServer or reads the cached first page when
 * offline, and resolveJson then appends the parsed beans. listdatas is shared by the adapter, the
 * fetch callbacks and the row click handlers, and each change to it is followed by
 * notifyDataSetChanged. Joining by code posts the code and opens NetworkMeetingActivity with the
 * returned MeetingInfo, while a row button opens it with that row's bean.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Maps;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class JoinNetworkListFragment extends Fragment implements
		View.OnClickListener {
	
	/**
	 * Request code passed when starting the meeting-creation screen.
	 */
	private final int CREAT_MEETTING = 100;
	
	private List<MeetingListItemBean2> listdatas = new ArrayList<MeetingListItemBean2>();
	private AQuery mAq;
	private View mainView;
	private Adapter adapter;
	private PullToRefreshListView mListView;
	/**
	 * Last text read from the code field; seachMeetId also strips hyphens from it.
	 */
	private String numEdit = "";
	private MeetingListItemBean2 mMeetingListItemBean;
	private static final boolean DEBUG = true;
	private static final String TAG = "JoinNetworkListFragment";
	/**
	 * When this is 4, rows hide the feedback status, join type and address parts and show the
	 * feedback operation area.
	 */
	private int type;

	public JoinNetworkListFragment() {
		super();
	}

	public JoinNetworkListFragment(int type) {
		super();
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		debug("onCreateView");
		mainView = inflater.inflate(R.layout.join_networ_meetinglist, null);
		mAq = new AQuery(mainView);
		mAq.id(R.id.title_text).text(R.string.join_network_meeting);
		// On recreation the system uses the no-argument constructor, so type set by the other
		// constructor survives only through the value saved in onSaveInstanceState.
		if (null != savedInstanceState) {
			type = savedInstanceState.getInt("type");
		}
		initWidget();
		return mainView;
	}

	private void initWidget() {
		mAq.id(R.id.to_menu).clicked(this);
		mAq.id(R.id.right_button).clicked(this);
		mAq.id(R.id.right_button).visibility(View.VISIBLE);
		mAq.id(R.id.j_n_e_m_btn).clicked(this);
		mListView = (PullToRefreshListView) mAq
				.id(R.id.public_listview).getView();
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						initDatas(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The offset is the number of rows already loaded. With 10 per page, after
						// 20 rows the next request asks for offset 20 and its results are
						// appended.
						initDatas(listdatas.size());
					}
				});
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		mListView.setEnabled(false);
		// The refreshing state is reported to the listener as a pull-down, so this starts the
		// first load at offset 0.
		mListView.setRefreshing();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}
	
	/**
	 * offset 0 means the first page, which replaces the list; any other offset appends to it.
	 */
	private void initDatas(final int offset) {
		// Offline, only the first page comes from cache; later pages are ignored and the spinner
		// is stopped.
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			// 缓存
			if(offset == 0){
				String jsonData = CachePreferencesUtils.getCache(getActivity(),
						"net_meeting_");
				// Clearing first makes the cached page replace the current rows, since resolveJson
				// only appends.
				listdatas.clear();
				adapter.notifyDataSetChanged();
				resolveJson(jsonData);
			} else {
				mListView.onRefreshComplete();
			}
			
		} 
		else {
			loadDataFromServer(offset);
		}

	}
	
	public void loadDataFromServer(final int offset) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", 4);
		params.put("offset", offset);
		// Page size; the pull-up offset arithmetic assumes rows arrive in pages of this size.
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.MEETING_INDEX, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// The spinner is stopped before any outcome is handled, so it stops on
						// failure too.
						mListView.onRefreshComplete();
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							if (offset == 0) {
								// Clear only after a non-null reply, so a connection failure keeps
								// the old rows on screen.
								listdatas.clear();
								adapter.notifyDataSetChanged();
							}
							JSONObject jobjet;
							try {
								jobjet = new JSONObject(result);
								if (jobjet.getInt("code") == 0) {
									String jsonData = jobjet.getString("data");
									// Only a non-empty first page is cached, so an empty reply
									// never overwrites the last good copy that the offline path
									// reads.
									if(offset == 0 && jsonData != null && jsonData.length() != 0){
										CachePreferencesUtils.writeCache(getActivity(), "net_meeting_", jsonData);
									}
									resolveJson(jsonData);
								} else {
									// A non-zero code is handed to ShowServiceMessage to display
									// the matching message.
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity) getActivity()).showSlidmenuMenu();
			break;
		case R.id.right_button:
			Intent intent = new Intent(getActivity(),
					MeetingCreatNewAct.class);
			startActivityForResult(intent, CREAT_MEETTING);

			break;
		case R.id.j_n_e_m_btn:
			joinMeet();
			break;
		default:
			break;
		}
	}

	
	
	
	private void revokeMeetting(final int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		// position indexes listdatas as it is when this runs, and the callback later updates the
		// same index.
		params.put("meeting_id", listdatas.get(position).getMeeting_id());
		ProgressDialogUtils.showProgress(getString(R.string.operating),
				getActivity());
		mAq.ajax(HttpAddress.MEETING_CANCEL_DO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						
						ProgressDialogUtils.hideProgress();
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {

							// U+FEFF characters are stripped so that a leading one does not make
							// JSONObject reject the reply.
							String s = result.replace("\uFEFF", "");
							JSONObject jobjet;
							try {
								jobjet = new JSONObject(s);

								if (jobjet.getInt("code") == 0) {
									// Status -1 falls into the last branch of getView's status
									// chain: the txt4 label, the red background and a hidden join
									// button.
									listdatas.get(position).setStatus(-1);
									Toast.makeText(getActivity(),
											R.string.operate_success,
											Toast.LENGTH_SHORT).show();
									adapter.notifyDataSetChanged();
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				});

	}

	private void feedbackOperate(int position, String title,
			final int feedbackType) {
		ApprovalDialog dialog = new ApprovalDialog(getActivity(), false);
		dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {


			@Override
			public void clickdo(String content) {
			}
		});
		dialog.show();
		dialog.mEditText.setHint(R.string.meeting_edit_hint_1);
		dialog.setTitle(title);
	}

	/**
	 * Backed directly by listdatas, so any change to that list needs notifyDataSetChanged; the
	 * item id is just the position.
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public MeetingListItemBean2 getItem(int position) {
			return listdatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A layout is inflated only when no recycled row is given; the fields below are set
			// again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.join_networ_meetinglist_item, null);
			}
			MeetingListItemBean2 bean = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.meeting_title).text(bean.getTitle());
			//时间
			String date = "";
			// Timestamps are in seconds. For example, with start 1000 and end 90000 the gap is
			// 89000, which is more than 86400, so both full times are shown. A gap of exactly
			// 86400 uses the single-day format below.
			if(bean.getEnd_timetamp() - bean.getStart_timetamp() > 86400){ //跨天
				date = DateTools.getFormatTime(bean.getStart_timetamp()) + "  " +  DateTools.getFormatTime(bean.getEnd_timetamp());
			}else{
				// Date expects milliseconds, hence the factor of 1000.
				Date startdate = new Date(bean.getStart_timetamp() * 1000);
				Date enddate = new Date(bean.getEnd_timetamp() * 1000);
				String startDate = DateTools.getFormatDate(bean.getStart_timetamp() * 1000);
				date += startDate;
				date += "  " + new SimpleDateFormat("E").format(startdate);
				date += "  " + new SimpleDateFormat("HH:mm").format(startdate);
				date += " - " + new SimpleDateFormat("HH:mm").format(enddate);
				
			}
			
			aq.id(R.id.meeting_date).text(date);
			aq.id(R.id.meeting_participation_way).text(bean.getMeeting_type_name());
			aq.id(R.id.meeting_address).text(bean.getMeeting_address());
			aq.id(R.id.meeting_id).text(bean.getMeeting_code());
			//参与人员
			StringBuilder joinPeoplsStr = new StringBuilder();
			
			// Names are joined with a separator and the trailing one is removed. For example, A
			// and B give "A、B、" and then "A、B".
			if(bean.getMeeting_members_info() != null){
				for (MeetingListItemBean2.Members_info member : bean.getMeeting_members_info()) {
					joinPeoplsStr.append(member.getMember_name() + "、");
				}
				if(joinPeoplsStr.length() != 0){
					joinPeoplsStr.deleteCharAt(joinPeoplsStr.length() - 1);
				}
				
				aq.id(R.id.meeting_participation_people).text(joinPeoplsStr.toString());
			}
			
			// The status chain below runs for every type after this block and sets nojoin
			// visibility again, so its result is what is finally shown.
			if(type == 4){
				aq.id(R.id.wrap_meeting_feedback_statue)
				.visibility(View.GONE);
				aq.id(R.id.join_type_container)
				.visibility(View.GONE);
				aq.id(R.id.address_container)
						.visibility(View.GONE);

				aq.id(R.id.wrap_meeting_feedback_operate)
						.visibility(View.VISIBLE);

				aq.id(R.id.nojoin).text(R.string.join_meeting);
				
				if (bean.getStatus() == 0) {
					aq.id(R.id.nojoin).visibility(View.VISIBLE);

				} else if (bean.getStatus() == 1) {
					aq.id(R.id.nojoin).visibility(View.VISIBLE);
				} else if (bean.getStatus() == 2) {

					aq.id(R.id.wrap_meeting_feedback_operate)
							.visibility(View.GONE);
					aq.id(R.id.nojoin).visibility(View.GONE);

				} else {
					aq.id(R.id.nojoin).visibility(View.GONE);

				}
				
				
			}

			// Status mapping: 0 gives txt1 on light blue, 1 gives txt2 on orange, 2 gives txt3 on
			// green and hides the operation area and join button, and any other value gives txt4
			// on red and hides the join button.
			if (bean.getStatus() == 0) {
				aq.id(R.id.meeting_status)
						.text(R.string.meeting_list_txt1);
				aq.id(R.id.meeting_status)
						.backgroundColorId(R.color.light_blue);
				aq.id(R.id.nojoin).visibility(View.VISIBLE);

			} else if (bean.getStatus() == 1) {
				aq.id(R.id.meeting_status)
						.text(R.string.meeting_list_txt2);
				aq.id(R.id.meeting_status)
						.backgroundColorId(R.color.orange);
				aq.id(R.id.nojoin).visibility(View.VISIBLE);
			} else if (bean.getStatus() == 2) {

				aq.id(R.id.meeting_status)
						.text(R.string.meeting_list_txt3);
				aq.id(R.id.meeting_status)
						.backgroundColorId(R.color.centry_green);

				aq.id(R.id.wrap_meeting_feedback_operate)
						.visibility(View.GONE);

				aq.id(R.id.nojoin).visibility(View.GONE);

			} else {

				aq.id(R.id.meeting_status)
						.text(R.string.meeting_list_txt4);
				aq.id(R.id.meeting_status)
						.backgroundColorId(R.color.red_1);
				aq.id(R.id.nojoin).visibility(View.GONE);

			}

			
			// The bean is looked up from listdatas when the button is clicked, not when the row is
			// bound, and is sent under "meeting".
			aq.id(R.id.nojoin).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeetingListItemBean2 meetingListItemBean = listdatas
							.get(position);

					Intent i = new Intent(getActivity(),NetworkMeetingActivity.class);
					i.putExtra("meeting", meetingListItemBean);
					startActivity(i);
				}
			});
			return convertView;
		}
	}

	/**
	 * Logs only when DEBUG is set; it is a compile-time constant here.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Removes hyphens from both the typed text and each meeting code before comparing, so
	 * "123-456" matches "123456". The field is re-read for each row, empty input never matches,
	 * and on a match mMeetingListItemBean holds the matching bean.
	 */
	private boolean seachMeetId() {
		for (int i = 0; i < listdatas.size(); i++) {
			mMeetingListItemBean = listdatas.get(i);
			String meeting_id = mMeetingListItemBean.getMeeting_code();
			Log.i(TAG, "meeting_id=" + meeting_id);
			if (meeting_id.contains("-")) {
				meeting_id = meeting_id.replaceAll("-", "");
			}
			numEdit = mAq.id(R.id.j_n_e_m_edittext).getText().toString();
			if (numEdit.contains("-")) {
				numEdit = numEdit.replaceAll("-", "");
			}
			if (!numEdit.equals("") && numEdit.equals(meeting_id)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * The only check is that the field is non-empty; the code is sent as typed, hyphens included.
	 */
	private void joinMeet() {
		String code = mAq.id(R.id.j_n_e_m_edittext).getText().toString();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getActivity(), "\u8bf7\u8f93\u5165\u4f1a\u8baeid",
					Toast.LENGTH_SHORT).show();
		} else {
			joinMeeting(code);
		}
	}

	/**
	 * The server looks up the meeting by code. A code-0 reply's "data" is parsed into MeetingInfo
	 * and passed under "meeting_info", unlike a row's join button, which passes a list bean under
	 * "meeting".
	 */
	private void joinMeeting(String meetingCode) {
		numEdit = mAq.id(R.id.j_n_e_m_edittext).getText().toString();
		HashMap<String, Object> params = Maps.newHashMap();
		params.put("meeting_code", meetingCode);
		params.put("username", GlobalVar.UserInfo.member_name);
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		ProgressDialogUtils.showProgress("\u52a0\u5165\u4e2d...", getActivity());
		mAq.ajax(HttpAddress.MEETING_JOIN_BY_ID, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressDialogUtils.hideProgress();
						if (object == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(object);
							if (jsonObject.getInt("code") == 0) {
								MeetingInfo meetingInfo = MeetingInfo.json2Obj(jsonObject.getString("data"));
								// no limit given by the server: fall back to 999
								if (meetingInfo.mMax == null || meetingInfo.mMax.equals("")) {
									meetingInfo.mMax = "999";
								}
								Intent intent = new Intent(getActivity(),
										NetworkMeetingActivity.class);
								intent.putExtra("meeting_info", meetingInfo);
								startActivity(intent);
							} else {
								ShowServiceMessage.Show(getActivity(),
										jsonObject.getString("code"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Shared by the cache and network paths, so it stops the spinner itself. An empty parse leaves
	 * the rows unchanged. If no rows exist, it shows the failure background in the list.
	 * Otherwise, for example a pull-up past the last page, it only shows a toast.
	 */
	public void resolveJson(String jsonData) {
		mListView.onRefreshComplete();
		List<MeetingListItemBean2> listdata = MeetingListItemBean2.json2List(jsonData);
		if (listdata == null || listdata.size() == 0) {
			if (listdatas.size() == 0){
				mListView
				.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.falseload_text));
			}
			else
				Toast.makeText(getActivity(), R.string.falseload_text,
						Toast.LENGTH_SHORT).show();
			
			return;
		}
		listdatas.addAll(listdata);
		adapter.notifyDataSetChanged();
		
	}

}
