/*
 * Runs one approve, return or refuse action for an approval record. audit_do opens an
 * ApprovalDialog, and when the user confirms, auditdo posts the note together with the token,
 * record id and action code to the approval endpoint. The server's JSON reply decides the outcome:
 * code 0 runs the stored callback and shows a toast for the action, and any other code goes to
 * ShowServiceMessage. A non-200 HTTP status shows a network-failure toast instead. The callback is
 * kept in a static field, so only the one from the most recent audit_do call is stored and run.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveProcessDo {
	private static CallBack callbackinstant;

	/**
	 * @param callback
	 *            同意或拒绝之后的回掉，只是有返回值的时候回执行，取消时不执行
	 */
	public static void audit_do(final Context context, final int resul,
			final int flow_audit_id, CallBack callback) {
		// This is set before the dialog opens and read in auditdo's reply handler. A later
		// audit_do call replaces it before an earlier request has replied.
		callbackinstant = callback;
		// The dialog receives resul == 1 as a boolean, so codes 2 and 3 both pass false.
		ApprovalDialog dialog = new ApprovalDialog(context, resul == 1);
		dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {

			@Override
			public void clickdo(String content) {
				auditdo(context, resul, flow_audit_id, content);
			}
		});
		// The title is set only after show(). Code 2 keeps the dialog's default title.
		dialog.show();
		if (resul == 1)
			dialog.setTitle(context.getString(R.string.fillin_note_please));
		else if (resul == 3)
			dialog.setTitle(context
					.getString(R.string.please_fillout_return_reason));

	}

	private static void auditdo(final Context context,
			final int audit_doResult, final int flow_audit_id,
			final String content) {
		AQuery mAq = new AQuery(context);
		Map<String, Object> params = new HashMap<String, Object>();
		// source is always sent as "3". active carries the action code unchanged (1, 2 or 3), and
		// content carries the text typed in the dialog.
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("source", "3");
		params.put("flow_audit_id", flow_audit_id);
		params.put("active", audit_doResult);
		params.put("content", content);
		// The reply handler closes this progress dialog first, whatever the status.
		ProgressBar_util.startProgressDialog(context);
		mAq.ajax(HttpAddress.APPROVALPROCESS_APPROVE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200) {
							Log.i("=======APPROVALPROCESS_CREAT========",
									object_str);
							JSONObject object;
							try {
								try {
									object = new JSONObject(object_str);
								} catch (JSONException e) {
									// retry without the first character
									object = new JSONObject(
											object_str.substring(1));
								}
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(context,
											object.getInt("code") + "");
								} else {
									// The callback runs before the toast. Code 3 shows the return
									// message, 1 the agreed message, and any other code (here 2)
									// the refused message.
									callbackinstant.callback();
									if (audit_doResult == 3)
										Toast.makeText(
												context,
												context.getString(R.string.you_been_return_application),
												Toast.LENGTH_SHORT).show();
									else if (audit_doResult == 1)
										Toast.makeText(
												context,
												context.getString(R.string.you_been_agreed_application),
												Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(
												context,
												context.getString(R.string.you_been_refused_application),
												Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Parse failures after the retry, and replies without an int
								// "code", end here. Neither the callback nor a toast runs.
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									context,
									context.getString(R.string.network_request_failed_later_try_again),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public interface CallBack {
		public void callback();
	}
}
