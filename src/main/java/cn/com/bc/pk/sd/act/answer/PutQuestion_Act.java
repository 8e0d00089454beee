/*
 * Screen for posting a new question: the user types a title and a body, can insert faces from a
 * FaceView panel into the body, and submits. On submit, the listener checks that both fields are
 * non-empty, opens a progress dialog and calls getGroups. getGroups posts the login token, source,
 * title, content and parent_id to the question endpoint through AQuery. Its callback parses the
 * reply as JSON, finishes the activity when code is 0 and shows a failure message otherwise.
 */
package cn.com.bc.pk.sd.act.answer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PutQuestion_Act extends BaseActivity{
	/**
	 * Assigned in init; the click listener tells the buttons apart by reference comparison with
	 * these fields.
	 */
	ImageView return_btn,at_btn,biaoqing_btn;
	ImageButton defind_btn;
	EditText edit,edit_Detailed;
	private AQuery mAQuery;
	/**
	 * Face picker whose content view is placed inside face_layout; each picked face string is
	 * appended to the end of the detailed body.
	 */
	FaceView faceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.putquestion_main_layout);
		// init must run after setContentView, because its view lookups need the inflated layout.
		init();
		
	}
	
	
	public void init(){
		mAQuery=new AQuery(this);
		edit = (EditText) findViewById(R.id.putquestion_main_layout_edit);
		edit_Detailed = (EditText) findViewById(R.id.putquestion_main_layout_edit_detailed);
		
		return_btn=(ImageView) findViewById(R.id.title_image_l);
		defind_btn=(ImageButton)findViewById(R.id.write_btn);
		at_btn=(ImageView)findViewById(R.id.image_at);
		biaoqing_btn=(ImageView)findViewById(R.id.image_biaoqing);
		
		return_btn.setOnClickListener(listener);
		defind_btn.setOnClickListener(listener);
		at_btn.setOnClickListener(listener);
		biaoqing_btn.setOnClickListener(listener);
		
		faceView=new FaceView(this, new FaceView.FaceSelectLinster() {

			@Override
			public void onSelectItem(String curFacke) {
				edit_Detailed.getEditableText().append(curFacke);

			}
		});
		((LinearLayout)mAQuery.id(R.id.face_layout).getView()).addView(faceView.getContentView());
	}
	
	/**
	 * One listener serves all four buttons, so every button field must be assigned before a click
	 * can arrive.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==return_btn){
				finish();
			}else if(v==defind_btn){
				// The title is checked before the body, so when both are empty only the title
				// message is shown.
				if(Basic_Util.isEmpty(edit.getText().toString())){
					Toast.makeText(getActivity(), "问题的标题不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(Basic_Util.isEmpty(edit_Detailed.getText().toString())){
					Toast.makeText(getActivity(), "问题的正文不能为空", Toast.LENGTH_LONG).show();
					return;
				
				}
				// The dialog is stopped in the callback on a null response, on a parsed
				// response, and when both parse attempts fail.
				ProgressBar_util.startProgressDialog(PutQuestion_Act.this);
				// parent_id 0 is passed for a new top-level question.
				getGroups(edit.getText().toString(), edit_Detailed.getText().toString(),0);
			}else if(v==at_btn){
				
			}else if(v==biaoqing_btn){
				 /**
				 * 切换表情面板的显示
				 */
				if(findViewById(R.id.face_layout).getVisibility()==View.GONE){
					((ImageView)v).setImageResource(R.drawable.smile_btn_p);
					// Which way the panel toggles depends on face_layout's current visibility; the
					// button icon switches to the pressed smile while the panel is shown.
					faceView.setVisiable(View.VISIBLE,edit_Detailed);
				}
				else {
					((ImageView)v).setImageResource(R.drawable.smile_btn);
					faceView.setVisiable(View.GONE,edit_Detailed);

				}
				
			}
		}
	};
	
	/**
	 * 提交问题
	 */
	private void getGroups(String title,String content,long parent_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// source is always sent as the fixed string "3".
		params.put("source", "3");
		params.put("title", title);
		params.put("content", content);
		params.put("parent_id", parent_id);
		mAQuery.ajax(HttpAddress.QUESTION_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// A null body means the request produced no response text, so only a connection
				// error is shown.
				if (object_str == null) {
					ProgressBar_util.stopProgressDialog();
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				} else {
					Log.i("======yg===", object_str.toString());
					JSONObject json_obj = null;
					try {
						json_obj = new JSONObject(object_str);
					} catch (JSONException e) {
						try {
							// If the body is not valid JSON, it is retried with the first
							// character dropped; if that fails too, the dialog is closed and a
							// failure message is shown.
							json_obj = new JSONObject(object_str.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							ProgressBar_util.stopProgressDialog();
							Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							return;
						}
					}

					try {
						// The dialog is closed before code is read, so a missing or non-integer
						// code, which throws into the catch below, still leaves it closed.
						ProgressBar_util.stopProgressDialog();
						if (json_obj.getInt("code") == 0) {
							
							Toast.makeText(getActivity(), getString(R.string.operation_seccess), Toast.LENGTH_SHORT).show();
							// On success the screen closes and returns to the one that opened it.
							finish();
						} else {
							ShowServiceMessage.Show(getActivity(), getString(R.string.operation_failed));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
