/*
 * Static helpers for the meeting list's actions. Accept and refuse post a reply with the token,
 * meeting id and status to the invite endpoint, while delay and cancel only start their own
 * screens with the meeting id. A successful reply shows a toast and posts an event on the shared
 * bus. A server error code is shown through ShowServiceMessage, and a network failure through a
 * toast.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议列表里的操作: 接受/拒绝邀请直接提交回执, 延期和取消打开各自的填写页面。
 */
public class MeetingOptUtils {

	/** 回执状态: 1 参加, 2 不参加 */
	private static final int STATUS_ACCEPT = 1;
	private static final int STATUS_REFUSE = 2;

	public static void accept(Context context, long meetingId) {
		reply(context, meetingId, STATUS_ACCEPT);
	}

	public static void refuseMeeting(Context context, long meetingId) {
		reply(context, meetingId, STATUS_REFUSE);
	}

	public static void delayMeeting(Context context, long meetingId) {
		Intent intent = new Intent(context, MeetingDelayOperateActivity.class);
		// The id is stored as a long extra.
		intent.putExtra("meeting_id", meetingId);
		context.startActivity(intent);
	}

	/**
	 * 我发起的会议 (invite_member_id == 0) 取消整个会议 (cancel_type 0), 否则取消自己参会 (cancel_type 1)
	 */
	public static void cancelMeeting(Context context, Meeting meeting) {
		Intent intent = new Intent(context, MeetingCancelActivity.class);
		intent.putExtra("meeting_id", meeting.getMeeting_id());
		intent.putExtra("cancel_type", meeting.getInvite_member_id() == 0 ? 0 : 1);
		context.startActivity(intent);
	}

	private static void reply(final Context context, long meetingId, int status) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(context));
		// source "3" is the same value that HttpRequestService.submitMeeting sends.
		params.addBodyParameter("source", "3");
		params.addBodyParameter("meeting_id", String.valueOf(meetingId));
		params.addBodyParameter("status", String.valueOf(status));
		BaseApplication.getInstance().getHttpUtils()
				.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_INVITE_DO, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// Every HTTP failure shows the same connection error, whatever its cause.
						Toast.makeText(context, R.string.error_connect, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject result = new JSONObject(responseInfo.result);
							if (result.getString("code").equals("0")) {
								// The bus post that follows carries a bare Object, so only Otto
								// subscribers whose parameter type is Object receive it.
								Toast.makeText(context, R.string.operate_success, Toast.LENGTH_LONG).show();
								// 会议列表订阅了刷新事件
								BusProvider.getInstance().post(new Object());
							} else {
								// Passes the server's code string to ShowServiceMessage for
								// display.
								ShowServiceMessage.Show(context, result.getString("code"));
							}
						} catch (JSONException e) {
							// A reply that is not JSON or has no code key is only logged, and the
							// user sees nothing.
							e.printStackTrace();
						}
					}
				});
	}
}
