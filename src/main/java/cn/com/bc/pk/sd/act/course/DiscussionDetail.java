/*
 * Shows one discussion question at the top of a list and its answers below it, loaded page by page
 * from the discussion detail address. GetDiscussionDetail reads the question fields and the first
 * page of answers while the offset field is 0, and each click on the footer raises offset by ten
 * and appends the next page. The footer is removed when a page comes back empty. The status flag
 * turns true after the first successful load; it enables the reply button and lets init_value fill
 * the header. The reply button starts DiscussionNew for a result, and a result code of 10002
 * resets offset to 0 and reloads everything. A Handler given to the comment adapter opens
 * DiscussionNew as a reply to one answer.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Answer;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionDetail extends BaseActivity {

	AQuery aQuery;
	private BitmapDisplayConfig displayConfig;
	private BitmapUtils mBitmapUtils;
	/**
	 * 0 means no question was given; GetDiscussionDetail then sends no request.
	 */
	private long question_id = 0;
	MyTextViewEx title_head;
	TextView name_head, time_head, priseed_head;
	ImageView icon_head, icon_comment;
	ListView listview;
	DiscussionDetailCommentAdapter commentAdapter;
	ProgressBar progress;
	ProgressBar progress_foot;
	TextView text_foot;
	/**
	 * Holds the question fields parsed from the offset-0 response; both the header and the reply
	 * intents read from it.
	 */
	Discussion discussion = new Discussion();
	final int ITEM_NUMBER = 10;
	List<Answer> listDatas = new ArrayList<Answer>();
	/**
	 * Becomes true once a response has been parsed with code 0; until then the reply button does
	 * nothing and init_value leaves the header empty.
	 */
	boolean status = false;
	View footView;
	/**
	 * Request code for the reply screen; onActivityResult checks only the result code, not this
	 * value.
	 */
	public final int requestCode = 10001;
	/**
	 * Start index of the newest answer page requested; the footer click and the failure callback
	 * both change it.
	 */
	public int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.discussion_details);
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null) {
			// getLong returns 0 when the key is missing, which leaves question_id at its
			// no-question value.
			question_id = getIntent().getExtras().getLong("question_id");
		}
		aQuery = new AQuery(this);
		init();
		GetDiscussionDetail(question_id, offset, ITEM_NUMBER);
	}

	public void init() {
		this.setTitle(getString(R.string.discussion_detail_title));
		this.setRightButtonListener(R.drawable.icon_xie_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button is ignored until the question has loaded, because the intent
						// needs its course and question ids.
						if (status) {
							Intent intent = new Intent();
							intent.setClass(DiscussionDetail.this,
									DiscussionNew.class);
							intent.putExtra("course_id", discussion
									.getCourse_id()
									+ "");
							intent.putExtra("parent_id",
									discussion.getQuestion_id());
							// Started for a result so that a reply finishing with 10002 triggers a
							// reload in onActivityResult.
							startActivityForResult(intent, requestCode);
						}
					}
				});
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.user_default_avator));
		mBitmapUtils = new BitmapUtils(this);
		listview = (ListView) findViewById(R.id.listview);
		initListViewTitle();
	}

	public void initListViewTitle() {
		commentAdapter = new DiscussionDetailCommentAdapter(listDatas, this,
				handler);
		View headView = getLayoutInflater().inflate(
				R.layout.discussion_details_title, null);
		title_head = (MyTextViewEx) headView.findViewById(R.id.title);
		name_head = (TextView) headView.findViewById(R.id.membername);
		time_head = (TextView) headView.findViewById(R.id.time_source);
		priseed_head = (TextView) headView.findViewById(R.id.image_01);
		icon_head = (ImageView) headView.findViewById(R.id.membericon);
		icon_comment = (ImageView) headView.findViewById(R.id.image_02);
		// The header and footer are added before setAdapter, which older Android versions require.
		listview.addHeaderView(headView);
		
		footView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		progress_foot = (ProgressBar) footView
				.findViewById(R.id.list_footer_progress);
		text_foot = (TextView) footView.findViewById(R.id.list_footer_txt);
		
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress_foot.setVisibility(View.VISIBLE);
				text_foot.setText("正在加载...");
				// The offset goes up before the request is sent, and a failed request moves it
				// back, so a retry loads that page again.
				offset+= ITEM_NUMBER;
				GetDiscussionDetail(question_id, offset, ITEM_NUMBER);
			}
		});
		listview.addFooterView(footView);
		listview.setAdapter(commentAdapter);
	}

	/**
	 * msg.what is used as the comment adapter's index of the answer being replied to, and that
	 * answer's question id becomes the parent. This uses plain startActivity, so replying to an
	 * answer does not trigger the reload in onActivityResult.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(DiscussionDetail.this, DiscussionNew.class);
			intent.putExtra("course_id", discussion.getCourse_id() + "");
			intent.putExtra("parent_id", commentAdapter.getItem(msg.what)
					.getQuestion_id());
			startActivity(intent);
		}
	};

	public void init_value() {
		if (status) {
			icon_comment.setVisibility(View.VISIBLE);

			// Turns the KK markers into paired tags before HTML parsing; for example, "<KKxyzKK>"
			// becomes "<KK>xyz</KK>". toString keeps only the text, without spans, for insertGif.
			Spanned sp = Html.fromHtml(
					discussion.getContent().replace("KK>", "</KK>")
							.replace("<KK", "<KK>"), null,
					new CustomTagHandler());
			title_head.insertGif(sp.toString());

			name_head.setText(discussion.getMember_name());
			time_head.setText(discussion.getCreatetime() + " 来自"
					+ discussion.getSource());
			priseed_head.setText("(" + discussion.getMfav() + ")");
			// A null or empty avatar shows the bundled default icon. Otherwise the path is
			// appended to GL_ADDRESS, and a failed load shows the drawable set in displayConfig.
			if (discussion.getAvatar() != null
					&& !"".equals(discussion.getAvatar())) {
				mBitmapUtils.display(icon_head, HttpAddress.GL_ADDRESS
						+ discussion.getAvatar(), displayConfig);
			} else {
				icon_head.setImageResource(R.drawable.public_user_icon_defalt2);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always reports result code 0 and finishes, consuming the key event.
			setResult(0);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void GetDiscussionDetail(long question_id, int offset,
			int page_size) {
		if (question_id != 0) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", Login_util.getInstance()
					.getToken(getActivity()));
			params.addQueryStringParameter("question_id", question_id + "");
			params.addQueryStringParameter("offset", offset + "");
			params.addQueryStringParameter("per_page", page_size + "");
			mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
			mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpAddress.DISCUSSION_DETAIL,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
							if (DiscussionDetail.this.offset > 0) {
								DiscussionDetail.this.offset -= ITEM_NUMBER;
							}
							progress_foot.setVisibility(View.GONE);
							text_foot.setText("点击加载更多");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							debug("result = " + arg0.result);
							debug("cache = " + arg0.resultFormCache);
							debug("reasonPhrase = " + arg0.reasonPhrase);
							if (arg0 == null
									|| (arg0.statusCode != 200 && !arg0.resultFormCache)) {
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_SHORT).show();
								listview.removeFooterView(footView);
								return;
							}
							if (arg0.result == null) {
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_SHORT).show();
								listview.removeFooterView(footView);
								return;
							}
							try {
								JSONObject object = new JSONObject(arg0.result);
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
								} else {
								JSONObject json_data = object
										.getJSONObject("data");

								// Tests the offset field at response time rather than the offset
								// parameter; only a response for offset 0 refills the question
								// fields and clears the answers, so a reload replaces the list
								// instead of appending to it.
								if (DiscussionDetail.this.offset == 0) {
									discussion.setAnswernum(json_data
											.getLong("answernum"));
									discussion.setAvatar(json_data
											.getString("avatar"));
									discussion.setComment_member_id(json_data
											.getLong("comment_member_id"));
									discussion.setCompany_id(json_data
											.getLong("company_id"));
									discussion.setContent(json_data
											.getString("content"));
									discussion.setCourse_id(json_data
											.getLong("course_id"));
									discussion.setCreatetime(json_data
											.getString("createtime"));
									discussion.setMember_id(json_data
											.getLong("member_id"));
									discussion.setMember_name(json_data
											.getString("member_name"));
									discussion
											.setMfav(json_data.getInt("mfav"));
									discussion.setParent_id(json_data
											.getLong("parent_id"));
									discussion.setQuestion_id(json_data
											.getLong("question_id"));
									discussion.setSource(json_data
											.getString("source"));
									discussion.setStatus(json_data
											.getInt("status"));
									discussion.setUpdatetime(json_data
											.getString("updatetime"));
									status = true;
									init_value();
									listDatas.clear();
								}

								status = true;
								JSONArray json_answer = json_data
										.getJSONArray("answer");
								// The footer stays while pages come back non-empty. For example,
								// with 13 answers, offset 0 returns 10, offset 10 returns 3, and
								// only the click for offset 20 gets an empty page and removes the
								// footer.
								if (json_answer.length() > 0) {
									progress_foot.setVisibility(View.GONE);
									text_foot.setText("点击加载更多");
								}
								else{
									listview.removeFooterView(footView);
								}
								for (int i = 0; i < json_answer.length(); i++) {
									listDatas.add(getAnswer(json_answer
											.getJSONObject(i)));
								}
								commentAdapter.notifyDataSetChanged();
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after a parsed response, a nonzero code, or a parse exception,
							// but not after the early returns above.
							progress.setVisibility(View.GONE);

						}
					});
		}
	}

	/**
	 * Copies one answer's fields in a fixed order. A missing or mistyped key stops the copying
	 * there, leaving the later fields at their defaults, and the partly filled Answer is still
	 * returned. updatetime is read as a number here, while the question's updatetime is read as a
	 * string.
	 */
	public Answer getAnswer(JSONObject jsonobject) {
		Answer answer = new Answer();
		try {
			answer.setQuestion_id(jsonobject.getLong("question_id"));
			answer.setCompany_id(jsonobject.getLong("company_id"));
			answer.setMember_id(jsonobject.getLong("member_id"));
			answer.setCourse_id(jsonobject.getLong("course_id"));
			answer.setContent(jsonobject.getString("content"));
			answer.setParent_id(jsonobject.getLong("parent_id"));
			answer.setComment_member_id(jsonobject
					.getLong("comment_member_id"));
			answer.setAnswernum(jsonobject.getInt("answernum"));
			answer.setStatus(jsonobject.getInt("status"));
			answer.setSource(jsonobject.getString("source"));
			answer.setMfav(jsonobject.getLong("mfav"));
			answer.setCreatetime(jsonobject.getString("createtime"));
			answer.setUpdatetime(jsonobject.getLong("updatetime"));
			answer.setAvatar(jsonobject.getString("avatar"));
			answer.setMember_name(jsonobject.getString("member_name"));
			answer.setNickname(jsonobject.getString("nickname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return answer;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10002) {
			progress.setVisibility(View.VISIBLE);
			// Resetting offset to 0 makes the response rebuild the header and clear the answer
			// list before the first page is added again.
			offset = 0;
			GetDiscussionDetail(question_id,offset , ITEM_NUMBER);
		}
	}
}
