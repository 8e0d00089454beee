/*
 * Lets the user write text and post it either as an answer to a question or as a comment on an
 * answer, chosen by the "type" intent extra. onCreate reads that type and the matching Question or
 * Q_AnswerBean from the extras. A TextWatcher recounts a weighted length on every edit and stores
 * the remaining allowance in remainingWordNum. The confirm button checks that allowance and calls
 * publish or comment, which send a form request through AQuery. On a reply with code 0, the screen
 * sets result 10001 and finishes.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Q_AnswerBean;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Relay_Act extends BaseActivity {
	
	AQuery aQuery;
	Question question;
	Q_AnswerBean answer;
	
	TextView title;
	TextView limit_text;
	EditText input;
	
	/** 题目类型 0 : 我要回答 1 : 我要评论 */
	int type = 0;
	/**
	 * Written only by textWatcher and read by the confirm button. It starts at 0 before the first
	 * edit, so an untouched field passes the limit check and is stopped by the empty check
	 * instead.
	 */
	private int remainingWordNum;
	/**
	 * Passed to setResult after a successful post, so the caller's onActivityResult can tell that
	 * something was published.
	 */
	final int resultCode = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reply_main_layout);
		super.onCreate(savedInstanceState);
		
		aQuery = new AQuery(this);
		
		init();
		
		Intent intent = getIntent();
		if(intent != null){
			// Type 0 reads the "Question" extra and type 1 reads the "Answer" extra. Any other
			// value keeps the title set in init and leaves both beans null.
			type = intent.getExtras().getInt("type");
			switch (type) {
			case 0:	//回答
				title.setText("我要回答");
				question = (Question)intent.getExtras().getSerializable("Question");
				break;
			case 1:	//评论
				title.setText("我要评论");
				answer = (Q_AnswerBean)intent.getExtras().getSerializable("Answer");
				
				break;
			}
		}
		
	}

	/**
	 * Counts a Chinese character as 2 units and any other character as 1, against a 280-unit
	 * limit, then halves both. An empty field shows 140. For example, "ab中" is 1+1+2 = 4 units, so
	 * 2 is used and 138 remains.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int limit = 280; // 限制最大字数
		private int wordNum; // 当前字数
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The whole text is rescanned on each change, not updated incrementally, so the count
			// must restart from zero.
			wordNum = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (Basic_Util.isChinese(c)) { // 中文字
					debug("是中文");
					wordNum += 2;
				} else { // 非中文字
					debug("不是中文");
					wordNum++;
				}
				
			}
			debug("字数= " + wordNum);
			// Integer division drops a half unit: "abc" is 3 units, which counts as 1, so 139
			// remains.
			int current_word_num = wordNum / 2;
			remainingWordNum = limit / 2 - current_word_num;

			Log.i("zj", "current_word_num = " + current_word_num);

			limit_text.setText("" + remainingWordNum);

			// The count goes negative once the limit is passed. For example, 141 Chinese
			// characters are 282 units, so 141 is used and -1 is shown in red.
			if (remainingWordNum < 0) {
				limit_text.setTextColor(Color.RED);
			} else {
				limit_text.setTextColor(getResources().getColor(
						R.color.caldroid_darker_gray));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void init(){
		title = (TextView) findViewById(R.id.title_text);
		title.setText("我要回答");
		
		limit_text = (TextView) findViewById(R.id.txt_word_limit);

		input = (EditText)findViewById(R.id.edit_input);
		input.addTextChangedListener(textWatcher);
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Basic_Util.isEmpty(input.getText().toString())){
					Toast.makeText(getActivity(), "你还没有输入任何内容", Toast.LENGTH_LONG).show();
				}else{
					// remainingWordNum is updated by the TextWatcher on input as the user types.
					if(remainingWordNum < 0){
						Toast.makeText(getActivity(), "输入字数超出限制", Toast.LENGTH_LONG).show();
					}else{
						//回答
						if(type == 0){
							// Uses the question id loaded in onCreate. For type 1 the reply id of
							// the answer bean is sent instead.
							publish(input.getText().toString(), question.getQuestion_id());
						}
						//评论
						else if(type == 1){
							comment(input.getText().toString(), answer.getReply_id());
						}
						// The progress dialog is shown after the request starts. It is
						// stopped when a response arrives or the request fails.
						ProgressBar_util.startProgressDialog(Relay_Act.this);
					}
				}
			}
		});
	}
	
	/** 回答提问 
	 * @param content 回答内容
	 * @param parent_id 提问id
	 * */
	private void publish(String content, long parent_id){
		// The form sends the login token from Login_util, source "3", the typed text, and the
		// question id as parent_id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("content", content);
		params.put("parent_id", parent_id);
		aQuery.ajax(HttpAddress.QUESTION_DO, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if (object_str == null) {
					
					ProgressBar_util.stopProgressDialog();
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				} else {
					Log.i("======我要回答===", object_str.toString());
					ProgressBar_util.stopProgressDialog();

					// If the full reply does not parse, parsing is retried without its first
					// character. If that also fails, the error is logged and the method returns
					// with the screen still open.
					JSONObject object = null;
					try {
						object = new JSONObject(object_str);
					} catch (JSONException e) {
						try {
							object = new JSONObject(object_str.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					try {
						// A non-zero code shows a generic failure string. Code 0 shows a success
						// toast, sets resultCode, and closes the screen.
						if (object.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), getString(R.string.operation_failed));
							return;
						}
						Toast.makeText(getActivity(), getString(R.string.operation_seccess), Toast.LENGTH_SHORT).show();
						Intent data = new Intent();
						Relay_Act.this.setResult(resultCode, data);
						Relay_Act.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/** 评论回答
	 * @param content 评论内容
	 * @param reply_id 回答id
	 * */
	private void comment(String content, long reply_id){
		// Sent to REPLY_QUESTION_DO with the answer's id as reply_id. The other form fields are
		// the same as in publish.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("content", content);
		params.put("reply_id", reply_id);
		aQuery.ajax(HttpAddress.REPLY_QUESTION_DO, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// A null response stops the progress dialog and shows a toast, as in publish.
				if (object_str == null) {
					ProgressBar_util.stopProgressDialog();
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				} else {
					Log.i("======我要评论===", object_str.toString());
					ProgressBar_util.stopProgressDialog();
					

					JSONObject object = null;
					try {
						object = new JSONObject(object_str);
					} catch (JSONException e) {
						try {
							object = new JSONObject(object_str.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					try {
						if (object.getInt("code") != 0) {
							// Unlike publish, the code value itself is passed to
							// ShowServiceMessage as a string.
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
							return;
						}
						// On success the toast shows the server's "data" field text rather than a
						// fixed string.
						Toast.makeText(getActivity(), object.getString("data"), Toast.LENGTH_SHORT).show();
						Intent data = new Intent();
						Relay_Act.this.setResult(resultCode, data);
						Relay_Act.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
}
