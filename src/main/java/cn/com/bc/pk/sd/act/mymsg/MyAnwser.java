/*
 * Shows the signed-in user's answers as a paged pull-to-refresh list loaded from the server.
 * onCreateView builds the list and its listeners, and on the first creation it calls
 * setRefreshing, which starts a load through the pull-down listener. Pull-down calls
 * reqMyAnswersData with offset 0 to reload; pull-up passes the current row count to fetch the next
 * page. The request callback fills questionList, which the adapter also reads, and then turns
 * pull-up off once a short page shows the end. Tapping a row opens the answer detail screen, and
 * returning from it triggers a fresh reload.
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
import android.widget.Toast;

import cn.com.bc.pk.sd.act.answer.Question_And_Answerdetail;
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
 * 我的回答
 */
public class MyAnwser extends Fragment {
	private final String Tag = "MyAnwser";

	/**
	 * Sent as the thetype parameter to the same address MyQuestion uses, where it sends 1 instead,
	 * so this value selects answers.
	 */
	private int REQ_MYMSG_ANSWERS = 2;//向服务器请求我的回答
	/**
	 * Page size sent as per_page, and also the threshold for deciding that the last page has been
	 * reached.
	 */
	private static final int ITEM_NUMBER = 10;
	private PullToRefreshListView mAnwserLV = null;
	private AQuery mAQuery = null;
	private Adp_MyAnwser mAnwserAdapter = null;
	/**
	 * Filled by the request callback and read by the adapter; it lives as long as the fragment, so
	 * a recreated view shows the same rows.
	 */
	private List<Question> questionList = new ArrayList<Question>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAQuery = new AQuery(getActivity());
		View viewAnwser = inflater.inflate(R.layout.myanwser, container,
				false);
		mAnwserLV = (PullToRefreshListView) viewAnwser
				.findViewById(R.id.myanwser_listview); // 我的回答
		initListener();

		// The adapter survives view recreation, for example when switching tabs back, so only the
		// first creation starts a load and later ones just reattach the loaded rows.
		if (mAnwserAdapter == null) {
			mAnwserAdapter = new Adp_MyAnwser(getActivity(), questionList);
			mAnwserLV.setAdapter(mAnwserAdapter);
			mAnwserLV.setRefreshing();
		} else {
			mAnwserLV.setAdapter(mAnwserAdapter);
		}

		return viewAnwser;
	}

	/**
	 * 初始化数监听事件
	 */
	private void initListener() {
		// 下拉刷新事件
		mAnwserLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//下拉刷新
				reqMyAnswersData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				//加载更多
				reqMyAnswersData(questionList.size());
			}
		});

		//点击列表跳到问答详情
		mAnwserLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Question question = (Question)arg0.getItemAtPosition(arg2);			
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
		        bundle.putSerializable("Question", question);
				intent.putExtras(bundle);
				intent.putExtra("type", 1);
				intent.setClass(getActivity(), Question_And_Answerdetail.class);
				startActivityForResult(intent,0);
			}
		});
	}

	/**
	 * 从详情页返回后重新下拉刷新数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request and result codes are, so changes made on the detail screen
		// show up in the list.
		mAnwserLV.setRefreshing();
	}
	
	/**
	 * 请求我的回答
	 * @param offset 0-更新 questionList大小-加载更多
	 */
	private void reqMyAnswersData(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("thetype", REQ_MYMSG_ANSWERS);
		// The offset is a row count, not a page number: with 10 rows loaded, a pull-up sends
		// offset 10 with per_page 10.
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);
		mAQuery.ajax(HttpAddress.MYMSG_QA, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						// Pull-up is re-enabled on every response before any check, so after a
						// failed request load-more stays available; the refresh indicator is
						// stopped even when the fragment has been detached.
						mAnwserLV.setMode(PullToRefreshBase.Mode.BOTH);
						mAnwserLV.onRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						if (result == null) { 
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject resultJson = new JSONObject(result);
								if (resultJson.getInt("code") != 0) {// 获取失败
									ShowServiceMessage.Show(getActivity(),resultJson.getString("code"));
									return;
								}
								Gson gson = new Gson();
								List<Question> lstQuestion = gson.fromJson(
										resultJson.getString("data"),
										new TypeToken<List<Question>>() {
										}.getType());
								//从Offset=0 开始，则表明需要刷新数据
								if (offset == 0) {
									// The list is cleared only after a successful parse, so a
									// refresh that fails keeps the old rows on screen.
									questionList.clear();
								}
								//添加加载的数据
								if(lstQuestion!=null&&lstQuestion.size()!=0){
								  questionList.addAll(lstQuestion);
								}
								//列表关闭底部加载更多
								if (questionList.size() < ITEM_NUMBER || lstQuestion == null || lstQuestion.size()< ITEM_NUMBER) {
									mAnwserLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								Log.i(Tag, "questionList size = "+questionList.size());
								mAnwserAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								// Unparsable JSON or a missing code or data field leaves the list
								// unchanged; the indicator was already stopped above.
								e.printStackTrace();
							}
						}
					};
				});
	}

}
