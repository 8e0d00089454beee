/*
 * Shows the micro-chats for one topic in a pull-to-refresh list. The list is paged by offset:
 * pull-down reloads from 0, and pull-up asks for as many items as are already loaded. Each
 * response is parsed into Micro_Chat_bean objects, which are appended to listDatas, the list
 * shared with the adapter. A tapped item opens Micro_chat_detail.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Micro_chat_IssuesList extends BaseActivity {
	AQuery aq;
	PullToRefreshListView mListview;
	Micro_Chat_Adapter adapter;
	List<Micro_Chat_bean> listDatas = new ArrayList<Micro_Chat_bean>();
	/**
	 * Topic text from the launching intent; it is shown as the title and, minus its first and last
	 * characters, sent as the query.
	 */
	String topic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.micro_chat_list);
		super.onCreate(savedInstanceState);
		aq=new AQuery(getActivity());
	    topic=getIntent().getStringExtra("topic");
		initView();
	}
	private void initView(){
		//header
		aq.id(R.id.public_add_homepage).visibility(View.INVISIBLE);
		aq.id(R.id.public_back_homepage).image(R.drawable.pub_back_xml);
		aq.id(R.id.public_back_homepage).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//header
		aq.id(R.id.main_settext).text(topic);
		mListview=(PullToRefreshListView) findViewById(R.id.Micro_Chat_listview);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMicro_Chats(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The number of loaded items is the next offset: with 20 items shown, a pull-up
				// asks for offset 20 and appends the result.
				getMicro_Chats(listDatas.size());
			}

		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// PullToRefreshListView puts a header row in front of the items, so the item index
				// is one less than the click position.
				Micro_Chat_bean bean = (Micro_Chat_bean) adapter.getItem(position - 1);
				intent.putExtra("microChatBean", bean);
				intent.setClass(getActivity(), Micro_chat_detail.class);
				startActivityForResult(intent, position + 10000);
			}
		});
		adapter = new Micro_Chat_Adapter(getActivity(), listDatas);
		mListview.setAdapter(adapter);
		// Shows the refreshing state, which with this library calls the pull-down listener and
		// loads the first page.
		mListview.setRefreshing();
	}
	 public void getMicro_Chats(final int offset) {
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("version", "21");
			params.put("source", "3");
			params.put("offset", offset);
			params.put("tab", 11);
			// Drops one character from each end, so "xabcx" is sent as "abc"; a topic shorter than
			// two characters makes substring throw.
			params.put("topic", topic.substring(1,topic.length()-1));
			  aq.ajax(HttpAddress.MICRO_CHAT_LIST, params, String.class, new AjaxCallback<String>(){

				@Override
				public void callback(String url, String result, AjaxStatus status) {
					// Both pull directions are enabled again on every response, undoing the
					// PULL_FROM_START mode set below for an empty list.
					mListview.setMode(PullToRefreshBase.Mode.BOTH);
					mListview.onRefreshComplete();
					// A null result means the request failed, so a connection-error toast and
					// failure background are shown.
					if (result == null) {
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						mListview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.toast_micro_chat_connecterror));
					} else {
						Log.e("========MICRO_CHAT_LIST========", result);
						try {
							JSONObject object = null;
							try {
								object = new JSONObject(result);
							} catch (Exception e) {
								// retry without the first character of the response
								object = new JSONObject(result.substring(1));;
							}
							// A nonzero code is handed to ShowServiceMessage as text, and the list
							// is left untouched.
							if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(getActivity(), object.getString("code"));
							} else {
								mListview.setVisibility(View.VISIBLE);
								JSONArray json_data = object.getJSONArray("data");
								// Only the first page replaces the list; later pages are appended
								// to it.
								if (offset == 0) {
									listDatas.clear();
								}
								for (int i = 0; i < json_data.length(); i++) {
									listDatas.add(getChatBean(json_data.getJSONObject(i)));
								}
								// With nothing loaded, only pull-down stays enabled, and the
								// empty-state background is shown.
								if (listDatas.size() == 0) {
									mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon,
											getString(R.string.falseload_text));
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// On a malformed response, items parsed before the error stay in
							// listDatas, but the adapter is not notified.
							e.printStackTrace();
						}
					}
				}
			      
			      });
			}
	 public void refreshNotificationCount()
	 {
		 adapter.notifyDataSetChanged();
	 }
		/**
		 * The opt getters return 0 or "" for missing keys, so absent fields get those defaults
		 * instead of throwing.
		 */
		private Micro_Chat_bean getChatBean(JSONObject job) {
			Micro_Chat_bean bean = new Micro_Chat_bean();
			try {
			// optString never returns null, so only a non-empty avatar replaces the bean's
			// default.
			if (job.optString("avatar") != null && !job.optString("avatar").equals("")) {
			bean.setAvatar(job.optString("avatar"));
			}
			bean.setNickname(job.optString("nickname"));
			bean.setCompany_id(job.optInt("company_id"));
			bean.setContent(job.optString("content"));
			bean.setCreate_date(job.optString("create_date"));
			bean.setCreate_time(job.optLong("create_time"));
			bean.setIchat_id(job.optInt("ichat_id"));
			bean.setImages(job.optString("images"));
			bean.setIsDiged(job.optInt("isDiged"));
			bean.setIsFaved(job.optInt("isFaved"));
			bean.setMdig(job.optInt("mdig"));
			bean.setMember_id(job.optInt("member_id"));
			bean.setMember_name(job.optString("member_name"));
			bean.setMfav(job.optInt("mfav"));
			bean.setMreply(job.optInt("mreply"));
			bean.setAddress(job.optString("address"));
			bean.setParent_id(job.optInt("parent_id"));
			bean.setSource(job.optString("source"));
			bean.setTransnum(job.optInt("transnum"));
			bean.setViewnum(job.optInt("viewnum"));
			bean.setExpand_type(job.optInt("expand_type"));
			bean.setExpand_id(job.optInt("expand_id"));
			bean.setVote_data(job.optString("vote_data"));
			bean.setMedia(job.optString("media"));
			bean.setMedia_type(job.optInt("media_type"));
			// A nested "parent" object is parsed by the same method, one level per nesting.
			if (job.optJSONObject("parent") != null) {
			bean.setParent(getChatBean(job.getJSONObject("parent")));
			}
			} catch (JSONException e) {
			e.printStackTrace();
			}
			return bean;
			}

	 @Override
	 public void onPause() {
	 // The adapter's media player is released before the activity pauses.
	 adapter.releaseMediaPlayer();
	 super.onPause();
	 }
	 /**
	  * Scrolls to the top, then starts a refresh, which reloads the list from offset 0.
	  */
	 public void notifyDataSetChanged()
	 {
		 mListview.getRefreshableView().setSelection(0);
		 //位置复位
		 mListview.setRefreshing();
	 }
}
