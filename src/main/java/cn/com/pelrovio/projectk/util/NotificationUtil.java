package cn.com.pelrovio.projectk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NotificationUtil {
	private static NotificationManager manager;
	
	private static NotificationUtil mNotificationUtil = new NotificationUtil();
	/**
	 * Counts are keyed by app id, then sub id; each leaf set holds distinct notifications by
	 * PushNotification equality, so a duplicate add leaves the count unchanged.
	 */
	private HashMap<Integer, HashMap<Integer, HashSet<PushNotification>>> mPushNotificationMap = new HashMap<Integer, HashMap<Integer,HashSet<PushNotification>>>();

	private NotificationUtil(){}
	
	/**
	 * Each call replaces the shared manager with one from the given context.
	 */
	public static synchronized NotificationUtil getInstance(Context context){
		
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		return mNotificationUtil;
	}
	
	public static void notify(int id, Context context, Notification notification) {
		if (manager == null) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Assignment replaces every flag the caller set, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(id, notification);
	}

	synchronized public void addPushNotification(PushNotification pushNotification){
		Log.i("zj", "addPushNotification");
		if (pushNotification != null) {
			HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap.get(pushNotification.getApp_id());
			if (appHashMap == null) {
				appHashMap = new HashMap<Integer, HashSet<PushNotification>>();
			} 
			
			HashSet<PushNotification> subNotifications = appHashMap.get(pushNotification.getSub_id());
			if (subNotifications == null) {
				subNotifications = new HashSet<PushNotification>();
			} 

			subNotifications.add(pushNotification);
			// Puts are needed because newly created maps and sets are not yet attached to the
			// outer map.
			appHashMap.put(pushNotification.getSub_id(), subNotifications);
			mPushNotificationMap.put(pushNotification.getApp_id(), appHashMap);
			

			Log.i("zj", "subNotifications.size = " + subNotifications.size());
			Log.i("zj", "appHashMap.size = " + appHashMap.size());
			Log.i("zj", "mPushNotifications.size = " + mPushNotificationMap.size());
		}
	}
	
	synchronized public int getAppNotificationCount(int appId){
		HashMap<Integer, HashSet<PushNotification>> appMap = mPushNotificationMap.get(appId);
		int count = 0;
		if (appMap != null && appMap.size() != 0) {
			for(Integer key : appMap.keySet()){
				HashSet<PushNotification> pushNotifications = appMap.get(key);
				count += pushNotifications.size();
			}
		}
		
		return count;
	}
	
	synchronized public int getSubNotificationCount(int appId, int subId){
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap.get(appId);
		
		if (appHashMap == null || appHashMap.size() == 0) {
			
			return 0;
		} else {
			HashSet<PushNotification> subNotifications = appHashMap.get(subId);
			
			if (subNotifications != null) {
				return subNotifications.size();
			}
		}
		
		return 0;
	}
	
	/**
	 * App id 5 holds micro-chat pushes; this counts across every sub id those whose message
	 * matches ichat_id, skipping pushes without a message.
	 */
	synchronized public int getMicroNotificationCount(int ichat_id) {
		HashMap<Integer, HashSet<PushNotification>> microChatHashMap = mPushNotificationMap.get(5);
        int notificationCount = 0;
		if (microChatHashMap != null) {
			for (Integer uuid : microChatHashMap.keySet()) {
				HashSet<PushNotification> pushNotifications = microChatHashMap.get(uuid);
				for (PushNotification pushNotification : pushNotifications) {
					if (pushNotification.getMessage() != null) {
						if (pushNotification.getMessage().getIchat_id() == ichat_id) {
							notificationCount ++ ;
						}
					}
				}
			}
        } 
		return notificationCount;
	}
	
	synchronized public void clearNotification(int appId, int subId){
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap.get(appId);
		
		if (appHashMap == null || appHashMap.size() == 0) {
			return;
		} else {
			HashSet<PushNotification> subNotifications = appHashMap.get(subId);
			
			if (subNotifications != null) {
				// Only the set is emptied; the empty sub entry stays, so counts read 0 afterwards.
				subNotifications.clear();
			}
		}
	}
	
	private synchronized void clearNotification(int appId, int subId, int id) {
		HashMap<Integer, HashSet<PushNotification>> microChatHashMap = mPushNotificationMap.get(appId);
		if (microChatHashMap != null) {
			HashSet<PushNotification> subNotifications = microChatHashMap.get(subId);
			if (subNotifications != null && subNotifications.size() != 0) {
				// Matches are collected first because removing inside the for-each would throw
				// ConcurrentModificationException.
				HashSet<PushNotification> removeList = new HashSet<PushNotification>();
				for (PushNotification pushNotification : subNotifications) {
					PushNotification.Message message = pushNotification.getMessage();
					// A push is removed if either its ichat id or its micromail inbox id equals
					// id.
					if (message != null && (message.getIchat_id() == id)) {
						removeList.add(pushNotification);
					} else if (message != null && (message.getMicromail_inbox_id() == id)) {
                        removeList.add(pushNotification);
                    }
				}
				if (removeList.size() != 0) {
					subNotifications.removeAll(removeList);
				}
			}
		
		} 
	}
	
	synchronized public void clearNotification(int appId){
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap.get(appId);
		
		if (appHashMap == null || appHashMap.size() == 0) {
			return;
		} else {
			appHashMap.clear();
		}
	}
	
	synchronized public void clearGongGaoNotification(){
		clearNotification(1000);
	}
	
	synchronized public void clearMicroChatReplyNotification(int chatId){
		for (int i = 0; i < Micro_chatAct.SUB_ID_ARRAYS.length; i++) {
			clearNotification(5, Micro_chatAct.SUB_ID_ARRAYS[i], chatId);
		}
		
	}
	
	synchronized public void clearEmailNotification(){
		clearNotification(6);
	}
	
	synchronized public void clearClockingNotification(int subId){
		clearNotification(3, subId);
	}
	
	synchronized public void clearPMNotification(){
		clearNotification(999, 999);
	}
	
	/**
	 * Every menu with a message app id gets its count as text, "0" included; a non-numeric id
	 * throws NumberFormatException.
	 */
	synchronized public void setNotificationCount(int appId,List<SlideMenuBean> menuBeans){
		for (int i = 0; i < menuBeans.size(); i++) {
			SlideMenuBean menu = menuBeans.get(i);
			if (menu.getMessageAppID() != null) {
				int count = getSubNotificationCount(appId, Integer.parseInt(menu.getMessageAppID()));
				Log.e("zj", "setNotificationCount count = " + count);
				menu.setMessage(count + "");
			}
		}
	}
	
	synchronized public void clearAllNotifications(){
		if (mPushNotificationMap != null) {
			mPushNotificationMap.clear();
		}
		// Throws if getInstance and notify were never called, since manager would still be null.
		manager.cancelAll();
	}
}
