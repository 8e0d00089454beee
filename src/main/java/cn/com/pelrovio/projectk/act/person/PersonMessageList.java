/*
 * Shows the user's private-message conversations in a pull-to-refresh list and lets the user open,
 * delete or start one. Pull-down calls getData with two empty times. That path fetches the newest
 * ten entries through loadDataFromServer, caches the returned data string under "personal_message"
 * and replaces the list. Pull-up passes the last item's send time as min_time, so resolveJson
 * appends the next page. When offline, only a full refresh is served, read from the cached string.
 * listDatas is shared by the click handlers, the delete dialog and the adapter, which holds that
 * same list object until a full refresh builds a new adapter.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Msg;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *个人消息列表页
 */
public class PersonMessageList extends BaseActivity{
	PullToRefreshListView list_view;
	/**
	 * Conversations in display order; null until the first response or cache read is parsed, and
	 * replaced outright on every full refresh.
	 */
	List<Msg> listDatas;
	/**
	 * Created on the first resolveJson call and recreated on each full refresh; otherwise it is
	 * only notified of in-place changes.
	 */
	PersonMessage_Adapter adapter;
	AQuery aq;
	/**
	 * Request code for the member picker, matched again in onActivityResult.
	 */
	private final int writeMessage= 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_message_list);
		initwight();
	}
	/**
	 * Bound from the layout: back closes the screen, and the write button opens the member picker
	 * for a result.
	 */
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.public_back:
			finish();
			break;
		case R.id.importation_btn:
			Intent intent = new Intent();
			intent.setClass(this, ActMemberSelect.class);
		    startActivityForResult(intent, writeMessage);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker result is ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case writeMessage:
			// The picker returns a set, and the loop leaves sortModel as the last element
			// iterated, so with one member selected that member becomes the conversation partner.
			HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
			SortModel sortModel = null;
			for (SortModel bean : memberData) {
				sortModel = bean;
			}
			Intent intent = new Intent(this,PersonMessageAct.class);
			intent.putExtra("menber_name", sortModel.getMember_name());
			intent.putExtra("Member_id", "" + sortModel.getMember_id());
			// A member chosen from the picker starts with an empty phone value.
			intent.putExtra("phone", "");
			if (sortModel.getAvatar() != null) {
				intent.putExtra("sender_avatar", sortModel.getAvatar());
			}
			
			startActivity(intent);
			break;
			}
			
		}
	}
	public void initwight() {
		aq = new AQuery(this);
		list_view = (PullToRefreshListView) findViewById(R.id.listview);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(PersonMessageList.this,PersonMessageAct.class);
				// The pull-to-refresh list puts its header at position 0, so the data index is
				// position - 1; the first conversation arrives as position 1.
				Msg msg = listDatas.get(position - 1);
				intent.putExtra("relation_id", msg.getRelation_id());
				// The other party is whichever side is not the logged-in member: if the current
				// user received the last message, the sender's details are passed, otherwise the
				// receiver's.
				if (msg.getReceiver_member_id_info().getMember_id() == Integer.valueOf(GlobalVar.UserInfo.member_id).intValue()) {
					intent.putExtra("phone", msg.getSender_member_id_info().getMobile());
					intent.putExtra("menber_name", msg.getSender_member_id_info().getMember_name());
					intent.putExtra("Member_id", "" + msg.getSender_member_id_info().getMember_id());
					if (msg.getSender_member_id_info().getAvatar() != null) {
						intent.putExtra("sender_avatar", msg.getSender_member_id_info().getAvatar());
					}
				} else {
					intent.putExtra("phone", msg.getReceiver_member_id_info().getMobile());
					intent.putExtra("menber_name", msg.getReceiver_member_id_info().getMember_name());
					intent.putExtra("Member_id", "" + msg.getReceiver_member_id_info().getMember_id());
					if (msg.getReceiver_member_id_info().getAvatar() != null) {
						intent.putExtra("sender_avatar", msg.getReceiver_member_id_info().getAvatar());
					}
				}
				startActivity(intent);
				// Opening a conversation clears its unread count locally; the adapter hides the
				// badge when the count is "0".
				listDatas.get(position-1).setUnread_total_num("0");
				adapter.notifyDataSetChanged();	
			}
		});
		// A long press offers to delete the whole conversation.
		list_view.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press so the item click does not also fire.
				setDialog(position - 1, listDatas.get(position - 1));
				return true;
			}
		});
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The label records the current abbreviated date and time as the moment of the
				// last refresh.
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);      
		         // Update the LastUpdatedLabel
		         refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
				getData("", "");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up pages only when items exist; the oldest loaded item's last_send_time
				// becomes min_time, and resolveJson appends the resulting page.
				if (listDatas != null && listDatas.size() > 0) {
					getData("", "" + listDatas.get(listDatas.size() - 1).getLast_send_time());
				}
			}
		});
		list_view.setAdapter(null);
		// getData is reached only from the refresh listener, so putting the list into the
		// refreshing state is the only startup step toward loading.
		list_view.setRefreshing();
	}
	
	/**
	 * Reports deleteAll's outcome on the main thread: code 1 when the request returned any body,
	 * code 4 when it returned none.
	 */
	Handler handler_delete = new Handler(){
		@Override
		public void handleMessage(
				Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), R.string.toast_person_prompt_3, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), R.string.toast_person_prompt_2, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Called after setDialog has already removed the row locally; the server result is only
	 * reported by toast through handler_delete.
	 */
	public void deleteAll(Msg msg){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("relation_id", msg.getRelation_id());
		aq.ajax(HttpAddress.DELETE_ALL, params, String.class, new AjaxCallback<String>() {
			public void callback(String url, String object, AjaxStatus status) {
				// A null body, as on a failed request, yields code 4; any non-null body is
				// reported as success without reading its content.
				if(object==null){
					handler_delete.sendEmptyMessage(4);
				}else{
					handler_delete.sendEmptyMessage(1);
				}
			};
		});
	}
	
	/**
	 * Offline, only a full refresh (both times empty) is answered from the cached first page;
	 * paging requests just end the refresh indicator.
	 */
	public void getData(final String max_time,final String min_time) {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			loadDataFromServer(max_time, min_time);
		} else {
			if ("".equals(max_time)&&"".equals(min_time)) {
				String jsonData = CachePreferencesUtils.getCache(getActivity(), "personal_message");
				resolveJson(max_time, min_time, jsonData);
			} else {
				list_view.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Asks for ten entries bounded by max_time and min_time, sending an empty string for an unused
	 * bound.
	 */
	public void loadDataFromServer(final String max_time,final String min_time) {
		final Map<String, Object> params = new HashMap<String, Object>();
		String token = Login_util.getInstance().getToken(getActivity());
		params.put("token", token);
		params.put("source", "3");
		params.put("need_field", "");
		params.put("max_time", max_time);
		params.put("min_time", min_time);
		params.put("n", "10");
		aq.ajax(HttpAddress.MINE, params, String.class,new AjaxCallback<String>(){
			public void callback(String url, String object, AjaxStatus status) {
				// The indicator is stopped first so that every outcome, including a parse failure,
				// ends the refresh.
				list_view.onRefreshComplete();
				if (null == object) {
					// No response body: show the load-error background and allow only pull-down so
					// the user can retry a full load.
					list_view.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
					list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					JSONObject jobject;
					try {
						jobject = new JSONObject(object);
					}catch (JSONException e) {
						try {
							// If the body does not parse, its first character is dropped and
							// parsing is retried; a second failure abandons the response.
							jobject = new JSONObject(object.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return ;
						}
					}
					try {
						// A non-zero code is shown through ShowServiceMessage and reveals the
						// no-data view, leaving the list untouched.
						if (jobject.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), jobject.getString("code"));
							aq.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
						}else{
							String jsonData = jobject.getString("data");
							// Only a full refresh with a non-empty data string overwrites the
							// offline cache, so paged results never replace the cached first page.
							if ("".equals(max_time)&&"".equals(min_time)) {
								if (jsonData != null && jsonData.length() != 0) {
									CachePreferencesUtils.writeCache(getActivity(), "personal_message", jsonData);
								}
							}
							resolveJson(max_time, min_time, jsonData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}
	
	/**
	 * count is the header-adjusted data index of privateletter.
	 */
	private void setDialog(final int count,final Msg privateletter) {
		CharSequence[] items = { getString(R.string.delete)};
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.edit).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// 据点击的哪个项目处理相对应的项目
				if (item == 0) {
					// The dialog has a single Delete item, so only index 0 can be chosen. The row
					// is removed and the adapter notified before the server call, so the list
					// updates at once.
					dialog.dismiss();
					listDatas.remove(count);
					adapter.notifyDataSetChanged();
					deleteAll(privateletter);
				} else if (item == 1) {
					dialog.dismiss();
				} else if (item == 2) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		}).create();
		dlg.show();
	}
	
	/**
	 * Merges a parsed JSON array of Msg into listDatas by which bound is set. Both empty replaces
	 * the list. Only min_time set appends the page in order. Only max_time set inserts the batch
	 * at the front in its own order: batch [a,b] onto [x] gives [a,b,x], because the loop walks
	 * from the end inserting at 0.
	 */
	public void resolveJson(String max_time,String min_time,String jsonData){
		// Also called directly from the offline path, so the refresh indicator is ended here too.
		list_view.onRefreshComplete();
		Gson gson = new Gson();
		if (max_time.equals("") && min_time.equals("")) {
			listDatas = gson.fromJson(jsonData,new TypeToken<List<Msg>>() {}.getType());
		} else if (max_time.equals("") && !min_time.equals("")) {
			// A page that arrives before any list is loaded is dropped.
			if (listDatas != null) {
				List<Msg> moredata = gson.fromJson(jsonData,new TypeToken<List<Msg>>() {}.getType());
				for (Msg bean : moredata) {
					listDatas.add(bean);
				}
			}
		} else if (!max_time.equals("") && min_time.equals("")) {
			if (listDatas != null) {
				List<Msg> moredata = gson.fromJson(jsonData,new TypeToken<List<Msg>>() {}.getType());
				for (int i = moredata.size()-1; i >-1 ; i--) {
					listDatas.add(0, moredata.get(i));
				}
			}
		}
		// The first result creates the adapter; if it came back empty, the no-more-data background
		// shows and only pull-down stays enabled.
		if (adapter == null) {
			adapter = new PersonMessage_Adapter(listDatas, PersonMessageList.this);
			list_view.setAdapter(adapter);
			if (listDatas == null || listDatas.size() == 0) {
				list_view.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
				list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else if (max_time.equals("") && min_time.equals("")) {
			// A full refresh reassigned listDatas to a new object that the old adapter does not
			// hold, so a new adapter is bound.
			adapter = new PersonMessage_Adapter(listDatas, PersonMessageList.this);
			list_view.setAdapter(adapter);
		} else {
			// Appends and prepends change the list the adapter already holds, so a notify is
			// enough.
			adapter.notifyDataSetChanged();
		}
	}
}
