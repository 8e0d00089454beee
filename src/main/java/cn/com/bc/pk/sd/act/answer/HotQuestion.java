/*
 * Shows the newest questions (type 1) in a pull-to-refresh list that loads ten per page; tapping a
 * row opens the detail screen. Once the view is inflated, initData builds the adapter over
 * listDatas and enters the refreshing state. initListener then installs the pull handlers, which
 * call getGroups with offset 0 or with the next page. The request callback ends the refresh,
 * clears the list when the offset field is 0, converts each item with the static getBean and
 * notifies the adapter. The search screen also uses getBean to parse its type 1 results.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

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

//最新问答fragment
public class HotQuestion extends Fragment {
	PullToRefreshListView mListView;
	View viewMain;
	HotQuestionAdapter questionAdapter;
	/**
	 * Shared by reference with questionAdapter; getGroups changes it and then calls
	 * notifyDataSetChanged.
	 */
	List<Question> listDatas = new ArrayList<Question>();
	AQuery mAQuery;
	final int per_page = 10;
	/**
	 * Fixed list type, sent to the server and passed on to the detail screen.
	 */
	final int type = 1;
	/**
	 * Start of the latest requested page. getGroups has a parameter of the same name that shadows
	 * it, so the callback reaches this field as HotQuestion.this.offset.
	 */
	private int offset = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewMain = inflater.inflate(R.layout.hotquestion, container, false);
		return viewMain;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData must run first, because initListener uses the mListView it looks up.
		initData();
		initListener();
	}
	public void initData() {
		mAQuery = new AQuery(getActivity());
		mListView = (PullToRefreshListView) viewMain.findViewById(R.id.hotquestion_listview);
		questionAdapter = new HotQuestionAdapter(getActivity(), listDatas);
		mListView.setAdapter(questionAdapter);
		// Puts the list into its refreshing state; the first page is then fetched by the pull-down
		// handler set in initListener.
		mListView.setRefreshing();
	}

	public void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Pull-down always restarts from the first page, which also makes the
						// callback clear the old rows.
						offset = 0;
						getGroups(offset);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Pull-up moves on one page; offset holds the start of the last page asked
						// for, and steps back when that page fails to load.
						offset += per_page;
						getGroups(offset);

					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						Question_And_Answerdetail.class);
				intent.putExtra("type", type);
				Bundle bundler = new Bundle();
				bundler.putSerializable("Question",
						(Question) questionAdapter
								.getItem(position - 1));
				intent.putExtras(bundler);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests one page of newest questions at the given offset; unlike the search screen, it
	 * sends no keywords. The callback runs later, after the offset field may have moved.
	 */
	private void getGroups(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("type", type);
		params.put("offset", offset);
		params.put("per_page", per_page);

		mAQuery.ajax(HttpAddress.QUESTIONS_INDEX, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {

						// Runs for success and failure alike, so the refresh indicator stops and
						// both pull directions are enabled again.
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
						mListView.onRefreshComplete();

						if (object_str == null) {
							// Rolls the field back one page only if no newer request has changed
							// it: a failed load at 30 sets it to 20, so the next pull-up retries
							// 30. A failed first page needs no rollback.
							if (offset > 0 && HotQuestion.this.offset == offset) {
								HotQuestion.this.offset -= per_page;
							}
							Toast.makeText(getActivity(),
									R.string.error_connect,
									Toast.LENGTH_SHORT).show();
						} else {
							Log.e("========最新问答列表========",object_str);
							JSONObject json_obj = null;
							try {
								try {
									json_obj = new JSONObject(object_str);
								} catch (Exception e) {
									// Retries with the first character removed when the raw string
									// does not parse.
									json_obj = new JSONObject(object_str
											.substring(1));
								}

								int code = json_obj.getInt("code");
								// A nonzero code shows a failure message and returns with the
								// current rows unchanged.
								if (code != 0) {
									ShowServiceMessage
											.Show(getActivity(),
													getString(R.string.operation_failed));
									return;
								}
								JSONArray json_data = null;
								try {
									json_data = json_obj.getJSONArray("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Clears according to the shared field, so a response that arrives
								// while the field is 0 replaces the rows; later pages append.
								if (HotQuestion.this.offset == 0) {
									listDatas.clear();
								}
								for (int i = 0; i < json_data.length(); i++) {
									// The per-item catch skips one malformed entry and still adds
									// the rest of the page.
									try {
										listDatas.add(getBean(json_data
												.getJSONObject(i)));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								questionAdapter.notifyDataSetChanged();

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Builds a Question from one item, copying each field only when its key is present, so an
	 * absent key leaves that field unset instead of stopping the copy. A key that is present with
	 * the wrong type still throws and ends the copying. For status 1 rows, the parent_data object
	 * supplies the content, avatar, member_name, createtime and source that the adapter shows.
	 */
	public static Question getBean(JSONObject jsonobject) {
		Question question = new Question();
		try {
			if (jsonobject.has("question_id")) {
				question.setQuestion_id(jsonobject.getLong("question_id"));
			}
			if (jsonobject.has("company_id")) {
				question.setCompany_id(jsonobject.getLong("company_id"));
			}
			if (jsonobject.has("member_id")) {
				question.setMember_id(jsonobject.getLong("member_id"));
			}
			if (jsonobject.has("title")) {
				question.setTitle(jsonobject.getString("title"));
			}
			if (jsonobject.has("content")) {
				question.setContent(jsonobject.getString("content"));
			}

			if (jsonobject.has("commendnum")) {
				question.setCommendnum(jsonobject.getLong("commendnum"));
			}
			if (jsonobject.has("answernum")) {
				question.setAnswernum(jsonobject.getLong("answernum"));
			}
			if (jsonobject.has("thetype")) {
				question.setThetype(jsonobject.getInt("thetype"));
			}
			if (jsonobject.has("status")) {
				question.setStatus(jsonobject.getInt("status"));
			}
			if (jsonobject.has("source")) {
				question.setSource(jsonobject.getString("source"));
			}

			if (jsonobject.has("createtime")) {
				question.setCreatetime(jsonobject.getString("createtime"));
			}
			if (jsonobject.has("avatar")) {
				question.setAvatar(jsonobject.getString("avatar"));
			}
			if (jsonobject.has("member_name")) {
				question.setMember_name(jsonobject.getString("member_name"));
			}
			if (jsonobject.has("create_datetime")) {
				question.setCreate_datetime(jsonobject
						.getString("create_datetime"));
			}
			if (jsonobject.has("log_id")) {
				question.setLog_id(jsonobject.getLong("log_id"));
			}
			if (jsonobject.has("reply_id")) {
				question.setReply_id(jsonobject.getLong("reply_id"));
			}
			JSONObject json_prentdata = null;
			
				// Only status 1 items read parent_data; if it is absent, the lookup's exception is
				// printed and no map is set.
				if (question.getStatus() == 1) {
					try {
						json_prentdata = jsonobject.getJSONObject("parent_data");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (json_prentdata != null) {
						// Each of the five keys is read with getString, so a missing one throws to
						// the outer catch and the question comes back without parent data. For
						// example, a parent_data lacking source leaves the parent map unset.
						HashMap<String, Object> hashmap = new HashMap<String, Object>();
						hashmap.put("content",
								json_prentdata.getString("content"));
						hashmap.put("avatar",
								json_prentdata.getString("avatar"));
						hashmap.put("member_name",
								json_prentdata.getString("member_name"));
						hashmap.put("createtime",
								json_prentdata.getString("createtime"));
						hashmap.put("source",
								json_prentdata.getString("source"));
						question.setParent_data(hashmap);
					}
				}
			
		} catch (JSONException e) {
			// JSON errors are printed, and the partly filled question is still returned, so
			// callers always receive an object.
			e.printStackTrace();
		}
		return question;
	}
}
