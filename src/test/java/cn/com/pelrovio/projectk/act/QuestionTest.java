/*
 * Drives the question-and-answer screens end to end under Robolectric. Each test signs in through
 * AppRun, opens the entry from the home grid, then taps rows, buttons and menu entries, checking
 * both what the screens draw and what the in-process QuestionHandler stored. The static helpers
 * build on one another: content picks the visible fragment's view, shown draws the window and
 * collects its texts, items reads the adapter's QuestionBean contents, and row and open scroll to
 * a row and tap it. Tests that change QuestionHandler.running's lists, its routes or the network
 * limit put them back in finally blocks. endProcess clears the member id after every test.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.act.question.QNewORCommentAct;
import cn.com.pelrovio.projectk.act.question.QuestionMainAct;
import cn.com.pelrovio.projectk.act.question.QuestionMyAndFavFg;
import cn.com.pelrovio.projectk.act.question.QuestionBean;
import cn.com.pelrovio.projectk.act.question.QuestionDetialAct;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.BackendServer;
import cn.com.pelrovio.projectk.server.QuestionHandler;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.androidquery.callback.AjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Q&A (问答): sign in, open the home grid's entry, and work its lists, detail and compose screens. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void endProcess() {
		// as when the app's process ends: the next test's sign-in finds no member from this one
		GlobalVar.UserInfo.member_id = "";
	}

	/** What the screen shows now: the question screen's shown fragment, or the whole window. */
	static View content(Activity screen) {
		// For any other activity, or when no fragment of QuestionMainAct is visible, the whole
		// decor view is returned instead.
		if (screen instanceof QuestionMainAct) {
			// The null check below skips empty slots that the fragment manager's list can hold.
			for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
				if (fragment != null && fragment.isVisible()) {
					// The first visible fragment in the manager's order wins.
					return fragment.getView();
				}
			}
		}
		return screen.getWindow().getDecorView();
	}

	/** The screen laid out and drawn as a phone's frame (its list rows and layout animations run so), and its texts. */
	static String shown(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// Gives the draw pass a current time in the view's attach info, as a real frame would.
		// This assumes the decor view is attached, so that its mAttachInfo is set.
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		// The bitmap takes the decor's size, so the window must already be laid out: createBitmap
		// throws on a zero width or height.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// Texts are collected from content rather than from the decor, so a QuestionMainAct
		// contributes only its visible fragment's texts.
		return StartApp.texts(content(screen), new StringBuilder()).toString();
	}

	/**
	 * Looked up afresh on every call through content, so after a menu switch it finds the newly
	 * visible fragment's list. getRefreshableView unwraps the pull-to-refresh wrapper to the real
	 * ListView.
	 */
	static ListView list(Activity screen) {
		return ((PullToRefreshListView) content(screen).findViewById(R.id.public_listview)).getRefreshableView();
	}

	/** The contents of the items the screen's list holds, in order. */
	static List<String> items(Activity screen) {
		// Draws first, so that rows and any pending animation step are in place before the adapter
		// is read.
		shown(screen);
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < list(screen).getCount(); i++) {
			// Items that are not QuestionBean are skipped. Callers turn an index here into a list
			// position by adding the header count, which holds only while every non-header item is
			// a QuestionBean.
			if (list(screen).getAdapter().getItem(i) instanceof QuestionBean) {
				contents.add(((QuestionBean) list(screen).getAdapter().getItem(i)).getContent());
			}
		}
		return contents;
	}

	/** The shown row of the screen's list that says text. */
	static View row(Activity screen, String text) {
		ListView list = list(screen);
		// Puts the item at the top. For example, one header and the text at index 3 selects
		// position 4. A missing text gives index -1, the loop below finds no row, and the method
		// throws.
		list.setSelection(list.getHeaderViewsCount() + items(screen).indexOf(text));
		// Lets the main looper run the layout work the selection posted before the list is drawn
		// and its children are read.
		shadowOf(Looper.getMainLooper()).idle();
		shown(screen);
		// Only rows currently on screen are children, which is why the list is scrolled first.
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row matches if the text appears anywhere in its texts, so a prefix such as the
			// start of an answer finds that answer's row.
			if (StartApp.texts(list.getChildAt(i), new StringBuilder()).indexOf(text) >= 0) {
				return list.getChildAt(i);
			}
		}
		// The message carries the screen's texts so a failure shows what was there.
		throw new AssertionError("no row " + text + " in " + shown(screen));
	}

	/** Taps the item that says text in the screen's list and returns the screen it opens. */
	static Activity open(Activity screen, String text) throws Exception {
		View row = row(screen, text);
		// The same header-plus-index position as in row, passed both as position and as id.
		int position = list(screen).getHeaderViewsCount() + items(screen).indexOf(text);
		list(screen).performItemClick(row, position, position);
		// The tap starts an activity; this returns it.
		return AppRun.followStartedActivity();
	}

	static Activity openQuestions(Activity home) throws Exception {
		Activity qa = AppRun.openFunction(home, "问答");
		// Waits both for a seeded question and for the category list, so tests start on a loaded
		// list whose category bar can be tapped.
		AppRun.waitUntil(() -> items(qa).contains("年假怎么申请？") && !QuestionMainAct.getCategorys(qa).isEmpty());
		return qa;
	}

	/** Writes text on the compose screen after what is there and sends it; returns the result it hands back. */
	static Intent send(Activity compose, String text) throws Exception {
		((EditText) compose.findViewById(R.id.edt_content)).append(text);
		// title_right is the compose screen's send button.
		compose.findViewById(R.id.title_right).performClick();
		// Robolectric does not pass a finished activity's result on by itself. The tests hand this
		// intent to the opener with receiveResult.
		AppRun.waitUntil(compose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
		return shadowOf(compose).getResultIntent();
	}

	/**
	 * Keeps the items whose key, read with getString, equals value, and returns their content in
	 * stored order. An item lacking key makes getString throw JSONException.
	 */
	static List<String> contents(List<JSONObject> stored, String key, String value) throws Exception {
		List<String> contents = new ArrayList<String>();
		for (JSONObject item : stored) {
			if (item.getString(key).equals(value)) {
				contents.add(item.getString("content"));
			}
		}
		return contents;
	}

	@Test
	public void questionsByCategory() throws Exception {
		Activity home = AppRun.signIn("zhangwei");
		// Finished at once, because only the load that this first visit triggers is wanted.
		AppRun.openFunction(home, "问答").finish();
		// the categories come with the first visit; the list shows them from the next one
		Activity qa = openQuestions(home);
		// Before filtering, every category-2 question must already be in the full list. After the
		// tap, they must be the whole list in the same order.
		assertTrue(items(qa).containsAll(contents(QuestionHandler.running.questions, "category_id", "2")));
		AppRun.findText(qa.findViewById(R.id.question_categorylay), "技术").performClick();
		// Waiting for a known other-category question to leave and for the list to be non-empty
		// ensures the filtered load has replaced the list, not merely cleared it.
		AppRun.waitUntil(() -> !items(qa).contains("年假怎么申请？") && !items(qa).isEmpty());
		assertEquals(contents(QuestionHandler.running.questions, "category_id", "2"), items(qa));
		assertTrue(shown(qa).contains("测试服务器的账号找谁开？"));
		assertFalse(shown(qa).contains("年假怎么申请？"));
	}

	@Test
	public void askWithCategoryAndPeople() throws Exception {
		Activity qa = openQuestions(AppRun.signIn("zhangwei"));
		qa.findViewById(R.id.title_right).performClick();
		Activity compose = AppRun.followStartedActivity();
		assertTrue(shown(compose).contains("提问"));
		compose.findViewById(R.id.img_category).performClick();
		ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem);
		// Dialog item 2 is expected to store category_id 3 (checked below) and to show its label
		// on the compose screen.
		categories.performItemClick(null, 2, 2);
		assertTrue(shown(compose).contains("销售"));
		compose.findViewById(R.id.img_alt).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(ActMemberSelect.class.getName(), pick.getComponent().getClassName());
		SortModel person = new SortModel();
		// Type 0 marks a person, with a member id and name. ReportTest uses type 1 for a
		// department.
		person.setType(0);
		person.setMember_id("1004");
		person.setMember_name("刘洋");
		HashSet<SortModel> chosen = new HashSet<SortModel>();
		chosen.add(person);
		// Hands the pick back under "selectMembers" the way ActMemberSelect's result would be.
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectMembers", chosen));
		Intent result = send(compose, "周会改到几点？");
		// New questions are stored at index 0. The stored content gains the picked person's "@name
		// " before the typed text, and member_id 1001 is the signed-in zhangwei.
		JSONObject stored = QuestionHandler.running.questions.get(0);
		assertEquals("@刘洋 周会改到几点？", stored.getString("content"));
		assertEquals(3, stored.getInt("category_id"));
		assertEquals("1001", stored.getString("member_id"));
		// Passes the compose result to the list screen, which is expected to put the new question
		// at the top.
		shadowOf(qa).receiveResult(compose.getIntent(), Activity.RESULT_OK, result);
		AppRun.waitUntil(() -> items(qa).get(0).equals("@刘洋 周会改到几点？"));
		assertEquals("@刘洋 周会改到几点？", items(qa).get(0));
		assertTrue(shown(qa).contains("@刘洋 周会改到几点？"));
	}

	@Test
	public void emptyQuestionIsRefused() throws Exception {
		Activity qa = openQuestions(AppRun.signIn("lina"));
		// Counted before, so the refused send must leave the store's size unchanged.
		int asked = QuestionHandler.running.questions.size();
		qa.findViewById(R.id.title_right).performClick();
		Activity compose = AppRun.followStartedActivity();
		// Sends with the content field left empty.
		compose.findViewById(R.id.title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());
		assertEquals(asked, QuestionHandler.running.questions.size());
	}

	@Test
	public void detailAnswerAndComment() throws Exception {
		Activity qa = openQuestions(AppRun.signIn("lina"));
		Activity detail = open(qa, "年假怎么申请？");
		AppRun.waitUntil(() -> items(detail).contains("在审批里提交请假单，类型选年假。"));
		assertTrue(shown(detail).contains("问题详情"));
		assertTrue(shown(detail).contains("年假怎么申请？"));
		// answer the question
		detail.findViewById(R.id.title_right).performClick();
		Activity compose = AppRun.followStartedActivity();
		Intent answer = send(compose, "三天以内部门经理批。");
		// Replies are also stored newest first. An answer has parent_id 0, and question_id 1 is
		// the question opened.
		JSONObject stored = QuestionHandler.running.replies.get(0);
		assertEquals("三天以内部门经理批。", stored.getString("content"));
		assertEquals(1, stored.getInt("question_id"));
		assertEquals(0, stored.getInt("parent_id"));
		shadowOf(detail).receiveResult(compose.getIntent(), Activity.RESULT_OK, answer);
		// Asserted without waiting, so the detail screen must add the returned answer at once,
		// without a reload.
		assertEquals("三天以内部门经理批。", items(detail).get(0));
		// comment on 张伟's answer
		row(detail, "在审批里提交请假单").findViewById(R.id.bt_reply).performClick();
		compose = AppRun.followStartedActivity();
		assertTrue(shown(compose).contains("评论-张伟回答"));
		Intent comment = send(compose, "谢谢！");
		stored = QuestionHandler.running.replies.get(0);
		assertEquals("谢谢！", stored.getString("content"));
		// parent_id 11 is the reply id of the answer the comment is under.
		assertEquals(11, stored.getInt("parent_id"));
		shadowOf(detail).receiveResult(compose.getIntent(), Activity.RESULT_OK, comment);
		// The expected count comes from the store, the new comment included, so the row must show
		// every comment under reply 11.
		int comments = 0;
		for (JSONObject reply : QuestionHandler.running.replies) {
			comments += reply.getInt("parent_id") == 11 ? 1 : 0;
		}
		assertEquals(String.valueOf(comments),
				((TextView) row(detail, "在审批里提交请假单").findViewById(R.id.txt_replynum)).getText().toString());
	}

	@Test
	public void praiseAndCollect() throws Exception {
		Activity qa = openQuestions(AppRun.signIn("wangqiang"));
		// The store keeps collections as "member:question"; 1003 is wangqiang and 2 is the tapped
		// question.
		row(qa, "测试服务器的账号找谁开？").findViewById(R.id.bt_collect).performClick();
		AppRun.waitUntil(() -> QuestionHandler.running.collected.contains("1003:2"));
		assertTrue(QuestionHandler.running.collected.contains("1003:2"));
		// Goes to 2 because the store already holds zhangwei's "1001:2", which the favourites test
		// restores.
		assertEquals("2", ((TextView) row(qa, "测试服务器的账号找谁开？").findViewById(R.id.txt_collectnum)).getText().toString());
		Activity detail = open(qa, "测试服务器的账号找谁开？");
		AppRun.waitUntil(() -> items(detail).contains("找研发部的刘洋。"));
		row(detail, "找研发部的刘洋。").findViewById(R.id.bt_praise).performClick();
		// Praises are kept as "member:reply"; 12 is the tapped answer's id.
		AppRun.waitUntil(() -> QuestionHandler.running.praised.contains("1003:12"));
		assertTrue(QuestionHandler.running.praised.contains("1003:12"));
		assertEquals("1", ((TextView) row(detail, "找研发部的刘洋。").findViewById(R.id.txt_praisenum)).getText().toString());
	}

	/** Taps the sliding menu's entry at position, titled title, and returns what its list then holds. */
	static List<String> menu(Activity qa, int position, String title) throws Exception {
		ListView menu = (ListView) ((BaseFragActivity) qa).getSlidChildView(R.id.menu_list);
		// Checks the title at that position first, so a reordered menu fails here rather than in a
		// later comparison.
		assertEquals(title, ((SlideMenuBean) menu.getAdapter().getItem(position)).getContent());
		menu.performItemClick(null, position, position);
		// Waits until the fragment's first text is the title and its list has loaded.
		AppRun.waitUntil(() -> shown(qa).startsWith(title) && !items(qa).isEmpty());
		return items(qa);
	}

	@Test
	public void mine() throws Exception {
		Activity qa = openQuestions(AppRun.signIn("zhangwei"));
		// Only answers (parent_id 0) count for the third menu list; comments are left out.
		List<JSONObject> answers = new ArrayList<JSONObject>();
		for (JSONObject reply : QuestionHandler.running.replies) {
			if (reply.getInt("parent_id") == 0) {
				answers.add(reply);
			}
		}
		List<String> asked = contents(QuestionHandler.running.questions, "member_id", "1001");
		assertEquals(asked, menu(qa, 1, "我的提问"));
		// zhangwei's only seeded favourite is question 2.
		assertEquals(Arrays.asList("测试服务器的账号找谁开？"), menu(qa, 2, "我的收藏"));
		assertEquals(contents(answers, "member_id", "1001"), menu(qa, 3, "我的回答"));
		List<String> mentions = menu(qa, 4, "@我的");
		assertTrue(mentions.contains("@张伟 下季度的销售目标什么时候定？"));
		assertTrue(mentions.contains("@张伟 审批流程在哪里看？"));
		// Every mention listed must name zhangwei.
		for (String mention : mentions) {
			assertTrue(mention.contains("@张伟"));
		}
		// a comment that @s me opens the answer it is under
		Activity answer = open(qa, "@张伟 审批流程在哪里看？");
		AppRun.waitUntil(() -> items(answer).contains("@张伟 审批流程在哪里看？"));
		assertTrue(items(answer).contains("@张伟 审批流程在哪里看？"));
		assertTrue(shown(answer).contains("回答详情"));
		assertTrue(shown(answer).contains("在审批里提交请假单，类型选年假。"));
	}

	@Test
	public void myQuestionsStayShownWhenTheSystemRecreatesTheScreen() throws Exception {
		AppRun.signIn("zhangwei");
		// Built directly rather than from the home grid; setup runs create through resume.
		ActivityController<QuestionMainAct> controller = Robolectric.buildActivity(QuestionMainAct.class).setup();
		List<String> asked = menu(controller.get(), 1, "我的提问");
		// Destroys the activity and rebuilds it from its saved state, so getFragments below
		// returns restored fragments.
		controller.recreate();
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
			if (fragment instanceof QuestionMyAndFavFg) {
				// The restored fragment must reload its data and keep its title as the first text.
				AppRun.waitUntil(() -> StartApp.texts(fragment.getView(), new StringBuilder()).toString().contains(asked.get(0)));
				assertTrue(StartApp.texts(fragment.getView(), new StringBuilder()).toString().startsWith("我的提问"));
				return;
			}
		}
		throw new AssertionError("no list of my questions");
	}

	/** Pulls the screen's list up for the next page while the server answers address with an error, as when the connection drops; returns what the list then holds. */
	static List<String> pullUpFailing(Activity qa, String address) throws Exception {
		// The server's routes are read by reflection and keyed by URL path, hence getPath below.
		Map<String, BackendServer.Route> routes = ReflectionHelpers.getField(AppRun.server(), "routes");
		String path = URI.create(address).getPath();
		BackendServer.Route route = routes.get(path);
		// Every request to this path now throws JSONException.
		routes.put(path, request -> {
			throw new JSONException("connection lost");
		});
		try {
			// Counted before, so the wait below sees a new toast rather than an old one.
			int toasts = ShadowToast.shownToastCount();
			PullToRefreshListView pull = (PullToRefreshListView) content(qa).findViewById(R.id.public_listview);
			((PullToRefreshBase.OnRefreshListener2) ReflectionHelpers.getField(pull, "mOnRefreshListener2")).onPullUpToRefresh(pull);
			AppRun.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
			return items(qa);
		} finally {
			// Puts the real route back even when an assertion failed.
			routes.put(path, route);
		}
	}

	@Test
	public void aFailedPullUpKeepsTheListAsItWas() throws Exception {
		Activity qa = openQuestions(AppRun.signIn("zhangwei"));
		List<String> shown = items(qa);
		// The unfiltered list pages through QUESTION_LIST. The four menu lists below page through
		// QUESTION_MY.
		assertEquals(shown, pullUpFailing(qa, HttpAddress.QUESTION_LIST));
		String[] titles = { "我的提问", "我的收藏", "我的回答", "@我的" };
		// Positions 1 to 4 pair with titles[0] to titles[3].
		for (int position = 1; position <= titles.length; position++) {
			shown = menu(qa, position, titles[position - 1]);
			assertEquals(titles[position - 1], shown, pullUpFailing(qa, HttpAddress.QUESTION_MY));
		}
	}

	@Test
	public void leavingAQuestionKeepsItsAnswerCount() throws Exception {
		List<JSONObject> answers = new ArrayList<JSONObject>();
		// Eleven answers, reply ids 100 to 110, to question 4 by member 1002, with rising
		// createtime.
		for (int i = 0; i < 11; i++) {
			answers.add(new JSONObject().put("reply_id", 100 + i).put("question_id", 4).put("parent_id", 0)
					.put("member_id", "1002").put("content", "去海边" + i).put("createtime", 1765340100L + i));
		}
		AppRun.server();
		// Added at the front, where the store keeps its newest replies.
		QuestionHandler.running.replies.addAll(0, answers);
		try {
			Activity qa = openQuestions(AppRun.signIn("lina"));
			assertEquals("11", ((TextView) row(qa, "下月团建大家想去哪里？").findViewById(R.id.txt_replynum)).getText().toString());
			Activity detail = open(qa, "下月团建大家想去哪里？");
			// The detail screen shows a first page of 10 of the 11 answers, while the list row
			// says 11.
			AppRun.waitUntil(() -> items(detail).size() == 10);
			// answer it, then go back to the list
			detail.findViewById(R.id.title_right).performClick();
			Activity compose = AppRun.followStartedActivity();
			shadowOf(detail).receiveResult(compose.getIntent(), Activity.RESULT_OK, send(compose, "去爬山。"));
			// title_left leaves the detail screen, whose result is expected to carry the new
			// answer count.
			detail.findViewById(R.id.title_left).performClick();
			shadowOf(qa).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
			// 11 seeded answers plus the one sent gives 12.
			assertEquals("12", ((TextView) row(qa, "下月团建大家想去哪里？").findViewById(R.id.txt_replynum)).getText().toString());
		} finally {
			// Drops every reply to question 4, which takes out both the added answers and the one
			// sent.
			QuestionHandler.running.replies.removeIf(reply -> reply.optInt("question_id") == 4);
		}
	}

	@Test
	public void unfavouritingTwoQuestionsAtOnceDropsBoth() throws Exception {
		AppRun.server();
		// A second favourite for zhangwei, beside the seeded "1001:2".
		QuestionHandler.running.collected.add("1001:1");
		// one call at a time, so the answers come back in the order of the taps
		AjaxCallback.setNetworkLimit(1);
		try {
			Activity qa = openQuestions(AppRun.signIn("zhangwei"));
			assertEquals(Arrays.asList("测试服务器的账号找谁开？", "年假怎么申请？"), menu(qa, 2, "我的收藏"));
			// Both buttons are taken before either tap, since removing the first row may relayout
			// the list and reuse rows.
			View first = row(qa, "测试服务器的账号找谁开？").findViewById(R.id.bt_collect);
			View second = row(qa, "年假怎么申请？").findViewById(R.id.bt_collect);
			first.performClick();
			second.performClick();
			// Both questions must leave the list, not just the one whose answer came back last.
			AppRun.waitUntil(() -> items(qa).isEmpty());
			assertEquals(Arrays.asList(), items(qa));
			assertFalse(QuestionHandler.running.collected.contains("1001:1"));
			assertFalse(QuestionHandler.running.collected.contains("1001:2"));
		} finally {
			// Restores the seeded favourites: "1001:1" was added here and "1001:2" is the seed's.
			QuestionHandler.running.collected.remove("1001:1");
			QuestionHandler.running.collected.add("1001:2");
			AjaxCallback.setNetworkLimit(4);
		}
	}

	@Test
	public void aQuestionAmongCommentsThatMentionMeCanBeCollected() throws Exception {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		// Nine comments, reply ids 200 to 208, under reply 11 by member 1004. Each mentions
		// zhangwei, pushing the mentioned question further down the list.
		for (int i = 0; i < 9; i++) {
			comments.add(new JSONObject().put("reply_id", 200 + i).put("question_id", 1).put("parent_id", 11)
					.put("member_id", "1004").put("content", "@张伟 还要附证明吗？" + i).put("createtime", 1765340100L + i));
		}
		AppRun.server();
		QuestionHandler.running.replies.addAll(0, comments);
		try {
			Activity qa = openQuestions(AppRun.signIn("zhangwei"));
			assertTrue(menu(qa, 4, "@我的").contains("@张伟 下季度的销售目标什么时候定？"));
			// scrolled to as a finger does: the rows that leave the top are reused for the ones that come in
			ListView list = list(qa);
			// Scrolls by half the list's height at most 20 times, stopping once the question's
			// text is among the shown rows.
			for (int i = 0; i < 20 && StartApp.texts(list, new StringBuilder()).indexOf("@张伟 下季度的销售目标什么时候定？") < 0; i++) {
				list.scrollListBy(list.getHeight() / 2);
				shown(qa);
			}
			View question = row(qa, "@张伟 下季度的销售目标什么时候定？");
			// Both buttons must show on the question row even when that row was reused from a
			// comment row.
			assertEquals(View.VISIBLE, question.findViewById(R.id.bt_collect).getVisibility());
			assertEquals(View.VISIBLE, question.findViewById(R.id.bt_reply).getVisibility());
		} finally {
			QuestionHandler.running.replies.removeAll(comments);
		}
	}
}
