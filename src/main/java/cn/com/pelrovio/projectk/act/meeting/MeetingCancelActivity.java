/*
 * Collects a reason for cancelling a meeting and posts it to the server. The meeting id and cancel
 * type arrive as intent extras. The action bar's confirm button validates the reason and then
 * sends the POST. On a success code the activity shows a toast, posts an event on the BusProvider
 * bus and closes itself.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCancelActivity extends LegWorkBaseActivity {

	private EditText mEditContent;
	private long meetingId;
	private int cancelType;

	@Override
	protected void initView() {
		mEditContent = (EditText) getView(R.id.edit_content);
	}

	@Override
	protected void initVariable() {
		// If either extra is missing it defaults to 0, and that 0 is sent to the server unchanged.
		meetingId = getIntent().getLongExtra("meeting_id", 0);
		cancelType = getIntent().getIntExtra("cancel_type", 0);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
	}

	private boolean checkForm() {
		// Only an empty field is rejected here; trimming happens when the request is built.
		if (TextUtils.isEmpty(mEditContent.getText().toString())) {
			Toast.makeText(this, "亲,请填写取消理由", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void cancel() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("meeting_id", String.valueOf(meetingId));
		params.addBodyParameter("cancel_type", String.valueOf(cancelType));
		// The reason is trimmed before sending, unlike the note in the delay screen.
		params.addBodyParameter("cancel_content", mEditContent.getText()
				.toString().trim());
		BaseApplication
				.getInstance()
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST,
						HttpAddress.MEETING_CANCEL_DO, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// The progress shown here is hidden through onLoadFinish on both
								// the failure and the success path.
								showProgress("操作中...");
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								onLoadFinish();
								Toast.makeText(
										MeetingCancelActivity.this,
										getResources().getString(
												R.string.error_connect),
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								onLoadFinish();
								// Only HTTP 200 is parsed. A body whose "code" is the string "0"
								// counts as success, and any other code goes to
								// ShowServiceMessage. A parse error is only logged, and the screen
								// stays open.
								if (responseInfo.statusCode == 200) {
									try {
										JSONObject dataResult = new JSONObject(
												responseInfo.result);
										if (!dataResult.getString("code")
												.equals("0")) {
											ShowServiceMessage
													.Show(MeetingCancelActivity.this,
															dataResult
																	.getString("code"));
										} else {
											Toast.makeText(
													MeetingCancelActivity.this,
													"操作成功",
													Toast.LENGTH_LONG).show();
											// The event is posted before finish, so subscribers
											// get it while this activity is still closing.
											BusProvider.getInstance().post(
													getRefreshEvent());
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(MeetingCancelActivity.this,
											R.string.error_connect,
											Toast.LENGTH_LONG).show();
								}
							}

							public void onLoadFinish() {
								hideProgress();
							}
						});
	}

	@Produce
	public Object getRefreshEvent() {
		return new Object();
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		// No request is sent unless the reason field is filled in.
		if (checkForm()) {
			cancel();
		}
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.meeting_cancel);
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected int getContentView() {
		return R.layout.meeting_cancel_layout;
	}

}
