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
	private JSONObject state;

	@Before
	public void startBackend() throws Exception {
		state = AppRun.server().store.seed.getJSONObject("notice");
		GlobalVar.UserInfo.member_name = "";
	}

	/** Signs in as account and opens the home grid's entry label once the user's details are in. */
	static Activity open(String account, String name, String label) throws Exception {
		Activity home = AppRun.signIn(account);
		AppRun.waitUntil(() -> GlobalVar.UserInfo.member_name.equals(name));
		return AppRun.openFunction(home, label);
	}

	static ListView rows(Activity screen) throws Exception {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.notice_listview)).getRefreshableView();
		AppRun.waitUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	/** The texts of the list's row for listdata's item at index (row 0 is the pull-to-refresh header). */
	static String row(ListView list, int index) {
		return StartApp.texts(list.getAdapter().getView(index + 1, null, list), new StringBuilder()).toString();
	}

	static Activity tapRow(ListView list, int index) throws Exception {
		list.performItemClick(null, index + 1, index + 1);
		return AppRun.followStartedActivity();
	}

	static String screen(Activity activity) {
		return StartApp.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	@Test
	public void noticeListIsNewestFirstAndPullingUpLoadsOlderOnes() throws Exception {
		JSONArray notices = state.getJSONArray("announcements");
		for (int i = 0; i < 10; i++) {
			int id = notices.getJSONObject(notices.length() - 1).getInt("announce_id") + 1;
			notices.put(new JSONObject().put("announce_id", "" + id).put("title", "周会纪要" + i).put("content", "<p>纪要</p>")
					.put("member_id", "1001").put("create_date", "2026-12-11 09:0" + i + ":00").put("read_by", new JSONArray()));
		}
		Activity list = open("liuyang", "刘洋", "公告");
		ListView rows = rows(list);

		assertEquals(10, rows.getAdapter().getCount() - 2);
		assertTrue(row(rows, 0), row(rows, 0).startsWith("周会纪要9\n发布人:张伟\n"));
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		PullToRefreshListView pull = list.findViewById(R.id.notice_listview);
		((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullUpToRefresh(pull);
		AppRun.waitUntil(() -> rows.getAdapter().getCount() - 2 > 10);
		assertEquals(notices.length(), rows.getAdapter().getCount() - 2);
		assertTrue(row(rows, notices.length() - 1), row(rows, notices.length() - 1).startsWith("年度体检安排\n发布人:张伟"));
	}

	@Test
	public void readingANoticeShowsItAndCountsAsRead() throws Exception {
		ListView rows = rows(open("wangqiang", "王强", "公告"));
		int index = 0;
		while (!row(rows, index).startsWith("元旦放假通知")) {
			index++;
		}
		Activity detail = tapRow(rows, index);

		WebView content = detail.findViewById(R.id.notice_detial_content);
		AppRun.waitUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("1月1日至1月3日放假"));
		assertTrue(screen(detail), screen(detail).contains("元旦放假通知\n发布人:张伟\n2026-12-10 15:00:00"));
		JSONArray readBy = state.getJSONArray("announcements").getJSONObject(2).getJSONArray("read_by");
		assertEquals("[\"1003\"]", readBy.toString());
	}

	@Test
	public void aPublishedNoticeShowsInEveryonesList() throws Exception {
		Activity list = open("zhangwei", "张伟", "公告");
		rows(list);
		list.findViewById(R.id.title_right).performClick();
		Activity publish = AppRun.followStartedActivity();
		assertTrue(publish instanceof Notice_New);
		((EditText) publish.findViewById(R.id.notice_publish_title)).setText("消防演习");
		((EditText) publish.findViewById(R.id.notice_publish_content)).setText("周五下午三点消防演习");
		publish.findViewById(R.id.title_right).performClick();

		AppRun.waitUntil(publish::isFinishing);
		assertEquals("公告已发布", ShadowToast.getTextOfLatestToast());
		JSONArray notices = state.getJSONArray("announcements");
		JSONObject stored = notices.getJSONObject(notices.length() - 1);
		assertEquals("消防演习|周五下午三点消防演习|1001", stored.getString("title") + "|" + stored.getString("content") + "|" + stored.getString("member_id"));
		shadowOf(list).receiveResult(new Intent(list, Notice_New.class), Activity.RESULT_OK, null);
		AppRun.waitUntil(() -> row(rows(list), 0).startsWith("消防演习"));
		assertTrue(row(rows(list), 0), row(rows(list), 0).startsWith("消防演习\n发布人:张伟\n"));

		GlobalVar.UserInfo.member_name = "";
		ListView others = rows(open("lina", "李娜", "公告"));
		assertTrue(row(others, 0), row(others, 0).startsWith("消防演习\n发布人:张伟\n"));
	}

	@Test
	public void aNoticeWithoutBodyIsNotPublished() throws Exception {
		Activity list = open("zhangwei", "张伟", "公告");
		list.findViewById(R.id.title_right).performClick();
		Activity publish = AppRun.followStartedActivity();
		int before = state.getJSONArray("announcements").length();
		((EditText) publish.findViewById(R.id.notice_publish_title)).setText("没有内容");
		publish.findViewById(R.id.title_right).performClick();

		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertEquals(before, state.getJSONArray("announcements").length());
	}
}
