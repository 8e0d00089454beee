/*
 * Keeps a Socket.IO connection open in a background Android service and turns the events it
 * receives into system notifications or in-app broadcasts. onStartCommand takes the connection
 * settings from the start intent or from stored config, and if the user's push switch is on it
 * calls connect(). connect() registers one callback per configured channel on each new client.
 * MessagePushCallBack maps each event's app id and sub id to a text and a target activity, then
 * hands them to popupMessage, while PmPushCallBack rebroadcasts its parsed payload inside the
 * package. Two receivers let other components stop the service or switch the connection on and
 * off, and both share mClient and the callback map with connect() and disconnect().
 */
package cn.com.pelrovio.projectk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.dailyweekly.DayWeekReportDetial;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.meeting.MeetingDetailsActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MainFragmentAct;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleBaseActivity;
import cn.com.pelrovio.projectk.act.task2.NewCreatTaskActivity;
import cn.com.pelrovio.projectk.act.task2.TaskDiscussListActivity;
import cn.com.pelrovio.projectk.act.todo.ToDoListAct;
import cn.com.pelrovio.projectk.approvalprocess.ApproveProcessMainAct;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.koushikdutta.async.http.socketio.StringCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceRemote2 extends Service {

	/**
	 * Host, port and channel names for the socket. It is replaced on every start command and read
	 * again inside the connect callback, so the channels subscribed to are those in the config
	 * current when the callback runs.
	 */
	private MessageConfig messageConfig;
	/**
	 * Gates debug(); while it is true, every debug() call writes an info log under TAG.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";

	private StopReceiver mStopReceiver;
	private SwitchReceiver mSwitchReceiver;
	/**
	 * Assigned only inside a successful connect callback and null until then, so connect() treats
	 * "no client" and "disconnected client" alike.
	 */
	private SocketIOClient mClient;

	private boolean isConnecting = false;
	/**
	 * Maps each channel name to the callback registered on mClient for it, so disconnect() can
	 * remove exactly those listeners. It is cleared whenever a new client connects and after a
	 * disconnect.
	 */
	private HashMap<String, EventCallback> mPushCallBackMap = new HashMap<String, EventCallback>();

	@Override
	public void onCreate() {
		super.onCreate();
		debug("onCreate");
		mStopReceiver = new StopReceiver();
		mSwitchReceiver = new SwitchReceiver();
		// Registered at creation and unregistered in onDestroy, so both receivers exist exactly as
		// long as the service does. Each receiver checks the same action string again in
		// onReceive, so the two must stay in step.
		registerReceiver(mStopReceiver, new IntentFilter(
				"android.intent.action.stopself"));
		registerReceiver(mSwitchReceiver, new IntentFilter(
				"com.pelrovio.projectk.connect"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		debug("onStartCommand");
		// A null intent arrives when the system recreates this sticky service after killing it, so
		// the settings then come from stored config.
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			try {
				// With no extras, getExtras() returns null and this call throws, and the catch
				// falls back to stored config. If extras exist but lack this key, messageConfig
				// becomes null and connect() returns without connecting.
				messageConfig = extras
						.getParcelable("message_config");
			} catch (NullPointerException e) {
				e.printStackTrace();
				/**
				 * 没有附带参数时，直接从配置中读取
				 */
				messageConfig = AppConfig.getPushConfig(this);
			}

		} else {
			/**
			 * 没有 Intent 时，直接从配置中读取
			 */
			messageConfig = AppConfig.getPushConfig(this);
		}

		// The push switch is read on every start. When it is off, the service stays alive but idle
		// until a switch broadcast turns it on.
		boolean isOn = UserPreferenceUtil.getInstance()
				.getPushSetting(PushServiceRemote2.this);

		if (isOn) {
			connect();
		}
		// START_STICKY makes the system recreate the service after it is killed, and that restart
		// delivers the null intent handled above.
		return START_STICKY;
	}

	/**
	 * 连接服务
	 */
	void connect() {
		// A new socket is opened only when there is no client or the current one is disconnected.
		// The connection completes asynchronously, so mClient keeps its old value until the
		// callback below runs.
		debug("connect");
		if (mClient == null || (mClient != null && !mClient.isConnected())) {
			if (messageConfig != null) {
				SocketIORequest request = new SocketIORequest(
						messageConfig.getHost() + ":"
								+ messageConfig.getPort());
				// The login token is sent as a handshake header and read at connect time, so a
				// changed token reaches the server only with a new connection.
				request.setHeader("token", Login_util.getInstance().getToken(
						this));
				SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(),
						request, new ConnectCallback() {

							@Override
							public void onConnectCompleted(Exception ex,
									SocketIOClient client) {
								// On failure the exception is only logged and mClient keeps its
								// previous value, so another connect() call, for example from a
								// switch broadcast, is needed to try again.
								if (ex != null) {
									ex.printStackTrace();
									debug("ex = " + ex.getMessage());
								} else {
									debug("onConnectCompleted callback isConnected = "
											+ client.isConnected());
									// The new client replaces the old one and the map is cleared
									// first, so callbacks recorded for a previous client are
									// forgotten and this client gets fresh ones below.
									mClient = client;
									mPushCallBackMap.clear();
									// Plain string and JSON frames are only logged. Notifications
									// come solely from the named channel events handled by the
									// listeners added next.
									client.setStringCallback(new StringCallback() {

										@Override
										public void onString(
												String string,
												Acknowledge acknowledge) {
											Log.i(TAG, "onstring = " + string);

										}
									});
									client.setJSONCallback(new JSONCallback() {

										@Override
										public void onJSON(JSONObject json,
												Acknowledge acknowledge) {
											Log.i(TAG, "json = "
													+ json.toString());

										}
									});

									// A null or empty channel name skips registration, so a config
									// that has only a PM channel produces no message
									// notifications.
									if (messageConfig.getMessage_channel() != null
											&& !"".equals(messageConfig
													.getMessage_channel())) {
										/**
										 * 设置消息通道回调
										 */
										if (mPushCallBackMap
												.get(messageConfig
														.getMessage_channel()) == null) {
											// The map was cleared above, so for the message
											// channel the lookup always finds nothing and exactly
											// one MessagePushCallBack is added.
											MessagePushCallBack pushCallBack = new MessagePushCallBack();
											client.addListener(
													messageConfig
															.getMessage_channel(),
													pushCallBack);
											mPushCallBackMap.put(
													messageConfig
															.getMessage_channel(),
													pushCallBack);
										}

									}

									if (messageConfig.getPm_channel() != null
											&& !"".equals(messageConfig
													.getPm_channel())) {

										/**
										 * 设置PM通道回调
										 */
										if (mPushCallBackMap
												.get(messageConfig
														.getPm_channel()) == null) {
											// If the PM channel name equals the message channel
											// name, the lookup finds the MessagePushCallBack just
											// stored, so no PmPushCallBack is added and that
											// channel only yields notifications.
											PmPushCallBack pushCallback = new PmPushCallBack();
											client.addListener(
													messageConfig
															.getPm_channel(),
													pushCallback);
											mPushCallBackMap.put(
													messageConfig
															.getPm_channel(),
													pushCallback);
										}

									}

									// After each successful connect, a POST to MESSAGE_REPUSH
									// carries the token as a query parameter. Both its success
									// result and its failure are ignored, so the socket does not
									// depend on this request.
									HttpUtils http = new HttpUtils();
									RequestParams param = new RequestParams();
									param.addQueryStringParameter("token",
											Login_util.getInstance().getToken(
													PushServiceRemote2.this));
									http.send(HttpRequest.HttpMethod.POST,
											HttpAddress.MESSAGE_REPUSH, param,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException error,
														String errorMsg) {

												}

												@Override
												public void onSuccess(
														ResponseInfo<String> info) {
													@SuppressWarnings("unused")
													String result = info.result;

												}

											});

								}
							}
						});

			}
		}

	}

	/**
	 * Posts one notification with the given text and records the push. A tap opens MainActivity
	 * with the given intent stacked above it.
	 */
	@SuppressLint("NewApi")
	private void popupMessage(int subId, PushNotification push, String msg,
			Intent intent) {

		Notification notification = null;

		// getActivities builds a back stack, so pressing back from the target returns to
		// MainActivity. Because the request code is always 0 and FLAG_UPDATE_CURRENT is used,
		// pushes whose target intents differ only in extras share one PendingIntent, and its
		// extras become those of the newest push.
		notification = new Notification.Builder(PushServiceRemote2.this)
				.setTicker(getString(R.string.you_new_message))
				.setContentTitle(getString(R.string.you_new_message))
				.setContentText(msg).setSmallIcon(R.drawable.androidicon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(
						PendingIntent.getActivities(
								PushServiceRemote2.this,
								0,
								new Intent[] {
										new Intent(PushServiceRemote2.this,
												MainActivity.class), intent },
								PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification();

		// The OR keeps whatever defaults the builder set and adds only the LED default. Sound and
		// vibration are set explicitly below instead.
		notification.defaults |= Notification.DEFAULT_LIGHTS; // 默认添加 LED 灯

		notification.sound = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.msg_sound);

		// The pattern alternates off and on durations in milliseconds: wait 300 ms, then vibrate
		// 500 ms, once.
		long[] vibrates = { 300, 500 };
		notification.vibrate = vibrates; // 震动
		// The push's sub id is passed as the first argument, together with the built notification.
		NotificationUtil.notify(subId, PushServiceRemote2.this, notification);
		// The push is recorded before the refresh broadcast below, so anything reacting to that
		// broadcast can already find the new entry.
		NotificationUtil.getInstance(PushServiceRemote2.this)
				.addPushNotification(push);
		// the home grid redraws with the new count
		sendBroadcast(new Intent("com.pelrovio.projectk.homepage.netchange"));
	}

	@Override
	public void onDestroy() {
		debug("onDestroy");
		super.onDestroy();
		// unregisterReceiver throws for a receiver that is not registered. That cannot happen
		// here, because onCreate always registers both receivers.
		unregisterReceiver(mStopReceiver);
		unregisterReceiver(mSwitchReceiver);
		disconnect();
	}

	/**
	 * UnInit push service
	 */
	private void disconnect() {
		// Does nothing unless a client exists and is connected. A client that dropped on its own
		// therefore keeps its map entries until the next successful connect clears them.
		if (mClient != null && mClient.isConnected()) {
			mClient.disconnect();
			// Each recorded channel name is used to remove the callback this service added for it
			// on mClient.
			Iterator<String> i = mPushCallBackMap.keySet().iterator();
			while (i.hasNext()) {
				String eventName = i.next();
				mClient.removeListener(eventName,
						mPushCallBackMap.get(eventName));
				debug("removeListener pushCallBack " + eventName);
			}
			// the next connection's client is given its own listeners
			mPushCallBackMap.clear();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		debug("PushServiceRemote onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; clients can only start and stop the service.
		return null;
	}

	void debug(String msg) {
		if (DEBUG) {
			// Log.i rejects a null message, so null texts are skipped here.
			if (msg != null) {

				Log.i(TAG, msg);
			}
		}
	}

	/**
	 * Handles PM-channel events. The first argument's string form is parsed into a PmNotification
	 * and broadcast with the extra "pm_notification", and no system notification is posted here.
	 */
	@SuppressWarnings("unused")
	class PmPushCallBack implements EventCallback {

		@Override
		public void onEvent(JSONArray arguments, Acknowledge acknowledge) {

			try {
				// get(0) throws JSONException on an empty array; the catch below logs it and drops
				// the event.
				String json = arguments.get(0).toString();
				debug("--------------PmPushCallBack json = " + json);
				if (json != null) {
					PmNotification push = PmNotification.json2Obj(json);
					if (push != null) {
						debug("---------pm image = " + push.getFile_list());
						Intent intent = new Intent(
								"cn.com.pelrovio.projectk.service.PmPushReceiver");
						// setPackage limits delivery to receivers inside this app's package.
						intent.setPackage(getPackageName());
						intent.putExtra("pm_notification", push);
						sendBroadcast(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles message-channel events. Each payload is parsed into a PushNotification, then an
	 * outer switch on app id and inner switches on sub id or type pick the text and the activity
	 * the tap opens. A branch that returns suppresses the event, and a branch that breaks reaches
	 * popupMessage at the end. msg starts as the generic new-message string, so branches that set
	 * no text still post that default.
	 */
	@SuppressWarnings("unused")
	class MessagePushCallBack implements EventCallback {

		@SuppressLint("NewApi")
		@Override
		public void onEvent(JSONArray arguments, Acknowledge acknowledge) {
			try {
				String json = arguments.get(0).toString();
				debug("-----------MessagePushCallBack json = " + json);

				PushNotification push = PushNotification.json2Obj(json);
				String msg = getString(R.string.you_new_message);
				if (push != null) {
					Intent intent = new Intent();
					// CLEAR_TOP applies to every target: if the target activity already runs in
					// the task, it is brought forward and the activities above it are closed,
					// instead of stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					switch (push.getApp_id()) {
					// App id 0 covers announcements, folder changes and group joins. A missing
					// message body suppresses all of them.
					case 0: {
						PushNotification.Message _message = push.getMessage();
						if (_message == null) {
							return;
						}
						switch (push.getSub_id()) {

						case 15: {
							if (_message.getTitle() != null) {

								// The app id is rewritten before popupMessage stores the push. For
								// example, app 0, sub 15 with a title is stored with app id 1000
								// and opens NoticeDetialAct with a Noticeslist_bean built from the
								// message.
								push.setApp_id(1000);
								msg = _message.getSend_member_name()
										+ getString(R.string.send_announcement);
								Noticeslist_bean bean = new Noticeslist_bean();
								bean.setAnnounce_id(String.valueOf(_message
										.getAnnounce_id()));
								bean.setCreate_date(_message.getAdd_date());
								bean.setTitle(_message.getTitle());
								intent.putExtra("NoticeBean", bean);
								intent.putExtra("sendMemberName",
										_message.getSend_member_name());
								intent.setClass(PushServiceRemote2.this,
										NoticeDetialAct.class);

							} else {

								// An announcement without a title is dropped.
								return;
							}
						}

							break;
						case 26: {
							// Folder events are stored under app id 998. Types 1 to 6 add index 1,
							// types 7 to 9 leave index unset, and any other type suppresses the
							// event. All accepted types open ScheduleBaseActivity.
							push.setApp_id(998);
							switch (_message.getType()) {
							/**
							 * 修改
							 */
							case 7:
								msg = _message.getMember_name()
										+ getString(R.string.modify_to_your_folder);
								break;

							/**
							 * 删除
							 */
							case 8:
								msg = _message.getMember_name()
										+ getString(R.string.delete_to_your_folder);
								break;
							/**
							 * 添加
							 */
							case 9:
								msg = _message.getMember_name()
										+ getString(R.string.add_to_your_folder);
								break;
							/**
							 * 分享的文档夹 type 对当前登录用户
							 */
							/**
							 * 分享
							 */
							case 1:
								msg = _message.getMember_name()
										+ getString(R.string.give_share_folder);

								intent.putExtra("index", 1);
								break;

							/**
							 * 取消分享
							 */
							case 2:
								msg = _message.getMember_name()
										+ getString(R.string.cancle_to_you_share_folder);
								intent.putExtra("index", 1);
								break;

							/**
							 * 修改分享
							 */
							case 3:
								intent.putExtra("index", 1);

								msg = _message.getMember_name()
										+ getString(R.string.modify_to_you_share_folder);
								break;

							/**
							 * 删除共享
							 */
							case 4:
								msg = _message.getMember_name()
										+ getString(R.string.delete_to_you_share_folder);
								intent.putExtra("index", 1);

								break;
							/**
							 * 所有共享
							 */
							case 5:
								msg = _message.getMember_name()
										+ getString(R.string.all_to_you_share_folder);
								intent.putExtra("index", 1);

								break;
							/**
							 * 取消共享
							 */
							case 6:
								msg = _message.getMember_name()
										+ getString(R.string.cancel_all_to_you_share_folder);
								intent.putExtra("index", 1);
								break;

							default:
								return;

							}
							intent.setClass(PushServiceRemote2.this,
									ScheduleBaseActivity.class);

						}

							break;

						case 16: {

							if (_message == null
									|| _message.getMember_name() == null) {
								return;
							}

							msg = _message.getMember_name()
									+ getString(R.string.join_the_group)
									+ _message.getGroup_name();

							intent.setClass(PushServiceRemote2.this,
									ContactsAct.class);
						}

							// 入群消息不弹出通知
							return;
						default:
							return;
						}
					}

						break;
					// Attendance and leave events. Every sub id here needs a non-null
					// leave_member_name, even type 5 texts that do not use it.
					case 3: {

						PushNotification.Message _message = push.getMessage();

						if (_message == null
								|| _message.getLeave_member_name() == null) {
							return;
						}
						switch (push.getSub_id()) {
						case 12: {
							// 告知我审批结果

							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// Sub 12 adds SINGLE_TOP to CLEAR_TOP, so an existing ClockingAct
							// receives the intent through onNewIntent instead of being recreated.
							// Subs 10 and 11 build the same texts without that flag.
							switch (_message.getType()) {
							case 1:

								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application)
										+ _message.getLeave_member_name()
										+ getString(R.string.final_approved);
								break;
							case 2:
								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application)
										+ _message.getLeave_member_name()
										+ getString(R.string.clocking_denial);
								break;

							case 3:
								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application_ing)
										+ _message.getLeave_member_name()
										+ getString(R.string.review_ing);
								break;

							case 4:
								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application)
										+ _message.getLeave_member_name()
										+ getString(R.string.approved);
								break;

							case 5:
								msg = getString(R.string.you_one_attendance_check_on);
								break;
							default:
								return;

							}

						}

							break;
						case 10:
						case 11:

						{/*
						 * 告知审批进度
						 */
							switch (_message.getType()) {
							case 1:

								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application)
										+ _message.getLeave_member_name()
										+ getString(R.string.final_approved);
								break;
							case 2:
								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application)
										+ _message.getLeave_member_name()
										+ getString(R.string.clocking_denial);
								break;

							case 3:
								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application_ing)
										+ _message.getLeave_member_name()
										+ getString(R.string.review_ing);
								break;

							case 4:
								msg = getString(R.string.your)
										+ _message.getLeave_name()
										+ getString(R.string.been_application)
										+ _message.getLeave_member_name()
										+ getString(R.string.approved);
								break;
							case 5:
								msg = getString(R.string.you_one_attendance_check_on);
								break;
							default:
								return;

							}
						}
							break;
						case 14:
							/**
							 * 告知审批人
							 */
							msg = _message.getLeave_member_name()
									+ getString(R.string.applications)
									+ _message.getLeave_name();
							break;

						default:
							return;

						}

						// Every accepted attendance sub opens ClockingAct with its sub id. The
						// date extra is added only when the message carries an unusual-apply date.
						intent.setClass(PushServiceRemote2.this,
								ClockingAct.class);
						intent.putExtra("subId", push.getSub_id());
						if (push.getMessage()
								.getChecking_unusual_apply_date() != null) {

							intent.putExtra("date", push.getMessage()
									.getChecking_unusual_apply_date());

						}

					}

						break;
					// Document shares need member_name. Every accepted sub opens DcumentAct with
					// subId fixed at 18, so incoming subs 16 and 17 also pass 18.
					case 4: {

						PushNotification.Message _message = push.getMessage();

						if (_message == null
								|| _message.getMember_name() == null) {
							return;
						}
						switch (push.getSub_id()) {

						case 16:

							if (_message.getIs_folder() == 1)
								msg = _message.getMember_name()
										+ getString(R.string.share_document_)
										+ _message.getDocuments_name();
							else
								msg = _message.getMember_name()
										+ getString(R.string.share_document_)
										+ _message.getDocuments_name();
							break;

						case 17:

							// An is_folder value of exactly 1 selects the folder wording; any
							// other value, including 0, selects the document wording.
							if (_message.getIs_folder() == 1)
								msg = _message.getMember_name()
										+ getString(R.string.share_company_folder_)
										+ _message.getDocuments_name();
							else
								msg = _message.getMember_name()
										+ getString(R.string.share_company_documents_)
										+ _message.getDocuments_name();
							break;

						case 18:
							// 分享资料推送

							if (_message.getIs_folder() == 1)
								msg = _message.getMember_name()
										+ getString(R.string.shared_folder_for_you)
										+ _message.getDocuments_name();
							else
								msg = _message.getMember_name()
										+ getString(R.string.give_you_share_file)
										+ _message.getDocuments_name();

							break;

						default:
							return;

						}
						intent.setClass(PushServiceRemote2.this,
								DcumentAct.class);
						intent.putExtra("subId", 18);
					}
						break;
					// Micro-chat comments, replies, mentions and forwards all need member_name and
					// open Micro_chatAct without extras.
					case 5: {
						PushNotification.Message _message = push.getMessage();

						if (_message == null
								|| _message.getMember_name() == null) {
							return;
						}
						switch (push.getSub_id()) {

						case 5:
							// 评论消息

							msg = _message.getMember_name()
									+ getString(R.string._review_you_chat_);
							break;
						case 6:
							// 回复消息

							msg = _message.getMember_name()
									+ getString(R.string.reply_to_me);

							break;
						case 7:
							// @消息

							msg = _message.getMember_name()
									+ getString(R.string._a_me);

							break;
						case 8:
							// 微聊转发

							msg = _message.getMember_name()
									+ getString(R.string.forwart_my_chat);

							break;
						default:
							return;

						}
						intent.setClass(PushServiceRemote2.this,
								Micro_chatAct.class);
					}

						break;
					case 6: {
						PushNotification.Message _message = push.getMessage();
						// A zero inbox id counts as missing and suppresses the event.
						if (_message == null
								|| _message.getMicromail_inbox_id() == 0) {
							return;
						}

						msg = _message.getMember_name()
								+ getString(R.string.sent_email_for_you);
						intent.setClass(PushServiceRemote2.this,
								Act_EmailDetial.class);
						// The id is passed as a string, so 42 becomes "42", and emailTYPE is
						// always 0.
						intent.putExtra("emailID",
								"" + _message.getMicromail_inbox_id());
						intent.putExtra("emailTYPE", 0);

					}
						break;
					case 9: {

						PushNotification.Message _message = push.getMessage();
						// Salary sheets need a name, a non-zero wage id and content. The wage id
						// is then passed to SalarysheetDetialAct as a string.
						if (_message == null
								|| _message.getMember_name() == null
								|| _message.getWage_id() == 0
								|| _message.getContent() == null) {
							return;
						}

						msg = _message.getMember_name()
								+ getString(R.string.send_to_you)
								+ _message.getContent();
						intent.setClass(PushServiceRemote2.this,
								SalarysheetDetialAct.class);
						intent.putExtra("wage_id", String.valueOf(_message.getWage_id()));
					}
						break;
					// Reports need content. Tabs are 1 for subs 21 and 50, 3 for 22 and 4 for 82.
					// Subs 51 to 53, 90 and 91 take the tab from the message, set isShowComment
					// and keep the default text. Any other sub id still posts the default text.
					case 10: {
						PushNotification.Message _message = push.getMessage();
						if (_message == null || _message.getContent() == null) {
							return;
						}
						switch (push.getSub_id()) {

						case 21:
							msg = _message.getMember_name()
									+ getString(R.string.send_you_day_report);
							intent.putExtra("tab", 1);
							break;
						case 22:
							msg = _message.getMember_name()
									+ getString(R.string.send_you_weekly_report);
							intent.putExtra("tab", 3);

							break;

						case 50:
							msg = _message.getMember_name() + "评论了你的日报";
							intent.putExtra("tab", 1);
							break;
						case 51:
						case 52:
						case 53:
						case 90:
						case 91:
							intent.putExtra("tab", _message.getTab());
							intent.putExtra("report_id",
									_message.getReport_id());
							intent.putExtra("isShowComment", true);
							intent.setClass(PushServiceRemote2.this,
									DayWeekReportDetial.class);
							break;
						case 82:
							msg = _message.getMember_name()
									+ getString(R.string.send_you_weekly_report);
							intent.putExtra("tab", 4);

							break;

						}

						// Whatever the inner branch set, every report event ends on
						// DayWeekReportDetial with report_id taken from the message.
						intent.setClass(PushServiceRemote2.this,
								DayWeekReportDetial.class);
						intent.putExtra("report_id", push.getMessage()
								.getReport_id());

					}

						break;

					// Tasks need a non-zero task id and content. Most subs open
					// NewCreatTaskActivity with the key "taskId", while 106 and 107 open
					// TaskDiscussListActivity with "task_id", so the key must match the target.
					case 13:

						/**
						 * 任务
						 */

					{

						PushNotification.Message _message = push.getMessage();

						if (_message == null || _message.getTask_id() == 0

						|| _message.getContent() == null) {
							return;
						}
						switch (push.getSub_id()) {
						case 32:
							// 被编辑

							msg = _message.getMember_name()
									+ getString(R.string.assigned_new_task_you)
									+ _message.getContent();
							intent.setClass(PushServiceRemote2.this,
									NewCreatTaskActivity.class);
							intent.putExtra("taskId", _message.getTask_id());

							break;

						case 62:
							// 被关注

							msg = _message.getMember_name()
									+ getString(R.string.gl_txt_98)
									+ _message.getContent();

							intent.setClass(PushServiceRemote2.this,
									NewCreatTaskActivity.class);
							intent.putExtra("taskId", _message.getTask_id());
							break;

						case 29:

							/**
							 * 指派任务
							 */

							msg = _message.getMember_name()
									+ getString(R.string.assiged_task_you)
									+ _message.getContent()
									+ getString(R.string.need_in)
									+ _message.getEnd_date()
									+ getString(R.string.complete_begain);

							intent.setClass(PushServiceRemote2.this,
									NewCreatTaskActivity.class);
							intent.putExtra("taskId", _message.getTask_id());
							break;

						case 31:

							/**
							 * 新分配工作
							 */
							msg = _message.getMember_name()
									+ getString(R.string.assigned_new_task_you)
									+ _message.getContent()
									+ getString(R.string.need_in)
									+ _message.getEnd_date()
									+ getString(R.string.complete_begain);

							intent.setClass(PushServiceRemote2.this,
									NewCreatTaskActivity.class);
							intent.putExtra("taskId", _message.getTask_id());

							break;

						case 33:

							// 完成

							msg = _message.getMember_name()
									+ getString(R.string.finish_task)
									+ _message.getContent()

							;

							intent.setClass(PushServiceRemote2.this,
									NewCreatTaskActivity.class);
							intent.putExtra("taskId", _message.getTask_id());

							break;
						case 34:
							// Sub 34 is suppressed.
							return;

						case 106:
							// 在任务中评论
							intent.setClass(PushServiceRemote2.this,
									TaskDiscussListActivity.class);
							intent.putExtra("task_id", _message.getTask_id());
							msg = _message.getMember_name() + "评论了"
									+ _message.getFrom_member_name() + "指派给"
									+ _message.getTo_member_name() + "的任务";

							break;
						case 107:
							// 在任务中回复
							intent.setClass(PushServiceRemote2.this,
									TaskDiscussListActivity.class);
							intent.putExtra("task_id", _message.getTask_id());
							msg = _message.getMember_name() + "在任务中回复了"
									+ _message.getTo_reply_member_name();
							break;

						case 108:
							// 任务被设置为未完成
							msg = _message.getMember_name()
									+ "将指派给您的任务("
									+ _message.getContent() + ")设置为未完成";
							intent.setClass(PushServiceRemote2.this,
									NewCreatTaskActivity.class);
							intent.putExtra("taskId", _message.getTask_id());
							break;
						}
					}
						break;

					case 11: {
						PushNotification.Message _message = push.getMessage();

						if (_message == null) {
							// 没有消息内容时弹出默认提醒
							break;
						}
						// Accepted approval subs open ApproveProcessMainAct with their sub id.
						// Subs 23 and 24 build the text from the title alone, 25 and 28 also name
						// the creator, and 68 names the sender.
						switch (push.getSub_id()) {
						case 23:

							msg = _message.getTitle() + "已通过审核";

							break;

						case 24:
							msg = _message.getTitle() + "已被拒绝";
							break;

						case 25:

							msg = _message.getCreate_member_name() + "发起的"
									+ _message.getTitle() + "需要你审批";

							break;

						case 28:

							msg = _message.getCreate_member_name() + "发起的"
									+ _message.getTitle()
									+ getString(R.string.meeting_list_txt4);

							break;

						case 68:

							msg = _message.getSend_member_name()
									+ getString(R.string.gl_txt_28)
									+ _message.getTitle()
									+ getString(R.string.gl_txt_105);

							break;

						default:
							return;

						}

						intent.setClass(PushServiceRemote2.this,
								ApproveProcessMainAct.class);
						intent.putExtra("subId", push.getSub_id());

					}
						break;
					case 14: {

						PushNotification.Message _message = push.getMessage();

						if (_message == null) {
							return;
						}
						switch (push.getSub_id()) {

						case 83:
						case 85:
							// meeting_id arrives as a string and is parsed to an int for
							// MeetingDetialAct.
							intent.putExtra("meeting_id",
									Integer.parseInt(_message.getMeeting_id()));
							intent.setClass(PushServiceRemote2.this,
									MeetingDetialAct.class);
							msg = _message.getMember_name()
									+ getString(R.string.invite_you_attend_meeting);

							break;

						// Subs 86 and 89 open MainFragmentAct without extras, while 87 and 88 also
						// pass their own value as subId.
						case 89:

							intent.setClass(PushServiceRemote2.this,
									MainFragmentAct.class);

							msg = _message.getTitle() + "会议即将召开，请提前做好相关准备" ;

							break;

						case 86:

							intent.setClass(PushServiceRemote2.this,
									MainFragmentAct.class);

							msg = _message.getMember_name() + "发起的会议已经撤销";

							break;

						case 87:

							intent.putExtra("subId", 87);
							intent.setClass(PushServiceRemote2.this,
									MainFragmentAct.class);

							msg = _message.getMember_name() + "提交的议纪要需要您审批";

							break;

						case 88:

							intent.putExtra("subId", 88);
							intent.setClass(PushServiceRemote2.this,
									MainFragmentAct.class);

							msg = "您提交的议纪要已被审批";

							break;
						default:
							return;
						}
					}

						break;
					case 15: {
						PushNotification.Message _message = push.getMessage();
						if (_message == null
								|| _message.getTodolist_id() == 0
								|| _message.getContent() == null) {
							return;
						}
						msg = getString(R.string.you_new_todo_list_)
								+ _message.getContent();
						intent.setClass(PushServiceRemote2.this,
								ToDoListAct.class);
					}

						break;
					case 22: {
						PushNotification.Message _message = push.getMessage();

						if (_message == null) {
							// 没有消息内容时弹出默认提醒
							break;
						}

						// The target is set before the inner switch, so every accepted sub opens
						// MeetingDetailsActivity. The action extra is 1 for 57 and 58, 5 for 59
						// and 68, 4 for 63, 2 for 65 and 3 for 66, and it is absent for 60 and 64.
						intent.setClass(PushServiceRemote2.this,
								MeetingDetailsActivity.class);
						switch (push.getSub_id()) {
						case 57:
							msg = _message.getTitle()
									+ getString(R.string.been_aaproved);
							intent.putExtra("action", 1);
							break;
						case 58:
							msg = _message.getTitle()
									+ getString(R.string.been_refused);
							intent.putExtra("action", 1);
							break;
						case 59:
							msg = _message.getCreate_member_name()
									+ getString(R.string.lanched_by)
									+ _message.getTitle()
									+ getString(R.string.need_you_approval);
							intent.putExtra("action", 5);
							break;
						case 60: {
							msg = _message.getTitle()
									+ getString(R.string.assigned_equipment);
						}
							break;
						case 63:
							msg = getString(R.string.you_received_from)
									+ _message.getMember_name()
									+ getString(R.string.assigned_equipment)
									+ _message.getTitle();
							intent.putExtra("action", 4);
							break;
						case 64: {
							msg = getString(R.string.you_received_from)
									+ _message.getTitle();
						}
							break;
						case 65:
							msg = getString(R.string.your_equipment)
									+ _message.getTitle()
									+ getString(R.string.received_new_equipment_assigned);
							intent.putExtra("action", 2);
							break;
						case 66:
							msg = getString(R.string.your_equipment)
									+ _message.getTitle()
									+ getString(R.string.scrap_by_administrator);
							intent.putExtra("action", 3);
							break;
						case 68:
							msg = _message.getSend_member_name()
									+ getString(R.string.initiate_process_of)
									+ _message.getTitle()
									+ getString(R.string.your_approval_soon);
							intent.putExtra("action", 5);
							break;
						default:
							return;
						}
					}

						break;
					case 18: {
						PushNotification.Message _message = push.getMessage();

						if (_message == null) {

							return;
						}

						// Legwork subs 45 and 46 open LegWorkActivity with an action equal to the
						// sub id; any other sub id is suppressed.
						switch (push.getSub_id()) {
						case 45:
							intent.setClass(PushServiceRemote2.this,
									LegWorkActivity.class);
							msg = _message.getMember_name()
									+ getString(R.string.field_message_send_toyou);
							intent.putExtra("action", 45);

							break;

						case 46:
							intent.setClass(PushServiceRemote2.this,
									LegWorkActivity.class);
							msg = _message.getMember_name()
									+ getString(R.string.distribute_order_toyou);
							intent.putExtra("action", 46);

							break;
						default:
							return;
						}
					}
						break;
					default:
						// Unknown app ids are dropped without a notification.
						return;
					}

					// Reached only by a break out of the outer switch; every return above skips
					// both the notification and the stored record.
					popupMessage(push.getSub_id(), push, msg, intent);
				}
			} catch (JSONException e) {
				// A payload that fails here is logged and dropped, and the socket stays connected.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the service on the stop action. stopSelf leads to onDestroy, which unregisters both
	 * receivers and disconnects.
	 */
	class StopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.stopself"))
				PushServiceRemote2.this.stopSelf();
		}
	}

	class SwitchReceiver extends BroadcastReceiver {

		/**
		 * Time in milliseconds of the last handled switch broadcast. It starts at 0, so the first
		 * broadcast is never throttled.
		 */
		private long lastTime;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.pelrovio.projectk.connect")) {

				boolean isPush = UserPreferenceUtil.getInstance()
						.getPushSetting(context);

				if (isPush) {
					// Connect requests within 5000 ms of the last handled broadcast return without
					// updating lastTime. For example, if one was handled at t=10000, a request at
					// 13000 is dropped (3000 < 5000) and one at 16000 connects. Disconnects also
					// set lastTime, so turning push back on within 5 s of turning it off is
					// ignored.
					if (System.currentTimeMillis() - lastTime < 5 * 1000) {
						return;
					}
					connect();

				} else {
					// Disconnecting is never throttled, and it is a no-op when no connected client
					// exists.
					disconnect();
				}

				lastTime = System.currentTimeMillis();
			}
		}
	}
}
