/*
 * Robolectric tests that drive the app's task screens as a member would: sign in, open the task
 * function, tap lists, creation and detail screens and dialogs, then check both the screen text
 * and what the test server's store holds. The helpers near the top read a window's text, find the
 * visible tab, return a finished child screen's result to its parent and fake the member-selection
 * result. Tests chain these: each tap that starts a screen is followed by
 * AppRun.followStartedActivity, and the result goes back through returnTo. Order matters because
 * the dialog helpers act on the latest dialog and the started-intent check takes the next started
 * activity, so each must come right after the tap that opened it.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.task.AllocationTaskFrg;
import cn.com.pelrovio.projectk.act.task.TaskAct;
import cn.com.pelrovio.projectk.act.task.Task_newAct;
import cn.com.pelrovio.projectk.act.task2.NewCreatTaskActivity;
import cn.com.pelrovio.projectk.act.task2.TaskActivity;
import cn.com.pelrovio.projectk.act.task2.TaskFragment;
import cn.com.pelrovio.projectk.act.task2.TaskStatusFragment;
import cn.com.pelrovio.projectk.server.ContactsHandler;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Running on Robolectric lets the tests click views and read shadow dialogs, toasts, loopers and
 * started intents directly on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	static String texts(Activity activity) {
		// StartApp.texts fills the builder from every view under the window's decor view, so a
		// match can come from any view of that window, not only the one in focus.
		return StartApp.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	static void waitForText(Activity activity, String text) throws Exception {
		// The assert after the wait fails if waitUntil returns without the text, and its message
		// is the full screen text, which shows what was there instead.
		AppRun.waitUntil(() -> texts(activity).contains(text));
		assertTrue(texts(activity), texts(activity).contains(text));
	}

	/** The stand-in's tasks (the data file's "tasks" section, which its handler keeps up to date). */
	static JSONArray stored(String list) throws Exception {
		// Reads the named array under the seed's "tasks" object: "tasks", "comments" and
		// "reminders" are used. Each call walks from seed again rather than keeping the array, so
		// it reflects whatever the server wrote since.
		return AppRun.server().store.seed.getJSONObject("tasks").getJSONArray(list);
	}

	/** The view of the tab TaskActivity shows now (each tab keeps its own views). */
	static View shown(Activity tasks) {
		// Returns the view of the first visible fragment. TaskActivity holds one fragment per tab,
		// and only the current one is visible.
		for (Fragment fragment : ((FragmentActivity) tasks).getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				return fragment.getView();
			}
		}
		// Failing here rather than returning null puts the error at the lookup and not at a later
		// null dereference.
		throw new AssertionError("no tab shown");
	}

	@Test
	public void listsShowTheMembersTasksByPartAndStatus() throws Exception {
		Activity tasks = AppRun.openFunction(AppRun.signIn("zhangwei"), "任务");
		assertTrue(tasks instanceof TaskActivity);
		// in charge, not done: the one lina gave him
		waitForText(tasks, "审批年度预算");
		assertTrue(texts(tasks).contains("我负责的"));
		// taking part, done: lina's visit with wangqiang in charge
		menu(tasks, 2);
		waitForText(tasks, "我参与的");
		shown(tasks).findViewById(R.id.finished).performClick();
		waitForText(tasks, "拜访重点客户");
		assertTrue(texts(tasks), texts(tasks).contains("王强"));
		// The fourth stored task (index 3) has status 1, the same value a task gets when marked
		// done, so the finished list and the data agree.
		assertEquals(1, stored("tasks").getJSONObject(3).getInt("status"));
	}

	/** Hands the result of child, which has finished, to parent, the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		// The child must already be finishing. receiveResult gives the parent the intent that
		// started the child, plus its result code and data, as onActivityResult would get them.
		// Idling the main looper then runs whatever the parent posts in response before the test
		// goes on.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks that parent opened member selection, then hands it the members as ActMemberSelect's all-people page does. */
	static void pickMembers(Activity parent, String... idsAndNames) {
		// Takes the next started activity from the application's shadow, so this must follow the
		// tap that opened member selection directly. A screen started in between would be taken
		// instead and fail the class check.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActMemberSelect.class.getName(), started.getComponent().getClassName());
		HashSet<SortModel> picked = new HashSet<SortModel>();
		// idsAndNames alternates id and name: ("1002", "李娜") makes one member. An odd length
		// throws at i + 1.
		for (int i = 0; i < idsAndNames.length; i += 2) {
			SortModel member = new SortModel();
			member.setMember_id(idsAndNames[i]);
			member.setMember_name(idsAndNames[i + 1]);
			picked.add(member);
		}
		// The picked set goes back as a Serializable extra under "selectMembers" with RESULT_OK
		// and the original intent, as if the selection screen had returned; no selection activity
		// ever runs.
		shadowOf(parent).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("selectMembers", picked));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types text into the field of the edit screen that tapping row of parent opens, and confirms it. */
	static void edit(Activity parent, int row, int field, String text) throws Exception {
		parent.findViewById(row).performClick();
		// Tapping the row starts the editor, and followStartedActivity hands back that activity.
		Activity editor = AppRun.followStartedActivity();
		((EditText) editor.findViewById(field)).setText(text);
		// title_right confirms the text and must finish the editor, since returnTo asserts it is
		// finishing.
		editor.findViewById(R.id.title_right).performClick();
		returnTo(parent, editor);
	}

	/** Taps the item of the list dialog that tapping row opens. */
	static void choose(Activity screen, int row, String item) throws Exception {
		screen.findViewById(row).performClick();
		// Searches the list of the most recent dialog, so the row tap must open it. Each row view
		// is built from the adapter with a null convertView and must be a TextView. The first
		// exact text match is clicked, with its position passed as id.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((TextView) items.getAdapter().getView(i, null, items)).getText().toString().equals(item)) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		// A missing option, such as a project not loaded yet, fails here by name.
		throw new AssertionError("no item " + item);
	}

	static JSONObject storedTask(String subject) throws Exception {
		// Linear search by subject that returns the first match. Null means no task has that
		// subject, which the tests use to prove a deletion or rename.
		for (int i = 0; i < stored("tasks").length(); i++) {
			if (stored("tasks").getJSONObject(i).getString("subject").equals(subject)) {
				return stored("tasks").getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void aNewTaskIsStoredAndShownToThoseInIt() throws Exception {
		Activity tasks = AppRun.openFunction(AppRun.signIn("zhangwei"), "任务");
		waitForText(tasks, "审批年度预算");
		// img_new sits on the current tab's view, so shown() finds it rather than the activity.
		shown(tasks).findViewById(R.id.img_new).performClick();
		Activity create = AppRun.followStartedActivity();
		assertTrue(texts(create).contains("新建任务"));
		edit(create, R.id.title_detail_layout, R.id.task_title_edit, "准备年会方案");
		edit(create, R.id.detail_layout, R.id.task_detail_edit, "场地和节目");
		create.findViewById(R.id.task_principle_layout).performClick();
		pickMembers(create, "1002", "李娜");
		// The copy-to row is tapped only after more_select_layout, in this test and the
		// copy-to-department test alike.
		create.findViewById(R.id.more_select_layout).performClick();
		create.findViewById(R.id.copy_to_layout).performClick();
		pickMembers(create, "1004", "刘洋");
		choose(create, R.id.import_ing_layout, "重要");
		// The project is chosen only after pub_progress has gone, so choose searches a dialog
		// opened once loading on the screen has ended.
		AppRun.waitUntil(() -> create.findViewById(R.id.pub_progress).getVisibility() == View.GONE);
		choose(create, R.id.association_items_layout, "移动办公二期");
		create.findViewById(R.id.goal_finish_date_layout).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2031, 0, 15);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(texts(create), texts(create).contains("李娜") && texts(create).contains("2031-01-15"));

		create.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> create.isFinishing());
		// The title is the lookup key. The remaining fields check the mapping: content from the
		// detail editor, member_id the creator 1001, to_member_id the one in charge, and
		// cc_member_ids the copied members.
		JSONObject task = storedTask("准备年会方案");
		assertEquals("场地和节目", task.getString("content"));
		assertEquals("1001", task.getString("member_id"));
		assertEquals("1002", task.getString("to_member_id"));
		assertEquals("[\"1004\"]", task.getJSONArray("cc_member_ids").toString());
		// The level picked in the dialog is stored as 1 and the associated project as project_id
		// 2.
		assertEquals(1, task.getInt("level"));
		assertEquals(2, task.getInt("project_id"));
		assertEquals("2031-01-15", task.getString("end_datetime"));
		// the lists: assigned by zhangwei, in lina's charge, with liuyang taking part
		returnTo(tasks, create);
		menu(tasks, 1);
		waitForText(tasks, "准备年会方案");
		// Signing in as another member and opening the function again checks the same stored task
		// from that member's lists.
		waitForText(AppRun.openFunction(AppRun.signIn("lina"), "任务"), "准备年会方案");
		Activity liuyang = AppRun.openFunction(AppRun.signIn("liuyang"), "任务");
		menu(liuyang, 2);
		waitForText(liuyang, "准备年会方案");
	}

	@Test
	public void aTaskWithoutPersonInChargeOrTitleIsRefused() throws Exception {
		Activity tasks = AppRun.openFunction(AppRun.signIn("wangqiang"), "任务");
		shown(tasks).findViewById(R.id.img_new).performClick();
		Activity create = AppRun.followStartedActivity();
		// The stored count taken before any attempt proves that no refused save writes a task.
		int count = stored("tasks").length();
		create.findViewById(R.id.title_right).performClick();
		// The checks run in a fixed order (deadline, then person in charge, then title), and each
		// press stops at the first gap. So the test fills the items in that order to reach each
		// message.
		assertEquals("请填写晚于现在的截止日期", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.goal_finish_date_layout).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2031, 0, 15);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		create.findViewById(R.id.title_right).performClick();
		assertEquals("请选择负责人", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.task_principle_layout).performClick();
		pickMembers(create, "1002", "李娜");
		create.findViewById(R.id.title_right).performClick();
		assertEquals("请填写任务标题", ShadowToast.getTextOfLatestToast());
		// The screen must stay open after a refused save.
		assertFalse(create.isFinishing());
		assertEquals(count, stored("tasks").length());
	}

	@Test
	public void aTaskCopiedToAMemberAndADepartmentReachesThemAll() throws Exception {
		Activity tasks = AppRun.openFunction(AppRun.signIn("wangqiang"), "任务");
		shown(tasks).findViewById(R.id.img_new).performClick();
		Activity create = AppRun.followStartedActivity();
		edit(create, R.id.title_detail_layout, R.id.task_title_edit, "筹备客户答谢会");
		create.findViewById(R.id.task_principle_layout).performClick();
		pickMembers(create, "1002", "李娜");
		create.findViewById(R.id.more_select_layout).performClick();
		create.findViewById(R.id.copy_to_layout).performClick();
		// The result is handed over by hand rather than with pickMembers, which only builds
		// members, because this set also holds a department entry.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SortModel liuyang = new SortModel();
		liuyang.setMember_id("1004");
		liuyang.setMember_name("刘洋");
		SortModel market = new SortModel();
		market.setDepartment_id("2");
		market.setDepartment_name("市场部");
		// The department entry carries department_id, department_name and type 1 instead of member
		// fields.
		market.setType(1);
		shadowOf(create).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("selectMembers", new HashSet<SortModel>(Arrays.asList(liuyang, market))));
		create.findViewById(R.id.goal_finish_date_layout).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2031, 0, 15);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

		create.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> create.isFinishing());
		// 市场部 is lina, in charge, and wangqiang
		assertEquals("[\"1004\",\"1003\"]", storedTask("筹备客户答谢会").getJSONArray("cc_member_ids").toString());
	}

	/** Taps the row of the list shown under view whose text is text, and returns the screen it opens. */
	public static Activity tap(View view, String text) throws Exception {
		// For rows that open a screen. Rows that open a dialog use tapRow alone.
		tapRow(view, text);
		return AppRun.followStartedActivity();
	}

	static void tapRow(View view, String text) {
		// Walks up from the view showing the text to the ancestor whose parent is a ListView,
		// which is the row. Text outside any ListView ends the walk in an exception.
		View row = AppRun.findText(view, text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		// getPositionForView counts header rows, which is the numbering performItemClick and the
		// list's item listener use, so the click matches a real tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Picks the row of the side menu of the task screen (0 in charge, 1 assigned, 2 taking part). */
	static void menu(Activity tasks, int row) {
		((ListView) tasks.findViewById(R.id.menu_list)).performItemClick(null, row, row);
	}

	/** Opens the task of the signed-in member's "assigned by me" list whose title is subject. */
	static Activity openAssigned(Activity tasks, String subject) throws Exception {
		// Row 1 is the assigned list. The wait keeps the tap from running before the row is there.
		menu(tasks, 1);
		waitForText(tasks, subject);
		return tap(shown(tasks), subject);
	}

	@Test
	public void theAssignerFinishesAndDeletesATask() throws Exception {
		Activity tasks = AppRun.openFunction(AppRun.signIn("zhangwei"), "任务");
		Activity detail = openAssigned(tasks, "清理旧合同档案");
		assertTrue(detail instanceof NewCreatTaskActivity);
		String screen = texts(detail);
		assertTrue(screen, screen.contains("任务详情") && screen.contains("2020年以前的合同") && screen.contains("王强")
				&& screen.contains("2026-12-30") && screen.contains("标记为完成"));

		// mark_if_unfinish marks the task done. The button's text then changes to the "not done"
		// label, which is what the next wait looks for.
		detail.findViewById(R.id.mark_if_unfinish).performClick();
		waitForText(detail, "标记为未完成");
		assertEquals(1, storedTask("清理旧合同档案").getInt("status"));
		assertTrue(texts(detail).contains("完成日期"));

		detail.findViewById(R.id.delete_it).performClick();
		// Deleting asks for confirmation in an alert dialog, and only its positive button deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> detail.isFinishing());
		assertEquals(null, storedTask("清理旧合同档案"));
		returnTo(tasks, detail);
		// Waiting for another task to appear as well as for the deleted one to go makes sure the
		// list has reloaded. Absence alone would also hold for a list that had not loaded yet.
		AppRun.waitUntil(() -> texts(tasks).contains("整理第四季度市场报告") && !texts(tasks).contains("清理旧合同档案"));
		assertFalse(texts(tasks).contains("清理旧合同档案"));
	}

	@Test
	public void aTaskOpenedFromItsNoticeShowsItsDetailAndTakesNewSettings() throws Exception {
		// Only signs in. The detail screen is built directly with an int taskId extra, without
		// going through the lists.
		AppRun.signIn("zhangwei");
		// as the push service's notice of a task opens it
		Activity detail = Robolectric.buildActivity(NewCreatTaskActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCreatTaskActivity.class).putExtra("taskId", 2)).setup().get();
		waitForText(detail, "移动办公客户端测试");
		assertTrue(texts(detail), texts(detail).contains("刘洋") && texts(detail).contains("移动办公二期"));

		edit(detail, R.id.title_detail_layout, R.id.task_title_edit, "移动办公客户端回归测试");
		detail.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> detail.isFinishing());
		assertEquals(null, storedTask("移动办公客户端测试"));
		// The task_id stays "2" after the rename and the old title is gone, so saving updated the
		// same task and did not add one.
		assertEquals("2", storedTask("移动办公客户端回归测试").getString("task_id"));
		assertEquals("1004", storedTask("移动办公客户端回归测试").getString("to_member_id"));
	}

	@Test
	public void aTaskMovedToAnotherProjectAloneCanBeSaved() throws Exception {
		AppRun.signIn("lina");
		// a task without cc members, opened from its notice
		Activity detail = Robolectric.buildActivity(NewCreatTaskActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCreatTaskActivity.class).putExtra("taskId", 3)).setup().get();
		waitForText(detail, "审批年度预算");
		// The project is changed only after the screen's loading has ended, so the dialog lists
		// the projects.
		AppRun.waitUntil(() -> detail.findViewById(R.id.pub_progress).getVisibility() == View.GONE);
		choose(detail, R.id.association_items_layout, "市场拓展计划");
		// Idling runs what the choice posts, so the visibility check sees the screen's state after
		// the change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.title_right).getVisibility());
		detail.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> detail.isFinishing());
		// Choosing the other project alone made the save possible and stored project_id 1.
		assertEquals(1, storedTask("审批年度预算").getInt("project_id"));
	}

	@Test
	public void theTaskScreenKeepsItsTabsWhenTheSystemRecreatesIt() throws Exception {
		AppRun.signIn("zhangwei");
		ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
		waitForText(controller.get(), "审批年度预算");
		menu(controller.get(), 2);
		waitForText(controller.get(), "我参与的");
		// recreate destroys the activity and builds a new one from its saved state, as the system
		// does.
		controller.recreate();
		Activity tasks = controller.get();
		// After recreation the in-charge tab's title is shown again.
		assertEquals("我负责的", ((TextView) shown(tasks).findViewById(R.id.txt_title)).getText().toString());
		menu(tasks, 2);
		// The idle lets the tab switch complete before shown() looks for the visible fragment.
		shadowOf(Looper.getMainLooper()).idle();
		shown(tasks).findViewById(R.id.finished).performClick();
		waitForText(tasks, "拜访重点客户");
	}

	@Test
	public void theOlderTaskScreenShowsTheListItHadWhenTheSystemRecreatesIt() throws Exception {
		AppRun.signIn("zhangwei");
		ActivityController<TaskAct> controller = Robolectric.buildActivity(TaskAct.class).setup();
		waitForText(controller.get(), "审批年度预算");
		menu(controller.get(), 1);
		waitForText(controller.get(), "整理第四季度市场报告");
		controller.recreate();
		// the restored list of assigned tasks (TaskAct adds a new list of its own tasks as well)
		View assigned = controller.get().getSupportFragmentManager().getFragments().stream()
				.filter(fragment -> fragment instanceof AllocationTaskFrg).findFirst().get().getView();
		assertEquals("我分配的任务", ((TextView) assigned.findViewById(R.id.main_settext)).getText().toString());
		AppRun.waitUntil(() -> StartApp.texts(assigned, new StringBuilder()).toString().contains("整理第四季度市场报告"));
		assertTrue(StartApp.texts(assigned, new StringBuilder()).toString().contains("整理第四季度市场报告"));
	}

	@Test
	public void aListAnswerArrivingAfterTheTaskScreenClosedIsDropped() throws Exception {
		AppRun.signIn("zhangwei");
		ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
		waitForText(controller.get(), "审批年度预算");
		// nothing finished is in his charge: the answer is an empty page
		TaskFragment inCharge = (TaskFragment) controller.get().getSupportFragmentManager().findFragmentByTag("0");
		shown(controller.get()).findViewById(R.id.finished).performClick();
		// Runs the child transaction that the finished filter queued, so mFinishedFragment exists
		// and has its view.
		inCharge.getChildFragmentManager().executePendingTransactions();
		TaskStatusFragment finished = inCharge.mFinishedFragment;
		// runs the screen's tasks one at a time until the list has asked for its page (it shows when)
		TextView asked = (TextView) finished.getView().findViewById(R.id.pull_to_refresh_sub_text);
		// runOneTask advances one posted task at a time. idle would also run the reply, and the
		// point is to close the screen while the request is still out.
		while (asked.getText().length() == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The screen is fully destroyed before the answer is handled. The list must still stop
		// refreshing and not hang.
		controller.pause().stop().destroy();
		AppRun.waitUntil(() -> !finished.mListView.isRefreshing());
		assertFalse(finished.mListView.isRefreshing());
	}

	@Test
	public void theDiscussionOfATaskIsReadAndRepliedTo() throws Exception {
		Activity tasks = AppRun.openFunction(AppRun.signIn("zhangwei"), "任务");
		Activity detail = openAssigned(tasks, "整理第四季度市场报告");
		detail.findViewById(R.id.discuss_layout).performClick();
		Activity discussion = AppRun.followStartedActivity();
		waitForText(discussion, "数据下周一前汇总完");
		assertTrue(texts(discussion), texts(discussion).contains("张伟回复李娜：好的，注意华南区"));

		// The comment's text view sits directly in the row that holds that comment's reply button.
		View linasComment = AppRun.findText(discussion.getWindow().getDecorView(), "数据下周一前汇总完");
		((View) linasComment.getParent()).findViewById(R.id.img_replay).performClick();
		Activity reply = AppRun.followStartedActivity();
		((EditText) reply.findViewById(R.id.edittext)).setText("已收到各区数据");
		reply.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(() -> reply.isFinishing());
		JSONArray comments = stored("comments");
		// The newest stored comment is the reply.
		JSONObject comment = comments.getJSONObject(comments.length() - 1);
		assertEquals("1", comment.getString("task_id"));
		assertEquals("1001", comment.getString("member_id"));
		// Replying to a comment addresses its author, 1002, and the discussion line reads as a
		// reply to that member.
		assertEquals("1002", comment.getString("to_member_id"));
		assertEquals("已收到各区数据", comment.getString("content"));
		waitForText(discussion, "张伟回复李娜：已收到各区数据");
	}

	@Test
	public void theOlderNewTaskScreenSendsNoProjectOnceItIsRemoved() throws Exception {
		AppRun.signIn("wangqiang");
		Activity create = Robolectric.buildActivity(Task_newAct.class).setup().get();
		((EditText) create.findViewById(R.id.task_new_content)).setText("整理会议纪要");
		AppRun.waitUntil(() -> create.findViewById(R.id.pub_progress).getVisibility() == View.GONE);
		// A project is chosen and then dropped, so the stored project_id must be 0 and not the
		// first choice.
		choose(create, R.id.task_new_projlay_lay, "移动办公项目组");
		choose(create, R.id.task_new_projlay_lay, "不关联项目");
		create.findViewById(R.id.task_new_people_lay).performClick();
		pickMembers(create, "1002", "李娜");
		Calendar tomorrow = Calendar.getInstance();
		// A day after the run, so the deadline is in the future whenever the test runs.
		// Calendar.add rolls over months and years, for example 31 December to 1 January.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		create.findViewById(R.id.task_new_time_lay).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(
				tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		create.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> create.isFinishing());
		assertEquals(0, storedTask("整理会议纪要").getInt("project_id"));
	}

	@Test
	public void theOlderNewTaskScreenOpensItsProjectsWhenThereAreNone() throws Exception {
		AppRun.signIn("wangqiang");
		// The shared static group list is copied before it is changed. The finally block restores
		// it, so later tests see every group even if this one fails.
		List<JSONObject> groups = new ArrayList<JSONObject>(ContactsHandler.running.groups);
		// a company without project groups
		ContactsHandler.running.groups.removeIf(group -> group.optString("group_type").equals("0"));
		try {
			// The screen is built only after the removal, so it loads the reduced list.
			Activity create = Robolectric.buildActivity(Task_newAct.class).setup().get();
			AppRun.waitUntil(() -> create.findViewById(R.id.pub_progress).getVisibility() == View.GONE);
			// The test passes if the project dialog still opens and offers the no-project item.
			choose(create, R.id.task_new_projlay_lay, "不关联项目");
		} finally {
			ContactsHandler.running.groups.clear();
			ContactsHandler.running.groups.addAll(groups);
		}
	}

	@Test
	public void theOlderTaskScreensListCreateRemindAndDelay() throws Exception {
		AppRun.signIn("zhangwei");
		// as the older push service's task notice opens them
		Activity tasks = Robolectric.buildActivity(TaskAct.class).setup().get();
		waitForText(tasks, "审批年度预算");
		assertTrue(texts(tasks).contains("我的任务"));

		tasks.findViewById(R.id.public_new).performClick();
		Activity create = AppRun.followStartedActivity();
		((EditText) create.findViewById(R.id.task_new_content)).setText("盘点办公用品");
		create.findViewById(R.id.task_new_people_lay).performClick();
		pickMembers(create, "1003", "王强");
		create.findViewById(R.id.task_new_time_lay).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(
				tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		create.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> create.isFinishing());
		assertEquals("1003", storedTask("盘点办公用品").getString("to_member_id"));
		returnTo(tasks, create);

		menu(tasks, 1);
		waitForText(tasks, "盘点办公用品");
		// On this screen a tapped row opens a dialog rather than a screen, which is why tapRow is
		// used instead of tap.
		tapRow(tasks.getWindow().getDecorView(), "盘点办公用品");
		ShadowDialog.getLatestDialog().findViewById(com.example.androidwidgetlibrary.R.id.pub_dialog_ok).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("已提醒"));
		// The newest stored reminder must be for the new task and its person in charge.
		JSONObject reminder = stored("reminders").getJSONObject(stored("reminders").length() - 1);
		assertEquals(storedTask("盘点办公用品").getString("task_id"), reminder.getString("task_id"));
		assertEquals("1003", reminder.getString("to_member_id"));

		tapRow(tasks.getWindow().getDecorView(), "盘点办公用品");
		// The same row dialog's cancel button leads to a date alert dialog. Idling lets it show
		// before getLatestAlertDialog is read.
		ShadowDialog.getLatestDialog().findViewById(com.example.androidwidgetlibrary.R.id.pub_dialog_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1); // the new deadline: a day after the old one
		((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).updateDate(
				tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expected date uses the yyyy-MM-dd form the screen shows. The stored end_datetime is
		// checked only as a prefix, so anything after the date is ignored.
		String delayed = new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
		AppRun.waitUntil(() -> texts(tasks).contains(delayed));
		assertTrue(storedTask("盘点办公用品").getString("end_datetime").startsWith(delayed));
	}

	@Test
	public void aPullUpWithoutNetworkEndsOnTheOlderTaskScreen() throws Exception {
		AppRun.signIn("zhangwei");
		Activity tasks = Robolectric.buildActivity(TaskAct.class).setup().get();
		waitForText(tasks, "审批年度预算");
		// Finds the window's pull-to-refresh list and checks that a pull for the next page ends
		// offline.
		pullUpOffline(AppRun.find(tasks.getWindow().getDecorView(), PullToRefreshListView.class));
	}

	/** With the network gone, list is pulled from its end, for the next page; the pull must end. */
	static void pullUpOffline(PullToRefreshListView list) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the shadow connectivity manager reports no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// PULL_FROM_END makes setRefreshing a pull-up for the next page rather than a reload from
		// the top.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list.setRefreshing();
		// The idle runs the posted work. The list must then have left the refreshing state by
		// itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isRefreshing());
	}
}
