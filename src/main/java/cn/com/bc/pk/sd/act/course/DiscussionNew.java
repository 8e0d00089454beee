/*
 * Screen for writing a discussion post for a course, or a reply when the intent carries a nonzero
 * parent_id. onCreate reads the extras, then init wires the text field, a live character counter,
 * the face panel, the back icon and the confirm button. Submit posts the text with AQuery to
 * HttpAddress.ANSWER_QUESTION_DO and, on a "success" reply, returns resultCode to the caller and
 * closes. The counter only updates its label and colour; Submit sends the text at any length.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.pubv.face.FaceView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionNew extends BaseActivity{

	/**
	 * Passed to setResult after a successful submit, telling the caller the post went through.
	 */
	public static final int resultCode = 10002;
	InputMethodManager imm = null;
	private TextView title;
	/**
	 * Zero, the value when no extra is given, means a new top-level post; any other value titles
	 * the screen as a reply and is sent as parent_id.
	 */
	private long parent_id;

	/**
	 * Recomputed by textWatcher on every change; only the counter label reads it.
	 */
	private int remainingWordNum;
	EditText mEditText;

	ImageView women_ImageView;
	ImageView man_ImageView;
	ImageView smile_ImageView;
	ImageView return_back;
	FaceView faceView;
	/**
	 * One listener serves all the clickable views and tells them apart by comparing v with the
	 * stored fields.
	 */
	View.OnClickListener onclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == women_ImageView || v == man_ImageView){
				// gender buttons have no action
			}else if(v == smile_ImageView){
				// The face_layout visibility drives the toggle: hidden shows the panel with the
				// pressed icon; otherwise the panel is hidden and the normal icon returns.
				if(findViewById(R.id.face_layout).getVisibility() == View.GONE){
					((ImageView)v).setImageResource(R.drawable.smile_btn_p);
					faceView.setVisiable(View.VISIBLE, mEditText);
				}else{
					((ImageView)v).setImageResource(R.drawable.smile_btn);
					faceView.setVisiable(View.GONE, mEditText);
				}
			}else if(v == mEditText){
				// Tapping the text field hides the face panel and resets the smile icon.
				smile_ImageView.setImageResource(R.drawable.smile_btn);
				faceView.setVisiable(View.GONE, mEditText);
			} else if (v == return_back){
				finish();
				// The soft keyboard is hidden using the edit text's window token.
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
		}
	};
	/**
	 * 课程id
	 */
	private String course_id;
	private TextView mWordLimit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.discussion_new_layout);
		super.onCreate(savedInstanceState);
		// Without extras, course_id stays null and parent_id stays 0, so the screen acts as a new
		// post.
		if(getIntent().getExtras() != null){
			course_id = getIntent().getExtras().getString("course_id");
			parent_id = getIntent().getExtras().getLong("parent_id");
		}
		init();
	}
	public void init(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		title = (TextView)findViewById(R.id.title_text);
		if( parent_id == 0)
			title.setText(getResources().getString(R.string.write_discussion));
		else 
			title.setText("回复");
		mWordLimit = (TextView) findViewById(R.id.txt_word_limit);
		mEditText = (EditText) findViewById(R.id.discussion_new_edit);
		mEditText.addTextChangedListener(textWatcher);
		women_ImageView = (ImageView) findViewById(R.id.women_image);
		man_ImageView = (ImageView) findViewById(R.id.man_image);
		smile_ImageView = (ImageView) findViewById(R.id.smile_image);
		return_back = (ImageView) findViewById(R.id.title_image_l);
		mEditText.setOnClickListener(onclicklistener);
		women_ImageView.setOnClickListener(onclicklistener);
		man_ImageView.setOnClickListener(onclicklistener);
		smile_ImageView.setOnClickListener(onclicklistener);
		return_back.setOnClickListener(onclicklistener);
		// A chosen face appends its description text to the end of the field, not at the cursor.
		faceView = new FaceView(this, new FaceView.FaceSelectLinster() {

			@Override
			public void onSelectItem(String faceDes) {
				mEditText.getEditableText().append(faceDes);
			}
		});
		((LinearLayout)mAQuery.id(R.id.face_layout).getView()).addView(faceView.getContentView());
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only text that Basic_Util.isEmpty rejects as empty reaches Submit; otherwise a
				// toast asks for input.
				if(Basic_Util.isEmpty(mEditText.getText().toString())){
					Toast.makeText(getActivity(), "你还没有输入任何内容", Toast.LENGTH_LONG).show();
				}else{
					Submit();
				}
			}
		});
	}
	public void Comment(View view){

	}
	
	public void Submit(){
		// The dialog stays up until the callback, which stops it first in every case; the request
		// sends token, course id, text, source "3", an empty userlist and parent_id.
		ProgressBar_util.startProgressDialog(this, "提交中");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this.getActivity()));
		params.put("course_id", this.course_id);
		params.put("content", mEditText.getText().toString());
		params.put("source", "3");
		params.put("userlist","");
		params.put("parent_id",parent_id);
		System.out.println("course_id:"+this.course_id+"     parent_id:"+parent_id);
		mAQuery.ajax(HttpAddress.ANSWER_QUESTION_DO,params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				// A null result is reported as a connection error.
				if (null == this.result) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT)
							.show();
				}else{
					debug("result = " + this.result.toString());
					try {
						JSONObject result = new JSONObject(object);
						// A nonzero code shows the server message for that code. With code 0, only
						// data equal to "success" closes the screen; other data leaves it open
						// without a message. Parse errors are only printed.
						if(result.getInt("code") != 0){
							ShowServiceMessage.Show(getActivity(),
									result.getString("code"));
						}else{
							if("success".equals(result.getString("data"))){
								Toast.makeText(DiscussionNew.this, "提交成功", Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								DiscussionNew.this.setResult(DiscussionNew.resultCode, intent );
								DiscussionNew.this.finish();
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the face panel open closes the panel and consumes the key; otherwise normal
		// back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& findViewById(R.id.face_layout).getVisibility() == View.VISIBLE) {
			mAQuery.id(R.id.biaoqing_image).image(R.drawable.smile_btn);
			mAQuery.id(R.id.face_layout).visibility(View.GONE);
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		// Measured in units where a Chinese character is 2, so the counter shows 280 / 2 = 140
		// characters.
		private int limit = 280;
		private int wordNum;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Chinese characters count as two units, others as one
			wordNum = 0;
			for( int i = 0; i < s.length(); ++i){
				char ch = s.charAt(i);
				if ( Basic_Util.isChinese(ch)) {
					debug("是中文");
					wordNum += 2;;
				} else {
					debug("不是中文");
					wordNum += 1;
				}
			}
			debug("字数= "+ wordNum);
			// Integer division halves the units: two Latin letters plus one Chinese character give
			// 4 units, 2 characters, 140 - 2 = 138 remaining. A single Latin letter gives 1 unit,
			// 0 characters, and 140 remaining.
			int current_word_num = wordNum /2 ;
			remainingWordNum = (limit / 2 ) - current_word_num;
			Log.i("zj", "current_word_num = " + current_word_num);
			mWordLimit.setText(remainingWordNum+"");
			// A negative remainder only turns the label red; the text itself is not cut.
			if(remainingWordNum < 0){
				mWordLimit.setTextColor(Color.RED);
			}else{
				mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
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
}
