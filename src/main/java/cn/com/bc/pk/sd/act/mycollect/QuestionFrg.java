/*
 * Shows the user's collected questions that have at least one answer in a pull-to-refresh list,
 * and lets the user remove one. Pulling down calls reqQAData with offset 0 and pulling up calls it
 * with mServerCount. parseMyQAData turns each kept response item into a QAInfo for the adapter and
 * a Question for the click handler, stored at the same index in mQAInfoList and listDatas. The
 * adapter is given mHandler, and a message on it leads through enSure and waitDialog to
 * cancelCollect, which on success removes the row from both lists. Coming back from the detail
 * screen reloads the list.
 */
package cn.com.bc.pk.sd.act.mycollect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bc.pk.sd.act.answer.Question_And_Answerdetail;
import cn.com.bc.pk.sd.bean.Answer;
import cn.com.bc.pk.sd.bean.QAInfo;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的收藏--答疑
public class QuestionFrg extends Fragment {

	private static final String Tag = "QuestionFrg";
	/**
	 * Sent as "thetype" in both the list request and the cancel request, so both address the same
	 * kind of collected item.
	 */
	private int REQ_QUESTION_ANSWERS = 1;

	/**
	 * Sent as per_page, and also used as the threshold below which a page counts as the last one.
	 */
	private static final int ITEM_NUMBER = 10;
	private PullToRefreshListView mCollectQueLV = null;
	/**
	 * Feeds the adapter. Only items whose "answer" field is longer than two characters land here,
	 * and listDatas holds the matching Question at the same index.
	 */
	private List<QAInfo> mQAInfoList = new ArrayList<QAInfo>();
	/**
	 * Holds one Question per adapter row, in the same order as mQAInfoList. The click handler and
	 * the cancel path index into it.
	 */
	private List<Question> listDatas = new ArrayList<Question>();
	/**
	 * Number of server items loaded so far, including those skipped for lacking an answer.
	 */
	private int mServerCount = 0;

	private AQuery mAQuery = null;
	private Adp_QuestionFrg mCollectQueAdapter = null;
	private Handler mHandler = null;
	/**
	 * Passed as the "type" extra to the detail activity opened on a row click.
	 */
	final int type = 2;

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAQuery = new AQuery(getActivity());
		View v = inflater.inflate(R.layout.question, container, false);
		mCollectQueLV = (PullToRefreshListView) v
				.findViewById(R.id.question_listview);
		initHandler();
		initListener();
		// The adapter wraps mQAInfoList directly, so later changes to that list show up once
		// notifyDataSetChanged is called.
		if (mCollectQueAdapter == null) {
			mCollectQueAdapter = new Adp_QuestionFrg(getActivity(), mQAInfoList, mHandler);
			mCollectQueLV.setAdapter(mCollectQueAdapter);
		}
		// Starts a refresh so the first page is loaded through the pull-down listener with offset
		// 0.
		mCollectQueLV.setRefreshing();
		return v;
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Each message posted to this handler, which the adapter receives, opens the cancel
		// confirmation for the row index carried in msg.what.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				enSure(msg.what);
			};
		};
	}
	
	private void initListener() {
		mCollectQueLV
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						reqQAData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pages by how many server items were loaded, including those skipped
						// for lacking an answer.
						reqQAData(mServerCount);
					}

				});
		mCollectQueLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						Question_And_Answerdetail.class);
				intent.putExtra("type", type);
				Bundle bundler = new Bundle();
				// The data index is position minus one, so the first data row is expected at list
				// position 1, after one leading header row.
				bundler.putSerializable("Question", listDatas.get(position - 1)); 
				intent.putExtras(bundler);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from offset 0 whatever the request or result code, so removals made on the
		// detail screen are picked up.
		mCollectQueLV.setRefreshing();
	}
 
	/**
	 * Loads one page of collected items starting at the given server offset; the response is
	 * handled in parseMyQAData, where offset 0 replaces the list and any other offset appends to
	 * it.
	 */
	public void reqQAData(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("thetype", REQ_QUESTION_ANSWERS);
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);
		mAQuery.ajax(HttpAddress.MYCOLLECT_QA_DOC, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						super.callback(url, result, status);
						// Re-enables both pull directions on every response, including failures;
						// parseMyQAData may then narrow this to pull-down only.
						mCollectQueLV.setMode(PullToRefreshBase.Mode.BOTH);
						mCollectQueLV.onRefreshComplete();
						if (result == null) {
							// A null result means the request produced no body, so a connection
							// error is shown and the lists stay as they were.
							Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
						} else {
							parseMyQAData(result,offset);
						}
					}
				});
	}

	// 转换成Question对象
	private Question getQuestion(JSONObject jsonObject) {
		// Fills only the first entry of the "answer" array into the answer map. If any field is
		// missing, the exception is caught and a Question is returned with only the fields set
		// before the failure.
		Question question = new Question();
		try {
			question.setQuestion_id(jsonObject.getLong("question_id"));
			question.setTitle(jsonObject.getString("title"));
			question.setContent(jsonObject.getString("content"));
			question.setAnswernum(jsonObject.getLong("answernum"));
			question.setCommendnum(jsonObject.getLong("commendnum"));
			question.setCreatetime(jsonObject.getString("createtime"));
			question.setSource(jsonObject.getString("source"));

			// Read here as an array; parseMyQAData calls this only after checking that the same
			// field's text is longer than two characters.
			JSONArray json_answer_list = jsonObject.getJSONArray("answer");
			JSONObject json_answer = json_answer_list.getJSONObject(0);
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("reply_id", json_answer.getLong("reply_id"));
			hashmap.put("company_id", json_answer.getLong("company_id"));
			hashmap.put("member_id", json_answer.getLong("member_id"));
			hashmap.put("parent_id", json_answer.getLong("parent_id"));
			hashmap.put("parent_reply_id",
					json_answer.getLong("parent_reply_id"));
			hashmap.put("title", json_answer.getString("title"));
			hashmap.put("question_id", json_answer.getLong("question_id"));
			hashmap.put("content", json_answer.getString("content"));
			hashmap.put("images", json_answer.getString("images"));
			hashmap.put("source", json_answer.getString("source"));
			hashmap.put("status", json_answer.getInt("status"));
			hashmap.put("commendnum", json_answer.getLong("commendnum"));
			hashmap.put("reply_num", json_answer.getLong("reply_num"));
			hashmap.put("createtime", json_answer.getString("createtime"));
			hashmap.put("avatar", json_answer.getString("avatar"));
			hashmap.put("member_name", json_answer.getString("member_name"));
			hashmap.put("create_datetime",
					json_answer.getString("create_datetime"));
			question.setAnswer(hashmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return question;
	}
	
	private void parseMyQAData(String result, int offset) {
		Log.i(Tag, " Net return ：" + result.toString());
		try {
			JSONObject object = new JSONObject(result);
			// A non-zero code is shown through ShowServiceMessage with the code as text, and the
			// lists are left unchanged.
			if (object.getInt("code") != 0) {
				ShowServiceMessage.Show(getActivity(), object.getString("code"));
			} else {
				// Rows are collected into local lists first, so a parse error part-way through the
				// loop leaves the shown data as it was.
				JSONArray array = new JSONArray(object.getString("data"));
				Gson gson = new Gson();
				List<QAInfo> list = new ArrayList<QAInfo>();
				List<Question> questions = new ArrayList<Question>();
				for (int i = 0; i < array.length(); i++) {
					QAInfo info = new QAInfo();
					JSONObject item = array.getJSONObject(i);
					info.setQuestion_id(item.getLong("question_id"));
					info.setTitle(item.getString("title"));
					info.setContent(item.getString("content"));
					info.setCreatetime(item.getString("createtime"));
					String dataStr = item.getString("answer");
					// Keeps answers only if the text is longer than "[]". The first element of
					// the answer array is handed to Gson as a single object; further answers are
					// ignored.
					if (dataStr != null && dataStr.length() > 2) {
						dataStr = new JSONArray(dataStr).getJSONObject(0).toString();
						info.setQanswer(gson.fromJson(dataStr, Answer.class));
						list.add(info);
						// Added only with a row, so listDatas stays aligned with list.
						Question question = getQuestion(item);
						questions.add(question);
					}
				}
				// The shown lists are cleared only after the whole page has parsed, so a failed
				// refresh keeps the old rows on screen.
				if (offset == 0) {
					mQAInfoList.clear();
					listDatas.clear();
					mServerCount = 0;
				}
				if (list != null && list.size() != 0) {
					mQAInfoList.addAll(list);
					listDatas.addAll(questions);
				}
				// Counts every server item, including those dropped for lacking an answer; for
				// example, 10 items with 3 unanswered give 7 rows, but the next offset is 10.
				mServerCount += array.length();
				// Turns off pull-up once the latest server page is below ITEM_NUMBER, for
				// example a page of 7 when the page size is 10.
				if (array.length() < ITEM_NUMBER) {
					mCollectQueLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				mCollectQueAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			// A JSON or Gson error leaves both lists and mServerCount unchanged, because they are
			// modified only after the loop.
			e.printStackTrace();
		}  catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 确认消息
	 */
	private void enSure(final int itemId){
		// Asks for confirmation before removing the row at itemId. OK closes this dialog, opens
		// the wait dialog and starts cancelCollect; Cancel only closes it.
		final M_Dialog dialg = new M_Dialog(getActivity());
		dialg.setTitle("温馨提示");
		dialg.setMessage("您确认要取消该收藏吗?");
		dialg.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				dialg.dismiss();
				// waitDialog() runs as an argument, so the wait dialog is already showing when the
				// request starts; the request callback closes it.
				cancelCollect(itemId, waitDialog());
			}
		});
		dialg.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				dialg.dismiss();
			}
		});
		dialg.show();
	}
	
	/**
	 * 等待
	 */
	private M_Dialog waitDialog(){
		// Has no buttons, so it stays open until the caller dismisses it.
		final M_Dialog dialg = new M_Dialog(getActivity());
		dialg.setTitle("温馨提示");
		dialg.setMessage("正在取消该收藏,请稍后...");
		dialg.show();
		return dialg;
	}
	
	/**
	 * 执行取消收藏
	 * @param itemId
	 */
	private void cancelCollect(final int itemId, final Dialog dialog) {
		if(mQAInfoList.size() >= itemId){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token",	Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			// The server identifies the collected item by the row's question_id, sent as
			// message_id.
			params.put("message_id", mQAInfoList.get(itemId).getQuestion_id());
			params.put("thetype", REQ_QUESTION_ANSWERS);
			mAQuery.ajax(HttpAddress.MYCOLLECT_CANCEL, params,
					String.class, new AjaxCallback<String>() {

						@Override
						public void callback(String url, String result,
								AjaxStatus status) {
							super.callback(url, result, status);
							// Closes the wait dialog first, so it goes away on every outcome,
							// including a null result.
							dialog.dismiss();
							if (result == null) {
								Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
							} else {
								Log.i(Tag, " Net return ：" + result.toString());
								try {
									JSONObject object = new JSONObject(result);
									if (object.getInt("code") != 0) {
										ShowServiceMessage.Show(getActivity(),
												object.getString("code"));
									} else {
										String data = object.getString("data").trim();
										// Only a data value of "success" after trimming removes
										// the row; any other value leaves the list as it is and
										// shows no message.
										if("success".equals(data)){
											Toast.makeText(getActivity(), "删除数据成功!", Toast.LENGTH_SHORT).show();
											// Removes the same index from both lists to keep them
											// aligned. Decreasing mServerCount keeps the next
											// pull-up offset in step with the server; for example,
											// 10 loaded and one removed gives offset 9.
											mQAInfoList.remove(itemId);
											listDatas.remove(itemId);
											mServerCount--;
											mCollectQueAdapter.notifyDataSetChanged();
										}
									}
								} catch (Exception e) {
									// Any exception, including a JSON parse error, ends in this
									// failure message, and the lists stay unchanged.
									Toast.makeText(getActivity(), "删除数据失败,请稍后再试...", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}
}
