package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.domain.Todo_DoEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {
	/**
	 * Read from the server store's seed before each test; the tests act on the screen and then
	 * expect the server's changes to show up in this array.
	 */
	private JSONArray todos;

	@Before
	public void startBackend() throws Exception {
		todos = AppRun.server().store.seed.getJSONArray("todo");
	}

	/**
	 * Signs the account in, opens the 待办 function from its home screen, then waits for the list as
	 * the Activity overload does.
	 */
	static ListView open(String account) throws Exception {
		return open(AppRun.openFunction(AppRun.signIn(account), "待办"));
	}

	static ListView open(Activity list) throws Exception {
		ListView rows = list.findViewById(R.id.todo_list);
		// Waits until the adapter holds more than one to-do and more than one row is laid out, so
		// both data and child views exist before rows are looked up; an account with one or no
		// to-do would never get past this.
		AppRun.waitUntil(() -> rows.getAdapter().getCount() > 1 && rows.getChildCount() > 1);
		return rows;
	}

	/** The texts of each row on the list, one row a line. */
	static String rows(ListView rows) {
		// Each row is built afresh by the adapter, with no convertView, and its texts are gathered
		// through StartApp.texts, trimmed and joined onto one line, so a row reads like "预订下周客户会议室
		// 不重要 紧急".
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			texts.append(StartApp.texts(rows.getAdapter().getView(i, null, rows), new StringBuilder()).toString().trim()
					.replace('\n', ' ')).append('\n');
		}
		return texts.toString();
	}

	/** The stand-in's to-do with that id. */
	JSONObject stored(int id) throws Exception {
		for (int i = 0; i < todos.length(); i++) {
			if (todos.getJSONObject(i).getInt("todolist_id") == id) {
				return todos.getJSONObject(i);
			}
		}
		return null;
	}

	/** Runs the main looper for ms of animation: the list's animations post their next frame for now. */
	static void frames(int ms) {
		// Each 10 ms slice moves the shadow clock forward, then runs at most 20 queued main-looper
		// tasks, so frames(600) is 60 slices. The cap ends each slice even though an animation
		// reposts its next frame for now and the looper never goes idle.
		for (int t = 0; t < ms; t += 10) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** A finger on the list: down at (x, y) of the list, moving by (dx, dy) in steps of 10 ms, then up. */
	static void touch(ListView list, float x, float y, float dx, float dy) {
		// x and y are relative to the list; adding its screen position and dispatching from the
		// root view sends the event down the whole view hierarchy.
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		View screen = list.getRootView();
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		// Ten moves, each step/10 of the way: for dx = 300 the finger is at x+30, x+60, up to
		// x+300, with 10 ms of frames between them so time passes for velocity and drag detection.
		for (int step = 1; step <= 10; step++) {
			frames(10);
			screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					at[0] + x + dx * step / 10, at[1] + y + dy * step / 10, 0));
		}
		frames(10);
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y + dy, 0));
		// 600 ms lets a fling or settle animation end before the caller reads the rows.
		frames(600);
	}

	/** Flings the row at index sideways: right (direction 1) or left (2). */
	static void swipe(ListView list, int index, int direction) {
		// index is an adapter position; subtracting the first visible position gives the child
		// index, which only works while that row is on screen.
		View row = list.getChildAt(index - list.getFirstVisiblePosition());
		// Drags from the row's middle by a third of the list width, rightward for 1 and leftward
		// for any other value, with no vertical motion.
		touch(list, list.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, (direction == 1 ? 1 : -1) * list.getWidth() / 3f, 0);
	}

	@Test
	public void listShowsOpenAndDoneToDos() throws Exception {
		ListView list = open("zhangwei");

		// Of zhangwei's three rows, the first shows only its text while the other two add their
		// importance and urgency labels; row 0's statue_lay is also hidden.
		assertEquals("提交差旅报销单\n预订下周客户会议室 不重要 紧急\n整理本周销售周报 重要 不紧急\n", rows(list));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.statue_lay).getVisibility());
	}

	@Test
	public void anAddedToDoShowsAtTheTop() throws Exception {
		ListView list = open("wangqiang");
		// The list's context is its Activity, which is used to reach the input field and the send
		// button.
		Activity screen = (Activity) list.getContext();
		((EditText) screen.findViewById(R.id.todo_new)).setText("给王总发报价单");
		screen.findViewById(R.id.title_right).performClick();

		// The new to-do must come first with the labels 重要 紧急, be the last element of the seed
		// array with member_id 1003 and status 0, and leave the input cleared.
		AppRun.waitUntil(() -> rows(list).startsWith("给王总发报价单"));
		assertTrue(rows(list), rows(list).startsWith("给王总发报价单 重要 紧急\n"));
		JSONObject added = todos.getJSONObject(todos.length() - 1);
		assertEquals("给王总发报价单|1003|0", added.getString("content") + "|" + added.getString("member_id") + "|" + added.getInt("status"));
		assertEquals("", ((EditText) screen.findViewById(R.id.todo_new)).getText().toString());
	}

	@Test
	public void anEmptyToDoCannotBeSent() throws Exception {
		ListView list = open("zhangwei");
		Activity screen = (Activity) list.getContext();
		((EditText) screen.findViewById(R.id.todo_new)).setText("x");
		((EditText) screen.findViewById(R.id.todo_new)).setText("");

		// Typing and then clearing must hide the send button again, so hiding follows the text
		// becoming empty, not only the initial state.
		assertEquals(View.GONE, screen.findViewById(R.id.title_right).getVisibility());
	}

	/** The row on screen of the to-do whose text is content. */
	static View row(ListView list, String content) {
		// Matches the adapter item's content, then maps the position to a child view; a row
		// scrolled off screen gives null from getChildAt, and no match throws with the list's
		// text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Todo_DoEvent) list.getAdapter().getItem(i)).getContent().equals(content)) {
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no to-do " + content + " in\n" + rows(list));
	}

	/** Flings the row of content sideways: right (direction 1) or left (2). */
	static void swipe(ListView list, String content, int direction) {
		// Same gesture as swipe by index, but the row is found by its content.
		View row = row(list, content);
		touch(list, list.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, (direction == 1 ? 1 : -1) * list.getWidth() / 3f, 0);
	}

	/** Taps the view with id in the row of content, then lets the list animate. */
	static void tap(ListView list, String content, int id) {
		// Clicks the child view directly, without a touch, then gives the list 600 ms to animate.
		row(list, content).findViewById(id).performClick();
		frames(600);
	}

	@Test
	public void swipingLeftAndCompletingMarksItDone() throws Exception {
		ListView list = open("lina");
		// A left swipe reveals the row's 删除 编辑 完成 actions, which then appear in the row text.
		swipe(list, "回复客户邮件", 2);
		assertTrue(rows(list), rows(list).contains("删除 编辑 完成\n"));
		tap(list, "回复客户邮件", R.id.todo_list_operate_complete);

		// This to-do has seed id 5; status 1 is expected once it is completed, with the row moved
		// to the end of the list.
		AppRun.waitUntil(() -> stored(5).getInt("status") == 1);
		assertEquals(1, stored(5).getInt("status"));
		assertTrue(rows(list), rows(list).endsWith("回复客户邮件\n"));
	}

	@Test
	public void deletingFromTheSwipedRow() throws Exception {
		ListView list = open("lina");
		swipe(list, "准备市场活动方案", 2);
		tap(list, "准备市场活动方案", R.id.todo_list_operate_delete);

		// Deletion is confirmed by id 4 vanishing from the seed array and its row from the list.
		AppRun.waitUntil(() -> stored(4) == null);
		assertEquals(null, stored(4));
		assertFalse(rows(list), rows(list).contains("准备市场活动方案"));
	}

	@Test
	public void swipingADoneToDoAwayDeletesIt() throws Exception {
		ListView list = open("lina");
		// A right swipe alone on this row (id 6) deletes it, with no action button tapped.
		swipe(list, "更新客户名单", 1);

		AppRun.waitUntil(() -> stored(6) == null);
		assertEquals(null, stored(6));
		assertFalse(rows(list), rows(list).contains("更新客户名单"));
	}

	/** Drags zhangwei's first to-do, 提交差旅报销单, below the second row on the list screen; returns the list. */
	static ListView dragFirstRowDown(Activity screen) throws Exception {
		ListView list = screen.findViewById(R.id.todo_list);
		AppRun.waitUntil(() -> list.getChildCount() > 2);
		View first = row(list, "提交差旅报销单");
		// Presses 5 px from the left at the middle of the first row, which assumes that row sits
		// at the list's top. It moves down until the finger is 5 px above the third child's
		// bottom, so the row lands in third place.
		touch(list, 5, first.getHeight() / 2f, 0, list.getChildAt(2).getBottom() - first.getHeight() / 2f - 5);
		return list;
	}

	@Test
	public void draggingReordersAndTheOrderStays() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		Activity screen = AppRun.openFunction(home, "待办");
		ListView list = dragFirstRowDown(screen);
		assertEquals("预订下周客户会议室 不重要 紧急\n整理本周销售周报 重要 不紧急\n提交差旅报销单\n", rows(list));

		// Destroying the screen and opening a new one checks that the order outlives the Activity,
		// not just the old adapter.
		new Instrumentation().callActivityOnDestroy(screen);
		ListView again = open(AppRun.openFunction(home, "待办"));
		assertEquals(rows(list), rows(again));
	}

	@Test
	public void leavingBeforeTheListCameKeepsTheDraggedOrder() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		Activity screen = AppRun.openFunction(home, "待办");
		dragFirstRowDown(screen);
		new Instrumentation().callActivityOnDestroy(screen);

		// opened and left again while the stand-in has not answered yet
		synchronized (AppRun.server().store) {
			new Instrumentation().callActivityOnDestroy(AppRun.openFunction(home, "待办"));
		}
		ListView again = open(AppRun.openFunction(home, "待办"));
		assertEquals("预订下周客户会议室 不重要 紧急\n整理本周销售周报 重要 不紧急\n提交差旅报销单\n", rows(again));
	}

	@Test
	public void aReminderChosenFromTheListIsSet() throws Exception {
		ListView list = open("liuyang");
		swipe(list, "代码评审", 1);
		tap(list, "代码评审", R.id.todo_list_operate_time_lay);
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem);
		// Picks position 2 of the dialog's list; the test expects this choice to be stored as
		// interval_time 60.
		choices.performItemClick(null, 2, 2);
		frames(100);
		String shown = ((TextView) row(list, "代码评审").findViewById(R.id.todo_list_operate_time_txt)).getText().toString();
		tap(list, "代码评审", R.id.todo_list_operate_submit);

		AppRun.waitUntil(() -> stored(10).getInt("interval_time") == 60);
		assertEquals(60, stored(10).getInt("interval_time"));
		// tip_time is in seconds, hence the factor of 1000 before formatting; the time shown in
		// the row must match it to the minute.
		assertEquals(shown, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(stored(10).getLong("tip_time") * 1000)));
		assertTrue(rows(list), rows(list).contains("代码评审 不重要 不紧急\n"));
	}

	@Test
	public void aReminderWithoutRepeatIsSentAsRemindOnce() throws Exception {
		ListView list = open("liuyang");
		// Read before editing so the test can check that tip_time goes back unchanged with
		// interval_time 0.
		long tip = stored(9).getLong("tip_time");
		swipe(list, "修复登录页问题", 1);
		String shown = ((TextView) row(list, "修复登录页问题").findViewById(R.id.todo_list_operate_time_txt)).getText().toString();
		// The row's time field must already show the stored tip_time when the editor opens.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(tip * 1000)), shown);
		tap(list, "修复登录页问题", R.id.todo_list_operate_urgency_yes);
		tap(list, "修复登录页问题", R.id.todo_list_operate_submit);

		// Waiting on is_urgent, which the urgency tap sets to 1, ensures the submit has reached
		// the store before interval_time and tip_time are compared.
		AppRun.waitUntil(() -> stored(9).getInt("is_urgent") == 1);
		assertEquals("0|" + tip, stored(9).getInt("interval_time") + "|" + stored(9).getLong("tip_time"));
		assertTrue(rows(list), rows(list).contains("修复登录页问题 重要 紧急\n"));
	}
}
