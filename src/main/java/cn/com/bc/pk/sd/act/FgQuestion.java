/*
 * Shows a paged question-and-answer list with two tabs, type 1 and type 2, each backed by its own
 * server request. init looks up the views, wires pull-to-refresh, item, tab, write and search
 * clicks, and then puts the list into its refreshing state. getGroups sends the tab type, empty
 * keywords, an offset and the page size. Its callback drops replies for a tab that is no longer
 * current, writes the raw reply to a file, checks the code, and turns each data element into a
 * Question through getBean, replacing or appending to listDatas. The tab type and the paging
 * cursor offset_Overall are fields shared by the listeners, the callback and getBean.
 */
package cn.com.bc.pk.sd.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.com.bc.pk.sd.act.answer.FgQuestion_serchAct;
import cn.com.bc.pk.sd.act.answer.PutQuestion_Act;
import cn.com.bc.pk.sd.act.answer.Question_And_Answerdetail;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.FileUtil;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;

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

public class FgQuestion extends Fragment {
	private View mainView;
	PullToRefreshListView mlistView;
	AQuery aq;
	FgQuestion_Adapter fgQuestion_adapter;
	/**
	 * Shared by every adapter instance created here; tab switches clear it in place, so it is
	 * never reassigned.
	 */
	List<Question> listDatas = new ArrayList<Question>();
	RadioButton mRbtnL;
	RadioButton mRbtnR;
	// 搜索框
	EditText seartch_tv;
	/**
	 * The tab button currently highlighted; it starts as the left button so the first switch has a
	 * previous tab to un-highlight.
	 */
	RadioButton Rbtn;
	/**
	 * The current tab, 1 or 2; it is read by the request, the stale-reply filter, the file-name
	 * choice, getBean and the detail intent.
	 */
	int type = 1;
	final int per_page = 10;
	/**
	 * Offset of the most recent page requested; a reply that arrives while this is 0 replaces the
	 * list instead of appending to it.
	 */
	int offset_Overall = 0;
	// 编写
	Button write_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_study_question, container,
				false);
		// Bound to the activity rather than mainView, and used here only for network calls.
		aq = new AQuery(getActivity());
		init();
		return mainView;
	}

	/**
	 * 初始化
	 */
	public void init() {
		mlistView = (PullToRefreshListView) mainView
				.findViewById(R.id.m_freashlistview);// refresh listview
		mlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				// Stamps the refresh header with the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新业务
				offset_Overall = 0;
				// Resetting the cursor to 0 is what makes the reply clear the old rows.
				getGroups(type, "", offset_Overall);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 加载更多业务
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Paging steps by the page size, not by the item count, so 10 then 20; a page that
				// fails to load steps the offset back.
				offset_Overall += per_page;
				getGroups(type, "", offset_Overall);
			}
		});

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Question_And_Answerdetail.class);
				intent.putExtra("type", type);
				Bundle bundler = new Bundle();
				bundler.putSerializable("Question",
						(Question) fgQuestion_adapter.getItem(arg2 - 1));
				intent.putExtras(bundler);
				startActivity(intent);

			}
		});

		mRbtnL = (RadioButton) mainView
				.findViewById(R.id.main_study_condition1);
		Rbtn = mRbtnL;
		mRbtnR = (RadioButton) mainView
				.findViewById(R.id.main_study_condition3);
		mRbtnL.setOnClickListener(listener);
		mRbtnR.setOnClickListener(listener);

		seartch_tv = (EditText) mainView.findViewById(R.id.studyclass_serch);
		// 编写按钮点击事件
		write_btn = (Button) mainView.findViewById(R.id.write_btn);
		write_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PutQuestion_Act.class);
				startActivity(intent);
			}
		});
		// 搜索框点击事件
		seartch_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FgQuestion_serchAct.class);
				// The search screen is opened for a result with request code 100 instead of the
				// text being edited in place.
				startActivityForResult(intent, 100);
			}
		});
		fgQuestion_adapter = new FgQuestion_Adapter(getActivity(), listDatas, 1);
		mlistView.setAdapter(fgQuestion_adapter);
		mlistView.setRefreshing();
	}

	/**
	 * Un-highlights the previous tab, highlights the clicked one, empties the list, installs a new
	 * adapter (flag 1 for the left tab, 0 for the right) and sets type before refreshing, so the
	 * next request is for the new tab.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((View) Rbtn.getParent()).setBackgroundColor(Color.TRANSPARENT);
			Rbtn.setTextColor(getResources().getColor(R.color.black_gray));
			Rbtn = (RadioButton) v;
			((View) Rbtn.getParent()).setBackgroundColor(
					getResources().getColor(R.color.blue));
			Rbtn.setTextColor(getResources().getColor(R.color.light_gray));
			// Clearing and notifying before the adapter swap makes the old tab's rows vanish at
			// once.
			listDatas.clear();
			fgQuestion_adapter.notifyDataSetChanged();
			switch (v.getId()) {
			case R.id.main_study_condition1:
				// 最新提问
				type = 1;
				fgQuestion_adapter = new FgQuestion_Adapter(getActivity(),
						listDatas, 1);
				mlistView.setAdapter(fgQuestion_adapter);
				break;
			case R.id.main_study_condition3:
				// 精华提问
				fgQuestion_adapter = new FgQuestion_Adapter(getActivity(),
						listDatas, 0);
				mlistView.setAdapter(fgQuestion_adapter);
				type = 2;
				break;

			default:
				break;
			}
			// The cursor is not reset here; starting the refresh state is what leads to a page
			// request for the new tab.
			mlistView.setRefreshing();
		}
	};

	/**
	 * 获取问答列表
	 * 
	 * @param type
	 * @param keywords
	 * @param offset
	 */
	private void getGroups(final int type, String keywords, final int offset) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("source", "3");
		params.put("type", type);
		params.put("keywords", keywords);
		params.put("offset", offset);
		params.put("per_page", per_page);
		aq.ajax(HttpAddress.QUESTIONS_INDEX, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// A reply for a tab the user has already left is dropped before anything
						// else, including ending the refresh state. Example: request type 1,
						// switch to type 2, then the type 1 reply arrives and is ignored.
						if (type != FgQuestion.this.type) {
							return;
						}
						mlistView.setMode(PullToRefreshBase.Mode.BOTH);
						mlistView.onRefreshComplete();
						if (object_str == null) {
							// The cursor is stepped back only if no newer request has moved it.
							// Example: offset 20 fails while the cursor is still 20, so it returns
							// to 10; if a pull-down has already reset it to 0, it is left alone.
							if (offset > 0 && offset_Overall == offset) {
								offset_Overall -= per_page;
							}
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							Log.e("========问答列表========", object_str);
							try {
								// The file name follows the current tab; any write failure is
								// printed and parsing still goes on.
								if (FgQuestion.this.type == 1) {
									FileUtil.saveToSDCard("最新问答.txt",
											object_str);
								} else {
									FileUtil.saveToSDCard("精华问答.txt",
											object_str);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								JSONObject json_obj = null;
								try {
									json_obj = new JSONObject(object_str);
								} catch (Exception e) {
									// 去掉首字符后重试
									json_obj = new JSONObject(
											object_str.substring(1));
								}
								// A nonzero code is shown to the user and the list is left
								// unchanged.
								if (json_obj.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_obj.getString("code"));
									return;
								}
								JSONArray json_data = null;
								try {
									json_data = json_obj.getJSONArray("data");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// The shared cursor is checked, not the offset of this request, so
								// the cursor's value when the reply arrives decides between
								// replacing and appending.
								if (offset_Overall == 0) {
									listDatas.clear();
								}
								// An element that cannot be read as an object is skipped; the rest
								// of the page is still added.
								for (int i = 0; i < json_data.length(); i++) {
									try {
										listDatas.add(getBean(json_data
												.getJSONObject(i)));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								fgQuestion_adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				});
	}

	/**
	 * Fills the fields common to both tabs, then the fields for the fragment's current type. A
	 * missing or mistyped key throws JSONException, which ends filling at that field; the partly
	 * filled Question is still returned, so the caller adds it to the list.
	 */
	public Question getBean(JSONObject jsonobject) {
		Question question = new Question();
		try {
			question.setQuestion_id(jsonobject.getLong("question_id"));
			question.setCompany_id(jsonobject.getLong("company_id"));
			question.setMember_id(jsonobject.getLong("member_id"));
			question.setTitle(jsonobject.getString("title"));
			question.setContent(jsonobject.getString("content"));
			question.setCommendnum(jsonobject.getLong("commendnum"));
			question.setAnswernum(jsonobject.getLong("answernum"));
			question.setThetype(jsonobject.getInt("thetype"));
			question.setStatus(jsonobject.getInt("status"));
			question.setSource(jsonobject.getString("source"));
			question.setCreatetime(jsonobject.getString("createtime"));
			question.setAvatar(jsonobject.getString("avatar"));
			question.setMember_name(jsonobject.getString("member_name"));
			question.setCreate_datetime(jsonobject
					.getString("create_datetime"));
			// The fragment's current type is read, not the type of the request; replies for a
			// tab other than the current one are dropped before parsing.
			if (type == 1) {
				// Fields read only for the type 1 tab.
				question.setLog_id(jsonobject.getLong("log_id"));
				question.setReply_id(jsonobject.getLong("reply_id"));
				JSONObject json_prentdata = null;
				try {
					// parent_data is optional; when it is absent the exception is printed and
					// parent data stays unset, while the other fields are kept.
					json_prentdata = jsonobject.getJSONObject("parent_data");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (json_prentdata != null) {
					HashMap<String, Object> hashmap = new HashMap<String, Object>();
					// The parent entry is flattened into a map with five string values.
					hashmap.put("content", json_prentdata.getString("content"));
					hashmap.put("avatar", json_prentdata.getString("avatar"));
					hashmap.put("member_name",
							json_prentdata.getString("member_name"));
					hashmap.put("createtime",
							json_prentdata.getString("createtime"));
					hashmap.put("source", json_prentdata.getString("source"));
					question.setParent_data(hashmap);
				}
			} else if (type == 2) {
				// Fields read only for the type 2 tab.
				question.setIs_essence(jsonobject.getInt("is_essence"));
				question.setMfav(jsonobject.getLong("mfav"));
				question.setParent_id(jsonobject.getLong("parent_id"));
				question.setUpdatetime(jsonobject.getLong("updatetime"));
				question.setIs_fav(jsonobject.getInt("is_fav"));
				JSONObject json_answer = null;
				try {
					// answer is optional; when it is absent the question keeps no answer map.
					json_answer = jsonobject.getJSONObject("answer");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (json_answer != null) {
					HashMap<String, Object> hashmap = new HashMap<String, Object>();
					// The answer is copied into a map, with ids and counts stored as Long, status
					// as Integer and the other fields as String.
					hashmap.put("reply_id", json_answer.getLong("reply_id"));
					hashmap.put("company_id",
							json_answer.getLong("company_id"));
					hashmap.put("member_id", json_answer.getLong("member_id"));
					hashmap.put("parent_id", json_answer.getLong("parent_id"));
					hashmap.put("parent_reply_id",
							json_answer.getLong("parent_reply_id"));
					hashmap.put("title", json_answer.getString("title"));
					hashmap.put("question_id",
							json_answer.getLong("question_id"));
					hashmap.put("content", json_answer.getString("content"));
					hashmap.put("images", json_answer.getString("images"));
					hashmap.put("source", json_answer.getString("source"));
					hashmap.put("status", json_answer.getInt("status"));
					hashmap.put("commendnum",
							json_answer.getLong("commendnum"));
					hashmap.put("createtime",
							json_answer.getString("createtime"));
					hashmap.put("avatar", json_answer.getString("avatar"));
					hashmap.put("member_name",
							json_answer.getString("member_name"));
					hashmap.put("create_datetime",
							json_answer.getString("create_datetime"));
					question.setAnswer(hashmap);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return question;

	}

}
