/*
 * Callbacks a conference client receives over its network connection: connection and login
 * results, members joining and leaving, audio and video moving between members, the member list,
 * chat messages, moderator actions, meeting state and an over-capacity notice.
 */
package cn.com.pelrovio.projectk.rmtp;

import cn.com.pelrovio.projectk.act.meetingmanager.ChatBean;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingInfo;

import com.smaxe.uv.client.INetConnection;

import java.util.List;
import java.util.Map;

public interface INetCallback {

	/**
	 * Passes in the connection object that was established.
	 */
	void onConnectSuccess(INetConnection iNetConnection);

	void onConnectFailure();
	//自己登陆成功
	void onLoginSuccess(Map<String, ?> info);
	//登陆成功后返回的不是正常数据
	void onLoginFault();

	//有人上线.
	void someBodyOnline(MeetingInfo item);

	//有人下线了.
	void someBodyOutline(MeetingInfo meetingInfo);

	//本人被观看..走在前列
	void audioIn(MeetingInfo item);
	//本人被踢掉开始看视频了
	void audioOut(MeetingInfo item);
	//获取房间成员列表
	void onGetUserList(List<MeetingInfo> userList);

	//向房间发送数据的回调函数
	void getVideoList(String s);

	void onMeetingEnd();

	void onMeetingWait();//会议未开始


	//收到聊天信息
	void onReceive(ChatBean chatBean);

	void getOut();

	/**
	 * videoIn and videoOut identify the member by user id only, while audioIn and audioOut pass a
	 * full MeetingInfo.
	 */
	void videoIn(String userId);

	void videoOut(String userId);


	//---------------管理操作相关回调.-----------------开始---
	//被选为演讲者
	void onPresenterChange();

	//踢人
	void muteSomeBody();

	//开启或者关闭某人视频的监听
	void muteVideoSomebody();

	//关闭房间.
	void closeRoom();

	//管理员转让
	void onOrganigerChange();

	//---------------管理操作相关回调.-----------------结束---


	//人数过多
	void onOverstepNum(String num, String recordurl);
}
