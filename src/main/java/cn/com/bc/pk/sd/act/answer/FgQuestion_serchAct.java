/*
 * Searches questions by keyword and pages the results into a pull-to-refresh list; tapping a row
 * opens the detail screen. The intent's type extra (default 1) picks which of two adapters wraps
 * the shared listDatas. The same type is sent to the server and picks the parser that fills the
 * list. Every load runs through the list's refresh handlers: the search button sets the list
 * refreshing, pull-down restarts at offset 0 and pull-up moves one page on, each calling
 * getGroups. The response callback ends the refresh, clears the list when offset_Overall is 0,
 * appends the parsed items and notifies the adapter that matches type.
 */
package cn.com.bc.pk.sd.act.answer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 问答搜索 Activity
 * type: 2 精华问答    1 最新问答
 */
@SuppressLint("ValidFragment")
public class FgQuestion_serchAct extends Activity {
	AQuery					aq;
	/**
	 * Holds all loaded results; the same list object is handed to the adapter built in onCreate,
	 * so getGroups changes it in place and then only notifies the adapter.
	 */
	List<Question>			listDatas		=	new ArrayList<Question>();
	PullToRefreshListView	mlistView;
	/**
	 * Screen mode read from the intent: 2 builds the essence adapter and 1 the hot adapter; it is
	 * also sent as the request's type and passed to the detail screen.
	 */
	int						type			=	1;
	HotQuestionAdapter		hotAdapter;
	EssenceQuestionAdapter	essenceAdapter;
	Button					back, seartchBtn;
	/**
	 * Page size sent with each request, and the step by which pull-up advances offset_Overall.
	 */
	final int				per_page		=	10;
	EditText				serch;

	/**
	 * Start of the most recently requested page: reset to 0 by pull-down, raised by per_page on
	 * pull-up, and stepped back when that page fails to load.
	 */
	int offset_Overall = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_serch);
		aq = new AQuery(this);
		
		if(getIntent().getExtras()!=null){
			// Overrides the default of 1 only when the starting intent carries extras.
			type = getIntent().getExtras().getInt("type");
		}

		mlistView = (PullToRefreshListView) findViewById(R.id.question_org_listview);
		
		// Only one of the two adapters is created, so later code must choose the adapter by the
		// same type value.
		if(type == 2){
			essenceAdapter = new EssenceQuestionAdapter(this, listDatas);
			mlistView.setAdapter(essenceAdapter);
		} else if(type==1){
			hotAdapter = new HotQuestionAdapter(this, listDatas);
			mlistView.setAdapter(hotAdapter);
		}
		
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FgQuestion_serchAct.this,
						Question_And_Answerdetail.class);
				intent.putExtra("type", type);
				Bundle bundler = new Bundle();
				// Subtracts one because the pull-to-refresh list puts a header row ahead of the
				// data; a tap on the first result arrives as position 1 and reads
				// listDatas.get(0).
				bundler.putSerializable("Question",
						listDatas.get(position - 1));
				intent.putExtras(bundler);
				startActivity(intent);
			}
		});
		// 设置刷新
		mlistView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the refresh header with the current date and time in abbreviated
						// form before the request goes out.
						String label = DateUtils.formatDateTime(
								FgQuestion_serchAct.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down, including the one the search button starts, begins a fresh
						// result set; offset 0 also makes the callback clear listDatas before
						// adding.
						offset_Overall = 0;
						getGroups(type, serch.getText().toString(),
								offset_Overall);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								FgQuestion_serchAct.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Advances one page; after two pull-ups from a fresh search,
						// offset_Overall is 20 and the request asks for 10 rows starting at 20.
						offset_Overall += per_page;
						getGroups(type, serch.getText().toString(),
								offset_Overall);
					}
				});

		seartchBtn = (Button) findViewById(R.id.seartch_btn);
		seartchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does not call getGroups directly: setting the list refreshing hands the load to
				// onPullDownToRefresh, which resets the offset and reads the search text.
				mlistView.setRefreshing();
			}
		});
		// Assigned after the refresh listener is installed; the handlers read it only when a
		// refresh fires, by which time this line has run.
		serch = (EditText) findViewById(R.id.contacts_org_serch);
		serch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 有输入时才显示搜索按钮
				if (s.length() > 0) {
					// Hidden again when the box is emptied, so the button itself never fires with
					// an empty keyword.
					seartchBtn.setVisibility(View.VISIBLE);

				} else {
					seartchBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Tapping this layout closes the screen.
		findViewById(R.id.use_to_lay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 请求服务器获取搜索问答数据
	 * @param offset
	 */
	private void getGroups(final int type, String keywords, final int offset) {
		// Builds the request from the token, the fixed source 3, type, keywords and paging values,
		// then posts it through AQuery. The callback runs later and checks offset_Overall, which
		// may have moved since this call.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("type", type);
		params.put("keywords", keywords);
		params.put("offset", offset);
		params.put("per_page", per_page);
		

		aq.ajax(HttpAddress.QUESTIONS_INDEX, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {

						// Runs on success and failure alike: the list leaves its refreshing state
						// and allows both pull directions again.
						mlistView.setMode(PullToRefreshBase.Mode.BOTH);
						mlistView.onRefreshComplete();

						if (object_str == null) {
							// Undoes the failed pull-up so the next one asks for the same page: a
							// failure at 20 drops offset_Overall to 10, and the next pull-up
							// requests 20 again. The equality check leaves the offset alone if a
							// newer request has changed it, and a failed first page at 0 needs no
							// step back.
							if (offset > 0 && offset_Overall == offset) {
								offset_Overall -= per_page;
							}
							Toast.makeText(FgQuestion_serchAct.this,
									R.string.error_connect,
									Toast.LENGTH_SHORT).show();
						} else {
							Log.e("========搜索问答列表========",object_str);
							JSONObject json_obj = null;
							try {
								try {
									// If the whole string does not parse, the first character is
									// dropped and parsing is tried once more; a second failure
									// falls to the outer catch.
									json_obj = new JSONObject(object_str);
								} catch (Exception e) {
									json_obj = new JSONObject(object_str
											.substring(1));
								}

								int code = json_obj.getInt("code");
								// Any nonzero code shows a generic failure message and returns
								// before the list is touched.
								if (code != 0) {
									ShowServiceMessage
											.Show(FgQuestion_serchAct.this,
													getString(R.string.operation_failed));
									return;
								}
								JSONArray json_data = null;
								try {
									json_data = json_obj.getJSONArray("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Tests the shared field rather than the offset parameter, so the
								// list is cleared when the latest request was a fresh one; later
								// pages append.
								if (offset_Overall == 0) {
									listDatas.clear();
								}

								// The screen's own type is checked here, not the type parameter,
								// which the refresh handlers pass from it; the branch must match
								// the adapter built in onCreate or the notify call meets a null
								// adapter.
								if(FgQuestion_serchAct.this.type == 1){
									for (int i = 0; i < json_data.length(); i++) {
										listDatas.add(HotQuestion
												.getBean(json_data
														.getJSONObject(i)));
									}
									hotAdapter.notifyDataSetChanged();
								} else {
									for (int i = 0; i < json_data.length(); i++) {
										listDatas.add(EssenceQuestion
												.getBean(json_data
														.getJSONObject(i)));
									}
									essenceAdapter.notifyDataSetChanged();
								}

							} catch (Exception ex) {
								// Parse and handling errors are only printed; the user sees no
								// message for them.
								ex.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * jsonobject转bean对象
	 * @param jsonobject
	 * @return
	 */
	public Question getBean(JSONObject jsonobject) {
		// Fills a Question using the throwing getters. The first missing or mistyped key stops the
		// copying and leaves that field and all later ones unset. The partly filled object is
		// still returned.
		Question question = new Question();
		try {
			question.setAnswernum(jsonobject.getLong("answernum"));
			question.setAvatar(jsonobject.getString("avatar"));
			question.setCommendnum(jsonobject.getLong("commendnum"));
			question.setCompany_id(jsonobject.getLong("company_id"));
			question.setContent(jsonobject.getString("content"));
			question.setCreatetime(jsonobject.getString("createtime"));
			question.setIs_essence(jsonobject.getInt("is_essence"));
			question.setMember_id(jsonobject.getLong("member_id"));
			question.setMember_name(jsonobject.getString("member_name"));
			question.setMfav(jsonobject.getLong("mfav"));
			question.setParent_id(jsonobject.getLong("parent_id"));
			question.setQuestion_id(jsonobject.getLong("question_id"));
			question.setSource(jsonobject.getString("source"));
			question.setStatus(jsonobject.getInt("status"));
			question.setThetype(jsonobject.getInt("thetype"));
			question.setTitle(jsonobject.getString("title"));
			question.setUpdatetime(jsonobject.getLong("updatetime"));
			question.setCreate_datetime(jsonobject
					.getString("create_datetime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return question;
	}
}
