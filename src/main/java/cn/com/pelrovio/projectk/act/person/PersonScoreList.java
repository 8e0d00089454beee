/*
 * Shows a paged score ranking with pull-to-refresh and opens a member's profile when a row is
 * tapped. Pulling down requests the first page with an empty offset, which replaces scoreRank.
 * Pulling up sends the number of loaded rows as the offset, and the new page is appended to that
 * list. The network callback parses the reply and then posts message 1, and the handler either
 * attaches the adapter or refreshes it. The adapter reads scoreRank live, and its first row also
 * shows the viewer's own score and ranking.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.com.pelrovio.projectk.domain.PersonScoreRank;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonScoreList extends BaseActivity{
	AQuery aq;
	ImageView back;
	PullToRefreshListView mListView;
	NoticelistAddapter addapter;
	TextView mTrank ;
	TextView mTscore;
	private PersonScoreRank scoreRank;
	/**
	 * Message 1 creates and attaches the adapter on the first load and afterwards only notifies
	 * it, since the adapter reads scoreRank directly; message 4 shows a connection-error toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (addapter == null) {
					addapter = new NoticelistAddapter();
					mListView.setAdapter(addapter);
				} else {
					addapter.notifyDataSetChanged();
				}
				break;
			case 4:
				Toast.makeText(getApplicationContext(),
						R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.person_scorelist);
		super.onCreate(savedInstanceState);
		setTitle(R.string.person_score);
		aq = new AQuery(this);
		mListView = (PullToRefreshListView)findViewById(R.id.person_score_listview);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// An empty offset tells the callback to replace the whole ranking instead of
				// appending to it.
				getNoitifies("");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The offset is the count of rows already held, so with 20 loaded rows the request
				// asks for rows from offset "20", ten per page; nothing is requested before a
				// first page exists.
				if (scoreRank != null && scoreRank.getTop() != null) {
					getNoitifies(scoreRank.getTop().size() + "");

				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is shifted down by one to skip the pull-to-refresh list's header
				// row, so the first ranking row maps to index 0.
				long menberId = scoreRank.getTop().get(arg2-1).getMember_id();
				if (menberId!=0) {
					Intent intent = new Intent(getActivity(), PersonInfoAct.class);
					// The ids are compared as strings: the viewer's own entry opens the profile
					// with isME, and any other member's id is passed as UserID.
					if((menberId+"").equals(GlobalVar.UserInfo.member_id)){
						intent.putExtra("isME", true);
					}else{
						intent.putExtra("UserID", menberId + "");
					}
					startActivity(intent);	
				}
			}
		});
		// Starting the refresh animation fires onPullDownToRefresh, which loads the first page
		// when the screen opens.
		mListView.setRefreshing();
	}
	
	
	
	private void getNoitifies(final String offset){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("perpage", "10");
		params.put("offset", offset);
		aq.ajax(HttpAddress.RANKINGSCORE, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object_str,
					com.androidquery.callback.AjaxStatus status) {
				// The refresh indicator is stopped before the reply is inspected, whatever the
				// outcome.
				mListView.onRefreshComplete();
				if(null==object_str){
					mListView.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
					// After a failed request only pull-down stays enabled, so the user can retry
					// from the top but cannot page further.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					JSONObject object;
					try {
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// If the body does not parse, it is tried once more with its first
							// character dropped; a second failure falls to the outer JSONException
							// catch and is only logged.
							object = new JSONObject(object_str.substring(1));
						}
						if(object.getInt("code") != 0){
							// A non-zero code is handed to ShowServiceMessage as text, and the
							// list is left unchanged.
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}else{
							Gson gson = new Gson();
							if (offset.equals("")) {
							scoreRank = gson.fromJson(object.getString("data"), PersonScoreRank.class);
							
						} else if (scoreRank != null
								&& scoreRank.getTop() != null) {
							PersonScoreRank modata = gson.fromJson(
									object.getString("data"),
									PersonScoreRank.class);
							for (int i = 0; i < modata.getTop().size(); i++) {
								scoreRank.getTop().add(modata.getTop().get(i));
							}
							// An empty page leaves the list as it was and shows a "no more data"
							// toast.
							if (modata.getTop().size() == 0) {
								Toast.makeText(getActivity(),
										R.string.no_more_data, Toast.LENGTH_SHORT).show();
							}

						}
							// Checked after both branches, so an empty first page or an empty
							// total shows the empty background and disables pull-up.
							if (scoreRank.getTop().size() == 0) {
								mListView.setFailureLoadBg(
										R.drawable.pub_fauseload_icon,
										getString(R.string.no_more_data));
								mListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							handler.sendEmptyMessage(1);
						}
					} catch ( 
							  
								JsonSyntaxException 
										  e) {
							e.printStackTrace();	
							} catch (JSONException e) {
								e.printStackTrace();
							}
					

				

				}
			}
		});
		
	}
	
	/**
	 * getCount dereferences scoreRank, which holds because the adapter is only built from message
	 * 1, sent after scoreRank has been parsed.
	 */
	class NoticelistAddapter extends BaseAdapter{

		@Override
		public int getCount() {
			return scoreRank.getTop().size();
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
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.person_scorelist_addapter, null);
			}
			PersonScoreRank.Rank bean = scoreRank.getTop().get(position);
			String avator = bean.getAvatar();
			// Relative avatar paths get the server address prepended; null, empty and http URLs
			// pass through unchanged.
			if(null != avator && !avator.equals("") && !avator.startsWith("http")){
				avator = HttpAddress.GL_ADDRESS + bean.getAvatar();
			}
			AQuery aq = new AQuery(convertView);
			// Recycled rows can come from position 0, so the own-score header is explicitly hidden
			// on every other row.
			if(position==0){
				aq.id(R.id.layout).getView().setVisibility(View.VISIBLE);
				aq.id(R.id.image).getView().setVisibility(View.VISIBLE);
				aq.id(R.id.person_score_desc).getTextView().setText(scoreRank.getMyScore());
				aq.id(R.id.person_score_desc1).getTextView().setText(scoreRank.getMyRankingScore());
			}else {
				aq.id(R.id.layout).getView().setVisibility(View.GONE);
				aq.id(R.id.image).getView().setVisibility(View.GONE);
			}
			// The avatar is loaded without the memory cache but with the file cache, at its
			// natural width, and falls back to the default avatar.
			aq.id(R.id.person_scorelist_image).image(avator, false, true, 0, R.drawable.user_default_avator);
			aq.id(R.id.person_scorelist_name).text(bean.getMember_name());
			aq.id(R.id.person_scorelist_score).text(bean.getScore());
			aq.id(R.id.person_scorelist_position).text(bean.getPosition());
			return convertView;
		}
		
	}
}
