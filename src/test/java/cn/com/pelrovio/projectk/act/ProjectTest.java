/*
 * Robolectric tests of project management for a seeded account: the own and shared project lists,
 * a project's detail, task and document tabs, and its news feed, where news is published, edited,
 * commented on and deleted. Assertions read the backend's seeded "projects" section directly
 * through stored, so they see what the handlers wrote. The helpers chain: openProject signs in and
 * taps a project, openNewsFeed switches it to the news tab, and write opens a writing screen from
 * a button, types and sends. News screens opened through openNews are destroyed after each test.
 */
package cn.com.pelrovio.projectk.act;

import static cn.com.pelrovio.projectk.act.TaskTest.tap;
import static cn.com.pelrovio.projectk.act.TaskTest.texts;
import static cn.com.pelrovio.projectk.act.TaskTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.document_center.ShowPDF;
import cn.com.pelrovio.projectk.act.projectmanager.MainAct;
import cn.com.pelrovio.projectk.act.projectmanager.ProjectDetailActivity;

import cn.com.pelrovio.projectk.http.HttpAddress;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

	/** The stand-in's projects section, which its handler keeps up to date. */
	static JSONArray stored(String list) throws Exception {
		// Returns the live array held in the backend seed, so the test's put and remove calls
		// change what the server then serves.
		return AppRun.server().store.seed.getJSONObject("projects").getJSONArray(list);
	}

	static JSONObject storedDynamic(String content) throws Exception {
		// Linear search by exact content; returns the first match, or null when none exists, which
		// is how a deletion is checked.
		for (int i = 0; i < stored("dynamics").length(); i++) {
			if (stored("dynamics").getJSONObject(i).getString("content").equals(content)) {
				return stored("dynamics").getJSONObject(i);
			}
		}
		return null;
	}

	/** News items' screens opened by a test: the system destroys them once they are left. */
	private final List<Activity> newsScreens = new ArrayList<Activity>();

	@After
	public void destroyNewsScreens() {
		for (Activity screen : newsScreens) {
			// performDestroy runs the activity's destroy step, which leaving a screen does not do
			// here.
			ReflectionHelpers.callInstanceMethod(screen, "performDestroy");
		}
	}

	Activity openNews(Activity project, String content) throws Exception {
		// The screen is recorded before being returned, so it is destroyed even when the test
		// fails afterwards.
		newsScreens.add(tap(project.getWindow().getDecorView(), content));
		return newsScreens.get(newsScreens.size() - 1);
	}

	/** Signs in as zhangwei and opens his project named name from the project list. */
	static Activity openProject(String name) throws Exception {
		Activity projects = AppRun.openFunction(AppRun.signIn("zhangwei"), "项目管理");
		waitForText(projects, name);
		// tap clicks the view showing name and returns the activity this starts.
		return tap(projects.getWindow().getDecorView(), name);
	}

	/** Signs in as zhangwei and opens the news feed of his project 市场拓展计划. */
	static Activity openNewsFeed() throws Exception {
		Activity project = openProject("市场拓展计划");
		project.findViewById(R.id.rb_dynamic).performClick();
		// A known news item appearing shows the feed has loaded.
		waitForText(project, "下周拜访三家重点客户");
		return project;
	}

	/** Writes text on the screen that tapping button of screen opens, and sends it. */
	static Activity write(Activity screen, int button, String text) throws Exception {
		screen.findViewById(button).performClick();
		Activity writing = AppRun.followStartedActivity();
		((EditText) writing.findViewById(R.id.micro_chat_forward_edit)).setText(text);
		// Sending does not wait; callers wait for the writing screen to finish or check the toast.
		writing.findViewById(R.id.head_right).performClick();
		return writing;
	}

	@Test
	public void theProjectListShowsTheMembersProjects() throws Exception {
		Activity projects = AppRun.openFunction(AppRun.signIn("zhangwei"), "项目管理");
		assertTrue(projects instanceof MainAct);
		waitForText(projects, "移动办公二期");
		String screen = texts(projects);
		// "我的项目" lists the account's own projects, with their member and progress, and leaves out
		// the shared one.
		assertTrue(screen, screen.contains("我的项目") && screen.contains("市场拓展计划") && screen.contains("李娜")
				&& screen.contains("75%") && !screen.contains("年度客户回访"));
		// the one wangqiang shared with him
		((ListView) projects.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		waitForText(projects, "年度客户回访");
		assertTrue(texts(projects), texts(projects).contains("分享给我的项目") && texts(projects).contains("已完成"));
	}

	@Test
	public void aProjectsDetailShowsItsClientAndMembers() throws Exception {
		Activity project = openProject("移动办公二期");
		assertTrue(project instanceof ProjectDetailActivity);
		project.findViewById(R.id.rb_detail).performClick();
		waitForText(project, "13800000001");
		String screen = texts(project);
		// The detail tab lists project fields, the client's phone and the member names.
		assertTrue(screen, screen.contains("项目名称\n移动办公二期") && screen.contains("张伟,刘洋") && screen.contains("2026-09-01"));
	}

	@Test
	public void aProjectsTasksAreTheTasksThatNameIt() throws Exception {
		Activity project = openProject("市场拓展计划");
		// The project opens on its task list, showing tasks that name the project.
		waitForText(project, "整理第四季度市场报告");
		assertTrue(texts(project).contains("李娜"));
	}

	@Test
	public void aProjectsDocumentsAreThoseOfItsFolderAndOpenAsPdf() throws Exception {
		Activity project = openProject("市场拓展计划");
		project.findViewById(R.id.rb_document).performClick();
		waitForText(project, "客户拜访计划.pdf");
		Activity pdf = tap(project.getWindow().getDecorView(), "客户拜访计划.pdf");
		assertTrue(pdf instanceof ShowPDF);
		// The PDF screen gets a URL under the backend's address.
		assertTrue(pdf.getIntent().getStringExtra("url"), pdf.getIntent().getStringExtra("url").startsWith(HttpAddress.GL_ADDRESS));
		// Only documents from the project's own folder are listed.
		assertFalse(texts(project).contains("员工手册.docx"));
	}

	@Test
	public void aProjectsDocumentsAndTasksAreShownAgainWhenTheSystemRecreatesIt() throws Exception {
		ActivityController<ProjectDetailActivity> controller = Robolectric.buildActivity(ProjectDetailActivity.class,
				openProject("市场拓展计划").getIntent()).setup();
		// Opening the document tab before recreation checks that the tab's content loads again
		// afterwards.
		controller.get().findViewById(R.id.rb_document).performClick();
		waitForText(controller.get(), "客户拜访计划.pdf");
		controller.recreate();
		waitForText(controller.get(), "客户拜访计划.pdf");
		controller.get().findViewById(R.id.rb_task).performClick();
		waitForText(controller.get(), "整理第四季度市场报告");
	}

	@Test
	public void aPullUpWithoutNetworkEndsOnTheProjectList() throws Exception {
		Activity projects = AppRun.openFunction(AppRun.signIn("zhangwei"), "项目管理");
		waitForText(projects, "移动办公二期");
		// TaskTest.pullUpOffline checks that a pull-up without a network ends the loading state.
		TaskTest.pullUpOffline(AppRun.find(projects.getWindow().getDecorView(), PullToRefreshListView.class));
	}

	@Test
	public void theSharedProjectListIsShownAgainWhenTheSystemRecreatesIt() throws Exception {
		AppRun.signIn("zhangwei");
		// The list is built directly after sign-in so the controller can recreate it.
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
		((ListView) controller.get().findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		waitForText(controller.get(), "年度客户回访");
		controller.recreate();
		waitForText(controller.get(), "年度客户回访");
	}

	@Test
	public void theNewsFeedTakesNewsThatIsEditedCommentedAndDeleted() throws Exception {
		Activity project = openNewsFeed();
		Activity publish = write(project, R.id.head_right, "预算初稿已提交");
		// The writing screen finishes only after the server accepted the news.
		AppRun.waitUntil(() -> publish.isFinishing());
		JSONObject news = storedDynamic("预算初稿已提交");
		assertEquals("1001", news.getString("member_id"));
		// The news is stored under the author's id and under this project's id, 1.
		assertEquals(1, news.getInt("project_id"));
		waitForText(project, "预算初稿已提交");

		Activity detail = openNews(project, "预算初稿已提交");
		Activity edit = write(detail, R.id.btn_edit, "预算终稿已提交");
		AppRun.waitUntil(() -> edit.isFinishing());
		// The edit changes the same stored object that was found earlier, so its content can be
		// read again directly.
		assertEquals("预算终稿已提交", news.getString("content"));
		waitForText(detail, "预算终稿已提交");
		Activity comment = write(detail, R.id.btn_comment2, "请各位审阅");
		AppRun.waitUntil(() -> comment.isFinishing());
		// New comments are appended, so the last one is the comment just written.
		JSONObject stored = stored("comments").getJSONObject(stored("comments").length() - 1);
		assertEquals(news.getString("dynamic_id"), stored.getString("dynamic_id"));
		assertEquals("请各位审阅", stored.getString("content"));
		waitForText(detail, "请各位审阅");

		detail.findViewById(R.id.btn_delete).performClick();
		// Deletion needs the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> detail.isFinishing());
		assertEquals(null, storedDynamic("预算终稿已提交"));
		// The feed drops the deleted item asynchronously once the detail screen has closed.
		AppRun.waitUntil(() -> !texts(project).contains("预算终稿已提交"));
		assertFalse(texts(project).contains("预算终稿已提交"));
	}

	@Test
	public void onlyTheFirstCommentCarriesTheCountAfterScrollingDown() throws Exception {
		JSONArray comments = stored("comments");
		int seeded = comments.length();
		// Twelve comments added to news 1 on top of its one seeded comment make the "13条评论" count.
		for (int i = 0; i < 12; i++) {
			comments.put(new JSONObject().put("comment_id", String.valueOf(100 + i)).put("dynamic_id", "1").put("member_id", "1002")
					.put("content", "回复" + i).put("datetime", "2026-12-04 09:00"));
		}
		try {
			Activity detail = openNews(openNewsFeed(), "华南区首批客户名单已整理");
			waitForText(detail, "13条评论");
			ListView list = detail.findViewById(R.id.listview);
			for (int i = 0; i < 20 && !texts(detail).contains("回复11"); i++) {
				// Scrolls half a screen at a time, at most 20 times, until the last reply is
				// visible.
				list.scrollListBy(list.getHeight() / 2);
			}
			// With the first comment scrolled off, no recycled row may still show the count.
			assertTrue(texts(detail), texts(detail).contains("回复11") && !texts(detail).contains("13条评论"));
		} finally {
			// Removes the added comments from index seeded onward, so the seed is left as it was
			// for later tests.
			while (comments.length() > seeded) {
				comments.remove(seeded);
			}
		}
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		Activity project = openNewsFeed();
		Activity detail = openNews(project, "下周拜访三家重点客户");
		int count = stored("comments").length();
		// Content of only spaces counts as empty.
		Activity comment = write(detail, R.id.btn_comment, "  ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The writing screen stays open and nothing is stored.
		assertFalse(comment.isFinishing());
		assertEquals(count, stored("comments").length());
	}
}
