/*
 * Wraps one RTMP connection to a meeting server behind a shared instance that
 * getInstance(MeetingInfo) builds along with its connection. connect() registers the listeners,
 * and a successful connect status creates the stream and calls login remotely. Outgoing actions
 * flatten an object's fields into a map and send them as remote calls. The handler's methods turn
 * incoming maps into JSON with Gson, update the shared meeting info or chat store, start audio
 * playback for other users and pass each event to every registered callback. The order is
 * getInstance(MeetingInfo), then connect, then publish or play once the stream exists.
 */
package cn.com.pelrovio.projectk.rmtp;

import android.content.Context;
import android.util.Log;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.meetingmanager.ChatBean;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingInfo;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.ObjUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.smaxe.uv.client.INetConnection;
import com.smaxe.uv.client.INetStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so a later getInstance(MeetingInfo) keeps the same instance but replaces
 * the meeting info, publish stream name and audio center.
 */
public class RtmpClient {
	private static final String FMS = "rtmp://203.0.113.10/student1";
	/**
	 * Set by initRtmpClient only while null, and cleared by disConnect when the connection was
	 * open.
	 */
	private static RtmpClient mRtmpClient;
	private static MeetingInfo mMeetingInfo;
	private static Gson mGson;
	private static Context mContext;
	/**
	 * Rebuilt by initNetConnection whenever it is null or not connected; disConnect sets it back
	 * to null.
	 */
	private static UltraNetConnection mNetConnection = null;
	/**
	 * Created only when the connection reports Connect.Success with at least one observer
	 * registered; publish and play rely on it having been created then.
	 */
	private UltraNetStream mNetStream;
	private static String mPublishStream;
	public boolean isPublish = false;
	/**
	 * Every player started by play and not yet replaced; closeAudio and disConnect stop every
	 * entry.
	 */
	private List<MyFlvVideo> mMyFlvVideos = Lists.newLinkedList();
	/**
	 * Stream name to its current player; putting a name that is already playing returns the old
	 * player so play can stop it.
	 */
	private Map<String, MyFlvVideo> mPlayingStreams = Maps.newHashMap();
	private static final String TAG = "RtmpClient";
	private static final boolean DEBUG = true;
	private NetConnectionListener mNetConnectionListener = new NetConnectionListener();
	// 聊天的消息列表
	public Map<String, Integer> mUnReadNumber = Maps.newHashMap();
	/**
	 * Chat history keyed by conversation: "0" for group messages, otherwise the other party's user
	 * id, as chosen in ClientHandler.receive.
	 */
	private Map<String, List<ChatBean>> mMessages2 = Maps.newLinkedHashMap();
	/**
	 * Recreated on each getInstance(MeetingInfo) call and set to null by disConnect.
	 */
	private static AudioCenter mAudioCenter;

	public MeetingInfo getMeetingInfo() {
		return mMeetingInfo;
	}

	public Map<String, Integer> getUnReadNumber() {
		return mUnReadNumber;
	}

	public void setUnReadNumber(Map<String, Integer> mUnReadNumber) {
		this.mUnReadNumber = mUnReadNumber;
	}

	/**
	 * A callback that is already registered is not added again, so it gets one notification per
	 * event.
	 */
	public void addObserver(INetCallback observer) {
		if (observer == null) {
			throw new NullPointerException("observer == null");
		}
		if (!mINetStatusChanges.contains(observer)) {
			mINetStatusChanges.add(observer);
		}
	}

	public void deleteObserver(INetCallback observer) {
		if (mINetStatusChanges.contains(observer)) {
			mINetStatusChanges.remove(observer);
		}
	}
	private void removeAllObserver() {
		mINetStatusChanges.clear();
	}
	/**
	 * Returns null until a message for that key has arrived; use "0" for the group conversation.
	 */
	public List<ChatBean> getMessages(String targetUserId) {
		return mMessages2.get(targetUserId);
	}

	public void setMessages(Map<String, List<ChatBean>> mMessages) {
		this.mMessages2 = mMessages;
	}

	/**
	 * Callbacks in registration order; every notification loop in the listener and handler walks
	 * this list in that order.
	 */
	private List<INetCallback> mINetStatusChanges = Lists.newArrayList();

	private RtmpClient() {
	}

	/**
	 * The singleton is created only once, but the meeting info and audio center are replaced on
	 * every call, and the connection is rebuilt only if it is absent or not connected.
	 */
	public static RtmpClient getInstance(MeetingInfo meetingInfo) {
		mAudioCenter = new AudioCenter();
		initRtmpClient(meetingInfo);
		initNetConnection();
		return mRtmpClient;
	}

	/**
	 * Throws until getInstance(MeetingInfo) has run, and again after disConnect has cleared the
	 * instance.
	 */
	public static RtmpClient getInstance() throws Exception {
		if (mRtmpClient == null) {
			throw new Exception("必須先執行getInstance(MeetingInfo meetingInfo)方法");
		} else {
			return mRtmpClient;
		}
	}

	private static void initRtmpClient(MeetingInfo meetingInfo) {
		mMeetingInfo = meetingInfo;
		// Publish name is meeting id + user id + "audio" plus a type query. For example, mId "12"
		// and mUserId "7" give "127audio?type=audio", while other clients play "127audio" without
		// the query.
		mPublishStream = meetingInfo.mId + meetingInfo.mUserId + "audio?type=audio";
		if (mRtmpClient == null) {
			// Double-checked locking, so only one thread creates the Gson and the instance.
			synchronized (RtmpClient.class) {
				if (mRtmpClient == null) {
					mGson = new Gson();
					mRtmpClient = new RtmpClient();
				}
			}
		}
	}

	private static void initNetConnection() {
		if (mNetConnection == null || !mNetConnection.connected()) {
			synchronized (RtmpClient.class) {
				if (mNetConnection == null || !mNetConnection.connected()) {
					Log.i(TAG, "new UltraNetConnection");
					mNetConnection = new UltraNetConnection();
					mNetConnection.configuration().put("inactivityTimeout", -1);
					// Receive and send buffers are set to 256 * 1024 = 262144 bytes each.
					mNetConnection.configuration().put("rcvBufSize", 256 * 1024);
					mNetConnection.configuration().put("sndBufSize", 256 * 1024);
				}
			}
		}
	}

	public void connect() {
		mNetConnection.addEventListener(mNetConnectionListener);
		mNetConnection.client(new ClientHandler());
		debug("rtmp://" + mMeetingInfo.mURL);
		mNetConnection.connect("rtmp://" + mMeetingInfo.mURL);
	}

	/**
	 * Players, voice, audio center and connection are released only when the connection is open.
	 * The observer list is cleared in every case. Afterwards getInstance() throws until
	 * getInstance(MeetingInfo) runs again.
	 */
	public void disConnect() {
		if (mNetConnection != null && mNetConnection.connected()) {
			mMessages2.clear();
			mUnReadNumber.clear();
			for (MyFlvVideo flvVideo : mMyFlvVideos) {
				flvVideo.stop();
			}
			// Runs before the audio center is set to null, because both this call and closeAll
			// still need it.
			closeMyVoice();
			mAudioCenter.closeAll();
			mNetConnection.close();
			mNetConnection.removeEventListener(mNetConnectionListener);
			mNetConnection = null;
			mRtmpClient = null;
			mAudioCenter = null;
			mMessages2 = null;
			mUnReadNumber = null;
			debug("disconnect");
		}
		removeAllObserver();
	}

	/**
	 * Sends every field of the current meeting info as the login map; reflection exceptions from
	 * the flattening reach the caller.
	 */
	public void login() throws IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
		Map<String, Object> paramMap = ObjUtils.obj2Map(mMeetingInfo);
		mNetConnection.call("login", null, paramMap);
	}

	/**
	 * Does nothing unless connected. The audio source is attached and started before publishing in
	 * "live" mode, and isPublish is then set to true.
	 */
	public void publish() {
		if (mNetConnection.connected()) {
			debug("publish stream = " + mPublishStream);
			mNetStream.attachAudio(mAudioCenter);
			mAudioCenter.publishSpeexAudio();
			mNetStream.publish(mPublishStream, "live");
			isPublish = true;
		}
	}

	/**
	 * Restarts the audio center's output without publishing the stream again.
	 */
	public void rePublish() {
		mAudioCenter.publishSpeexAudio();
	}
	
	/**
	 * Stops the audio center's publishing; the stream itself is left as it is.
	 */
	public void closeMyVoice(){
		mAudioCenter.stopPublish();
	}
	
	/**
	 * Replaces any player already on that name. For example, calling play("127audio") twice stops
	 * the first player and removes it from the list, so one player remains.
	 */
	public void play(String streamName) {
		if (mNetConnection.connected()) {
			debug("play stream = " + streamName);
			MyFlvVideo myFlvVideo = new MyFlvVideo();
			mMyFlvVideos.add(myFlvVideo);
			MyFlvVideo oldFlvVideo = mPlayingStreams.put(streamName, myFlvVideo);
			if (oldFlvVideo != null) {
				oldFlvVideo.stop();
				mMyFlvVideos.remove(oldFlvVideo);
			}
			mNetStream.play(myFlvVideo, streamName);
		}
	}

	/**
	 * Nothing plays while the meeting voice setting is true, because that setting is read for each
	 * user. The current member's own stream is always skipped.
	 */
	public void playAllUser(List<MeetingInfo> users) {
		if (mNetConnection.connected()) {
			for (MeetingInfo user : users) {
				if(!AppConfig.getMeetingVoiceStatus(BaseApplication.getInstance().getApplicationContext()) 
						&& !user.mUserId.equals(GlobalVar.UserInfo.member_id)) {
					String streamName = mMeetingInfo.mId + user.mUserId + "audio";
					debug("getUserList play stream = " + streamName);
					play(streamName);
				}
			}
		}
	}

	/**
	 * Stops and forgets every player while the connection and stream stay open.
	 */
	public void closeAudio() {
		for (MyFlvVideo flvVideo : mMyFlvVideos) {
			flvVideo.stop();
		}
		mMyFlvVideos.clear();
		mPlayingStreams.clear();
	}

	public void getUserList() {
		mNetConnection.call("getUserList", null);
	}

	/**
	 * Sends every field of the chat bean as the message map.
	 */
	public void send(ChatBean chatBean) {
		Map<String, Object> paramMap = ObjUtils.obj2Map(chatBean);
		debug("send ---> " + paramMap.toString());
		mNetConnection.call("send", null, paramMap);
	}

	/**
	 * Sends the given user's fields to the server under yszChange.
	 */
	public void setPresenter(MeetingInfo user) {
		Map<String, Object> paramMap = ObjUtils.obj2Map(user);
		mNetConnection.call("yszChange", null, paramMap);
	}

	/**
	 * Sends the given user's fields to the server under zzzChange.
	 */
	public void setOrganiger(MeetingInfo user) {
		Map<String, Object> paramMap = ObjUtils.obj2Map(user);
		mNetConnection.call("zzzChange", null, paramMap);
	}

	public void getOut(MeetingInfo user) {
		Map<String, Object> paramMap = ObjUtils.obj2Map(user);
		debug("getout = " + paramMap.toString());
		mNetConnection.call("getOut", null, paramMap);
	}

	/**
	 * Sends the current meeting info rather than a selected user.
	 */
	public void closeRoom() {
		Map<String, Object> paramMap = ObjUtils.obj2Map(mMeetingInfo);
		debug("closeRoom = " + paramMap.toString());
		mNetConnection.call("closeRoom", null, paramMap);
	}

	// 静音
	public void muteSomeBody(MeetingInfo user) {
		Map<String, ?> paramMap = ObjUtils.obj2Map(user);
		debug("muteSomeBody = " + paramMap.toString());
		mNetConnection.call("muteSomeBody", null, paramMap);
	}

	// 全体静音
	public void muteAll(MeetingInfo meetingInfo) {
		Map<String, ?> paramMap = ObjUtils.obj2Map(meetingInfo);
		debug("muteAll = " + paramMap.toString());
		mNetConnection.call("muteAll", null, paramMap);
	}

	/**
	 * Sends the given user's fields under muteVideoSomebody.
	 */
	public void muteVideoSomebody(MeetingInfo user) {
		Map<String, ?> paramMap = ObjUtils.obj2Map(user);
		debug("muteVideoSomebody = " + paramMap.toString());
		mNetConnection.call("muteVideoSomebody", null, paramMap);
	}

	public void getVideoList() {
		mNetConnection.call("getVideoList", null);
	}

	public void heartResult() {
		// Sent in reply to the server's heartBeatInterval call with a fixed text argument.
		mNetConnection.call("heartResult", null, "android heartbeat");
	}

	/**
	 * DEBUG is a constant true, so every message is logged at info level.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}

	}

	/**
	 * Only logs stream status codes; no state changes and no observer is notified.
	 */
	private class NetStreamListener extends INetStream.ListenerAdapter {
		@Override
		public void onNetStatus(INetStream netStream, Map<String, Object> info) {
			String code = info.get("code").toString();

			if ("NetStream.Publish.Start".equals(code)) {
				debug("NetStream#onNetStatus: PUBLISH_START");
			} else if ("NetStream.Record.Start".equals(code)) {
				debug("NetStream#onNetStatus: RECORD_START");
			} else if ("NetStream.Record.Stop".equals(code)) {
				debug("NetStream#onNetStatus: RECORD_STOP");
			} else if ("NetStream.Play.Start".equals(code)) {
				debug("NetStream#onNetStatus: PLAY_START");
			} else if ("NetStream.Play.Complete".equals(code)) {
				debug("NetStream#onNetStatus: PLAY_COMPLETE");
			} else if ("NetStream.Play.PublishNotify".equals(code)) {
				debug("NetStream#onNetStatus: PLAY_PUBLISH_NOTIFY");
			} else if ("NetStream.Play.UnpublishNotify".equals(code)) {
				debug("NetStream#onNetStatus: PLAY_UNPUBLISH_NOTIFY");
			} else if ("NetStream.Play.Stop".equals(code)) {
				debug("NetStream#onNetStatus: PLAY_STOP");
			} else if ("NetStream.Unpublish.Success".equals(code)) {
				debug("NetStream#onNetStatus: unpublish_success");
			} else {
				debug("ELSE NetStream#onNetStatus: " + code);
			}
		}
	}

	/**
	 * Turns connection events into observer callbacks; every error kind counts as a connect
	 * failure.
	 */
	class NetConnectionListener extends INetConnection.ListenerAdapter {

		@Override
		public void onAsyncError(INetConnection source, String message, Exception e) {
			debug("NetConnectionListener #onAsyncError: " + message + " " + e);
			notifyConnectFailure();
		}

		@Override
		public void onIOError(INetConnection source, String message) {
			debug("NetConnectionListener #onIOError: " + message);
			notifyConnectFailure();
		}

		@Override
		public void onNetStatus(INetConnection source, Map<String, Object> info) {
			super.onNetStatus(source, info);
			Object code = info.get("code");
			// Only Connect.Success counts as success; every other code, including a close,
			// notifies onConnectFailure.
			if ("NetConnection.Connect.Success".equals(code)) {
				debug("NetConnectionListener #onNetStatus success");
				// With no observers registered, the stream is not created and login is not sent.
				if (mINetStatusChanges.size() == 0) {
					return;
				}
				// Observers are told first, then the stream is created, then login is sent. A
				// callback that publishes or plays during onConnectSuccess runs before the new
				// stream exists.
				notifyConnectSuccess(source);
				mNetStream = new UltraNetStream(source);
				mNetStream.addEventListener(new NetStreamListener());
				// A login failure is only printed, so observers receive neither success nor fault
				// from it.
				try {
					login();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				debug("NetConnectionListener #onNetStatus failure");
				notifyConnectFailure();
			}
		}

		@Override
		public void onSecurityError(INetConnection source, String message) {
			debug("NetConnectionListener #onSecurityError message=" + message);
			notifyConnectFailure();
		}

		private void notifyConnectFailure() {
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onConnectFailure();
			}
		}
		
		private void notifyConnectSuccess(INetConnection source) {
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onConnectSuccess(source);
			}
		}
	}

	/**
	 * 长连接的服务器返回数据处理
	 */
	class ClientHandler {
		/**
		 * 登陆会议室成功
		 * 
		 * @param dataMap
		 */
		public void loginSuccess(HashMap<String, Object> dataMap) {
			debug("loginSuccess--->" + dataMap.toString());
			String json = mGson.toJson(dataMap);
			MeetingInfo meetingInfo = MeetingInfo.json2Obj(json);
			// Only the show id and show name are copied from the reply into the shared meeting
			// info; the other fields are kept.
			mMeetingInfo.mShowId = meetingInfo.mShowId;
			mMeetingInfo.mShowName = meetingInfo.mShowName;
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onLoginSuccess(dataMap);
			}
		}

		/**
		 * 登陆会议室失败
		 * 
		 * @param message
		 */
		public void loginFault(String message) {
			debug("loginFault message=" + message);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onLoginFault();
			}
		}

		/**
		 * 会议结束
		 */
		public void meetingEnd() {
			debug("meetingEnd");
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onMeetingEnd();
			}
		}

		/**
		 * 会议等待中，5秒后重新登录
		 */
		public void meetingWait() {
			// Observers are notified first. The calling thread then blocks for 5000 ms before
			// login is sent again, and any exception is only printed.
			debug("meetingWait");
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onMeetingWait();
			}

			try {
				Thread.sleep(5000);
				login();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 超过用户限制数
		 * 
		 * @param num
		 * @param maxNum
		 *            最大用户数
		 */
		public void overstepNum(String num, String maxNum) {
			debug("overstepNum, num=" + num + " ,maxNum=" + maxNum);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onOverstepNum(num, maxNum);
			}
		}

		/**
		 * 获取会议室用户列表
		 * 
		 * @param userList
		 */
		public void getUserList(ArrayList<HashMap<String, ?>> userList) {
			// Follows the same rule as playAllUser: while the voice setting is false, every other
			// user's stream is played and the own entry is marked as audioing. The parsed list is
			// then passed to observers.
			String json = mGson.toJson(userList);
			debug("getUserList" + json);
			List<MeetingInfo> users = MeetingInfo.json2List(json);
			for (MeetingInfo user : users) {
				if(!AppConfig.getMeetingVoiceStatus(BaseApplication.getInstance().getApplicationContext())) {
					if(!user.mUserId.equals(GlobalVar.UserInfo.member_id)) {
						String streamName = mMeetingInfo.mId + user.mUserId + "audio";
						debug("getUserList play stream = " + streamName);
						play(streamName);
					} else {
						if(!AppConfig.getMeetingVoiceStatus(BaseApplication.getInstance().getApplicationContext())) {
							user.mUserAudioing = true;
						}
					}
				}
			}
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onGetUserList(users);
			}
		}

		/**
		 * 接收一个聊天消息
		 * 
		 * @param message
		 */
		public void receive(Map<String, ?> message) {
			String json = mGson.toJson(message);
			debug("receive = " + json);
			ChatBean chatBean = ChatBean.json2Obj(json);
			String targetId;
			// Picks the conversation key. An empty, null or "0" target gives "0" (group). A
			// message sent by this member to "9" gives "9". A message from "5" to this member
			// gives "5".
			if (chatBean.targetUserId == null || chatBean.targetUserId.equals("") || chatBean.targetUserId.equals("0")) {
				targetId = "0";
			} else if (chatBean.mUserId.equals(GlobalVar.UserInfo.member_id)) {
				targetId = chatBean.targetUserId;
			} else {
				targetId = chatBean.mUserId;
			}
			// Creates the conversation list on first use, so each key maps to one growing list.
			List<ChatBean> chatBeans = mMessages2.get(targetId);
			if (chatBeans == null) {
				chatBeans = Lists.newArrayList();
				mMessages2.put(targetId, chatBeans);
			}
			chatBeans.add(chatBean);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onReceive(chatBean);
			}
		}

		/**
		 * 有其他人上线
		 * 
		 * @param mapData
		 */
		public void someBodyOnline(LinkedHashMap<String, ?> mapData) {
			debug("someBodyOnline = " + mapData.toString());
			String json = mGson.toJson(mapData);
			MeetingInfo user = MeetingInfo.json2Obj(json);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.someBodyOnline(user);
			}
		}

		/**
		 * 有其他人下线
		 * 
		 * @param mapData
		 */
		public void someBodyOutline(LinkedHashMap<String, ?> mapData) {
			debug("someBodyOutline = " + mapData.toString());
			String json = mGson.toJson(mapData);
			MeetingInfo user = MeetingInfo.json2Obj(json);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.someBodyOutline(user);
			}
		}

		/**
		 * 演示者变更
		 * 
		 * @param mapData
		 */
		public void yszChange(LinkedHashMap<String, ?> mapData) {
			String json = mGson.toJson(mapData);
			debug("yszChange = " + mapData.toString());
			MeetingInfo user = MeetingInfo.json2Obj(json);
			// Replaces the shared meeting info's show id and show name with the sender's user id
			// and username.
			mMeetingInfo.mShowId = user.mUserId;
			mMeetingInfo.mShowName = user.mUsername;
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onPresenterChange();
			}
		}

		/**
		 * 组织者变更
		 * 
		 * @param mapData
		 */
		public void zzzChange(LinkedHashMap<String, ?> mapData) {
			String json = mGson.toJson(mapData);
			debug("zzzChange = " + mapData.toString());
			MeetingInfo user = MeetingInfo.json2Obj(json);
			// Replaces the shared meeting info's admin id and admin name with the sender's user id
			// and username.
			mMeetingInfo.mAdmin = user.mUserId;
			mMeetingInfo.mAdminName = user.mUsername;
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.onOrganigerChange();
			}
		}

		/**
		 * 踢出会议室
		 */
		public void getOut() {
			debug("getout");
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.getOut();
			}
		}

		/**
		 * 单个静音
		 */
		public void muteSomeBody() {
			debug("muteSomeBody");
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.muteSomeBody();
			}
		}

		public void muteVideoSomebody() {
			debug("muteVideoSomebody");
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.muteVideoSomebody();
			}
		}

		/**
		 * 获取直播列表
		 * 
		 * @param listData
		 */
		public void getVideoList(List<LinkedHashMap<String, ?>> listData) {
			// Observers receive the list as a raw JSON string, with no parsing here.
			String json = mGson.toJson(listData);
			debug("getVideoList = " + json);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.getVideoList(json);
			}
		}

		/**
		 * 关闭会议室
		 */
		public void closeRoom() {
			debug("closeRoom");
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.closeRoom();
			}
		}

		/**
		 * Passes the payload to observers as a raw JSON string.
		 */
		public void videoIn(LinkedHashMap<String, ?> mapData) {
			String json = mGson.toJson(mapData);
			debug("videoIn = " + json);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.videoIn(json);
			}
		}

		public void videoOut(LinkedHashMap<String, ?> mapData) {
			String json = mGson.toJson(mapData);
			debug("videoOut = " + json);
			for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
				iConnectNetStatusChange.videoOut(json);
			}
		}

		/**
		 * Expects the payload keys "info" (user JSON) and "streamName". Observers are told before
		 * playback starts, and a missing key only prints the JSONException.
		 */
		public void audioIn(LinkedHashMap<String, ?> mapData) {
			String json = mGson.toJson(mapData);
			debug("audioIn " + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				MeetingInfo meetingInfo = MeetingInfo.json2Obj(jsonObject.getString("info"));
				for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
					iConnectNetStatusChange.audioIn(meetingInfo);
				}
				// Plays the announced stream unless the voice setting is true or the stream
				// belongs to this member.
				if(!AppConfig.getMeetingVoiceStatus(BaseApplication.getInstance().getApplicationContext())){
					String streamName = jsonObject.getString("streamName");
					if(!meetingInfo.mUserId.equals(GlobalVar.UserInfo.member_id)) {
						debug("audioIn play stream = " + streamName);
						play(streamName);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only notifies observers; no player is stopped here.
		 */
		public void audioOut(LinkedHashMap<String, ?> mapData) {
			String json = mGson.toJson(mapData);
			debug("audioOut = " + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				MeetingInfo meetingInfo = MeetingInfo.json2Obj(jsonObject.getString("info"));
				for (INetCallback iConnectNetStatusChange : mINetStatusChanges) {
					iConnectNetStatusChange.audioOut(meetingInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 心跳
		 */
		public void heartBeatInterval() {
			debug("heartBeatInterval");
			// Answers the server's heartbeat at once through heartResult.
			heartResult();
		}
	}
}
