/*
 * Drives the notice and salary-sheet screens end to end under Robolectric against the in-process
 * backend from AppRun.server(). The tests check both what the screens show and what the backend
 * store holds afterwards. Every test reads and changes the "notice" seed object kept in state, so
 * assertions about stored announcements and salary sheets look at the same JSON the server answers
 * from. The helpers work in a chain: open signs in and waits for the user's name before opening a
 * home-grid entry, rows waits for the list to fill, row and tapRow turn a data index into a list
 * position past the pull-to-refresh header, and screen flattens a window's texts.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.notice.Notice_New;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * The live "notice" section of the server's seed. Edits made here are seen by the very next
	 * request the screens make.
	 */
	private JSONObject state;

	@Before
	public void startBackend() throws Exception {
		// Fetched from the running server before each test, so each test works on the store the
		// screens will query.
		state = AppRun.server().store.seed.getJSONObject("notice");
		// Cleared so that open's wait on the member name only passes once this sign-in has loaded
		// the user's details, not because of a name left by an earlier test.
		GlobalVar.UserInfo.member_name = "";
	}

	/** Signs in as account and opens the home grid's entry label once the user's details are in. */
	static Activity open(String account, String name, String label) throws Exception {
		Activity home = AppRun.signIn(account);
		// The name matching is the sign that sign-in has finished fetching the profile. Opening
		// the entry earlier could show the screen before the user is known.
		AppRun.waitUntil(() -> GlobalVar.UserInfo.member_name.equals(name));
		return AppRun.openFunction(home, label);
	}

	static ListView rows(Activity screen) throws Exception {
		// The layout id names the pull-to-refresh wrapper, and rows and positions are read from
		// the inner ListView it wraps.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.notice_listview)).getRefreshableView();
		// A count above two means at least one data row has arrived besides the header and footer,
		// which the tests subtract as two. An empty list never passes this wait.
		AppRun.waitUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	/** The texts of the list's row for listdata's item at index (row 0 is the pull-to-refresh header). */
	static String row(ListView list, int index) {
		// A null convert view makes the adapter build a fresh row, so the texts are those of this
		// item alone. For example, index 0 reads adapter position 1.
		return StartApp.texts(list.getAdapter().getView(index + 1, null, list), new StringBuilder()).toString();
	}

	static Activity tapRow(ListView list, int index) throws Exception {
		// Both position and id get the header offset, matching row. The click starts the detail
		// activity, which followStartedActivity builds and returns.
		list.performItemClick(null, index + 1, index + 1);
		return AppRun.followStartedActivity();
	}

	static String screen(Activity activity) {
		return StartApp.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	@Test
	public void noticeListIsNewestFirstAndPullingUpLoadsOlderOnes() throws Exception {
		// Ten notices are appended after the last seeded one with rising ids and later times. The
		// tenth title must then come first, and the older seeded notices only appear after paging.
		JSONArray notices = state.getJSONArray("announcements");
		for (int i = 0; i < 10; i++) {
			// The id is read from the current last item on each pass, so ids keep rising even
			// though they are stored as strings.
			int id = notices.getJSONObject(notices.length() - 1).getInt("announce_id") + 1;
			notices.put(new JSONObject().put("announce_id", "" + id).put("title", "周会纪要" + i).put("content", "<p>纪要</p>")
					.put("member_id", "1001").put("create_date", "2026-12-11 09:0" + i + ":00").put("read_by", new JSONArray()));
		}
		Activity list = open("liuyang", "刘洋", "公告");
		ListView rows = rows(list);

		// The first page holds exactly the ten new items, counting neither header nor footer.
		assertEquals(10, rows.getAdapter().getCount() - 2);
		assertTrue(row(rows, 0), row(rows, 0).startsWith("周会纪要9\n发布人:张伟\n"));
		// The listener lives in a private field of PullToRefreshBase and is reached by reflection,
		// so a pull-up can be fired without simulating a gesture.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		PullToRefreshListView pull = list.findViewById(R.id.notice_listview);
		((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullUpToRefresh(pull);
		// Waits for the second page to be appended. After that every stored notice is shown, with
		// the oldest seeded one last.
		AppRun.waitUntil(() -> rows.getAdapter().getCount() - 2 > 10);
		assertEquals(notices.length(), rows.getAdapter().getCount() - 2);
		assertTrue(row(rows, notices.length() - 1), row(rows, notices.length() - 1).startsWith("年度体检安排\n发布人:张伟"));
	}

	@Test
	public void readingANoticeShowsItAndCountsAsRead() throws Exception {
		ListView rows = rows(open("wangqiang", "王强", "公告"));
		int index = 0;
		// The scan finds the notice by title instead of a fixed position. If the title never
		// appears, row fails once index passes the adapter's end.
		while (!row(rows, index).startsWith("元旦放假通知")) {
			index++;
		}
		Activity detail = tapRow(rows, index);

		WebView content = detail.findViewById(R.id.notice_detial_content);
		// The detail screen loads its body into the WebView asynchronously, and the shadow records
		// it as the last loadDataWithBaseURL call.
		AppRun.waitUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("1月1日至1月3日放假"));
		assertTrue(screen(detail), screen(detail).contains("元旦放假通知\n发布人:张伟\n2026-12-10 15:00:00"));
		// Opening the detail marks the notice read on the server, so the third seeded
		// announcement's read_by then lists only the reader's member id.
		JSONArray readBy = state.getJSONArray("announcements").getJSONObject(2).getJSONArray("read_by");
		assertEquals("[\"1003\"]", readBy.toString());
	}

	@Test
	public void aPublishedNoticeShowsInEveryonesList() throws Exception {
		Activity list = open("zhangwei", "张伟", "公告");
		rows(list);
		// The title bar's right button on the list opens the publish screen.
		list.findViewById(R.id.title_right).performClick();
		Activity publish = AppRun.followStartedActivity();
		assertTrue(publish instanceof Notice_New);
		((EditText) publish.findViewById(R.id.notice_publish_title)).setText("消防演习");
		((EditText) publish.findViewById(R.id.notice_publish_content)).setText("周五下午三点消防演习");
		publish.findViewById(R.id.title_right).performClick();

		// The publish screen finishes itself only after the server accepts the notice.
		AppRun.waitUntil(publish::isFinishing);
		assertTrue(ShadowToast.showedToast("公告已发布"));
		JSONArray notices = state.getJSONArray("announcements");
		JSONObject stored = notices.getJSONObject(notices.length() - 1);
		// The new notice is the last stored entry and carries the publisher's member id as its
		// author.
		assertEquals("消防演习|周五下午三点消防演习|1001", stored.getString("title") + "|" + stored.getString("content") + "|" + stored.getString("member_id"));
		// Hands the list the OK result the publish screen would return. That makes the list
		// reload, putting the new notice on top.
		shadowOf(list).receiveResult(new Intent(list, Notice_New.class), Activity.RESULT_OK, null);
		AppRun.waitUntil(() -> row(rows(list), 0).startsWith("消防演习"));
		assertTrue(row(rows(list), 0), row(rows(list), 0).startsWith("消防演习\n发布人:张伟\n"));

		// Cleared again so the second sign-in, as another member, waits for that member's own
		// details.
		GlobalVar.UserInfo.member_name = "";
		ListView others = rows(open("lina", "李娜", "公告"));
		assertTrue(row(others, 0), row(others, 0).startsWith("消防演习\n发布人:张伟\n"));
	}

	@Test
	public void aNoticeWithoutBodyIsNotPublished() throws Exception {
		Activity list = open("zhangwei", "张伟", "公告");
		list.findViewById(R.id.title_right).performClick();
		Activity publish = AppRun.followStartedActivity();
		// Counted before the attempt, so the check afterwards proves nothing was stored.
		int before = state.getJSONArray("announcements").length();
		((EditText) publish.findViewById(R.id.notice_publish_title)).setText("没有内容");
		publish.findViewById(R.id.title_right).performClick();

		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		// A missing body keeps the publish screen open and only shows the toast.
		assertFalse(publish.isFinishing());
		assertEquals(before, state.getJSONArray("announcements").length());
	}

	@Test
	public void salarySheetListOpensASheet() throws Exception {
		ListView rows = rows(open("zhangwei", "张伟", "工资条"));

		// This member has two sheets, newest first, not counting header and footer.
		assertEquals(2, rows.getAdapter().getCount() - 2);
		assertEquals("2026年11月工资\n张伟\n2026-12-05 10:00:00\n", row(rows, 0));
		assertEquals("2026年10月工资\n张伟\n2026-11-05 10:00:00\n", row(rows, 1));
		Activity sheet = tapRow(rows, 0);
		// The sheet screen lists labelled fields with the net pay last.
		assertTrue(screen(sheet), screen(sheet).contains("2026年11月工资\n姓名:\n张伟\n基本工资:\n20000\n绩效奖金:\n6000\n实发工资:\n24300"));
	}

	/** Puts a salary sheet's message (as the payroll sends it) at the top of the member's home list. */
	static void salaryMessage(String memberId, String wageId) throws Exception {
		// Builds one unread message of type 20. Its content field is itself a JSON string carrying
		// the wage_id the sheet screen looks up. The message id joins "9", the member id and the
		// wage id, so it differs from call to call.
		JSONArray messages = new JSONArray().put(new JSONObject().put("message_id", "9" + memberId + wageId).put("app_id", 9)
				.put("type_id", 20).put("company_id", "1").put("member_id", memberId).put("send_time", "2026-12-05 10:00:00")
				.put("status", 0).put("content", new JSONObject().put("wage_id", wageId).put("member_name", "张伟")
						.put("content", "工资条").toString()));
		// The member's existing messages are appended after the new one, so the new one becomes
		// the first row of the home list. The member must already have an entry in messages.
		JSONArray before = AppRun.server().store.messages.get(memberId);
		for (int i = 0; i < before.length(); i++) {
			messages.put(before.get(i));
		}
		AppRun.server().store.messages.put(memberId, messages);
	}

	static Activity openFirstMessage(String account) throws Exception {
		Activity home = AppRun.signIn(account);
		ListView messages = home.findViewById(R.id.main_lstv_main);
		// Waits until the home list has a row past position 0. The click then opens the row at
		// position 1, where the message added by salaryMessage lands.
		AppRun.waitUntil(() -> messages != null && messages.getAdapter() != null && messages.getAdapter().getCount() > 1);
		messages.performItemClick(null, 1, 1);
		return AppRun.followStartedActivity();
	}

	@Test
	public void aSalarySheetOpensFromItsMessage() throws Exception {
		salaryMessage("1002", "1");
		Activity sheet = openFirstMessage("lina");

		assertTrue(sheet instanceof SalarysheetDetialAct);
		AppRun.waitUntil(() -> screen(sheet).contains("实发工资"));
		assertTrue(screen(sheet), screen(sheet).contains("2026年10月工资\n姓名:\n李娜\n基本工资:\n12000\n绩效奖金:\n3000\n实发工资:\n13800"));
	}

	@Test
	public void aMissingSalarySheetShowsTheServersMessage() throws Exception {
		// Wage id 99 has no sheet, so the sheet screen closes and shows the server's error text as
		// a toast.
		salaryMessage("1003", "99");
		Activity sheet = openFirstMessage("wangqiang");

		AppRun.waitUntil(sheet::isFinishing);
		assertTrue(ShadowToast.showedToast("记录不存在"));
	}

	@Test
	public void deletingASalarySheetTakesItOffTheList() throws Exception {
		Activity list = open("lina", "李娜", "工资条");
		ListView rows = rows(list);
		// The full adapter count includes header and footer, so the later check expects exactly
		// one fewer.
		int before = rows.getAdapter().getCount();
		Activity sheet = tapRow(rows, 0);
		assertTrue(screen(sheet), screen(sheet).startsWith("2026年11月工资"));
		// On the sheet screen, the title bar's right button deletes the sheet.
		sheet.findViewById(R.id.title_right).performClick();

		AppRun.waitUntil(sheet::isFinishing);
		assertTrue(ShadowToast.showedToast("删除成功"));
		// The deleted sheet, with wage_list_id 4, is gone from the server's list.
		assertFalse(state.getJSONArray("salarysheets").toString().contains("\"wage_list_id\":\"4\""));
		// The OK result is what makes the list drop the row. Afterwards the older sheet comes
		// first.
		shadowOf(list).receiveResult(new Intent(list, SalarysheetDetialAct.class), Activity.RESULT_OK, null);
		assertEquals(before - 1, rows.getAdapter().getCount());
		assertTrue(row(rows, 0), row(rows, 0).startsWith("2026年10月工资"));
	}
}
