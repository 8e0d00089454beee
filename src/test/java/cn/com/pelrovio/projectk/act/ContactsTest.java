/*
 * Reaches the contacts screens by putting a group-join message at the head of the signed-in
 * member's inbox, signing in, and tapping that message on the home list. page switches the side
 * menu and waits for the newly shown fragment to contain an expected text, and texts lays the
 * window out at a fixed size so that lists create their rows before the visible text is compared.
 * Tests also swap server routes, register a contacts provider, and hand activity results over by
 * hand. Each test must call openContacts, because the @After method removes the inserted message
 * from that inbox and clears the member id.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.contacts.Organization_serchAct;
import cn.com.pelrovio.projectk.act.contacts.PhoneContactActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.memberselect.AllPeopleFragment;
import cn.com.pelrovio.projectk.act.memberselect.DepartmentFragment;
import cn.com.pelrovio.projectk.act.memberselect.GroupFragment;
import cn.com.pelrovio.projectk.act.memberselect.SelectContackExternalFragment;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.main.M_ListView;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.BackendServer;
import cn.com.pelrovio.projectk.server.ContactsHandler;

import com.androidquery.callback.AbstractAjaxCallback;
import com.example.androidwidgetlibrary.sortlistview.SideBar;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The contacts, from the home list's message that someone put the member into a group. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private JSONArray inbox;

	@After
	public void dropTheMessage() {
		// Removes the message from index 0, where openContacts put it.
		inbox.remove(0);
		// the next test's sign-in is a first one again (MainActivity refreshes the home screen only then)
		GlobalVar.UserInfo.member_id = "";
	}

	/** Signs in as account, whom the stand-in told of a group, and taps that message on the home list. */
	ContactsAct openContacts(String account, String memberId) throws Exception {
		// put(0, …) sets index 0 of the member's inbox to a type 16 message whose id is "16" plus
		// the member id, for example "161001".
		inbox = AppRun.server().store.messages.get(memberId);
		inbox.put(0, new JSONObject().put("message_id", "16" + memberId).put("app_id", 997).put("company_id", "1")
				.put("member_id", memberId).put("send_time", "2026-12-14 09:00").put("status", 0).put("type_id", 16)
				.put("content", new JSONObject().put("member_name", "李娜").put("add_date", "2026-12-14")
						.put("group_name", "羽毛球兴趣群").toString()));
		Activity home = AppRun.signIn(account);
		M_ListView messages = AppRun.find(home.getWindow().getDecorView(), M_ListView.class);
		// The message is tapped at position 1, so the test waits until the list has more than one
		// entry.
		AppRun.waitUntil(() -> messages.getAdapter().getCount() > 1);
		messages.performItemClick(null, 1, 1);
		return (ContactsAct) AppRun.followStartedActivity();
	}

	/** Taps the side menu's row at position and returns the page it shows, once its list has come. */
	static View page(ContactsAct contacts, int position, String shows) throws Exception {
		// The page shown before the tap is kept, so the wait below can tell a newly shown page
		// from the old one.
		View before = shown(contacts);
		ListView menu = (ListView) contacts.getSlidChildView(R.id.menu_list);
		menu.performItemClick(null, position, position);
		View[] page = new View[1];
		// Position 0 is exempt from the "changed" check, because its page may already be showing
		// when the screen opens; the array lets the lambda hand the page out.
		AppRun.waitUntil(() -> (page[0] = shown(contacts)) != null && (position == 0 || page[0] != before)
				&& texts(page[0]).contains(shows));
		return page[0];
	}

	static View shown(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// The fragment tagged "contact" is the upload dialog, which must not be taken for the
			// page.
			if (fragment.isVisible() && fragment.getView() != null && !"contact".equals(fragment.getTag())) {
				return fragment.getView();
			}
		}
		return null;
	}

	static String texts(View view) {
		// 1600 pixels is tall enough for every row of these lists.
		return texts(view, 1600);
	}

	/** The texts view shows on a screen height pixels high. */
	static String texts(View view, int height) {
		// Measuring and laying out the whole window at 480 wide makes the list views create rows
		// for the chosen height; a smaller height yields only the rows at the top.
		view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.getRootView().layout(0, 0, 480, height);
		return StartApp.texts(view, new StringBuilder()).toString().replace("\n", " ");
	}

	static void tap(View view) {
		// A down and an up at (1,1), for views whose handling reacts to touch events rather than
		// performClick.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void theOrganisationOpensADepartmentAndMyDepartmentAPersonsCard() throws Exception {
		ContactsAct contacts = openContacts("zhangwei", "1001");
		// Menu row 5 is the organisation page.
		View page = page(contacts, 5, "管理部");
		assertTrue(texts(page), texts(page).contains("负责人：张伟"));

		// The department row reacts to the touch on the label's parent, which opens its
		// sub-departments and staff.
		tap((View) AppRun.findText(page, "管理部").getParent());
		AppRun.waitUntil(() -> texts(page).contains("总经理"));
		assertTrue(texts(page), texts(page).matches(".*市场部 负责人：李娜.*研发部 负责人：刘洋.*张伟 总经理.*"));

		// Row 3 shows the member's own department; list position 1 is the first person, and it
		// opens that person's card with their id.
		View mine = page(contacts, 3, "张伟");
		ListView list = (ListView) AppRun.find(mine, ListView.class);
		list.performItemClick(null, 1, 1);
		Intent card = shadowOf(contacts).getNextStartedActivity();
		assertEquals(PersonInfoAct.class.getName(), card.getComponent().getClassName());
		assertEquals("1001", card.getStringExtra("UserID"));
	}

	@Test
	public void theOrganisationOpenedAgainAfterTurningShowsEachDepartmentOnce() throws Exception {
		ContactsAct opened = openContacts("zhangwei", "1001");
		// A second screen built from the same intent is driven through a controller, so the test
		// can recreate it.
		ActivityController<ContactsAct> contacts = Robolectric.buildActivity(ContactsAct.class, opened.getIntent()).setup();
		// the departments answer only once the phone has turned and the organisation is opened again
		Map<String, BackendServer.Route> routes = ReflectionHelpers.getField(AppRun.server(), "routes");
		String path = URI.create(HttpAddress.DEPARTMENT).getPath();
		BackendServer.Route answer = routes.get(path);
		CountDownLatch asked = new CountDownLatch(1), turned = new CountDownLatch(1);
		// The department route signals when it is asked and then blocks until the phone has
		// turned, which holds the first request open across recreation.
		routes.put(path, request -> {
			asked.countDown();
			try {
				turned.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return answer.answer(request);
		});
		// The ajax library's fetch pool, watched below to know when both blocked requests have
		// answered.
		ThreadPoolExecutor calls = ReflectionHelpers.getStaticField(AbstractAjaxCallback.class, "fetchExe");
		try {
			((ListView) contacts.get().getSlidChildView(R.id.menu_list)).performItemClick(null, 5, 5);
			// Recreate only once the first request is in flight, so its answer arrives after the
			// activity it was for is gone.
			AppRun.waitUntil(() -> asked.getCount() == 0);
			contacts.recreate();
			((ListView) contacts.get().getSlidChildView(R.id.menu_list)).performItemClick(null, 5, 5);
			// Gives the second request time to be sent while the first is still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} finally {
			// The original route comes back and the latch opens in finally, so a failure cannot
			// leave the server blocked or later tests without departments.
			routes.put(path, answer);
			turned.countDown();
		}
		// both answers are in before the screen handles either
		for (long end = System.currentTimeMillis() + 20_000; (calls.getActiveCount() > 0 || !calls.getQueue().isEmpty()) && System.currentTimeMillis() < end;) {
			// Polls for up to 20 seconds, until the pool has no running or queued task.
			Thread.sleep(20);
		}
		// Only now are both answers handled on the main thread, one straight after the other.
		shadowOf(Looper.getMainLooper()).idle();
		String shown = texts(shown(contacts.get()));
		// The first and last index agree only when the department is listed once.
		assertEquals(shown, shown.indexOf("管理部"), shown.lastIndexOf("管理部"));
	}

	@Test
	public void allColleaguesAreSortedByPinyinWithSideBarAndFilter() throws Exception {
		ContactsAct contacts = openContacts("zhangwei", "1001");
		View page = page(contacts, 0, "张伟");
		// People are grouped under the initial of their name's pinyin, in alphabetical order.
		assertEquals("全体同事 L 李娜 市场经理 刘洋 开发工程师 W 王强 销售专员 Z 张伟 总经理", texts(page).trim());

		ListView list = (ListView) page.findViewById(R.id.micro_chat_memberlist);
		SideBar bar = (SideBar) page.findViewById(R.id.sidrbar);
		long now = SystemClock.uptimeMillis();
		// "W" is the 23rd of the bar's 27 letters
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		// With a 300 pixel screen only the rows at the top are laid out, so this shows the list
		// really scrolled to the W section.
		assertTrue(texts(page, 300).contains("W 王强"));
		assertEquals("W", ((android.widget.TextView) page.findViewById(R.id.dialog)).getText().toString());
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Lifting the finger ends the touch, so the bar does not stay pressed.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 0, 0));

		((EditText) page.findViewById(R.id.filter_edit)).setText("zw");
		assertEquals("全体同事 zw Z 张伟 总经理", texts(page).trim());
	}

	@Test
	public void searchingAColleagueByName() throws Exception {
		ContactsAct contacts = openContacts("zhangwei", "1001");
		View page = page(contacts, 5, "管理部");
		page.findViewById(R.id.contacts_org_serch).performClick();
		Activity search = AppRun.followStartedActivity();
		assertTrue(search instanceof Organization_serchAct);
		View screen = search.getWindow().getDecorView();
		AppRun.waitUntil(() -> texts(screen).contains("张伟"));

		((EditText) search.findViewById(R.id.filter_edit)).setText("王");
		assertEquals("全体同事 王 W 王强 销售专员", texts(screen).trim());
		((EditText) search.findViewById(R.id.filter_edit)).setText("周");
		// A text with no match leaves only the header and the typed text.
		assertEquals("全体同事 周", texts(screen).trim());
	}

	@Test
	public void groupsListTheirMembers() throws Exception {
		ContactsAct contacts = openContacts("zhangwei", "1001");
		// Row 6 lists the groups the member runs.
		View teams = page(contacts, 6, "官网改版项目组");
		ExpandableListView list = AppRun.find(teams, ExpandableListView.class);
		list.expandGroup(0);
		assertTrue(texts(teams), texts(teams).matches(".*移动办公项目组 负责人:张伟 创建时间:2026-03-02 张伟 李娜 市场经理 刘洋 开发工程师 官网改版项目组.*"));
		// Child 2 of group 0 is converted into its flat list position before the click.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		assertEquals("1004", shadowOf(contacts).getNextStartedActivity().getStringExtra("UserID"));

		// Row 7 lists another kind of group, and row 4 the groups the member has joined, which
		// must exclude the one the member only runs.
		assertTrue(texts(page(contacts, 7, "羽毛球兴趣群")).contains("负责人:李娜"));
		String joined = texts(page(contacts, 4, "午餐群"));
		assertTrue(joined, joined.contains("移动办公项目组") && joined.contains("羽毛球兴趣群") && !joined.contains("官网改版项目组"));

		View frequent = page(contacts, 2, "刘洋");
		assertTrue(texts(frequent).matches(".*刘洋 开发工程师 李娜 市场经理.*"));
		// This button moves the last frequent contact to the top.
		frequent.findViewById(R.id.contact_topcontact_last).performClick();
		AppRun.waitUntil(() -> texts(frequent).matches(".*李娜 市场经理 刘洋 开发工程师.*"));
		assertTrue(texts(frequent).matches(".*李娜 市场经理 刘洋 开发工程师.*"));
	}

	@Test
	public void aNewFriendAcceptedBecomesAnExternalContact() throws Exception {
		ContactsAct contacts = openContacts("zhangwei", "1001");
		View page = page(contacts, 1, "陈静");
		assertTrue(texts(page), texts(page).contains("新朋友 C 陈静 华远贸易"));
		ListView list = (ListView) page.findViewById(R.id.listview);
		((View) AppRun.findText(page, "新朋友").getParent().getParent()).performClick();
		Activity friends = AppRun.followStartedActivity();
		View screen = friends.getWindow().getDecorView();
		AppRun.waitUntil(() -> texts(screen).contains("赵磊"));
		assertEquals("新朋友 赵磊 星河设计 同意 拒绝", texts(screen).trim());

		AppRun.findText(screen, "同意").performClick();
		AppRun.waitUntil(() -> !texts(screen).contains("赵磊"));
		// Accepting records the pair as member id, colon, external id.
		assertTrue(ContactsHandler.running.externalPairs.contains("1001:2002"));
		assertEquals("新朋友", texts(screen).trim());

		// Row 1 of the external list is the first contact, and it opens that contact's card.
		list.performItemClick(null, 1, 1);
		Activity card = AppRun.followStartedActivity();
		assertEquals("详细资料 陈静 手机 13900000001 邮箱 chenjing@huayuan.example 公司 华远贸易 打电话 发邮件",
				texts(card.getWindow().getDecorView()).trim());
	}

	@Test
	public void addingARequesterAcceptsThemAndTwiceShowsTheServersMessage() throws Exception {
		ContactsAct contacts = openContacts("lina", "1002");
		((View) AppRun.findText(page(contacts, 1, "新朋友"), "新朋友").getParent().getParent()).performClick();
		Activity friends = AppRun.followStartedActivity();
		View screen = friends.getWindow().getDecorView();
		AppRun.waitUntil(() -> texts(screen).contains("周敏"));
		// Refusing removes that request from the list, while the server's request record stays in
		// place.
		AppRun.findText(screen, "拒绝").performClick();
		AppRun.waitUntil(() -> !texts(screen).contains("陈静"));
		assertTrue(ContactsHandler.running.requests.contains("2003:1002"));

		((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Activity details = AppRun.followStartedActivity();
		assertTrue(texts(details.getWindow().getDecorView()).contains("周敏 手机 13900000003"));
		details.findViewById(R.id.btn_add).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("添加成功"));
		assertTrue(ContactsHandler.running.externalPairs.contains("1002:2003"));
		assertTrue(!ContactsHandler.running.externalPairs.contains("1002:2001"));

		// Adding the same person again only shows the server's message.
		details.findViewById(R.id.btn_add).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("对方已经是你的外部联系人"));
		assertTrue(ShadowToast.showedToast("对方已经是你的外部联系人"));
	}

	/** The phone's contacts, as the contacts provider gives them. */
	public static class PhoneBook extends ReadOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns; a column that is not in the projection
			// is dropped by the row builder's add.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] one : new String[][] { { "王芳", "13700000001" }, { "Alice", "13700000002" }, { "陈晨", "13700000003" } }) {
				cursor.newRow().add(Phone.DISPLAY_NAME, one[0]).add(Phone.NUMBER, one[1]);
			}
			return cursor;
		}
	}

	@Test
	public void uploadingThePhonesContactsCountsThemAndListsThemByPinyin() throws Exception {
		// Registers the provider under the contacts authority, so the app's phone-book query
		// reaches it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		ContactsAct contacts = openContacts("wangqiang", "1003");
		DialogFragment ask = (DialogFragment) contacts.getSupportFragmentManager().findFragmentByTag("contact");
		// The second space-separated text in the dialog is the question.
		assertEquals("是否上传手机通讯录，方便同事找到你？", texts(ask.getDialog().getWindow().getDecorView()).split(" ")[1]);
		ask.getDialog().findViewById(com.example.androidwidgetlibrary.R.id.pub_dialog_ok).performClick();
		// All three provider rows are counted.
		assertEquals(3, Cakecontrol.getContactCount(contacts));

		Activity phone = AppRun.followStartedActivity();
		assertTrue(phone instanceof PhoneContactActivity);
		// The phone list is grouped by the pinyin initial of each name.
		assertEquals("手机通讯录 A Alice     13700000002 C 陈晨     13700000003 W 王芳     13700000001",
				texts(phone.getWindow().getDecorView()).trim());
	}

	@Test
	public void peoplePickedByNameDepartmentGroupAndExternalGoBackToTheMail() throws Exception {
		ContactsAct contacts = openContacts("zhangwei", "1001");
		((ListView) page(contacts, 1, "陈静").findViewById(R.id.listview)).performItemClick(null, 1, 1);
		Activity card = AppRun.followStartedActivity();
		card.findViewById(R.id.btn_send_email).performClick();
		Activity mail = AppRun.followStartedActivity();
		mail.findViewById(R.id.report_new_send_add).performClick();
		Intent asked = shadowOf(mail).getNextStartedActivityForResult().intent;
		// The chooser is started by hand from the intent the mail screen sent, because Robolectric
		// does not open it.
		FragmentActivity select = (FragmentActivity) Robolectric.buildActivity(ActMemberSelect.class, asked).setup().get();
		assertTrue(texts(select.findViewById(R.id.tabs).getRootView()).startsWith("选择人员 全部人员 部门 群组 外部联系人 "));

		View[] pages = new View[4];
		for (Fragment one : select.getSupportFragmentManager().getFragments()) {
			// Each tab's fragment view goes to its slot by class: everyone, departments, groups
			// and external contacts.
			pages[Arrays.asList(AllPeopleFragment.class, DepartmentFragment.class, GroupFragment.class,
					SelectContackExternalFragment.class).indexOf(one.getClass())] = one.getView();
		}
		AppRun.waitUntil(() -> texts(pages[0]).contains("王强") && texts(pages[1]).contains("管理部")
				&& texts(pages[2]).contains("午餐群") && texts(pages[3]).contains("陈静"));
		ListView people = (ListView) pages[0].findViewById(R.id.micro_chat_memberlist);
		people.performItemClick(null, 2, 2);
		ListView departments = (ListView) pages[1].findViewById(R.id.contacts_org_listview);
		departments.performItemClick(null, 0, 0);
		// Laying the list out first makes its child rows exist for getChildAt.
		texts(departments);
		departments.getChildAt(2).findViewById(R.id.menberselect_depart_title_checkbox).performClick();
		((ListView) pages[2].findViewById(R.id.contacts_org_listview)).performItemClick(null, 3, 3);
		((ListView) pages[3].findViewById(R.id.contacts_org_listview)).performItemClick(null, 0, 0);
		select.findViewById(R.id.title_right).performClick();

		assertTrue(select.isFinishing());
		// The chooser's result is handed back to the mail screen by hand.
		shadowOf(mail).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		String to = ((TextView) mail.findViewById(R.id.report_new_sender)).getText().toString();
		// Each pick appears in the recipient field between tab characters, with a label for
		// departments and groups.
		for (String one : new String[] { "\t王强\t", "\t研发部(部门)\t", "\t午餐群(群组)\t" }) {
			assertTrue(to, to.contains(one));
		}
		// the external contact the mail was for is picked again, and is there once
		assertEquals(to, to.indexOf("陈静"), to.lastIndexOf("陈静"));
	}
}
