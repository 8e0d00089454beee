/*
 * Lets the user comment on a project dynamic, edit an existing one or publish a new one, as chosen
 * by the "type" extra (1, 2 or 3). onCreate reads the extras and binds the views, and only then
 * attaches the text watcher, which keeps remainingWordNum current as the user types. A click on
 * the right header button checks the network, non-empty text and the word limit before submit
 * sends the trimmed text to the endpoint for that type. On success it posts an event on the shared
 * bus (the edited text for an edit, the string "refresh" otherwise) and closes the screen.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.squareup.otto.Produce;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 项目动态的评论和编辑
 */
public class ProjectDynamicCommentActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * debug log标识
	 */
	private boolean DEBUG = true;
	/** 评论 */
	private static final int COMMENT_TYPE = 1; 
	/** 编辑 */
	private static final int EDIT_TYPE = 2; 
	/** 项目发布 */
	private static final int PUBLISH_TYPE = 3; 
	/** 项目id */
	private int projectId;
	/**
	 * One of COMMENT_TYPE, EDIT_TYPE or PUBLISH_TYPE; it defaults to COMMENT_TYPE when the extra
	 * is absent.
	 */
	private int type;
	private TextView mHeadTitle;
	private AQuery mAQuery;
	private TextView mWordLimit;
	private EditText mEditText;
	/**
	 * Whole characters left under the 140 limit, negative when the text is too long. It is updated
	 * only by the watcher, so in edit mode the prefilled text, set before the watcher is attached,
	 * leaves it at 0 until the first change.
	 */
	private int remainingWordNum;
	/**
	 * The dynamic being commented on or edited; types 1 and 2 read its id or content, so it must
	 * be present for them.
	 */
	private DynamicBean mDynamicBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_dynamic_comment_layout);
		mAQuery = new AQuery(this);
		initVariable();
		initView();
		initListener();
	}
	
	private void initVariable(){
		// The intent must carry extras; type falls back to 1 and project_id to 0.
		type = getIntent().getExtras().getInt("type", 1);
		projectId = getIntent().getExtras().getInt("project_id");
		mDynamicBean = (DynamicBean) getIntent().getExtras().getSerializable("bean");
	}
	private void initListener(){
		mEditText.addTextChangedListener(textWatcher);
	}
	
	private void initView() {
		mHeadTitle = (TextView) findViewById(R.id.head_title);
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
		mEditText = (EditText) findViewById(R.id.micro_chat_forward_edit);
		setView();
	}

	/** 
	 * 设置界面内容
	 */
	private void setView(){
		switch (type) {
		case COMMENT_TYPE://评论
			mHeadTitle.setText(R.string.project_txt_1);
			break;
			
		case EDIT_TYPE://编辑
			mHeadTitle.setText(R.string.edit);
			mEditText.setText(mDynamicBean.getContent());
			break;
			
		case PUBLISH_TYPE://项目动态发布
			mHeadTitle.setText(R.string.project_txt_4);
			break;

		default:
			break;
		}
	}
	
	/**
	 *  编辑文本
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		// Counted in half units: a Chinese character adds 2 and any other char adds 1, so 280
		// allows 140 Chinese characters or 280 others.
		private int limit = 280;
		private int wordNum;//当前数字
		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			wordNum = 0;
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (Basic_Util.isChinese(ch)) {
					debug("是中文");
					wordNum += 2;
				} else {
					debug("不是中文");
					wordNum += 1;
				}
			}
			debug("字数= " + wordNum);
			// Example: three Chinese characters and one letter give wordNum 7, current_word_num 3
			// after integer division, and 140 - 3 = 137 remaining.
			int current_word_num = wordNum / 2;
			remainingWordNum = (limit / 2) - current_word_num;
			debug("current_word_num = " + current_word_num);
			mWordLimit.setText(remainingWordNum + "");
			// Red marks text that is over the limit; submitting is then refused in onClick.
			if(remainingWordNum<0){
				mWordLimit.setTextColor(Color.RED);
			}else {
				mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	};
	
	@Override
	public void onClick(View arg0) {
		Basic_Util.getInstance().makeButtonLoseEfficacy(arg0);
		switch (arg0.getId()) {
		case R.id.head_left:
			finish();
			break;

		case R.id.head_right:
			//确定
			if (!Basic_Util.isNetworkConnected(ProjectDynamicCommentActivity.this)) {
				Toast.makeText(ProjectDynamicCommentActivity.this,R.string.toast_net_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Basic_Util.isEmpty(mEditText.getText().toString().trim())) {
				Toast.makeText(ProjectDynamicCommentActivity.this,R.string.toast_document_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Uses the count from the last text change, not a fresh count of the current text.
			if (remainingWordNum<0) {
				Toast.makeText(ProjectDynamicCommentActivity.this,R.string.toast_document_num,
						Toast.LENGTH_LONG).show();
				return;
			}
			submit();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 提交数据
	 */
	private void submit(){
		ProgressDialogUtils.showProgress(getString(R.string.submiting),ProjectDynamicCommentActivity.this);
		HashMap<String , Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(ProjectDynamicCommentActivity.this));
		// The same source value is sent for all three types.
		params.put("source", "3");//3.App项目发布内容
		params.put("content", mEditText.getText().toString().trim());
		String url = null;
		switch (type) {
		case COMMENT_TYPE:
			url = HttpAddress.PROJECT_DYNAMIC_COMMENT_SUBMIT;
			// Comment and edit identify the target by dynamic_id, while publish sends project_id
			// instead.
			params.put("dynamic_id", mDynamicBean.getDynamic_id());
			break;

		case EDIT_TYPE:
			url = HttpAddress.PROJECT_DYNAMIC_EDIT;
			params.put("dynamic_id", mDynamicBean.getDynamic_id());
			break;
			
		case PUBLISH_TYPE:
			url = HttpAddress.PROJECT_DYNAMIC_ADD;
			params.put("project_id", projectId);
			break;
			
		default:
			break;
		}
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				debug("result = " + json);
				if (status.getCode() != 200) {
					Toast.makeText(ProjectDynamicCommentActivity.this, 
							ProjectDynamicCommentActivity.this.getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				}else {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getInt("code")==0) {
							Toast.makeText(ProjectDynamicCommentActivity.this, R.string.operate_success, 
									Toast.LENGTH_LONG).show();
							if (type == COMMENT_TYPE) {//评论
								// Comment and publish post "refresh", and edit posts the new
								// trimmed text; the bus delivers each string to its subscribers.
								BusProvider.getInstance().post(ProjectDynamicCommentActivity.this.refresh());
							}else if (type == EDIT_TYPE) {//编辑
								BusProvider.getInstance().post(editEvent(mEditText.getText().toString().trim()));
							}else if (type == PUBLISH_TYPE) {//项目动态
								BusProvider.getInstance().post(ProjectDynamicCommentActivity.this.refresh());
							}
							finish();
						} else {
							ShowServiceMessage.Show(ProjectDynamicCommentActivity.this,
									jsonObject.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ProjectDynamicCommentActivity.this, R.string.operate_failure,Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	/**
	 * Returns its argument unchanged; submit calls it directly to build the edit event.
	 */
	@Produce
	public String editEvent(String value) {
		return value;
	}
	@Produce
	public String refresh() {
		return "refresh";
	}
	
	/**
	 * Logs at info level only while DEBUG is true, which is its initial value.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i("zj", msg);
		}
	}
}
