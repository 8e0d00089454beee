/*
 * Hands the PmNotification from each received broadcast to a callback set with setReceiveCallBack;
 * broadcasts that arrive before a callback is set are dropped.
 */
package cn.com.pelrovio.projectk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.domain.PmNotification;

/**
 * 接收私信推送（action "cn.com.pelrovio.projectk.service.PmPushReceiver"，
 * extra "pm_notification" 为 PmNotification），交给注册它的页面。
 */
public class PmPushReceiver extends BroadcastReceiver {

	public interface ReceiveCallBack {
		void onReceiveCallBack(PmNotification pmNotification);
	}

	private ReceiveCallBack mReceiveCallBack;

	public void setReceiveCallBack(ReceiveCallBack receiveCallBack) {
		mReceiveCallBack = receiveCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// No null check here: getParcelableExtra returns null when the extra is absent, and that
		// null reaches the callback.
		PmNotification pmNotification = intent.getParcelableExtra("pm_notification");
		if (mReceiveCallBack != null) {
			mReceiveCallBack.onReceiveCallBack(pmNotification);
		}
	}
}
