/*
 * Keeps one shared list of activities so callers can look one up by class or finish them all, as
 * the forced-logout dialog does.
 */
package cn.com.bc.pk.sd.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	public static ActivityManager instant = null;// 定义唯一实例
	private List<Activity> activitys;// 定义存储程序activity的list

	private ActivityManager() {
		this.activitys = new ArrayList<Activity>();// 用于存放activity
	}

	/**
	 * Synchronized so two threads can't each create an instance while instant is still null.
	 */
	public synchronized static ActivityManager getInstant() {
		if (instant == null) {
			instant = new ActivityManager();
		}
		return instant;

	}

	/*
	 * 将每个activity加入到一个list集合中保存
	 */
	public void saveActivity(Activity act) {
		// Ignores duplicates, so each activity is held once.
		if (!this.activitys.contains(act)) {
			this.activitys.add(act);
		}
	}

	/*
	 * 删除每个activity
	 */
	public void removeActivity(Activity act) {
		if (this.activitys.contains(act)) {
			this.activitys.remove(act);
		}
	}

	/*
	 * 根据activity类查找当前存在的activity
	 */
	public Activity getActivity(Class<?> clas) {
		Activity instant = null;
		for (Activity act : activitys) {
			// Uses an exact class match, so subclasses don't count; if several activities match,
			// the last one registered is returned.
			if (act.getClass().equals(clas)) {
				instant = act;
			}
		}
		return instant;
	}

	/*
	 * 在后台中存在的活动全部清空
	 */
	public void finishAll() {
		// Leaves entries in the list; removal happens only through removeActivity.
		for (Activity act : this.activitys) {
			if (act != null && !act.isFinishing()) {
				act.finish();
			}
		}
	}
}
