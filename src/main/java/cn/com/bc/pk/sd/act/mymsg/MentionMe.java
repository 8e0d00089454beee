/*
 * Lists questions and discussions that mention the user in a pull-to-refresh list, loaded in pages
 * of ITEM_NUMBER from HttpAddress.MYMSG_ME. Pulling down calls reqMyListData(0), which replaces
 * mMeList; pulling up passes mMeList.size() as the offset and appends the page. The adapter reads
 * mMeList directly, so each response updates that list and then calls notifyDataSetChanged.
 * Clicking a row opens a question detail or a discussion detail depending on thetype, and
 * returning from either screen refreshes the list.
 */
package cn.com.bc.pk.sd.act.mymsg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bc.pk.sd.act.answer.Question_And_Answerdetail;
import cn.com.bc.pk.sd.act.course.DiscussionDetail;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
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
 * 提到我的
 */
public class MentionMe extends Fragment{

	private static final String Tag = "MentionMe";
	private static final int ITEM_NUMBER = 10;
	private PullToRefreshListView mMeLV = null;
	/**
	 * Shared by reference with mMeAdapter; it is changed only on the response path, followed by
	 * notifyDataSetChanged.
	 */
	private List<Question> mMeList = new ArrayList<Question>();
	private AQuery mAQuery = null;
	private Adp_Mention mMeAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAQuery = new AQuery(getActivity());
		View v = inflater.inflate(R.layout.mentionme, container, false);
		mMeLV = (PullToRefreshListView) v.findViewById(R.id.mention_listview);
		initListener();
		// The adapter is created and the first refresh happens only once per fragment instance.
		// A recreated view reuses the existing adapter and gets no automatic refresh.
		if (mMeAdapter == null) {
			mMeAdapter = new Adp_Mention(getActivity(), mMeList);
			mMeLV.setAdapter(mMeAdapter);
			mMeLV.setRefreshing();
		} else {
			mMeLV.setAdapter(mMeAdapter);
		}
		return v;
	}
	
	private void initListener() {
		mMeLV
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						reqMyListData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The offset is the number of rows already held; for example, after two
						// full pages it is 20.
						reqMyListData(mMeList.size());
					}

				});
		
		mMeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes through the list view's own adapter, so header rows are
				// taken into account without any index arithmetic.
				Question question = (Question)parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// thetype 1 opens the question detail with the whole Question and type 1. Any
				// other value opens the discussion detail with only the question_id.
				if(question.getThetype() == 1){
					intent.putExtra("Question", question);
					intent.putExtra("type", 1);
					intent.setClass(getActivity(),
							Question_And_Answerdetail.class);
				}else{
					intent.putExtra("question_id", question.getQuestion_id());
					intent.setClass(getActivity(),
							DiscussionDetail.class);
				}
				
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from offset 0 on every return, whatever the request or result code.
		mMeLV.setRefreshing();
	}
	
	/**
	 * 请求数据
	 * @param offset
	 */
	private void reqMyListData(final int offset) {
		Log.i(Tag," req... " + HttpAddress.MYMSG_ME);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);
		mAQuery.ajax(HttpAddress.MYMSG_ME, params, String.class,
				new AjaxCallback<String>() {

					@SuppressWarnings("unchecked")
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						// Both pull directions are re-enabled on every response and narrowed again
						// below when the last page has been reached.
						mMeLV.setMode(PullToRefreshBase.Mode.BOTH);
						mMeLV.onRefreshComplete();
						// The fragment may already be detached when the response arrives; stopping
						// here avoids a toast or parse that needs the activity.
						if (getActivity() == null) {
							return;
						}
						if (result == null) {
							Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
						} else {
							Log.i(Tag," Net return ：" + result.toString());
							try {
								JSONObject object = new JSONObject(result);
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
								} else {
									Gson gson = new Gson();
									// Gson reads the "data" string as a list of Question through
									// the TypeToken's generic type.
									List<Question> list = (List<Question>) gson
											.fromJson(object.getString("data"),
													new TypeToken<List<Question>>() {
													}.getType());
									// Old rows are dropped only after the new page has parsed, so
									// a failed refresh keeps them.
									if (offset == 0) {
										mMeList.clear();
									}

									if (list != null && list.size() != 0) {
										mMeList.addAll(list);
									}
									// Pull-up is turned off when fewer than ITEM_NUMBER rows are
									// held in total, or when the page is null or short. For
									// example, offset 10 with a page of 4 gives 14 rows, and
									// pull-up is turned off.
									if (mMeList.size() < ITEM_NUMBER
											|| list == null || list.size() < ITEM_NUMBER) {
										mMeLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
									Log.i(Tag, "questionList size = " + mMeList.size());
									mMeAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								// A JSON error leaves mMeList as it was, and no message is shown.
								e.printStackTrace();
							}
						}
					}
				});
	}
}
