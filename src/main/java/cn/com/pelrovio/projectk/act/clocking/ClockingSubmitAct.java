/*
 * Collects a free-text note for a clocking entry and sends it to the server along with the start
 * time and type id that arrive as intent extras. onCreate reads the extras first, then builds the
 * query helper, the views and the click listeners, in that order, because the listeners use the
 * views. On submit the note is checked and a progress dialog is shown while the parameters are
 * sent. A callback closes the dialog and handles the reply; on a "0" code it posts a bus event and
 * closes the screen. The activity registers itself with ActivityManager on create and removes
 * itself on destroy.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockingSubmitAct extends Activity{
	
	private static final String TAG = "zj";
	private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";
	private static final boolean DEBUG = true;
	private AQuery mAQuery;
	private DateTime mStartDateTime;
	/**
	 * Taken from the "type_id" extra, and 1 when that extra is absent.
	 */
	private int mTypeId;
	/**
	 * Overwritten by the "start_time" extra, which leaves it null if that extra is missing.
	 */
	private String mStartTime = "";
	
	
	private EditText mEditContent;
	
	private ImageButton mSubmit;
	private ImageButton mBtnBack;
	
	@Override
	protected void onDestroy() {
		 
		super.onDestroy();
		
		ActivityManager.getInstant().removeActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.clocking_submit_layout);
		
		ActivityManager.getInstant().saveActivity(this);
		
		Bundle mBundle = getIntent().getExtras();
		
		// Without extras there is no start time or type to submit, so the screen closes before any
		// view or listener is set up.
		if (mBundle == null) {
			
			finish();
		
		}else{
			
			mTypeId = mBundle.getInt("type_id",1);
			mStartTime = mBundle.getString("start_time");
			
			debug("mTypeId = "+mTypeId);
			debug("start_time = "+mStartTime);
			
			initVariable();
			initView();
			initListener();
		}
	}

	private void initListener() {
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submit();
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ClockingSubmitAct.this.finish();
			}
		});
	}
	
	/**
	 * Returns true when the note has non-whitespace text, and returns false after showing a toast
	 * when it is blank.
	 */
	private boolean checkForm() {
		
		boolean hasError = true;
		
		if("".equals(mEditContent.getText().toString().trim())){
			 
			Toast.makeText(ClockingSubmitAct.this, getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
			hasError = false;
		}
		
		return hasError;
		
	}
	
	private void submit() {
		
		
		if(checkForm()){
			
			ProgressBar_util.startProgressDialog(ClockingSubmitAct.this);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			params.put("token", Login_util.getInstance().getToken(ClockingSubmitAct.this));
			params.put("start_time", mStartTime);
			// action_type_id is always 3 and source is always "3" for this screen; the note is
			// sent untrimmed, although the check trims it.
			params.put("action_type_id", 3);
			params.put("type_id", mTypeId);
			params.put("content", mEditContent.getText().toString());
			params.put("source", "3");
			
			debug("start_time ="+mStartTime);
			debug("action_type_id = 3");
			debug("type_id = "+mTypeId);
			debug("content = "+mEditContent.getText().toString());
			
			AjaxCallback<String> cb = new AjaxCallback<String>(){

				@Override
				public void callback(String url, String object,
						AjaxStatus status) {
					
					// The dialog is closed before any branch runs, so it is dismissed on errors as
					// well as on success.
					ProgressBar_util.stopProgressDialog();
					debug("status="+status.getCode());
					
					debug("object = "+object);
					
					if (status.getCode() != 200) {

						Toast.makeText(ClockingSubmitAct.this, R.string.toast_server_error, Toast.LENGTH_LONG).show();

					} else if (null == object) {

						Toast.makeText(ClockingSubmitAct.this, R.string.toast_server_error, Toast.LENGTH_LONG).show();

					} else {

						JSONObject json = null;
						try {
							json = new JSONObject(object);
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that fails to parse is tried once more without its first
							// character, so "x{\"code\":\"0\"}" becomes "{\"code\":\"0\"}" and
							// parses.
							try {
								if (object.length() > 0) {
									json = new JSONObject(object.substring(1));
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}

						if (json == null) {
							Toast.makeText(ClockingSubmitAct.this, getResources().getString(R.string.toast_service_error), Toast.LENGTH_LONG).show();
							return;
						}

						try {
							// A reply without a "code" key throws JSONException, which is only
							// printed, so the user then sees no message.
							if (json.getString("code") != null && "0".equals(json.getString("code"))) {
								// Bus subscribers receive the "clocking_record" string as the
								// change notice before this screen closes.
								BusProvider.getInstance().post(produceChangeEvent());
								finish();
								
							} else {
								ShowServiceMessage.Show(getBaseContext(), json.getString("code"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					
				}
				
				
			};
			
			mAQuery.ajax(HttpAddress.CLOCKING_APPLY, params, String.class, cb);
					
				
				
			
		}
	}

	private void initVariable() {
		
		mAQuery  = new AQuery(ClockingSubmitAct.this);
	}

	private void initView() {
		
		mEditContent = (EditText)findViewById(R.id.clocking_submit_apply_edit);
		mSubmit = (ImageButton)findViewById(R.id.title_right);
		mBtnBack = (ImageButton)findViewById(R.id.title_left);
		
	}
	
	@Produce
	public Object produceChangeEvent() {
	     return new String("clocking_record");
	}
	
	
	void debug(String msg){
		
		if(DEBUG)
			Log.i(TAG, msg);
	}
}
