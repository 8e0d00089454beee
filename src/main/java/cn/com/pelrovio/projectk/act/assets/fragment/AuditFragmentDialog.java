/*
 * Shows a dialog in which a reviewer enters a remark and confirms an approve or reject decision
 * for one audit item, then POSTs the decision with the login token. The id and the decision travel
 * in the arguments bundle, and onCreateDialog reads them back from there, so a recreated instance
 * still has them. Reflection on the dialog's mShowing flag keeps the dialog open when a rejection
 * is confirmed without a remark. A reply with code "0" shows a toast and posts a plain Object on
 * the bus, which the record list fragments subscribe to.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class AuditFragmentDialog extends DialogFragment {
    private int mAuditId;
    /**
     * This decision code is sent as "active"; a value of 2 makes a remark mandatory in audit.
     */
    private int mActive;
    /**
     * The context passed to the constructor is replaced by getActivity() in onCreateDialog.
     */
    private Context mContext;
    private HttpUtils mHttpUtils = new HttpUtils();
    private EditText mEditContent;
    private AlertDialog dialog;

    /**
     * The system recreates the dialog after process death or rotation with the no-argument
     * constructor; the audit id and decision come back from the arguments.
     */
    public AuditFragmentDialog() {
    }

    /**
     * The fields are set here as well, but onCreateDialog overwrites them from the bundle, so the
     * bundle is the copy that counts.
     */
    public AuditFragmentDialog(int auditId, int active, Context context) {
        mAuditId = auditId;
        mActive = active;
        mContext = context;
        Bundle args = new Bundle();
        args.putInt("auditId", auditId);
        args.putInt("active", active);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAuditId = getArguments().getInt("auditId");
        mActive = getArguments().getInt("active");
        mContext = getActivity();
        // The dialog is built with the app's own dialog style and the custom layout below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.upload_contact_dialog);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View inflaterView = inflater.inflate(R.layout.assets_audit_dialog, null);
        // mEditContent is kept in a field because audit checks it and submit sends its text.
        mEditContent = (EditText) inflaterView.findViewById(R.id.content);

        // Add action buttons
        builder.setView(inflaterView)
                .setPositiveButton(mContext.getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is set to not-showing before audit runs, so the dismiss that
                        // follows a button click returns early unless audit sets the flag back.
                        setDialogShowStatus(false);
                        audit();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Restoring the flag lets the cancel click close the dialog normally, even
                        // after a blocked confirm left the flag false.
                        AuditFragmentDialog.this.setDialogShowStatus(true);
                    }
                });

        dialog = builder.create();
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout draws the
        // dialog's background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    /**
     * 提交审核通过或拒绝申请
     */
    private void audit() {
        // For example, active 2 with a blank remark shows a toast, and the flag stays false so the
        // dialog stays open. Any other active value is submitted even with no remark. A remark of
        // only spaces passes this check but is sent as "" after the trim in submit.
        if (mActive == 2 && TextUtils.isEmpty(mEditContent.getText())) {
            Toast.makeText(mContext, R.string.toast_apply_content, Toast.LENGTH_LONG).show();
        } else {//审核申请 active  2表示拒绝
            setDialogShowStatus(true);
            submit();
        }

    }

    private void submit() {
        // The progress indicator is hidden again in both callbacks below.
        ProgressDialogUtils.showProgress(mContext.getString(R.string.applying), getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));

        params.addBodyParameter("flow_audit_id", String.valueOf(mAuditId));
        params.addBodyParameter("active", String.valueOf(mActive));
        params.addBodyParameter("content", mEditContent.getText().toString().trim());
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.APPLY_DO, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ProgressDialogUtils.hideProgress();
                // The flag was set back to true in audit, so this dismiss actually closes the
                // dialog on network failure.
                dialog.dismiss();
                Toast.makeText(mContext, R.string.error_connect, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressDialogUtils.hideProgress();
                dialog.dismiss();
                if (responseInfo.statusCode != 200) {
                    Toast.makeText(mContext, R.string.error_connect, Toast.LENGTH_LONG).show();
                } else {
                    Log.i("zj", "audit result = " + responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // getString throws if "code" is missing, and the catch below only prints
                        // the error, so no toast appears in that case.
                        if ("0".equals(jsonObject.getString("code"))) {
                            Toast.makeText(mContext, R.string.verify_suc, Toast.LENGTH_LONG).show();
                            // The event is a fresh plain Object from auditRecordRefresh, and bus
                            // subscribers taking Object reload their lists when it arrives.
                            BusProvider.getInstance().post(auditRecordRefresh());
                        } else {
                            ShowServiceMessage.Show(mContext, jsonObject.getString("code"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Produce
    public Object auditRecordRefresh() {
        return new Object();
    }

    // Sets the dialog's mShowing flag; false keeps the dialog open after a button click
    private void setDialogShowStatus(boolean shouldDismiss) {
        try {
            // For a plain AlertDialog, the superclass is Dialog, where the mShowing field is
            // looked up. If the field is absent, the exception is printed and buttons dismiss the
            // dialog as usual.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, shouldDismiss);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
