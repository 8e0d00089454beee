/*
 * Shows a dialog where the user types a remark and sends it to the server as the approval of one
 * clocking application. Pressing confirm runs checkForm and then submit. Submit shows a progress
 * indicator, closes the dialog and posts the token, action_id, status 3, source "3" and the
 * trimmed text through AQuery. The callback stops the progress indicator and parses the JSON
 * reply. On code "0" it shows a success toast, sets a global refresh flag and calls
 * confirmCallBack.refresh(); other codes go to ShowServiceMessage.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalDialog extends Dialog implements View.OnClickListener {

    private final static String TAG = "zj";
    /**
     * When true, every debug call writes to the info log under TAG.
     */
    private final static boolean DEBUG = true;
	private Context mContext;
	private EditText mEditText;
	private Button mBtnConfirm, mBtnCancel;
	private AQuery mAQuery;
	private ClockingApply mClockingApply;
	/**
	 * Optional listener, given in the constructor or through the setter; when it is null, success
	 * only logs and does not ask for a refresh.
	 */
	private ConfirmCallBack confirmCallBack;
	
	public void setConfirmCallBack(ConfirmCallBack confirmCallBack) {
        this.confirmCallBack = confirmCallBack;
    }

	public interface ConfirmCallBack {
	    void refresh();
	}
	
	/**
	 * Only stores its arguments; the views and mAQuery stay null until onCreate runs when the
	 * dialog is first shown.
	 */
	protected ApprovalDialog(final Context context,ClockingApply clockingApply,ConfirmCallBack confirmCallBack) {
		super(context, R.style.ClockingConfirmDialog);
		this.mContext=context;
		this.mClockingApply = clockingApply;
		this.confirmCallBack = confirmCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAQuery=new AQuery(mContext);
		View rootView=LayoutInflater.from(mContext).inflate(R.layout.approval_layout, null);
		mBtnConfirm=(Button) rootView.findViewById(R.id.approval_confirm);
		mBtnCancel=(Button)rootView.findViewById(R.id.approval_cancel);
		mEditText=(EditText)rootView.findViewById(R.id.approval_edit);
		// The content fills the dialog's width and takes only the height it needs.
		setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initListener();
	}
	
	private void submit(){
		if (checkForm()) { //表单检查通过
			ProgressBar_util.startProgressDialog(mContext);
			// The dialog closes before the request is sent; the callback below uses only mContext
			// and confirmCallBack, not this dialog's views.
			dismiss();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(mContext));
			params.put("action_id",mClockingApply.getAction_id());
			// These two fixed values go with every request from this dialog; only action_id and
			// content change between calls.
			params.put("status",3);
			params.put("source","3");
			params.put("content",mEditText.getText().toString().trim());
			mAQuery.ajax(HttpAddress.CLOCKING_APPROVAL,params,String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					ProgressBar_util.stopProgressDialog();
					debug("url = " + url);
					debug("status = " + status.getCode());
					debug("object = " + object);
					// Only HTTP 200 reaches JSON parsing; any other status code shows the
					// servers-busy toast.
					if (status.getCode() == 200) {//服务请求成功
						JSONObject entity;
						try {
							if (object != null && !object.equals("")) {
								try {
									entity = new JSONObject(object);
								} catch (JSONException e) {
									// If the reply does not parse, it is parsed again without its
									// first character. If that also fails, the catch below prints
									// the stack trace and no message is shown.
									entity = new JSONObject(object.substring(1));
								}
								if (entity.getString("code") != null || !"".equals(entity.getString("code"))) {
									// The code is compared as a string, so "0" counts as success
									// and a value such as "5" is passed to ShowServiceMessage.
									if (entity.getString("code").equals("0")) {
                                        Toast.makeText(mContext, R.string.operate_success, Toast.LENGTH_LONG).show();
									    // Sets a shared flag so that the "waiting for my approval"
									    // list knows to reload.
									    GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = true;
									    dismiss();
									    if (confirmCallBack != null) {
									        debug("confirmCallBack != null");
	                                        confirmCallBack.refresh();
                                        } else {
                                            debug("confirmCallBack == null");
                                        }
									} else {
										ShowServiceMessage.Show(mContext,entity.getString("code"));
									}
								}
							}
						} catch (JSONException e) {e.printStackTrace();}
					} else {//服务请求失败
						Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_servers_busy),Toast.LENGTH_LONG).show();
					}
				}
		  });
		}
	}
	
	//表单检查
	private boolean checkForm(){
  	  boolean isPass=true;
  	  // Text that is empty or only whitespace trims to "", so a toast asks for content and submit
  	  // sends nothing.
  	  if (mEditText.getText().toString().trim()==null || mEditText.getText().toString().trim().equals("")) {
  		  Toast.makeText(mContext,mContext.getResources().getString(R.string.clocking_check_content),Toast.LENGTH_LONG).show();
  		  isPass=false;
  	  }
  	return isPass;
	}
	
	private void initListener() {
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	void debug(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }
	
	@Override
	public void onClick(View v) {
		// Confirm and cancel are told apart by view id; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.approval_confirm:
			submit();
			break;
		case R.id.approval_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}
}
