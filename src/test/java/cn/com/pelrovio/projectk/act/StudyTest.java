/*
 * Exercises the learning module from the home grid's entry through courses, exams, feedback forms,
 * discussions, documents, favourites, Q&A and downloads. Screens are driven by clicks and read
 * with shown(), which idles the main looper before collecting texts. Server state is checked in
 * StudyHandler.running, whose lists and sets hold records and keys such as "member:course" or
 * "member:type:id". view() and tap() cope with ActMain keeping hidden tabs' views and with list
 * rows that are not laid out. Tests that change shared server data change it back in finally
 * blocks.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.bc.pk.sd.act.ActMain;
import cn.com.bc.pk.sd.download.DownloadManager;
import cn.com.bc.pk.sd.download.DownloadService;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain_PPT;
import cn.com.bc.pk.sd.act.vedio.VideoViewActivity;
import cn.com.bc.pk.sd.act.course.DiscussionDetail;
import cn.com.bc.pk.sd.act.course.DiscussionNew;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.StudyHandler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The learning module (学习): sign in, open the home grid's entry, and work its courses, exams and feedback. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	/**
	 * Runs after every test and clears only the member id; other GlobalVar fields keep what the
	 * test left.
	 */
	@After
	public void endProcess() {
		// as when the app's process ends: the next test's sign-in finds no member from this one
		GlobalVar.UserInfo.member_id = "";
	}

	/**
	 * Idles the main looper before reading, so work posted to the UI thread shows up in the texts.
	 */
	static String shown(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		return StartApp.texts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/** Waits until the screen shows text and returns what it shows. */
	static String waitFor(Activity screen, String text) throws Exception {
		AppRun.waitUntil(() -> shown(screen).contains(text));
		assertTrue(shown(screen), shown(screen).contains(text));
		return shown(screen);
	}

	/** The view of id that the screen shows (ActMain keeps its hidden tabs' views). */
	static View view(Activity screen, int id) {
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.main_content);
		for (int i = 0; content != null && i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE && content.getChildAt(i).findViewById(id) != null) {
				return content.getChildAt(i).findViewById(id);
			}
		}
		return screen.findViewById(id);
	}

	/** Taps the row of the shown list (of id) that says text and returns the screen it opens. */
	static Activity open(Activity screen, int id, String text) throws Exception {
		tap(screen, id, text);
		return AppRun.followStartedActivity();
	}

	/** Taps the row of the shown list (of id) that says text. */
	static void tap(Activity screen, int id, String text) throws Exception {
		// A PullToRefreshListView wraps the real list, which is unwrapped so rows can be read and
		// clicked.
		View holder = view(screen, id);
		AdapterView<?> list = holder instanceof PullToRefreshListView ? ((PullToRefreshListView) holder).getRefreshableView() : (AdapterView<?>) holder;
		// Children are only the rows now laid out, so a child's adapter position is the first
		// visible position plus its index; with 3 as the first visible position, child 2 is
		// position 5.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (StartApp.texts(list.getChildAt(i), new StringBuilder()).indexOf(text) >= 0) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, position);
				return;
			}
		}
		// a row below the screen's end
		for (int position = 0; position < list.getCount(); position++) {
			// Builds each row from the adapter with no convertView, covering rows not laid out;
			// the row clicked is that freshly built view.
			View row = list.getAdapter().getView(position, null, list);
			if (StartApp.texts(row, new StringBuilder()).indexOf(text) >= 0) {
				list.performItemClick(row, position, position);
				return;
			}
		}
		// No row in the list or its adapter says the text; the message carries the whole screen.
		throw new AssertionError("no row " + text + " in " + shown(screen));
	}

	static Activity courses(String account) throws Exception {
		// Tab 2 of the learning home is the course list, and the wait makes sure it has loaded a
		// known course.
		Activity study = AppRun.openFunction(AppRun.signIn(account), "学习");
		study.findViewById(R.id.main_tab2).performClick();
		waitFor(study, "客户拜访技巧");
		return study;
	}

	@Test
	public void learningHomeShowsPathTypesAndCourses() throws Exception {
		// home is kept so the learning entry can be opened a second time below.
		Activity home = AppRun.signIn("zhangwei"), study = AppRun.openFunction(home, "学习");
		assertTrue(study instanceof ActMain);
		// the learning path: the member's newest trace first
		for (org.json.JSONObject trace : StudyHandler.running.traces) {
			if (trace.getString("member_id").equals("1001")) {
				waitFor(study, trace.getString("message"));
				break;
			}
		}
		study.findViewById(R.id.main_tab2).performClick();
		String all = waitFor(study, "高效会议");
		assertTrue(all, all.contains("Git 入门") && all.contains("客户拜访技巧") && all.contains("讲师：陈老师"));
		// The title's right button on the visible tab opens the course types, which filter the
		// list when tapped.
		view(study, R.id.title_image_r).performClick();
		AppRun.waitUntil(() -> shown(study).contains("技术"));
		tap(study, R.id.course_gridview, "技术");
		AppRun.waitUntil(() -> !shown(study).contains("高效会议"));
		assertTrue(shown(study), shown(study).contains("Git 入门") && !shown(study).contains("客户拜访技巧"));
		// the next opening takes the types from the phone's store
		Activity again = AppRun.openFunction(home, "学习");
		again.findViewById(R.id.main_tab2).performClick();
		waitFor(again, "高效会议");
		view(again, R.id.title_image_r).performClick();
		tap(again, R.id.course_gridview, "营销");
		AppRun.waitUntil(() -> !shown(again).contains("高效会议"));
		assertTrue(shown(again), shown(again).contains("客户拜访技巧") && !shown(again).contains("Git 入门"));
	}

	@Test
	public void turnedLearningHomeShowsItsTabOnce() throws Exception {
		Activity study = AppRun.openFunction(AppRun.signIn("zhangwei"), "学习");
		// the screen as the home grid opens it, held to be turned
		org.robolectric.android.controller.ActivityController<ActMain> screen = Robolectric.buildActivity(ActMain.class, study.getIntent()).setup();
		screen.get().findViewById(R.id.main_tab2).performClick();
		waitFor(screen.get(), "客户拜访技巧");
		// the phone turned: the screen is made again from the state it saved
		Activity turned = screen.recreate().get();
		waitFor(turned, "客户拜访技巧");
		ViewGroup content = (ViewGroup) turned.findViewById(R.id.main_content);
		int shown = 0;
		// After the rebuild exactly one child of main_content may be visible; restoring the tab
		// must not show a second one.
		for (int i = 0; i < content.getChildCount(); i++) {
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void courseDetailPraiseAndChooseShowInMyElectives() throws Exception {
		Activity study = courses("zhangwei");
		Activity detail = open(study, R.id.course_all_listview, "高效会议");
		waitFor(detail, "讲师：陈老师");
		detail.findViewById(R.id.course_detail_like_wrapper).performClick();
		waitFor(detail, "取消喜欢");
		// commended holds "member:course" keys, so this is member 1001 liking course 301; the
		// second tap removes it.
		assertTrue(StudyHandler.running.commended.contains("1001:301"));
		detail.findViewById(R.id.course_detail_like_wrapper).performClick();
		AppRun.waitUntil(() -> !StudyHandler.running.commended.contains("1001:301"));
		// The like count sits on the line after its label and returns to 0.
		waitFor(detail, "喜欢\n0");
		detail.findViewById(R.id.course_detail_choose).performClick();
		// The start-learning button appears once the course is chosen.
		AppRun.waitUntil(() -> detail.findViewById(R.id.course_detail_startlearn).isShown());
		assertTrue(ShadowToast.showedToast("选课成功"));
		assertTrue(StudyHandler.running.selected.contains("1001:301"));
		study.findViewById(R.id.main_tab1).performClick();
		// Tab 1 is the member's own area, where person_course lists the chosen courses.
		view(study, R.id.person_course).performClick();
		Activity mine = AppRun.followStartedActivity();
		waitFor(mine, "高效会议");
		assertTrue(shown(mine), !shown(mine).contains("Git 入门"));
	}

	/** Opens the exam of 高效会议 from its detail and starts it; the first question is answered 议程 (right). */
	static Activity startExam() throws Exception {
		Activity detail = open(courses("zhangwei"), R.id.course_all_listview, "高效会议");
		waitFor(detail, "考试");
		// The exam is an entry in the course detail's grid, opened like a list row.
		Activity exam = open(detail, R.id.course_detail_gridview, "考试");
		waitFor(exam, "高效会议测验");
		exam.findViewById(R.id.exam_btn_start).performClick();
		Activity test = AppRun.followStartedActivity();
		waitFor(test, "议程");
		((View) AppRun.findText(test.getWindow().getDecorView(), "议程").getParent()).performClick();
		// The progress text confirms one of the two questions is answered.
		waitFor(test, "已经完成1/2题");
		return test;
	}

	static void ok(int button) {
		// Clicks the button on the newest AlertDialog, then resets the record so
		// getLatestAlertDialog returns null until another dialog opens; waits elsewhere rely on
		// that.
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowAlertDialog.reset();
	}

	@Test
	public void examIsTakenAndScoredByTheServer() throws Exception {
		Activity test = startExam();
		AppRun.waitUntil(() -> test.findViewById(R.id.course_test_submit).isShown());
		((View) AppRun.findText(test.getWindow().getDecorView(), "结论").getParent()).performClick();
		test.findViewById(R.id.course_test_submit).performClick();
		// The first dialog asks to confirm submission.
		ok(DialogInterface.BUTTON_POSITIVE);
		// Both answers sent and a new dialog, the score dialog, are needed before the result is
		// read.
		AppRun.waitUntil(() -> !StudyHandler.running.examAnswers.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(50, StudyHandler.running.examAnswers.get(0).getInt("total"));
		assertEquals(1, StudyHandler.running.examAnswers.get(0).getInt("is_pass"));
		ok(DialogInterface.BUTTON_POSITIVE);
		// Confirming the score opens a result screen with the same total.
		waitFor(AppRun.followStartedActivity(), "你本次考试获得50分");
	}

	@Test
	public void examWithUnansweredQuestionIsNotSent() throws Exception {
		Activity test = startExam();
		// Answers held before the attempt; the count must not change.
		int sent = StudyHandler.running.examAnswers.size();
		AppRun.waitUntil(() -> test.findViewById(R.id.course_test_submit).isShown());
		test.findViewById(R.id.course_test_submit).performClick();
		// Submitting with the second question open shows a toast and no confirmation dialog.
		assertEquals("亲，你还有其他问题没有回答", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(sent, StudyHandler.running.examAnswers.size());
	}

	@Test
	public void feedbackFormIsAnsweredAndSent() throws Exception {
		Activity detail = open(courses("zhangwei"), R.id.course_all_listview, "高效会议");
		waitFor(detail, "反馈表");
		Activity form = open(detail, R.id.course_detail_gridview, "反馈表");
		// Nobody has answered yet, and the form has two questions.
		waitFor(form, "已有0人参与反馈（共2题）");
		form.findViewById(R.id.exam_btn_start).performClick();
		Activity test = AppRun.followStartedActivity();
		waitFor(test, "很有用");
		((View) AppRun.findText(test.getWindow().getDecorView(), "很有用").getParent()).performClick();
		AppRun.waitUntil(() -> test.findViewById(R.id.course_test_submit).isShown());
		for (String option : new String[] { "案例", "工具" }) {
			((View) AppRun.findText(test.getWindow().getDecorView(), option).getParent()).performClick();
		}
		test.findViewById(R.id.course_test_submit).performClick();
		ok(DialogInterface.BUTTON_POSITIVE);
		AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The answers are sent as stem id and answer pairs in question order.
		assertEquals("[{\"stem_id\":\"5011\",\"answer\":\"1\"},{\"stem_id\":\"5012\",\"answer\":\"1,3\"}]",
				StudyHandler.running.feedbackAnswers.get(0).getJSONArray("answer_list").toString());
		ok(DialogInterface.BUTTON_POSITIVE);
		AppRun.waitUntil(test::isFinishing);
		assertTrue(test.isFinishing());
	}

	/** Writes text on the discussion compose screen that screen's title button opens, and sends it. */
	static void compose(Activity screen, String text) throws Exception {
		screen.findViewById(R.id.title_image_r).performClick();
		// The intent is kept so the result can be handed back later with receiveResult.
		Intent started = shadowOf(screen).peekNextStartedActivity();
		Activity compose = AppRun.followStartedActivity();
		((EditText) compose.findViewById(R.id.discussion_new_edit)).setText(text);
		compose.findViewById(R.id.title_image_r).performClick();
		AppRun.waitUntil(compose::isFinishing);
		assertTrue(ShadowToast.showedToast("提交成功"));
		// the discussion screens keep a GET's answer 3 s (configCurrentHttpCacheExpiry)
		Thread.sleep(3000);
		// Only the detail screen waits for a result; the list screen is refreshed by pulling
		// instead.
		if (screen instanceof DiscussionDetail) {
			shadowOf(screen).receiveResult(started, DiscussionNew.resultCode, new Intent());
		}
	}

	@Test
	public void discussionListNewTopicAndReply() throws Exception {
		Activity detail = open(courses("lina"), R.id.course_all_listview, "高效会议");
		waitFor(detail, "讨论");
		Activity discussion = open(detail, R.id.course_detail_gridview, "讨论");
		waitFor(discussion, "会议超时了怎么办？");
		compose(discussion, "会议需要主持人吗？");
		// New discussions go to the head of the server list.
		assertEquals("会议需要主持人吗？", StudyHandler.running.discussions.get(0).getString("content"));
		((PullToRefreshListView) discussion.findViewById(R.id.discussion_listview)).setRefreshing();
		waitFor(discussion, "会议需要主持人吗？");
		Activity topic = open(discussion, R.id.discussion_listview, "会议超时了怎么办？");
		waitFor(topic, "指定一个计时的人。");
		compose(topic, "会前定好时长。");
		// A reply carries its topic's id, 801, as parent_id.
		assertEquals(801, StudyHandler.running.discussions.get(0).getInt("parent_id"));
		waitFor(topic, "会前定好时长。");
	}

	@Test
	public void informationCentreListsTheCourseFilesAndKeepsFavourites() throws Exception {
		Activity detail = open(courses("zhangwei"), R.id.course_all_listview, "高效会议");
		waitFor(detail, "资料");
		Activity information = open(detail, R.id.course_detail_gridview, "资料");
		waitFor(information, "会议纪要范例.pdf");
		// Two parents up from the file name's text is its list row, which holds the favourite
		// toggle.
		View row = (View) AppRun.findText(information.getWindow().getDecorView(), "会议议程模板.docx").getParent().getParent();
		row.findViewById(R.id.infomation_list_item_iscollect).performClick();
		// favs keys are "member:type:id", so this is member 1001 keeping document 701 as type 2.
		AppRun.waitUntil(() -> StudyHandler.running.favs.contains("1001:2:701"));
		assertTrue(StudyHandler.running.favs.contains("1001:2:701"));
		row.findViewById(R.id.infomation_list_item_iscollect).performClick();
		AppRun.waitUntil(() -> !StudyHandler.running.favs.contains("1001:2:701"));
		assertTrue(!StudyHandler.running.favs.contains("1001:2:701"));
		// a file opens the download screen, which the system finds by the action the app names
		tap(information, R.id.infomation_listview, "会议纪要范例.pdf");
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The package manager resolves that action to ActFileDownLoad.
		assertEquals(ActFileDownLoad.class.getName(), information.getPackageManager().resolveActivity(download, 0).activityInfo.name);
		// The download URL is the app's base address followed by the file's stored path.
		assertEquals(HttpAddress.GL_ADDRESS + "upload/info/minutes.pdf", download.getStringExtra("DownLoadUrl"));
	}

	@Test
	public void favouriteDocumentShowsInMyFavouritesAndIsRemoved() throws Exception {
		Activity study = courses("zhangwei");
		Activity detail = open(study, R.id.course_all_listview, "高效会议");
		waitFor(detail, "资料");
		Activity information = open(detail, R.id.course_detail_gridview, "资料");
		waitFor(information, "会议纪要范例.pdf");
		View row = (View) AppRun.findText(information.getWindow().getDecorView(), "会议纪要范例.pdf").getParent().getParent();
		row.findViewById(R.id.infomation_list_item_iscollect).performClick();
		AppRun.waitUntil(() -> StudyHandler.running.favs.contains("1001:2:702"));
		study.findViewById(R.id.main_tab1).performClick();
		// person_data opens the member's favourites, where only the document kept here may appear.
		view(study, R.id.person_data).performClick();
		Activity mine = AppRun.followStartedActivity();
		String shown = waitFor(mine, "会议纪要范例.pdf");
		assertTrue(shown, !shown.contains("会议议程模板.docx"));
		// Removing a favourite asks for confirmation in a dialog shown after the main looper is
		// idled.
		mine.findViewById(R.id.document_star).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(com.example.androidwidgetlibrary.R.id.pub_dialog_ok).performClick();
		AppRun.waitUntil(() -> !shown(mine).contains("会议纪要范例.pdf"));
		assertTrue(!StudyHandler.running.favs.contains("1001:2:702") && !shown(mine).contains("会议纪要范例.pdf"));
	}

	@Test
	public void myMessagesListMyDiscussionWhichOpensAndMyAnswers() throws Exception {
		Activity study = AppRun.openFunction(AppRun.signIn("lina"), "学习");
		// person_msn opens the member's messages; the first tab lists the member's own discussions
		// without their replies.
		view(study, R.id.person_msn).performClick();
		Activity messages = AppRun.followStartedActivity();
		String shown = waitFor(messages, "会议超时了怎么办？");
		assertTrue(shown, shown.contains("高效会议") && !shown.contains("指定一个计时的人。"));
		Activity topic = open(messages, R.id.myquestion_listview, "会议超时了怎么办？");
		assertTrue(topic instanceof DiscussionDetail);
		waitFor(topic, "指定一个计时的人。");
		// the answers tab lists the questions lina answered
		messages.findViewById(R.id.mymsg_tab3).performClick();
		shown = waitFor(messages, "新人如何快速熟悉业务？");
		assertTrue(shown, !shown.contains("会议超时了怎么办？") && !shown.contains("周报怎么写更清楚？"));
	}

	@Test
	public void courseWithdrawnAfterTheListShowsTheServersMessage() throws Exception {
		Activity study = courses("wangqiang");
		// The course list is the server's seed data, read directly.
		JSONArray courses = AppRun.server().store.seed.getJSONObject("study").getJSONArray("courses");
		// withdrawn where it stands (the other tests find the courses in their order)
		JSONObject withdrawn = courses.getJSONObject(2).put("course_id", "0");
		try {
			Activity detail = open(study, R.id.course_all_listview, "客户拜访技巧");
			AppRun.waitUntil(() -> ShadowToast.showedToast("记录不存在"));
			assertTrue(ShadowToast.showedToast("记录不存在"));
			assertTrue(shown(detail), !shown(detail).contains("讲师：李娜"));
		} finally {
			// Puts back the id, 303, that the course had before.
			withdrawn.put("course_id", "303");
		}
	}

	@Test
	public void chosenCoursePlaysItsVideo() throws Exception {
		Activity detail = open(courses("lina"), R.id.course_all_listview, "高效会议");
		// This account has already chosen the course, so start-learning shows without choosing.
		AppRun.waitUntil(() -> detail.findViewById(R.id.course_detail_startlearn).isShown());
		detail.findViewById(R.id.course_detail_startlearn).performClick();
		Activity video = AppRun.followStartedActivity();
		assertTrue(video instanceof VideoViewActivity);
		// the course's courseware (attachment 601) as the stand-in holds it
		String path = AppRun.server().store.seed.getJSONObject("study").getJSONArray("attachments").getJSONObject(0)
				.getJSONObject("data").getString("path");
		// The video URI joins the other module's HttpAddress.GL_ADDRESS with the courseware path
		// from seed attachment 0.
		assertEquals(cn.com.bc.pk.sd.http.HttpAddress.GL_ADDRESS + path,
				shadowOf((VideoView) video.findViewById(R.id.study_videoview)).getVideoURIString());
		// From the video, the course button opens the course's exam screen.
		video.findViewById(R.id.study_main_course).performClick();
		waitFor(AppRun.followStartedActivity(), "高效会议测验");
	}

	@Test
	public void downloadedCourseIsListedAndPlaysOffline() throws Exception {
		// a phone with its storage card in
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity detail = open(courses("liuyang"), R.id.course_all_listview, "Git 入门");
		waitFor(detail, "讲师：刘洋");
		detail.findViewById(R.id.course_detail_down).performClick();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		((View) AppRun.findText(ask.getWindow().getDecorView(), "立即下载")).performClick();
		Activity downloads = AppRun.followStartedActivity();
		String file = waitFor(downloads, "已下载");
		assertTrue(file, file.contains("Git 入门"));
		DownloadManager manager = DownloadService.getDownloadManager(detail);
		// The local path kept for course 302.
		String local = manager.getVideoLocalPath(302);
		// the file holds what the stand-in served for the courseware
		assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(local).toPath()), "UTF-8").contains("git.mp4"));
		// opened from the list and chosen, the course plays from the downloaded file
		ListView list = AppRun.find(downloads.getWindow().getDecorView(), ListView.class);
		// The first row of the downloads list opens the course's detail.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity opened = AppRun.followStartedActivity();
		waitFor(opened, "讲师：刘洋");
		Activity video = chooseAndLearn(opened);
		// Played from the local file instead of the server address.
		assertEquals(local, shadowOf((VideoView) video.findViewById(R.id.study_videoview)).getVideoURIString());
		// Removes the downloaded course so later runs start without it; this is not in a finally
		// block.
		manager.deleteDownVideoCourse(302);
	}

	/** Chooses the course on its detail, then starts learning it: the screen that opens. */
	static Activity chooseAndLearn(Activity detail) throws Exception {
		// Choosing is asynchronous; start-learning shows only when it has finished.
		detail.findViewById(R.id.course_detail_choose).performClick();
		AppRun.waitUntil(() -> detail.findViewById(R.id.course_detail_startlearn).isShown());
		detail.findViewById(R.id.course_detail_startlearn).performClick();
		return AppRun.followStartedActivity();
	}

	@Test
	public void slidesCoursesShowTheirPages() throws Exception {
		// a phone with its storage card in (the talk is kept there), that plays any talk as one of 60 s
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Every media source reports 60000 ms, which the slides screen shows as 00:01:00.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity study = courses("zhangwei");
		// One course opens ActStudyMain and the other ActStudyMain_PPT, each checked for its
		// class.
		for (String title : new String[] { "述职汇报", "代码评审" }) {
			Activity detail = open(study, R.id.course_all_listview, title);
			waitFor(detail, "讲师：" + (title.equals("述职汇报") ? "张伟" : "刘洋"));
			Activity slides = chooseAndLearn(detail);
			assertEquals(title.equals("述职汇报") ? ActStudyMain.class : ActStudyMain_PPT.class, slides.getClass());
			// the talk's length, as the player tells it
			waitFor(slides, title.equals("述职汇报") ? "00:01:00" : title);
			// the first page's picture, as the stand-in serves it
			android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) slides.findViewById(R.id.pptview_viewpager);
			// Waits for the pager's first page and its loaded image; the served picture is 320
			// pixels wide.
			AppRun.waitUntil(() -> pages.getChildCount() > 0
					&& ((android.widget.ImageView) pages.getChildAt(0).findViewById(R.id.ppt_img)).getDrawable() != null);
			assertEquals(320, ((android.widget.ImageView) pages.getChildAt(0).findViewById(R.id.ppt_img)).getDrawable().getIntrinsicWidth());
			// left: the talk stops
			slides.finish();
			// Under Robolectric finish() only marks the activity, so pause and destroy are called
			// by hand to stop the talk before the next course.
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(slides);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(slides);
		}
	}

	@Test
	public void slidesCourseReachesItsLastPage() throws Exception {
		Activity detail = open(courses("zhangwei"), R.id.course_all_listview, "代码评审");
		waitFor(detail, "讲师：刘洋");
		Activity slides = chooseAndLearn(detail);
		waitFor(slides, "代码评审");
		// the slides have three pages; the last one is reached too
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) slides.findViewById(R.id.pptview_viewpager);
		// Pages are zero-based, so item 2 is the third and last page.
		pages.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pages.getCurrentItem());
	}

	/** Opens the member's Q&A question of title from my messages on the learning home study. */
	static Activity myQuestion(Activity study, String title) throws Exception {
		// person_msn opens my messages, whose question list holds the member's Q&A questions.
		view(study, R.id.person_msn).performClick();
		Activity messages = AppRun.followStartedActivity();
		waitFor(messages, title);
		return open(messages, R.id.myquestion_listview, title);
	}

	/** Taps button for the reply screen, writes text there and sends it; screen gets the reply screen's result. */
	static void reply(Activity screen, int button, String text) throws Exception {
		screen.findViewById(button).performClick();
		// The intent is kept so the result of the reply screen can go back to the screen.
		Intent started = shadowOf(screen).peekNextStartedActivity();
		Activity relay = AppRun.followStartedActivity();
		((EditText) relay.findViewById(R.id.edit_input)).setText(text);
		relay.findViewById(R.id.title_image_r).performClick();
		AppRun.waitUntil(relay::isFinishing);
		// Robolectric does not deliver results, so the reply screen's own result code is handed
		// over by hand.
		shadowOf(screen).receiveResult(started, shadowOf(relay).getResultCode(), new Intent());
	}

	/**
	 * Replies are appended, so the last entry is the newest; this throws if there are none.
	 */
	static JSONObject lastReply() {
		return StudyHandler.running.replies.get(StudyHandler.running.replies.size() - 1);
	}

	@Test
	public void questionIsAnsweredAndAnAnswerCommented() throws Exception {
		Activity question = myQuestion(AppRun.openFunction(AppRun.signIn("zhangwei"), "学习"), "新人如何快速熟悉业务？");
		waitFor(question, "先读产品手册，再跟一次客户拜访。");
		// Pulls the digits before 条答案 out of all the screen text ((?s) lets . cross lines), so
		// "3条答案" gives 3. Without that text the string is unchanged and parseInt throws.
		int answers = Integer.parseInt(shown(question).replaceAll("(?s).*?(\\d+)条答案.*", "$1"));
		reply(question, R.id.title_image_r, "安排一位老同事带他。");
		waitFor(question, (answers + 1) + "条答案");
		assertTrue(shown(question).contains("安排一位老同事带他。"));
		// A direct answer to question 901 has parent_reply_id 0.
		assertEquals("901:0:安排一位老同事带他。", lastReply().optString("question_id") + ":" + lastReply().optString("parent_reply_id") + ":" + lastReply().optString("content"));
		Activity answer = open(question, R.id.listview, "先读产品手册");
		waitFor(answer, "同意，再看看过往的会议纪要。");
		// The comment icon on an answer opens the same reply screen, and its reply is tied to that
		// answer.
		reply(answer, R.id.commentnum_image, "谢谢建议。");
		assertTrue(ShadowToast.showedToast("评论成功"));
		waitFor(answer, "谢谢建议。");
		// A comment's parent is the answer's id, 951.
		assertEquals(951, lastReply().optInt("parent_reply_id"));
	}

	@Test
	public void answerIsPraisedAndItsQuestionKeptAsFavourite() throws Exception {
		Activity study = AppRun.openFunction(AppRun.signIn("zhangwei"), "学习");
		Activity question = myQuestion(study, "新人如何快速熟悉业务？");
		waitFor(question, "先读产品手册，再跟一次客户拜访。");
		Activity answer = open(question, R.id.listview, "先读产品手册");
		waitFor(answer, "同意，再看看过往的会议纪要。");
		TextView praises = (TextView) answer.findViewById(R.id.m_fav);
		answer.findViewById(R.id.m_fav_image).performClick();
		// praised holds "member:answer" keys; the count text goes to 1, then back to 0 on the
		// second tap.
		AppRun.waitUntil(() -> StudyHandler.running.praised.contains("1001:951") && ShadowToast.showedToast("操作成功"));
		assertEquals("1", praises.getText().toString());
		answer.findViewById(R.id.m_fav_image).performClick();
		AppRun.waitUntil(() -> !StudyHandler.running.praised.contains("1001:951"));
		assertEquals("0", praises.getText().toString());
		answer.findViewById(R.id.save_tv_image).performClick();
		// Keeps the answer's question 901 as a type 1 favourite of member 1001.
		AppRun.waitUntil(() -> StudyHandler.running.favs.contains("1001:1:901"));
		// my favourites list the question; removed there, it is gone on their next opening
		view(study, R.id.person_data).performClick();
		Activity mine = AppRun.followStartedActivity();
		// Tab 1 of the favourites screen lists questions.
		mine.findViewById(R.id.main_tab1).performClick();
		waitFor(mine, "新人如何快速熟悉业务？");
		mine.findViewById(R.id.mycollect_collectico).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(com.example.androidwidgetlibrary.R.id.pub_dialog_ok).performClick();
		AppRun.waitUntil(() -> !shown(mine).contains("新人如何快速熟悉业务？"));
		// Opening the favourites again reloads them from the server rather than reusing the
		// earlier screen.
		view(study, R.id.person_data).performClick();
		Activity again = AppRun.followStartedActivity();
		again.findViewById(R.id.main_tab1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = again.findViewById(R.id.question_listview);
		// Waits until the reload ends, so the absence check does not pass on a list that has not
		// loaded yet.
		AppRun.waitUntil(() -> !list.isRefreshing());
		assertTrue(!StudyHandler.running.favs.contains("1001:1:901") && !shown(again).contains("新人如何快速熟悉业务？"));
	}

	@Test
	public void favouriteQuestionOpensTheRowTapped() throws Exception {
		AppRun.server();
		// favourites: 902, not answered yet (the list leaves it out), then 901
		java.util.Collections.swap(StudyHandler.running.questions, 0, 1);
		StudyHandler.running.favs.add("1001:1:902");
		StudyHandler.running.favs.add("1001:1:901");
		try {
			Activity study = AppRun.openFunction(AppRun.signIn("zhangwei"), "学习");
			view(study, R.id.person_data).performClick();
			Activity mine = AppRun.followStartedActivity();
			mine.findViewById(R.id.main_tab1).performClick();
			waitFor(mine, "新人如何快速熟悉业务？");
			// Tapping 901's row must open 901, not the question at that position in the server
			// data.
			Activity question = open(mine, R.id.question_listview, "新人如何快速熟悉业务？");
			String shown = waitFor(question, "新人如何快速熟悉业务？");
			assertTrue(shown, !shown.contains("周报怎么写更清楚？"));
		} finally {
			// Removes the added favourites and swaps the questions back.
			StudyHandler.running.favs.remove("1001:1:902");
			StudyHandler.running.favs.remove("1001:1:901");
			java.util.Collections.swap(StudyHandler.running.questions, 0, 1);
		}
	}

	@Test
	public void emptyAnswerIsRefused() throws Exception {
		Activity question = myQuestion(AppRun.openFunction(AppRun.signIn("zhangwei"), "学习"), "新人如何快速熟悉业务？");
		// Replies held before the attempt; an empty reply must not add one.
		int held = StudyHandler.running.replies.size();
		question.findViewById(R.id.title_image_r).performClick();
		Activity relay = AppRun.followStartedActivity();
		// Sending with nothing written shows a toast and keeps the reply screen open.
		relay.findViewById(R.id.title_image_r).performClick();
		assertEquals("你还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		assertTrue(!relay.isFinishing());
		assertEquals(held, StudyHandler.running.replies.size());
	}
}
