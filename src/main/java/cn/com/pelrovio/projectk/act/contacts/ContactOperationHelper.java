/*
 * Sends contact actions to the server (accept a contact request, decline one, or add an external
 * contact) and tells registered observers when one succeeds. One shared instance comes from
 * getInstance. agree and refuse post to the same address and differ only by the "type" field,
 * while add posts a company_id to another address. All three go through request, which on HTTP 200
 * with a body code of 0 marks the object changed and notifies observers with the matching Type.
 * Otherwise it shows the server's message or a connection-error toast.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Context;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONObject;

public class ContactOperationHelper extends Observable {

	private static ContactOperationHelper mHelper;
	/**
	 * Passed as the notifyObservers argument, so an observer can tell which of the three actions
	 * succeeded.
	 */
	public static enum Type {
		agree, refuse, add
	};

	private ContactOperationHelper() {

	}

	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both passed the first check from each creating one.
	 */
	public static ContactOperationHelper getInstance() {
		if (mHelper == null) {
			synchronized (ContactOperationHelper.class) {
				if (mHelper == null) {
					mHelper = new ContactOperationHelper();
				}
			}
		}
		return mHelper;
	}

	public void agree(int memberId, Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("member_id", memberId);
		// The shared endpoint reads type 0 as accept; refuse sends 1 to the same address.
		params.put("type", 0);
		request(context, params, HttpAddress.CONTACT_AGREE_OR_CANCEL, Type.agree);
	}

	public void refuse(int memberId, Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("member_id", memberId);
		params.put("type", 1);
		request(context, params, HttpAddress.CONTACT_AGREE_OR_CANCEL, Type.refuse);
	}

	/**
	 * Uses a separate endpoint and sends no type field, only the member and company ids.
	 */
	public void add(int companyId, int memberId, Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("member_id", memberId);
		params.put("company_id", companyId);
		request(context, params, HttpAddress.ADD_EXTERNAL_CONTACT, Type.add);
	}

	private void request(final Context context, HashMap<String, Object> params, final String url, final Type type) {
		AQuery aQuery = new AQuery(context);
		aQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);
				// Runs before any status check, so the dialog is dismissed on failed and malformed
				// responses too.
				ProgressDialogUtils.hideProgress();
				if (status.getCode() == 200) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							// Observable.notifyObservers does nothing unless the changed flag is
							// set, and it clears the flag afterwards, so this call is needed on
							// every success.
							setChanged();
							notifyObservers(type);
						} else {
							// A nonzero code is read back as a string and handed to
							// ShowServiceMessage; observers are not notified.
							ShowServiceMessage.Show(context, jsonObject.getString("code"));
						}
					} catch (Exception e) {
						// A body that is not JSON or lacks "code" only prints a stack trace, with
						// no toast and no notification.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, R.string.error_connect, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
