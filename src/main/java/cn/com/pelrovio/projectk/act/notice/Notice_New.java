/*
 * Lets a permitted user publish an announcement. The confirm button reads the title and content,
 * rejects empty input and posts it to the server. On success it returns RESULT_OK and closes,
 * which NoticeAct treats as a signal to reload its first page.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice_New extends BaseActivity {
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.notice_new);
		super.onCreate(arg0);
		setTitle(R.string.main_center_notice_new);
		mAQuery = new AQuery(this);
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNoitifies();
			}
		});

	}

	private void getNoitifies() {
		String title = mAQuery.id(R.id.notice_publish_title).getText().toString();
		String content = mAQuery.id(R.id.notice_publish_content).getText().toString();
		// Both fields must be non-empty. Otherwise a prompt is shown and no request is sent.
		if (title == null || content == null || title.equals("") || content.equals("")) {
			Toast.makeText(getActivity(), R.string.toast_notice_prompt_1, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is dismissed at the start of the callback, so it closes on every response,
		// including a null one.
		showProgreessDialog(null);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("title", title);
		params.put("content", content);
		mAQuery.ajax(HttpAddress.ANNOUCE_PUBLISH, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				dismissProgressDialog();
				if (object_str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject object = null;
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// A body that fails to parse is retried once without its first
							// character. A second failure is only printed.
							object = new JSONObject(object_str.substring(1));
						}

						if (object != null) {
							if (object.getInt("code") == 0) {
								Toast.makeText(getActivity(), R.string.toast_notice_prompt_2, Toast.LENGTH_SHORT).show();
								// NoticeAct's onActivityResult refreshes its list only for this
								// result code.
								setResult(Activity.RESULT_OK);
								Notice_New.this.finish();
							} else {
								// On a non-zero code the screen stays open with its text, so the
								// user can retry.
								ShowServiceMessage.Show(getActivity(), (object.getInt("code") + ""));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
