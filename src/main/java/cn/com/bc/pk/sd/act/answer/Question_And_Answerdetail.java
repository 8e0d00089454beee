/*
 * Shows one question above a paged list of its answers. The question arrives in the launching
 * intent as a serializable "Question" extra, together with a "type" extra. init fills the header
 * views, adds the list header and footer, and requests the first page. getAnswerlist posts
 * question_id, offset and per_page, then appends the parsed answers to listDatas, which the
 * adapter shares. Clicking the footer fetches the next page, and after a successful reply in
 * Relay_Act the list is reloaded from offset 0.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Q_AnswerBean;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question_And_Answerdetail extends BaseActivity {

	ListView mListview;
	TextView num_total, title, content, membername,prompt, source;

	ProgressBar progress;
	
	private BitmapUtils mBitmapUtils;
	List<Q_AnswerBean> listDatas=new ArrayList<Q_AnswerBean>();
	Question_And_Answer_adapter question_and_answer;
	AQuery aQuery;
	/**加载的ProgressBar*/
	ProgressBar progress_foot;
	/**加载的TextView*/
	TextView text_foot;
	/**添加脚*/
	View footView;
	/**
	 * Page size; offset counts items, not pages, so the third page is requested with offset 20.
	 */
	final int per_page=10;
	int offset=0,type=0;
	/**
	 * Total answer count reported by the server, shown in the list header.
	 */
	long total=0;
	Question question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.questions_and_answers);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			type=intent.getExtras().getInt("type");
			question=(Question) intent.getExtras().getSerializable("Question");
		}
		aQuery=new AQuery(this);
		init();
		setTitle("问答");
		// The right title button opens Relay_Act with type 0 and this question, and waits for a
		// result under requestCode.
		setRightButtonListener(R.drawable.icon_xie_xml,new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Question_And_Answerdetail.this,Relay_Act.class);
				intent.putExtra("type", 0);
				Bundle bunder=new Bundle();
				bunder.putSerializable("Question", question);
				intent.putExtras(bunder);
				startActivityForResult(intent, requestCode);
			}

		});

	}
	ImageView image_icon;
	public void init() {

		mBitmapUtils = new BitmapUtils(this);
		mListview = aQuery.id(R.id.listview).getListView();
		// mListview must already be assigned here, because initListViewTitle adds the header,
		// footer and adapter to it.
		initListViewTitle();
		title = aQuery.id(R.id.title).getTextView();
		content = aQuery.id(R.id.content).getTextView();
		membername = aQuery.id(R.id.membername).getTextView();
		prompt = aQuery.id(R.id.prompt).getTextView();
		source = aQuery.id(R.id.time_source).getTextView();
		progress=aQuery.id(R.id.progress).getProgressBar();
		image_icon=aQuery.id(R.id.membericon).getImageView();
		
		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = true;
		options.fallback =R.drawable.public_user_icon_defalt2;
		// A null or empty avatar gets the default drawable; otherwise the same "http" check as in
		// the adapter picks an absolute URL or the GL_ADDRESS prefix.
		if(question.getAvatar()==null||"".equals(question.getAvatar())){
			aQuery.id(image_icon).getImageView().setImageDrawable(getResources().getDrawable(R.drawable.user_default_avator));
		}else {
			if (question.getAvatar().contains("http")) 
				aQuery.id(image_icon).image(question.getAvatar(), options);
			else 
				aQuery.id(image_icon).image(HttpAddress.GL_ADDRESS + question.getAvatar(), options);
		}
		if(question!=null){
			title.setText(question.getTitle());
			content.setText(question.getContent());
			membername.setText(question.getMember_name());
			// Status 0 and 1 select the two prompt texts; any other status leaves the prompt
			// unchanged.
			if(question.getStatus()==0){
				prompt.setText("提出了该问题");
			}else if(question.getStatus()==1){
				prompt.setText("回答了该问题");
			}
			source.setText(question.getCreatetime()+" 来自："+question.getSource());
		}
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 跳过列表头和列表脚
				if (position < 1 || position > question_and_answer.getCount())
					return;
				// The header takes list position 0, so the adapter item is at position - 1.
				Intent intent = new Intent();
				intent.setClass(getActivity(), Question_Detail.class);
				intent.putExtra("reply_id",((Q_AnswerBean)question_and_answer.getItem(position-1)).getReply_id());
				startActivity(intent);
			}
		});
		// The spinner stays visible until the request callback hides it.
		progress.setVisibility(View.VISIBLE);
		getAnswerlist(question.getQuestion_id(),offset);
	}

	public void initListViewTitle() {

		View headView = getLayoutInflater().inflate(R.layout.questions_and_answers_title, null);
		footView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		progress_foot = (ProgressBar) footView.findViewById(R.id.list_footer_progress);
		text_foot = (TextView) footView.findViewById(R.id.list_footer_txt);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_foot.setVisibility(View.VISIBLE);
				text_foot.setText("正在加载...");
				// The offset moves forward before the request is sent, and a failed request moves
				// it back, so the next click asks for the same page again.
				offset += per_page;
				getAnswerlist(question.getQuestion_id(),offset);
			}
		});

		// The header and footer are added before setAdapter, which older Android versions require.
		mListview.addHeaderView(headView);
		mListview.addFooterView(footView);
		question_and_answer=new Question_And_Answer_adapter(this,listDatas);
		num_total=(TextView)headView.findViewById(R.id.question_and_answer_head_comment_num);
		// Shows 0 until the first response sets total.
		num_total.setText(total+"条答案");
		mListview.setAdapter(question_and_answer);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always finishes with result 0, so the opener never gets the reply result code
			// from this path.
			this.setResult(0);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 该问题下所有回复
	 */
	private void getAnswerlist(long question_id,int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("question_id", question_id);
		params.put("offset",offset);
		params.put("per_page",per_page);
		// The offset sent is captured so the callback can check whether the field still holds the
		// same value.
		final int page_offset=offset;
		aQuery.ajax(HttpAddress.REPLY_QUESTION_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if (object_str == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					progress.setVisibility(View.GONE);
					// The rollback happens only for a later page whose offset is still current.
					// For example, a click moves offset from 0 to 10 and the request fails, so
					// offset returns to 0. If a reload has reset offset to 0 in the meantime,
					// nothing is subtracted.
					if(page_offset>0&&Question_And_Answerdetail.this.offset==page_offset)
						Question_And_Answerdetail.this.offset-=per_page;
					progress_foot.setVisibility(View.GONE);
					text_foot.setText("点击加载更多");
				} else {
					Log.e("========问答列表========", object_str);
					JSONObject json_obj = null;
					try {
						json_obj = new JSONObject(object_str);
					} catch (Exception e) {
						try {
							json_obj = new JSONObject(object_str.substring(1));
						} catch (Exception e1) {
							e1.printStackTrace();
							return;
						}
					}

					try {
						if (json_obj.getInt("code") == 0) {
							// The list is cleared only when offset is 0, that is on the first load
							// or on a reload after a reply; later pages append.
							if(Question_And_Answerdetail.this.offset==0)
								listDatas.clear();
							JSONObject json_data = null;
							try {
								json_data =json_obj.getJSONObject("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							total=json_data.getLong("total");
							JSONArray json_answer_data = json_data.getJSONArray("answer_data");

							// An empty page removes the footer, so no further pages can be
							// requested; otherwise the footer returns to its idle text.
							if (json_answer_data.length() <= 0) {
								mListview.removeFooterView(footView);
							} else {
								progress_foot.setVisibility(View.GONE);
								text_foot.setText("点击加载更多");
							}
							// An item that fails to parse is skipped, and the rest are still
							// added.
							for (int i = 0; i < json_answer_data.length(); i++) {
								try {
									JSONObject json_activity_item = json_answer_data.getJSONObject(i);
									listDatas.add(getBean(json_activity_item));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							num_total.setText(total+"条答案");
							progress.setVisibility(View.GONE);
							// The adapter reads listDatas directly, so this call is what shows the
							// newly added answers.
							question_and_answer.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), getString(R.string.operation_failed));
							progress.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Fields are copied in order; a missing or mistyped key stops the copying there, and the bean
	 * comes back with only the earlier fields set.
	 */
	public Q_AnswerBean getBean(JSONObject jsonobject){
		Q_AnswerBean Q_answer= new Q_AnswerBean();
		try {
			Q_answer.setAvatar(jsonobject.getString("avatar"));
			Q_answer.setCommendnum(jsonobject.getLong("commendnum"));
			Q_answer.setCompany_id(jsonobject.getLong("company_id"));
			Q_answer.setContent(jsonobject.getString("content"));
			Q_answer.setCreate_datetime(jsonobject.getString("create_datetime"));
			Q_answer.setCreatetime(jsonobject.getString("createtime"));
			Q_answer.setImages(jsonobject.getString("images"));
			Q_answer.setMember_id(jsonobject.getLong("member_id"));
			Q_answer.setMember_name(jsonobject.getString("member_name"));
			Q_answer.setParent_id(jsonobject.getLong("parent_id"));
			Q_answer.setParent_reply_id(jsonobject.getLong("parent_reply_id"));
			Q_answer.setQuestion_id(jsonobject.getLong("question_id"));
			Q_answer.setReply_id(jsonobject.getLong("reply_id"));
			Q_answer.setReply_num(jsonobject.getLong("reply_num"));
			Q_answer.setSource(jsonobject.getString("source"));
			Q_answer.setStatus(jsonobject.getInt("status"));
			Q_answer.setTitle(jsonobject.getString("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Q_answer;
	}
	/**
	 * requestCode tags the Relay_Act launch, and only a returned result equal to resultCode
	 * triggers a reload.
	 */
	final int requestCode=10002,resultCode=10001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==this.requestCode&&resultCode==this.resultCode){
			// Setting offset to 0 makes the callback clear the list and refill it from the first
			// page.
			offset=0;
			progress.setVisibility(View.VISIBLE);
			getAnswerlist(question.getQuestion_id(),offset);
		}
	}
}
