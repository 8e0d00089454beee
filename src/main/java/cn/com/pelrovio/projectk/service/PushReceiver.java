/*
 * Passes the PushNotification carried by each received broadcast to the callback given at
 * construction.
 */
package cn.com.pelrovio.projectk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.domain.PushNotification;

/**
 * 接收推送服务广播的消息（action "cn.com.pelrovio.projectk.service.PushReceiver"，
 * extra "notification" 为 PushNotification），交给注册它的页面。
 */
public class PushReceiver extends BroadcastReceiver {

	public interface ReceiveCallBack {
		void onReceiverCallBackListener(PushNotification pushNotification);
	}

	private ReceiveCallBack mReceiveCallBack;

	public PushReceiver(ReceiveCallBack receiveCallBack) {
		mReceiveCallBack = receiveCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra is read as Serializable and cast. A missing extra gives null, and the
		// broadcast is then dropped, just as when there is no callback.
		PushNotification pushNotification = (PushNotification) intent.getSerializableExtra("notification");
		if (pushNotification != null && mReceiveCallBack != null) {
			mReceiveCallBack.onReceiverCallBackListener(pushNotification);
		}
	}
}
