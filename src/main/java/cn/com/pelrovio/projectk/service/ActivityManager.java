/*
 * Process-wide singleton, created lazily in getInstant, that keeps activities in registration
 * order. Screens add themselves with saveActivity and leave with removeActivity; the other methods
 * look up or finish entries in that list.
 */
package cn.com.pelrovio.projectk.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 办公部分打开着的 activity 的登记表（按打开顺序），用于一次关闭全部、关闭某一类、判断某一类是否在最前。
 */
public class ActivityManager {
	private static ActivityManager instant = null;
	private List<Activity> activitys = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public synchronized static ActivityManager getInstant() {
		if (instant == null) {
			instant = new ActivityManager();
		}
		return instant;
	}

	public void saveActivity(Activity act) {
		// Registering the same instance twice leaves one entry.
		if (!activitys.contains(act)) {
			activitys.add(act);
		}
	}

	public void removeActivity(Activity act) {
		activitys.remove(act);
	}

	/**
	 * 该类最后登记的 activity，没有时为 null
	 */
	public Activity getActivity(Class<?> clas) {
		Activity found = null;
		for (Activity act : activitys) {
			// No break, so the last matching entry wins, i.e. the most recently registered
			// instance.
			if (act.getClass().equals(clas)) {
				found = act;
			}
		}
		return found;
	}

	/**
	 * 关闭该类所有的 activity
	 */
	public void finishActivity(Class<?> clas) {
		// Loops over a copy so that removing from activitys inside the loop does not throw
		// ConcurrentModificationException.
		for (Activity act : new ArrayList<Activity>(activitys)) {
			if (act.getClass().equals(clas)) {
				activitys.remove(act);
				act.finish();
			}
		}
	}

	/**
	 * 最后登记（最前面）的 activity 是否是该类
	 */
	public boolean isFront(Class<?> clas) {
		// An empty list gives false.
		return activitys.size() != 0 && activitys.get(activitys.size() - 1).getClass().equals(clas);
	}

	public void finishAll() {
		for (Activity act : new ArrayList<Activity>(activitys)) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}

	/**
	 * 关闭除 ignore 以外的所有 activity
	 */
	public void finishAll(Activity ignore) {
		for (Activity act : new ArrayList<Activity>(activitys)) {
			if (act != ignore && !act.isFinishing()) {
				act.finish();
			}
		}
	}
}
