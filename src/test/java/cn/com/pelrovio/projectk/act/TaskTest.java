package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.task2.TaskActivity;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	static String texts(Activity activity) {
		return StartApp.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	static void waitForText(Activity activity, String text) throws Exception {
		AppRun.waitUntil(() -> texts(activity).contains(text));
		assertTrue(texts(activity), texts(activity).contains(text));
	}

	/** The stand-in's tasks (the data file's "tasks" section, which its handler keeps up to date). */
	static JSONArray stored(String list) throws Exception {
		return AppRun.server().store.seed.getJSONObject("tasks").getJSONArray(list);
	}

	/** The view of the tab TaskActivity shows now (each tab keeps its own views). */
	static View shown(Activity tasks) {
		for (Fragment fragment : ((FragmentActivity) tasks).getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no tab shown");
	}

	@Test
	public void listsShowTheMembersTasksByPartAndStatus() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Activity tasks = AppRun.openFunction(AppRun.signIn("zhangwei"), "任务");
		assertTrue(tasks instanceof TaskActivity);
		// in charge, not done: the one lina gave him
		waitForText(tasks, "审批年度预算");
		assertTrue(texts(tasks).contains("我负责的"));
		// taking part, done: lina's visit with wangqiang in charge
		ListView menu = (ListView) tasks.findViewById(R.id.menu_list);
		menu.performItemClick(null, 2, 2);
		waitForText(tasks, "我参与的");
		shown(tasks).findViewById(R.id.finished).performClick();
		waitForText(tasks, "拜访重点客户");
		assertTrue(texts(tasks), texts(tasks).contains("王强"));
		assertEquals(1, stored("tasks").getJSONObject(3).getInt("status"));
	}
}
