/*
 * Shows the questions the signed-in user asked as a paged pull-to-refresh list, using the same
 * request address as MyAnwser but with thetype 1. On the first creation, setRefreshing starts a
 * load through the pull-down listener, which passes offset 0; pull-up passes the current row count
 * to fetch the next page. The callback fills mQuestionList, which the adapter also reads, and
 * turns off pull-up after a short page. Tapping a row opens either the Q&A detail or the
 * discussion detail, depending on the entry's thetype, and returning from either screen reloads
 * the list.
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
 * 我的提问
 */
public class MyQuestion extends Fragment {
	private final String Tag = "MyQuestion";

	/**
	 * Sent as thetype; MyAnwser sends 2 to the same address.
	 */
	private int REQ_MYMSG_QUESTION = 1;//向服务器请求我的问题
	/**
	 * Used both as per_page and as the short-page threshold that ends load-more.
	 */
	private static final int ITEM_NUMBER = 10;
	private PullToRefreshListView mQuestionLV = null;//我提的问题列表
	private List<Question> mQuestionList = new ArrayList<Question>();//我提的问题列表数据
	private AQuery mAQuery = null;
	private Adp_MyQuestion mQuestionAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAQuery = new AQuery(getActivity());
		View viewQuestion = inflater.inflate(R.layout.myquestion, container, false);
		mQuestionLV = (PullToRefreshListView) viewQuestion
				.findViewById(R.id.myquestion_listview);
		initListener();
		
		// Only the first view creation starts a load; later views reattach the adapter that
		// already holds the loaded rows.
		if (mQuestionAdapter == null) {
			mQuestionAdapter = new Adp_MyQuestion(getActivity(), mQuestionList);
			mQuestionLV.setAdapter(mQuestionAdapter);
			mQuestionLV.setRefreshing();
		} else {
			mQuestionLV.setAdapter(mQuestionAdapter);
		}

		return viewQuestion;
	}

	/**
	 * 初始化数监听事件
	 */
	private void initListener() {
		// 下拉刷新事件
		mQuestionLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//下拉刷新
				reqMyQuestionData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				//加载更多
				reqMyQuestionData(mQuestionList.size());
			}
		});

		//点击列表跳到对应的问答详情或讨论详情
		mQuestionLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Question question = (Question)arg0.getItemAtPosition(arg2);			
				Intent intent = new Intent();
				
				// Each entry's thetype picks its screen: Q&A entries pass the whole serialized
				// object, while discussions pass only their question_id.
				if(question.getThetype() == 0){ //0-问答
					Bundle bundle = new Bundle();
			        bundle.putSerializable("Question", question); //传递对象
			        intent.putExtras(bundle);
					intent.putExtra("type", 1);
					intent.setClass(getActivity(), Question_And_Answerdetail.class);
				}else if(question.getThetype() == 1){ //1-讨论
					intent.putExtra("question_id", question.getQuestion_id());
					intent.setClass(getActivity(), DiscussionDetail.class);
				}
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 从详情页返回后重新下拉刷新数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from offset 0 after any return, so changes made on either detail screen are
		// picked up.
		mQuestionLV.setRefreshing();
	}
	
	/**
	 * 请求我的提问
	 * @param offset 0-更新 questionlist大小-加载更多
	 */
	private void reqMyQuestionData(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("thetype", REQ_MYMSG_QUESTION);
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);
		mAQuery.ajax(HttpAddress.MYMSG_QA, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						// Resets to both directions before inspecting the result, so a failed
						// response leaves pull-up enabled.
						mQuestionLV.setMode(PullToRefreshBase.Mode.BOTH);
						mQuestionLV.onRefreshComplete();
						if (getActivity() == null) {
							return;
						}
						if (result == null) { //连接错误
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT).show();
						} else {
							// Logs the raw server response before parsing.
							Log.i(Tag, " Net return ："+ result.toString());
							try {
								JSONObject resultJson = new JSONObject(result);
								if (resultJson.getInt("code") != 0) { //获取失败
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
									// Cleared only after parsing succeeds, so a failed reload
									// keeps the current rows.
									mQuestionList.clear();
								}
								//添加加载的更多数据
								if(lstQuestion!=null&&lstQuestion.size()!=0){
								  mQuestionList.addAll(lstQuestion);
								}
								//列表关闭底部加载更多
								if (mQuestionList.size() < ITEM_NUMBER || lstQuestion == null || lstQuestion.size()< ITEM_NUMBER) {
									mQuestionLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								Log.i(Tag, "questionList size = "+mQuestionList.size());
								mQuestionAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								// A JSON error leaves the list and adapter untouched; the
								// indicator was already stopped.
								e.printStackTrace();
							}
						}
					};
				});
	}

}
