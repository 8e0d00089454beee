/*
 * Keeps a socket.io connection to a push server whose host, port and channel names come from the
 * binding intent, and turns incoming channel events into broadcasts limited to this app's package.
 * onBind stores the MessageConfig and, when the user's push setting is on, calls connect. connect
 * opens the socket asynchronously and, only on success, stores the client in mClient, registers
 * one listener per configured channel and records each one in mPushCallBackMap. Bound clients use
 * PushBinder to send "im" messages, add channels, connect or disconnect. MessagePushCallBack turns
 * a general notification into a text and a target activity intent for popupMessage, while
 * PmPushCallBack forwards private-message notifications as they are.
 */
package cn.com.pelrovio.projectk.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.dailyweekly.DayWeekReportDetial;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.meeting.MeetingDetailsActivity;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.schedule.ScheduleActivity;
import cn.com.pelrovio.projectk.act.task.TaskAct;
import cn.com.pelrovio.projectk.act.todo.ToDoListAct;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.koushikdutta.async.http.socketio.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceRemote extends Service {
	private final static String TAG = "PushServiceRemote";
	private final static boolean DEBUG = false;
	/**
	 * Binder returned from every onBind call; its methods read and change the same mClient and
	 * mPushCallBackMap as the service, so they depend on connect having succeeded first.
	 */
	private IBinder pushBinder = new PushBinder();
	/**
	 * Set only from the "message_config" extra in onBind; while it is null, connect does nothing.
	 */
	private MessageConfig messageConfig;
	/**
	 * Assigned only in the connect callback after a successful connect, so it stays null until the
	 * first connection has completed.
	 */
	private SocketIOClient mClient;
	/**
	 * Channel name to the listener registered for it, so disconnect and onUnbind can remove the
	 * same callback objects later; adding a channel name that is already present replaces its
	 * entry.
	 */
	private HashMap<String, EventCallback> mPushCallBackMap = new HashMap<String, EventCallback>();

	@Override
	public void onCreate() {
		super.onCreate();
		debug("PushService onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		debug("PushService onBind");
		// An intent without extras leaves any earlier messageConfig in place, so a later bind can
		// reuse the config from an earlier one.
		Bundle extras = intent.getExtras();
		if (extras != null)
			messageConfig = extras.getParcelable("message_config");

		// The push setting only decides whether to connect here; the binder is returned either
		// way, so clients can still call connect themselves.
		boolean isOn = UserPreferenceUtil.getInstance().getPushSetting(this);
		if (isOn) {
			connect();
		}
		return pushBinder;
	}

	class PushBinder extends IRemotePushService.Stub {

		@Override
		public void send(String msg, String channel) throws RemoteException {
			// The server receives a one-element JSON array, for example
			// [{"channel":"c1","message":"hi"}] for send("hi", "c1").
			JSONArray arrays = new JSONArray();
			JSONObject object = new JSONObject();

			try {
				object.put("channel", channel);
				object.put("message", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			arrays.put(object);
			// Before a connection has succeeded the message is dropped without any error reported
			// to the caller.
			if (mClient != null) {
				mClient.emit("im", arrays);
			}
		}

		@Override
		public void addChannel(String channel) throws RemoteException {
			// Channels can only be added on a live connection; calls made earlier return without
			// queueing, so a caller must wait until connect has finished.
			if (mClient == null || !mClient.isConnected()) {
				debug("addChannel mClient == null");
				return;
			}
			debug("addChannel mClient != null");
			// Added channels always get the general-message handler, never the private-message
			// one.
			MessagePushCallBack pushCallBack = new MessagePushCallBack();
			mClient.addListener(channel, pushCallBack);
			mPushCallBackMap.put(channel, pushCallBack);
		}

		@Override
		public void connect() throws RemoteException {
			debug("connect");
			PushServiceRemote.this.connect();
		}

		@Override
		public void disconnect() throws RemoteException {
			debug("disconnect");
			// Nothing to disconnect before a connection has succeeded.
			if (mClient == null) {
				return;
			}
			if (mClient.isConnected()) {
				mClient.disconnect();
			}

			// Listeners are removed after the socket is closed, using the map so that each removal
			// passes the same callback instance that was added.
			Iterator<String> iterator = mPushCallBackMap.keySet().iterator();
			while (iterator.hasNext()) {
				String eventName = iterator.next();
				mClient.removeListener(eventName, mPushCallBackMap.get(eventName));
				debug("removeListener pushCallBack " + eventName);
			}
		}
	}

	/**
	 * Runs only when there is no live client and a config is present, so repeated calls while
	 * connected do nothing. The connection completes later on a callback, so mClient is not yet
	 * set when this method returns.
	 */
	void connect() {
		if ((mClient == null || !mClient.isConnected()) && messageConfig != null) {
			SocketIORequest request = new SocketIORequest(messageConfig.getHost() + ":" + messageConfig.getPort());
			// The login token is sent as a "token" header on the connection request.
			request.setHeader("token", Login_util.getInstance().getToken(this));
			SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), request, new ConnectCallback() {
				@Override
				public void onConnectCompleted(Exception ex, final SocketIOClient client) {
					// A failed connect is only logged; mClient keeps its old value and nothing
					// retries.
					if (ex != null) {
						ex.printStackTrace();
						debug("ex = " + ex.getMessage());
						return;
					}
					debug("onConnectCompleted callback isConnected = " + client.isConnected());
					mClient = client;
					// Plain string and JSON messages are only logged; notifications arrive through
					// the named channel listeners added below.
					client.setStringCallback(new StringCallback() {
						@Override
						public void onString(String string, Acknowledge acknowledge) {
							Log.i("zj", "onstring = " + string);
						}
					});

					client.setJSONCallback(new JSONCallback() {
						@Override
						public void onJSON(JSONObject json, Acknowledge arg1) {
							Log.i("zj", "json = " + json.toString());
						}
					});

					// A null or empty channel name in the config means no listener for that kind
					// of message; the two channel names are checked separately.
					if (messageConfig.getMessage_channel() != null && !"".equals(messageConfig.getMessage_channel())) {
						MessagePushCallBack pushCallBack = new MessagePushCallBack();
						client.addListener(messageConfig.getMessage_channel(), pushCallBack);
						mPushCallBackMap.put(messageConfig.getMessage_channel(), pushCallBack);
					}

					if (messageConfig.getPm_channel() != null && !"".equals(messageConfig.getPm_channel())) {
						PmPushCallBack pushCallBack = new PmPushCallBack();
						client.addListener(messageConfig.getPm_channel(), pushCallBack);
						mPushCallBackMap.put(messageConfig.getPm_channel(), pushCallBack);
					}
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void popupMessage(PushNotification notification, String contentText, Intent intent) {
		android.app.Notification noti = new android.app.Notification.Builder(this)
				.setTicker(getString(R.string.you_new_message)).setContentTitle(getString(R.string.you_new_message))
				.setContentText(contentText)
				.setSmallIcon(R.drawable.androidicon).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDefaults(android.app.Notification.DEFAULT_ALL)
				.setVibrate(new long[] { 300L, 500L }).setLights(0xFF00FF00, 300, 1000).getNotification();
		noti.defaults = 1;
		Intent broadcastIntent = new Intent("cn.com.pelrovio.projectk.service.PushReceiver");
		// Setting the package keeps the broadcast inside this app.
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra("notification", notification);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Handles one general push event: it parses the first argument into a PushNotification and
	 * picks the text and target activity from app_id, then sub_id or message type. Any case it
	 * does not recognise, or whose message lacks required fields, returns without calling
	 * popupMessage.
	 */
	class MessagePushCallBack implements EventCallback {
		@Override
		@SuppressLint("NewApi")
		public void onEvent(JSONArray arguments, Acknowledge acknowledge) {
			String json;
			try {
				// Only the first array element is read; an empty array throws JSONException, which
				// is caught and printed below.
				json = arguments.get(0).toString();
				debug("-----------MessagePushCallBack json = " + json);
				PushNotification notification = PushNotification.json2Obj(json);
				Noticeslist_bean noticeslist_bean;
				// Default text, kept for cases that set no text of their own, such as daily-report
				// sub_ids 50 to 91.
				String contentText = getString(R.string.you_new_message);
				if (notification != null) {
					Intent intent = new Intent();
					// CLEAR_TOP is added for every target, so reopening an activity already on the
					// stack drops the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					switch (notification.getApp_id()) {
					case 5:// 微聊.
						PushNotification.Message message_ = notification.getMessage();
						// Chat notifications need a sender name; a sub_id other than 5 to 8 drops
						// the event.
						if (message_ != null && message_.getMember_name() != null) {
							switch (notification.getSub_id()) {
							case 5:
								// 点评.
								contentText = message_.getMember_name() + getString(R.string._review_you_chat_);
								break;
							case 6:
								// 回复我.
								contentText = message_.getMember_name() + getString(R.string.reply_to_me);
								break;
							case 7:
								// @我.
								contentText = message_.getMember_name() + getString(R.string._a_me);
								break;
							case 8:
								// 转发.
								contentText = message_.getMember_name() + getString(R.string.forwart_my_chat);
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote.this, Micro_chatAct.class);
							break;
						}
						// an incomplete chat message is handed on to the mail case below
					case 6:// 邮件
						PushNotification.Message emailMessage = notification.getMessage();
						// A missing message or an inbox id of 0 drops the event.
						if (emailMessage == null || emailMessage.getMicromail_inbox_id() == 0) {
							/**
							 * micromail_inbox_id 代表邮件ID
							 */
							return;
						}
						contentText = emailMessage.getMember_name() + getString(R.string.sent_email_for_you);
						intent.setClass(PushServiceRemote.this, Act_EmailDetial.class);
						// The mail id travels as a String, for example id 42 becomes "42".
						intent.putExtra("emailID", "" + emailMessage.getMicromail_inbox_id());
						intent.putExtra("emailTYPE", 0);
						break;
					case 3:// 考勤
						PushNotification.Message message = notification.getMessage();
						// Attendance notices need the leave applicant's name before any sub_id is
						// looked at.
						if (message == null || message.getLeave_member_name() == null) {
							return;
						}

						// Sub_id 12 and sub_ids 10 and 11 share the same type table, from 1 to 5;
						// only 12 also adds SINGLE_TOP. Any other sub_id or type returns.
						switch (notification.getSub_id()) {
						case 14:
							// 请假申请提交.
							contentText = message.getLeave_member_name() + getString(R.string.applications)
									+ message.getLeave_name();
							break;
						case 12:
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							switch (message.getType()) {
							case 1:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application) + message.getLeave_member_name()
										+ getString(R.string.final_approved);
								break;
							case 2:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application) + message.getLeave_member_name()
										+ getString(R.string.clocking_denial);
								break;
							case 3:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application_ing) + message.getLeave_member_name()
										+ getString(R.string.review_ing);
								break;
							case 4:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application) + message.getLeave_member_name()
										+ getString(R.string.approved);
								break;
							case 5:
								contentText = getString(R.string.you_one_attendance_check_on);
								break;
							default:
								return;
							}
							break;
						case 10:
						case 11:
							switch (message.getType()) {
							case 1:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application) + message.getLeave_member_name()
										+ getString(R.string.final_approved);
								break;
							case 2:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application) + message.getLeave_member_name()
										+ getString(R.string.clocking_denial);
								break;
							case 3:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application_ing) + message.getLeave_member_name()
										+ getString(R.string.review_ing);
								break;
							case 4:
								contentText = getString(R.string.your) + message.getLeave_name()
										+ getString(R.string.been_application) + message.getLeave_member_name()
										+ getString(R.string.approved);
								break;
							case 5:
								contentText = getString(R.string.you_one_attendance_check_on);
								break;
							default:
								return;
							}
							break;
						default:
							return;
						}
						intent.setClass(PushServiceRemote.this, ClockingAct.class);
						intent.putExtra("subId", notification.getSub_id());
						// getMessage() was already checked for null above, so only the date can be
						// missing here.
						if (notification.getMessage().getChecking_unusual_apply_date() != null)
							intent.putExtra("date", notification.getMessage().getChecking_unusual_apply_date());
						break;
					case 10:// 日、周报.
						PushNotification.Message dailaworkMessage = notification.getMessage();
						if (dailaworkMessage == null || dailaworkMessage.getContent() == null) {
							return;
						}

						// For example sub_id 22 sets tab 3 with the weekly text. Sub_ids 50 to 91
						// pass the message's own tab and keep the default text, and unknown
						// sub_ids still open the report screen with no tab extra.
						switch (notification.getSub_id()) {
						case 21:
							// 日报.
							contentText = dailaworkMessage.getMember_name()
									+ getString(R.string.send_you_day_report);
							intent.putExtra("tab", 1);
							break;
						case 22:
							// 周报.
							contentText = dailaworkMessage.getMember_name()
									+ getString(R.string.send_you_weekly_report);
							intent.putExtra("tab", 3);
							break;
						case 82:
							contentText = dailaworkMessage.getMember_name()
									+ getString(R.string.send_you_weekly_report);
							intent.putExtra("tab", 4);
							break;
						case 50:
						case 51:
						case 52:
						case 53:
						case 90:
						case 91:
							intent.putExtra("tab", dailaworkMessage.getTab());
							intent.putExtra("report_id", dailaworkMessage.getReport_id());
							intent.putExtra("isShowComment", true);
							intent.setClass(PushServiceRemote.this, DayWeekReportDetial.class);
							break;
						default:
							break;
						}
						// Every report notice reaches DayWeekReportDetial with its report_id,
						// whatever sub_id was matched above.
						intent.setClass(PushServiceRemote.this, DayWeekReportDetial.class);
						intent.putExtra("report_id", notification.getMessage().getReport_id());
						break;
					case 13:// 任务.
						PushNotification.Message taskMessage = notification.getMessage();
						// A task notice needs a non-zero task id and content; an unknown sub_id
						// still opens TaskAct with the default text.
						if (taskMessage == null || taskMessage.getTask_id() == 0 || taskMessage.getContent() == null) {
							return;
						}

						switch (notification.getSub_id()) {
						case 29:
							contentText = taskMessage.getMember_name() + getString(R.string.assiged_task_you)
									+ taskMessage.getContent() + getString(R.string.need_in)
									+ taskMessage.getEnd_date() + getString(R.string.complete_begain);
							break;
						case 31:
							contentText = taskMessage.getMember_name() + getString(R.string.assigned_new_task_you)
									+ taskMessage.getContent() + getString(R.string.need_in)
									+ taskMessage.getEnd_date() + getString(R.string.complete_begain);
							break;
						case 32:
							contentText = taskMessage.getMember_name() + getString(R.string.assigned_new_task_you)
									+ taskMessage.getContent();
							break;
						case 33:
							contentText = taskMessage.getMember_name() + getString(R.string.finish_task)
									+ taskMessage.getContent();
							break;
						case 34:
							contentText = taskMessage.getMember_name() + getString(R.string.assiged_task_you)
									+ taskMessage.getContent() + getString(R.string.been_cancel);
							break;

						default:
							break;
						}

						intent.setClass(PushServiceRemote.this, TaskAct.class);
						break;
					case 0:// 公告、通讯录、日程
						PushNotification.Message topicMessage = notification.getMessage();
						if (topicMessage == null) {
							return;
						}
						// Sub_id 15 and sub_id 26 change the notification's app_id before it is
						// broadcast, so receivers see the new value rather than 0.
						switch (notification.getSub_id()) {
						case 15:// 公告
							if (topicMessage.getTitle() != null) {
								notification.setApp_id(1000);
								contentText = topicMessage.getSend_member_name()
										+ getString(R.string.send_announcement);
								noticeslist_bean = new Noticeslist_bean();
								noticeslist_bean.setAnnounce_id(String.valueOf(topicMessage.getAnnounce_id()));
								noticeslist_bean.setCreate_date(topicMessage.getAdd_date());
								noticeslist_bean.setTitle(topicMessage.getTitle());
								intent.putExtra("NoticeBean", noticeslist_bean);
								intent.putExtra("sendMemberName", topicMessage.getSend_member_name());
								intent.setClass(PushServiceRemote.this, NoticeDetialAct.class);
								break;
							} else
								return;
						case 16:// 加入群组, no notification is shown
							// The group text and target are built but the case always returns, so
							// no popup or broadcast follows.
							if (topicMessage != null && topicMessage.getMember_name() != null) {
								String groupText = topicMessage.getMember_name() + getString(R.string.join_the_group)
										+ topicMessage.getGroup_name();
								intent.setClass(PushServiceRemote.this, ContactsAct.class);
							}
							return;
						case 26:// 日程.
							notification.setApp_id(998);
							// Schedule sharing types 1 to 9 each pick a text; any other type drops
							// the event.
							switch (topicMessage.getType()) {
							case 1:
								contentText = topicMessage.getMember_name()+ getString(R.string.give_share_folder);
								break;
							case 2:
								contentText = topicMessage.getMember_name()+ getString(R.string.cancle_to_you_share_folder);
								break;
							case 3:
								contentText = topicMessage.getMember_name()+ getString(R.string.modify_to_you_share_folder);
								break;
							case 4:
								contentText = topicMessage.getMember_name()+ getString(R.string.delete_to_you_share_folder);
								break;
							case 5:
								contentText = topicMessage.getMember_name()+ getString(R.string.all_to_you_share_folder);
								break;
							case 6:
								contentText = topicMessage.getMember_name()+ getString(R.string.cancel_all_to_you_share_folder);
								break;
							case 7:
								contentText = topicMessage.getMember_name() + getString(R.string.modify_to_your_folder);
								break;
							case 8:
								contentText = topicMessage.getMember_name() + getString(R.string.delete_to_your_folder);
								break;
							case 9:
								contentText = topicMessage.getMember_name() + getString(R.string.add_to_your_folder);
								break;

							default:
								return;
							}
							intent.setClass(PushServiceRemote.this, ScheduleActivity.class);
							break;
						default:
							return;
						}
						break;
					case 15:// 备忘录,待办事项提醒.
						PushNotification.Message memo_message = notification.getMessage();
						if (memo_message == null || memo_message.getTodolist_id() == 0
								|| memo_message.getContent() == null) {
							return;
						}
						contentText = getString(R.string.you_new_todo_list_) + memo_message.getContent();
						intent.setClass(PushServiceRemote.this, ToDoListAct.class);
						break;
					case 9:// 工资条推送;
						PushNotification.Message salarySheetMessage = notification.getMessage();
						// The wage id must be non-zero; it is passed on so SalarysheetDetialAct
						// can find the sheet.
						if (salarySheetMessage == null || salarySheetMessage.getMember_name() == null
								|| salarySheetMessage.getWage_id() == 0 || salarySheetMessage.getContent() == null) {
							return;
						}

						contentText = salarySheetMessage.getMember_name() + getString(R.string.send_to_you)
								+ salarySheetMessage.getContent();
						intent.setClass(PushServiceRemote.this, SalarysheetDetialAct.class);
						intent.putExtra("wage_id", salarySheetMessage.getWage_id());

						break;

					case 4:// 文档
						PushNotification.Message documentMessage = notification.getMessage();
						if (documentMessage == null || documentMessage.getMember_name() == null)
							return;
						switch (notification.getSub_id()) {

						// Sub_ids 16, 17 and 18 differ only in text, and is_folder equal to 1
						// picks the folder wording.
						case 18:
							if (documentMessage.getIs_folder() == 1)
								contentText = documentMessage.getMember_name()
										+ getString(R.string.shared_folder_for_you)
										+ documentMessage.getDocuments_name();
							else
								contentText = documentMessage.getMember_name() + getString(R.string.give_you_share_file)
										+ documentMessage.getDocuments_name();
							break;
						case 17:
							if (documentMessage.getIs_folder() == 1)
								contentText = documentMessage.getMember_name() + getString(R.string.share_company_folder_)
										+ documentMessage.getDocuments_name();
							else
								contentText = documentMessage.getMember_name() + getString(R.string.share_company_documents_)
										+ documentMessage.getDocuments_name();
							break;
						case 16:
							if (documentMessage.getIs_folder() == 1)
								contentText = documentMessage.getMember_name() + getString(R.string.share_document_)
										+ documentMessage.getDocuments_name();
							else
								contentText = documentMessage.getMember_name() + getString(R.string.share_document_)
										+ documentMessage.getDocuments_name();
							break;
						default:
							return;
						}
						intent.setClass(PushServiceRemote.this, DcumentAct.class);
						// The document screen always gets subId 18, even for sub_ids 16 and 17.
						intent.putExtra("subId", 18);
						break;
					case 22:// 固定资产
						PushNotification.Message asset = notification.getMessage();

						// With a null message the type switch is skipped and the default text is
						// used.
						if (asset != null) {
							intent.setClass(PushServiceRemote.this, MeetingDetailsActivity.class);
							// The "action" extra tells MeetingDetailsActivity how to treat the
							// asset event, for example 5 for types 59 and 68; types 60 and 64 add
							// no action.
							switch (asset.getType()) {
							case 57:// 审核通过
								contentText = asset.getTitle() + getString(R.string.been_aaproved);
								intent.putExtra("action", 1);
								break;

							case 58:// 拒绝
								contentText = asset.getTitle() + getString(R.string.been_refused);
								intent.putExtra("action", 1);
								break;

							case 59:// 审核
								contentText = asset.getCreate_member_name() + getString(R.string.lanched_by)
										+ asset.getTitle() + getString(R.string.need_you_approval);
								intent.putExtra("action", 5);
								break;

							case 60:// 领用
								contentText = asset.getTitle() + getString(R.string.assigned_equipment);
								break;

							case 63:// 流转发起接收推送
								contentText = getString(R.string.you_received_from) + asset.getMember_name()
										+ getString(R.string.assigned_equipment) + asset.getTitle();
								intent.putExtra("action", 4);
								break;

							case 64:// 流转被接收推送
								contentText = getString(R.string.you_received_from) + asset.getTitle();
								break;

							case 65:// 领用被批准推送
								contentText = getString(R.string.your_equipment) + asset.getTitle()
										+ getString(R.string.received_new_equipment_assigned);
								intent.putExtra("action", 2);
								break;

							case 66:// 报废
								contentText = getString(R.string.your_equipment) + asset.getTitle()
										+ getString(R.string.scrap_by_administrator);
								intent.putExtra("action", 3);
								break;

							case 68:// 资产流程发起
								contentText = asset.getSend_member_name() + getString(R.string.initiate_process_of)
										+ asset.getTitle() + getString(R.string.your_approval_soon);
								intent.putExtra("action", 5);
								break;
							default:
								return;
							}
						}
						break;

					case 14:// 会议
						PushNotification.Message meetingMessage = notification.getMessage();
						if (meetingMessage == null)
							return;
						// Meetings are chosen by message type from 1 to 6, not by sub_id.
						switch (meetingMessage.getType()) {
						case 1:
							contentText = meetingMessage.getMember_name()
									+ getString(R.string.invite_you_attend_meeting);
							break;
						case 2:
							contentText = meetingMessage.getMember_name() + getString(R.string.agreed_you_in_meeting);
							break;
						case 3:
							contentText = meetingMessage.getMember_name()
									+ getString(R.string.refushing_you_in_meeting);
							break;

						case 4:
							contentText = meetingMessage.getMember_name() + getString(R.string.delay_meeting);
							break;

						case 5:
							contentText = meetingMessage.getMember_name() + getString(R.string.cancel_meeting);
							break;

						case 6:
							contentText = meetingMessage.getMember_name() + getString(R.string.cancel_in_your_meeting);
							break;

						default:
							return;
						}
						intent.setClass(PushServiceRemote.this, MeetingDetailsActivity.class);
						break;

					case 18:// 外勤
						PushNotification.Message legworkMessage = notification.getMessage();
						if (legworkMessage == null)
							return;
						// The action extra repeats the sub_id, 45 or 46, for LegWorkActivity.
						switch (notification.getSub_id()) {
						case 45:
							intent.setClass(PushServiceRemote.this, LegWorkActivity.class);
							contentText = legworkMessage.getMember_name()
									+ getString(R.string.field_message_send_toyou);
							intent.putExtra("action", 45);
							break;
						case 46:
							intent.setClass(PushServiceRemote.this, LegWorkActivity.class);
							contentText = legworkMessage.getMember_name()
									+ getString(R.string.distribute_order_toyou);
							intent.putExtra("action", 46);
							break;
						default:
							return;
						}
						break;

					default:
						return;
					}
					// Reached only by cases that end in break, never by the ones that return.
					popupMessage(notification, contentText, intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Private-message events are not filtered by type: any event that parses into a PmNotification
	 * is broadcast to the package's PmPushReceiver under "pm_notification".
	 */
	class PmPushCallBack implements EventCallback {
		@Override
		public void onEvent(JSONArray arguments, Acknowledge acknowledge) {
			String json;
			try {
				json = arguments.get(0).toString();
				debug("--------------PmPushCallBack json = " + json);
				if (json != null) {
					PmNotification notification = PmNotification.json2Obj(json);
					if (notification != null) {
						debug("---------pm image = " + notification.getFile_list());
						Intent intent = new Intent("cn.com.pelrovio.projectk.service.PmPushReceiver");
						intent.setPackage(getPackageName());
						intent.putExtra("pm_notification", notification);
						sendBroadcast(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		debug("PushServiceRemote onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		debug("PushServiceRemote onUnbind");
		// Listeners are removed only while the socket is still connected; a dropped connection
		// leaves the map entries and listeners as they were.
		if (mClient != null && mClient.isConnected()) {
			mClient.disconnect();
			Iterator<String> iterator = mPushCallBackMap.keySet().iterator();
			while (iterator.hasNext()) {
				String eventName = iterator.next();
				mClient.removeListener(eventName, mPushCallBackMap.get(eventName));
				debug("removeListener pushCallBack " + eventName);
			}
		}
		return super.onUnbind(intent);
	}

	/**
	 * Logs every non-null message at info level under TAG; the DEBUG flag is not checked here.
	 */
	void debug(String msg) {
		if (msg != null) {
			Log.i(TAG, msg);
		}
	}
}
