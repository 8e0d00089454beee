/*
 * Sends POST requests through a shared xUtils HttpUtils and turns each reply into objects for an
 * HttpRequestCallBackCommon. The public load methods only build RequestParams with the login token
 * and pass send a Parser that knows where the payload sits inside the data field. send does the
 * common envelope check of code "0" and reports start, then exactly one of success or failure,
 * then finish. submitMeeting skips that envelope check and hands back the whole reply as a
 * JsonEntity. Every path ends in onLoadFinish, so callers can end their loading state there.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Context;
import android.util.Log;

import cn.com.pelrovio.projectk.act.assets.Device;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器并把应答解析成对象交给 HttpRequestCallBackCommon。
 */
public class HttpRequestService {

	private static final String TAG = "HttpRequestService";
	/**
	 * This instance comes from the caller and is not created here, and every request changes its
	 * cache setting before sending.
	 */
	private HttpUtils mHttpUtils;

	public HttpRequestService(Context context, HttpUtils httpUtils) {
		mHttpUtils = httpUtils;
	}

	/**
	 * 把 data 解析成需要的对象
	 */
	private interface Parser<T> {
		/**
		 * Any exception thrown here reaches the caller as onParseError, together with the raw
		 * reply.
		 */
		T parse(String data) throws Exception;
	}

	/**
	 * 工单列表；minTicketId 为 0 时取第一页，否则取这张工单之后的
	 */
	public void loadWorkOrders(Context context, int minTicketId, HttpRequestCallBackCommon<List<WorkOrder>> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", Login_util.getInstance().getToken(context));
		// A value of 0 means there is no paging cursor, so the parameter is left out and the first
		// page comes back. For example, 120 sends min_ticket_id=120.
		if (minTicketId != 0) {
			params.addQueryStringParameter("min_ticket_id", String.valueOf(minTicketId));
		}
		send(HttpAddress.WORK_ORDER_LIST, params, callBack, new Parser<List<WorkOrder>>() {
			@Override
			public List<WorkOrder> parse(String data) throws Exception {
				// data is itself JSON object text, and the list sits under array_ticket.
				// WorkOrder.json2List maps that list.
				return WorkOrder.json2List(new JSONObject(data).getString("array_ticket"));
			}
		});
	}

	/**
	 * 我的设备
	 */
	public void loadMyDevices(Context context, HttpRequestCallBackCommon<List<Device>> callBack) {
		RequestParams params = new RequestParams();
		// Unlike loadWorkOrders, the token goes in the POST body here, not in the query string.
		params.addBodyParameter("token", Login_util.getInstance().getToken(context));
		send(HttpAddress.GET_MY_DEVICE, params, callBack, new Parser<List<Device>>() {
			@Override
			public List<Device> parse(String data) throws Exception {
				// Here data must be a JSON array of devices, and the anonymous TypeToken keeps the
				// List<Device> element type that erasure would lose.
				return new Gson().fromJson(data, new TypeToken<List<Device>>() {
				}.getType());
			}
		});
	}

	/**
	 * 预约会议。members1 与会人员，members2 主持人，members3 可选参会人员，members4 记录人；
	 * meetingType 0 现场会议（address 是地址），1 电话会议，2 视频会议（address 是会议号码）
	 */
	public void submitMeeting(Context context, String subject, String content, String startTime, String endTime,
			Collection<SortModel> members1, Collection<SortModel> members2, Collection<SortModel> members3,
			Collection<SortModel> members4, int meetingType, String address,
			final HttpRequestCallBackCommon<JsonEntity> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(context));
		params.addBodyParameter("source", "3");
		params.addBodyParameter("title", subject);
		params.addBodyParameter("content", content);
		params.addBodyParameter("start_time", startTime);
		params.addBodyParameter("end_time", endTime);
		// Each collection must be non-null because joinIds iterates it. An empty collection sends
		// an empty string.
		params.addBodyParameter("must_member_ids", joinIds(members1));
		params.addBodyParameter("host_member_ids", joinIds(members2));
		params.addBodyParameter("choose_member_ids", joinIds(members3));
		params.addBodyParameter("record_member_ids", joinIds(members4));
		params.addBodyParameter("meeting_type", String.valueOf(meetingType));
		params.addBodyParameter("meeting_type_content", address);
		// Cache expiry is set to 0 before each send, so the reply is fetched rather than taken
		// from the HttpUtils cache.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ADD_DO, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.i(TAG, "submitMeeting result = " + info.result);
				try {
					// There is no code check here. A reply with a non-zero code still reaches
					// onSuccess, so the caller must read getCode itself.
					callBack.onSuccess(JsonEntity.json2Obj(info.result));
				} catch (JSONException e) {
					e.printStackTrace();
					// The raw reply is passed as the message so that the caller can show or log
					// it.
					callBack.onFailure(HttpRequestError.onParseError, info.result);
				}
				callBack.onLoadFinish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(HttpRequestError.onHttpError, msg);
				callBack.onLoadFinish();
			}
		});
	}

	/**
	 * 逗号分隔的 member_id，如 "5,9"
	 */
	private static String joinIds(Collection<SortModel> members) {
		StringBuilder sb = new StringBuilder();
		for (SortModel member : members) {
			// A comma goes before every id except the first. For example, members 5 then 9 give
			// "5,9", and an empty collection gives "".
			if (sb.length() != 0) {
				sb.append(',');
			}
			sb.append(member.getMember_id());
		}
		return sb.toString();
	}

	/**
	 * POST 到 url；code 为 0 时把 data 解析后交给 onSuccess，否则 onFailure(onCodeError, code)
	 */
	private <T> void send(String url, RequestParams params, final HttpRequestCallBackCommon<T> callBack,
			final Parser<T> parser) {
		// Cache expiry is set to 0 first so that each call reaches the server, since the same
		// HttpUtils serves every request.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.i(TAG, "onSuccess result = " + info.result);
				// t and code are set inside the try but used after it. This way, an exception
				// thrown by the caller's own onSuccess is never mistaken for a parse error.
				T t = null;
				String code = null;
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					// A reply without a code key throws here and ends as onParseError.
					code = jsonObject.getString("code");
					if ("0".equals(code)) {
						// data is read and parsed only for code "0". For any other code, a missing
						// or malformed data field is never touched.
						t = parser.parse(jsonObject.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure(HttpRequestError.onParseError, info.result);
					callBack.onLoadFinish();
					return;
				}
				if ("0".equals(code)) {
					callBack.onSuccess(t);
				} else {
					// The message is the server's code string, for example "3", not readable text.
					callBack.onFailure(HttpRequestError.onCodeError, code);
				}
				callBack.onLoadFinish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(HttpRequestError.onHttpError, msg);
				callBack.onLoadFinish();
			}
		});
	}
}
