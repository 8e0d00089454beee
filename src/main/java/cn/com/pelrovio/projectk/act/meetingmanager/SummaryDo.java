/*
 * Sends meeting summary actions to the server and reports success through a CommpleteListener.
 * SUmmaryOperate opens an ApprovalDialog for text input, and its confirm callback passes that text
 * to SUmmaryAudit, which posts it with an audit id and receipt type. SUmmaryRevoke posts a revoke
 * for a summary id. Both requests show a progress dialog, post through AQuery and hide the
 * progress in the callback. A zero result code calls the listener; any other code is shown through
 * ShowServiceMessage.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议纪要的操作
 */
public class SummaryDo
{
	/**
	 * Set only by instant and called only on a zero result code; a null listener would throw at
	 * that point.
	 */
	private CommpleteListener listener;

	private SummaryDo()
	{

	}

	/**
	 * Instances come only from this factory, because the constructor is private and the listener
	 * is stored here.
	 */
	public static SummaryDo instant(CommpleteListener listener)
	{
		SummaryDo instant = new SummaryDo();
		instant.listener = listener;
		return instant;
	}

	private void SUmmaryAudit(final Activity act, int audit_id, String content, final int receiptType)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		// Token, source and version are the same common parameters sent by both requests in this
		// class.
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("version", "21");
		params.put("audit_id", audit_id);
		// The receipt type from the caller is sent unchanged as the "active" parameter.
		params.put("active", receiptType);
		params.put("content", content);
		// Shown before the request and hidden first in the callback, whatever the outcome.
		ProgressDialogUtils.showProgress(BaseApplication.getInstance().getString(R.string.operating), act);
		AQuery mAq = new AQuery(act);
		mAq.ajax(HttpAddress.MEETING_SUMMARYDO, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String str, AjaxStatus status)
			{
				Log.i("=---MEETING_SUMMARYDO----", String.valueOf(str));
				ProgressDialogUtils.hideProgress();
				// A null body counts as a connection failure and only shows a toast; the listener
				// is not called.
				if (str == null)
				{
					Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A leading U+FEFF byte order mark is removed because JSONObject would fail to
					// parse text starting with it.
					str = str.replace("\ufeff", "");
					JSONObject jobjet;
					try
					{
						jobjet = new JSONObject(str);
						// A missing or non-numeric code throws JSONException. It is only printed,
						// so the user sees nothing beyond the progress closing.
						if (jobjet.getInt("code") == 0)
						{
							listener.oncommplete();
						}
						else
						{
							ShowServiceMessage.Show(act, jobjet.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	protected void SUmmaryOperate(final Activity act, final int audit_id, final int receiptType, String title)
	{

		final ApprovalDialog dialog = new ApprovalDialog(act, false);
		dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack()
		{

			@Override
			public void clickdo(String str)
			{

				// The text typed in the dialog becomes the request's content; the request runs
				// only when the dialog's confirm callback fires.
				SUmmaryAudit(act, audit_id, str, receiptType);
			}
		});
		dialog.show();
		// Hint and title are set after show(), on the dialog instance already displayed.
		dialog.mEditText.setHint(R.string.meeting_hint_3);
		dialog.setTitle(title);
	}

	/**
	 * 会议纪要撤销
	 * 
	 * @param act
	 * @param summary_id
	 */
	void SUmmaryRevoke(final Activity act, final int summary_id)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("version", "21");
		params.put("summary_id", summary_id);
		// Same request and response handling as the audit, but with a revoke progress text and
		// only summary_id as the specific parameter.
		ProgressDialogUtils.showProgress(act.getString(R.string.meeting_cancel_ing), act);
		AQuery mAq = new AQuery(act);
		mAq.ajax(HttpAddress.MEETING_REVOKE, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String str, AjaxStatus status)
			{
				Log.i("=---MEETING_SUMMARYDO----", String.valueOf(str));
				ProgressDialogUtils.hideProgress();
				if (str == null)
				{
					Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
				else
				{
					str = str.replace("\ufeff", "");
					JSONObject jobjet;
					try
					{
						jobjet = new JSONObject(str);
						if (jobjet.getInt("code") == 0)
						{
							listener.oncommplete();
						}
						else
						{
							ShowServiceMessage.Show(act, jobjet.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	public interface CommpleteListener
	{
		public void oncommplete();
	}

}
