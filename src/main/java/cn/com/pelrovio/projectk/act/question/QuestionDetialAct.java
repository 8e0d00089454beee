/*
 * Shows one question or one answer with its replies in a pull-to-refresh list, with the question
 * or answer itself in a non-clickable header row. onCreate reads a QuestionBean from the intent
 * and either renders it at once or first fills it from a detail request, then initData draws the
 * header and loads the first page of replies. Tapping a reply on a question screen opens another
 * instance of this activity in answer mode, and the title-bar buttons open the reply composer or
 * go back. Results from those screens update the shared listDatas and bean counters, and the back
 * paths return a reply count plus the row position to whoever opened this screen.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.act.init.Login_util;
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

public class QuestionDetialAct extends BaseActivity {
	/**
	 * Intent key and values choosing question mode or answer mode; the answer value is also used
	 * as the request code when opening a child screen for one reply.
	 */
	public static final String DETIAL_TYPE = "DETIAL_TYPE";
	public static final int DETIAL_TYPE_ASK = 0x100;
	public static final int DETIAL_TYPE_ANSWER = 0x101;

	/**
	 * Intent key saying the bean holds only ids, so details must be fetched first; absent or 0
	 * means the passed bean is complete and shown directly.
	 */
	public static final String FROM_INTERNET = "FROM_INTERNET";
	public static final int FROM_INTERNET_ASK = 1;
	public static final int FROM_INTERNET_ANSWER = 2;

	private int detialType = DETIAL_TYPE_ASK;
	PullToRefreshListView mListView;
	QCommentAdapter adapter;
	AQuery mAq;
	QuestionBean bean;
	/**
	 * Backing list owned by this activity and shared with the adapter, so every change here must
	 * be followed by notifyDataSetChanged.
	 */
	List<QuestionBean> listDatas = new ArrayList<QuestionBean>();
	private View mVQuestionDetialView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.question_detial);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		// Falls back to question mode when the caller sends no type.
		detialType = getIntent().getIntExtra(DETIAL_TYPE, DETIAL_TYPE_ASK);
		bean = (QuestionBean) getIntent().getSerializableExtra("QuestionBean");
		initWidget();
		if (getIntent().getIntExtra(FROM_INTERNET, 0) == FROM_INTERNET_ASK) {
			getQuestionDetial(bean.getQuestion_id());
		} else if (getIntent().getIntExtra(FROM_INTERNET, 0) == FROM_INTERNET_ANSWER) {
			// For an answer opened by id, the answer's own id is carried in parent_id, so it is
			// copied into reply_id before the request and before later comment-list calls use it.
			bean.setReply_id(bean.getParent_id());
			getAnswerDetial(bean.getQuestion_id(), bean.getReply_id());
		} else {
			initData(bean);
		}
	}

	private void initWidget() {

		mVQuestionDetialView = getLayoutInflater().inflate(
				R.layout.question_detial_header, null);
		mListView = (PullToRefreshListView) findViewById(R.id.public_listview);
		adapter = new QCommentAdapter(getActivity(), detialType, listDatas);
		// Added as a header with isSelectable false, so the question or answer body scrolls with
		// the list but does not trigger item clicks.
		mListView.getRefreshableView().addHeaderView(mVQuestionDetialView,
				null, false);
		mListView.setAdapter(adapter);
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only question screens drill down, so an answer screen never opens a
						// third level.
						if (DETIAL_TYPE_ANSWER != detialType) {// 提问的详情，界面需要进入回复的回复
							QuestionBean itemBean = (QuestionBean) adapter
									.getItem(position - 2);
							Intent it = new Intent();
							it.setClass(getActivity(), QuestionDetialAct.class);
							it.putExtra("QuestionBean", itemBean);
							// The list index goes out as position, and the child screen hands it
							// back so onActivityResult can update that same row's reply count.
							it.putExtra("position", position - 2);
							it.putExtra(DETIAL_TYPE, DETIAL_TYPE_ANSWER);
							startActivityForResult(it, DETIAL_TYPE_ANSWER);
						}
					}
				});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads the next page by using the number of rows already held as the
						// offset, so with 10 rows loaded the request asks for rows from offset 10.
						getCommentList(bean.getQuestion_id(),
								bean.getReply_id(), listDatas.size());
					}
				});

		setRightButtonListener(R.drawable.icon_xie_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						it.setClass(getActivity(), QNewORCommentAct.class);
						it.putExtra("question_id", bean.getQuestion_id());
						it.putExtra("member_name", bean.getMember_name());
						// The operation type and request code pair (2 for a reply to an answer, 1
						// for an answer to the question) decides which onActivityResult branch
						// handles the new item.
						if (DETIAL_TYPE_ANSWER == detialType) {
                            //回复的回复
                            it.putExtra("Q_OPERATE_TYPE", 2);
                            it.putExtra("reply_id", bean.getReply_id());
                            startActivityForResult(it, 2);
						} else {
                            //回复问题
                            it.putExtra("Q_OPERATE_TYPE", 1);
                            startActivityForResult(it, 1);
                        }

					}
				});

		setLeftButtonListener(R.drawable.pub_back_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						// The returned count is the total the screen was opened with plus replies
						// added here, or the number of loaded rows when that is larger.
						it.putExtra("replynum", Math.max(detialType == DETIAL_TYPE_ANSWER ? bean.getReply_num() : bean.getAnswernum(), listDatas.size()));
						it.putExtra("position",
								getIntent().getIntExtra("position", 0));
						setResult(RESULT_OK, it);
						finish();
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Hardware back returns the same result as the title bar back button, so callers always
		// get the reply count.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("replynum", Math.max(detialType == DETIAL_TYPE_ANSWER ? bean.getReply_num() : bean.getAnswernum(), listDatas.size()));
			it.putExtra("position", getIntent().getIntExtra("position", 0));
			setResult(RESULT_OK, it);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Hides the progress view and sets the title by mode before filling the header and starting
	 * the first reply page.
	 */
	private void initData(QuestionBean bean) {
		mAq.id(R.id.pub_progress).gone();
		if (detialType == DETIAL_TYPE_ASK) {
			setTitle(getString(R.string.question_txt_9));
		} else {
			setTitle(getString(R.string.question_txt_10));
		}
		initDataHeader(bean);
		initDataComment(bean);
	}

	private void initDataHeader(QuestionBean question) {
		AQuery aq = new AQuery(mVQuestionDetialView);
		String avator = question.getAvatar();
		// Server avatars may be relative paths; anything not starting with http gets the server
		// base address prefixed.
		if (!avator.startsWith("http")) {
			avator = HttpAddress.GL_ADDRESS + avator;
		}
		// AQuery caches the image in memory and on file, scales it toward a width of 60 and falls
		// back to the default avatar drawable.
		aq.id(R.id.img_avator).image(avator, true, true, 60,
				R.drawable.user_default_avator);
		aq.id(R.id.txt_name).text(question.getMember_name());
		aq.id(R.id.txt_content).text(
				RichtextParse.formatContentNoClick(question.getContent(), getActivity()));
		aq.id(R.id.txt_date).text(question.getCreate_datetime());
	}

	private void initDataComment(QuestionBean bean) {
		// Offset 0 makes the callback clear listDatas before adding the first page.
		getCommentList(bean.getQuestion_id(), bean.getReply_id(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("   ", requestCode + "  " + resultCode);
		if (resultCode == RESULT_OK) {
			// A new answer to the question goes to the top of the list and raises the answer count
			// that the back button later reports.
			if (requestCode == 1) {// 回复问题
				QuestionBean reply = (QuestionBean) data
						.getSerializableExtra("QuestionBean");
				// Inserting at index 0 keeps the newest reply first without reloading the list.
				listDatas.add(0, reply);
				bean.setAnswernum(bean.getAnswernum() + 1);
				adapter.notifyDataSetChanged();
			} else if (requestCode == 2) {// 回复的回复
				if (detialType == DETIAL_TYPE_ANSWER) {// 在正确的回答列表处
					QuestionBean reply = (QuestionBean) data
							.getSerializableExtra("QuestionBean");
					listDatas.add(0, reply);
					bean.setReply_num(bean.getReply_num() + 1);
					adapter.notifyDataSetChanged();
				} else {// 在问题的回复列表处
					// On a question screen the reply was made to one of the listed answers, so
					// only that row's reply count is raised.
					int position = data.getIntExtra("position", 0);
					QuestionBean item = (QuestionBean) adapter.getItem(position);
					item.setReply_num(item.getReply_num()+1);
					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == DETIAL_TYPE_ANSWER) {// 子项的回复列表的变动
				int position = data.getIntExtra("position", 0);
				int replynum = data.getIntExtra("replynum", 0);
				// A returned count of 0 leaves the row untouched, so a child result without a
				// count does not overwrite a known value.
				if (replynum != 0) {
					QuestionBean item = (QuestionBean) adapter.getItem(position);
					item.setReply_num(replynum);
					adapter.notifyDataSetChanged();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取评论列表（有可以是问题评论或者回答的评论）
	 * 
	 * @param question_id
	 * @param reply_id
	 */
	private void getCommentList(int question_id, int reply_id, final int offset) {
		// Every request carries the login token and the fixed source and version values; per_page
		// is 10 and offset is the row index to start from.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("question_id", question_id);
		params.put("reply_id", reply_id);
		params.put("per_page", 10);
		params.put("offset", offset);
		mAq.ajax(HttpAddress.QUESTION_COMMENTLIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Called before any parsing so the pull-up indicator stops even when the
						// request fails or the body is invalid.
						mListView.onRefreshComplete();
						if (object == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
						} else {
							// Strips a leading byte-order mark, which would otherwise make the
							// JSON parser reject the body.
							object = object.replace("\ufeff", "");
							JSONObject json_obj;
							try {
								json_obj = new JSONObject(object);
								// web_error_code
								if (json_obj.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_obj.getString("code"));
								} else {
									JSONArray json_data = json_obj
											.getJSONArray("data");
									// Only a first-page load replaces the list; later pages append
									// to it.
									if (offset == 0) {
										listDatas.clear();
									}
									for (int i = 0; i < json_data.length(); i++) {
										try {
											// A row that fails to parse is skipped while the rest
											// of the page is still added.
											listDatas.add(QuestionBean
													.getBean(json_data
															.getJSONObject(i)));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// An empty page does not refresh the list and instead shows a
									// no-more-replies toast chosen by mode.
									if (json_data.length() > 0) {
										adapter.notifyDataSetChanged();
									} else {
										if (detialType == DETIAL_TYPE_ANSWER) {
											Toast.makeText(getActivity(),
													R.string.toast_question_prompt_1,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getActivity(),
													R.string.toast_question_prompt_2,
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 通过question_id获取question详情
	 * 
	 * @param question_id
	 */
	private void getQuestionDetial(int question_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("question_id", question_id);
		mAq.ajax(HttpAddress.QUESTION_QDETIAL, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
						} else {
							object = object.replace("\ufeff", "");
							try {
								JSONObject json_obj;
								json_obj = new JSONObject(object);
								if (json_obj.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_obj.getString("code"));
								} else {
									// Copies the fetched fields onto the existing bean, so
									// question_id and the counters from the intent are kept.
									JSONObject json_data = json_obj
											.getJSONObject("data");
									bean.setContent(json_data
											.getString("content"));
									bean.setCreate_datetime(json_data
											.getString("createtime"));

									bean.setMember_name(json_data
											.getString("member_name"));

									bean.setAvatar(json_data
											.getString("avatar"));
                                    // A question screen lists replies to the question itself, so
                                    // reply_id is reset to 0 before the comment list is requested.
                                    bean.setReply_id(0);
									initData(bean);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 通过reply_id获取Answer详情
	 * 
	 */
	private void getAnswerDetial(int question_id, int reply_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("question_id", question_id);
		params.put("reply_id", reply_id);
		mAq.ajax(HttpAddress.QUESTION_ADETIAL, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
						} else {
							object = object.replace("\ufeff", "");
							try {
								JSONObject json_obj;
								json_obj = new JSONObject(object);

								if (json_obj.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_obj.getString("code"));
								} else {
									JSONObject json_data = json_obj
											.getJSONObject("data");
									bean.setContent(json_data
											.getString("content"));
									bean.setCreate_datetime(json_data
											.getString("createtime"));

									bean.setMember_name(json_data
											.getString("member_name"));

									bean.setAvatar(json_data
											.getString("avatar"));
									// reply_id already holds the answer id set in onCreate, so the
									// reply list loaded next belongs to this answer.
									initData(bean);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
