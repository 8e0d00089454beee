/*
 * Dialog that takes a remark for one ClockingApply and posts it to the approval endpoint. Confirm
 * runs submit, which first requires non-blank text. It then shows a progress dialog, closes this
 * dialog, and sends token, action_id, status 3, source "3" and the trimmed remark through AQuery.
 * On HTTP 200 with code "0" the reply shows a success toast, sets the global approval-list refresh
 * flag and calls ConfirmCallBack.refresh. Other codes go to ShowServiceMessage, a non-200 status
 * shows a busy toast, and Cancel only dismisses.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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

    private static final String TAG = "zj";

    private static final boolean DEBUG = true;

    private Context mContext;

    private ClockingApply mClockingApply;

    private AQuery mAQuery;

    private EditText mEditText;

    private Button mBtnCancel;

    private Button mBtnConfirm;

    private ConfirmCallBack confirmCallBack ;

    /**
     * Replaces the callback given to the constructor; null is allowed, because the reply handler
     * checks for it.
     */
    public void setConfirmCallBack(ConfirmCallBack confirmCallBack) {
        this.confirmCallBack = confirmCallBack;
    }

    protected ApprovalDialog(Context context,ClockingApply clockingApply,ConfirmCallBack confirmCallBack) {
        super(context, R.style.ClockingConfirmDialog);
        this.mContext = context;
        this.mClockingApply = clockingApply;
        this.confirmCallBack = confirmCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AQuery bound to the dialog's context, used only for the ajax call in submit.
        mAQuery = new AQuery(mContext);
        // Inflated without a parent; setContentView supplies the layout params: full width, with
        // height wrapped to content.
        final View inflateView = LayoutInflater.from(mContext).inflate(R.layout.approval_layout, null);
        mBtnConfirm = (Button) inflateView.findViewById(R.id.approval_confirm);
        mBtnCancel = (Button) inflateView.findViewById(R.id.approval_cancel);
        mEditText = (EditText) inflateView.findViewById(R.id.approval_edit);
        setContentView(inflateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initListener();
    }

    private void submit(){
        if(checkForm()){
            ProgressBar_util.startProgressDialog(mContext);
            // Closed before the request, so only the progress dialog shows while waiting; the
            // EditText keeps its text, so it can still be read below.
            ApprovalDialog.this.dismiss();
            HashMap<String , Object> params = new HashMap<String, Object>();
            params.put("token", Login_util.getInstance().getToken(mContext));
            params.put("action_id", mClockingApply.getAction_id());
            params.put("status", 3);
            params.put("source", "3");//来源
            params.put("content", mEditText.getText().toString().trim());//审批备注
            mAQuery.ajax(HttpAddress.KAOQIN_APPROVAL, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    // Progress dialog stopped first, so every outcome below, early returns
                    // included, leaves none on screen.
                    ProgressBar_util.stopProgressDialog();
                    debug("url = "+url);
                    debug("status = "+status.getCode());
                    debug("object = "+json);
                    if (status.getCode() == 200) {
                        try {
                            // An empty body ends silently, with no toast.
                            if (json == null || json.equals("")) {
                                return;
                            }
                            JSONObject jBody = null;
                            try {
                                jBody = new JSONObject(json);
                            } catch (JSONException e1) {
                                jBody = new JSONObject(json.substring(1));
                            }
                            // getString throws when code is absent, which also lands in the outer
                            // catch; an empty code ends silently.
                            if (jBody.getString("code") == null || "".equals(jBody.getString("code"))) {
                                return;
                            }
                            if (jBody.getString("code").equals("0")) {
                                Toast.makeText(mContext, R.string.operate_success, Toast.LENGTH_LONG).show();
                                GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = true;
                                ApprovalDialog.this.dismiss();
                                if (confirmCallBack!=null){
                                    debug("confirmCallBack != null");
                                    confirmCallBack.refresh();
                                }else{
                                    debug("confirmCallBack == null");
                                }
                            } else {
                                ShowServiceMessage.Show(mContext, jBody.getString("code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_servers_busy),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private boolean checkForm(){
        // Whitespace-only text counts as empty: a toast asks for content and the dialog stays
        // open.
        if(mEditText.getText().toString().trim()==null ||
                mEditText.getText().toString().trim().equals("")){
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.clocking_check_content),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }



    private void initListener(){
        // Both buttons use this dialog's onClick, which switches on the view id.
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }


    /******************************************************************************************
     * 内部函数
     ******************************************************************************************/
    void debug(String msg){
        // DEBUG is a compile-time true, so every debug call logs at info level under tag zj.
        if(DEBUG){
            Log.i(TAG,msg);
        }
    }

    /******************************************************************************************
     * 用户操作
     ******************************************************************************************/
    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()){
            case R.id.approval_confirm:
                submit();
                break;
            case R.id.approval_cancel:
                dismiss();
                break;
        }
    }


    /******************************************************************************************
     * 接口
     ******************************************************************************************/
    public interface ConfirmCallBack{
        /**
         * Called after a successful approval, once per success reply.
         */
        public void refresh();
    }
}
