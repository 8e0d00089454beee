/*
 * Robolectric tests of private letters, the personnel card, the score ranking and avatar changes.
 * Each signs a seeded account in against the local backend and checks both the screens and what
 * the backend stored (PersonHandler.running.letters, the server store's members). The letters and
 * personnel helpers walk from the home screen to a list and wait for it to load. lettersBetween
 * counts stored letters between two ids in either direction. Tests that change shared server data,
 * such as added letters or a replaced route, restore it in finally blocks, and the @After hook
 * clears the signed-in member id.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.act.person.UerIconAct;
import cn.com.pelrovio.projectk.act.person.personelmanager.PersonelCardFrag;
import cn.com.pelrovio.projectk.act.person.personelmanager.PersonelMainFragAct;
import cn.com.pelrovio.projectk.act.person.personelmanager.PersonelPositionChangeFrag;
import cn.com.pelrovio.projectk.act.person.personelmanager.PersonelWageChangeFrag;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.BackendServer;
import cn.com.pelrovio.projectk.server.PersonHandler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Private letters, from the home grid's entry. */
@RunWith(RobolectricTestRunner.class)
public class PersonLettersTest {

	@After
	public void nextSignInIsAFirstOne() {
		// GlobalVar is static and outlives each test in the JVM, so the signed-in member id is
		// reset here to keep one test's user from carrying into the next.
		GlobalVar.UserInfo.member_id = "";
	}

	static PersonMessageList letters(String account) throws Exception {
		// Opens the "私信" entry of the signed-in home screen.
		PersonMessageList list = (PersonMessageList) AppRun.openFunction(AppRun.signIn(account), "私信");
		ListView rows = (ListView) AppRun.find(list.findViewById(R.id.listview), ListView.class);
		// Waits until the inner list has an adapter reporting more than two items, taken as the
		// sign that the server's conversations arrived.
		AppRun.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		return list;
	}

	/**
	 * Counts letters whose sender followed by receiver match either order, e.g. a="1001", b="1002"
	 * matches "10011002" and "10021001"; ids are used as regex text, so they must hold no regex
	 * metacharacters.
	 */
	static int lettersBetween(String a, String b) throws Exception {
		int count = 0;
		for (JSONObject letter : PersonHandler.running.letters) {
			count += (letter.getString("sender") + letter.getString("receiver")).matches(a + b + "|" + b + a) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aLetterWrittenInAConversationIsWhatTheOtherOneThenSees() throws Exception {
		PersonMessageList list = letters("zhangwei");
		String shown = ContactsTest.texts(list.getWindow().getDecorView());
		// Each conversation row shows the other person's name with the latest letter.
		assertTrue(shown, shown.contains("李娜 收到，辛苦了"));
		ListView rows = (ListView) AppRun.find(list.findViewById(R.id.listview), ListView.class);
		// The row is located by the name's view, since its position depends on the list's
		// ordering.
		int row = rows.getPositionForView(AppRun.findText(rows, "李娜"));
		rows.performItemClick(null, row, row);
		Activity talk = AppRun.followStartedActivity();
		AppRun.waitUntil(() -> ContactsTest.texts(talk.getWindow().getDecorView()).contains("收到"));
		// The conversation lists the "查看更早的私信" control first, then letters oldest first.
		assertTrue(ContactsTest.texts(talk.getWindow().getDecorView()).matches("李娜 查看更早的私信 .*张总，周报已经发您邮箱了 .*收到，辛苦了 .*"));
		// Opening the conversation marks the seeded letter at index 1 as read on the server.
		assertTrue(PersonHandler.running.letters.get(1).getBoolean("read"));

		((EditText) talk.findViewById(R.id.person_msn_content)).setText("明天见");
		talk.findViewById(R.id.person_msn_send).performClick();
		// The count goes from the two seeded letters between these ids to three once the new
		// letter is stored.
		AppRun.waitUntil(() -> lettersBetween("1001", "1002") == 3);
		// New letters are appended, so the last entry is the one just sent.
		JSONObject sent = PersonHandler.running.letters.get(PersonHandler.running.letters.size() - 1);
		assertEquals("1001 1002 明天见", sent.getString("sender") + " " + sent.getString("receiver") + " " + sent.getString("content"));

		PersonMessageList hers = letters("lina");
		String theirs = ContactsTest.texts(hers.getWindow().getDecorView());
		// The receiver's list shows the sender, the text, a time token and an unread count of 1.
		assertTrue(theirs, theirs.matches(".*张伟 明天见 \\S* 1 .*"));
	}

	@Test
	public void pullingDownShowsANewConversationAndOpensIt() throws Exception {
		PersonMessageList list = letters("zhangwei");
		// An unread letter from id 1003, a conversation the signed-in member did not have before;
		// it goes into the handler's live list, and the finally block takes it out again so other
		// tests see only seeded letters.
		JSONObject letter = new JSONObject().put("private_message_id", 900).put("sender", "1003").put("receiver", "1001")
				.put("content", "明早九点开会").put("send_time", 1797200000000L).put("read", false);
		PersonHandler.running.letters.add(letter);
		try {
			PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview);
			// setRefreshing starts the same reload as a pull-down gesture.
			pull.setRefreshing();
			ListView rows = pull.getRefreshableView();
			AppRun.waitUntil(() -> ContactsTest.texts(rows).contains("王强 明早九点开会"));
			assertTrue(ContactsTest.texts(rows), ContactsTest.texts(rows).contains("王强 明早九点开会"));
			int row = rows.getPositionForView(AppRun.findText(rows, "王强"));
			rows.performItemClick(null, row, row);
			// The conversation opens with the other party's id in the Member_id extra.
			assertEquals("1003", shadowOf(list).getNextStartedActivity().getStringExtra("Member_id"));
		} finally {
			PersonHandler.running.letters.remove(letter);
		}
	}

	@Test
	public void aLongPressDeletesTheConversation() throws Exception {
		PersonMessageList list = letters("liuyang");
		ListView rows = (ListView) AppRun.find(list.findViewById(R.id.listview), ListView.class);
		// Long-pressing the row at position 1 offers its actions in a dialog; its first entry
		// deletes.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		AppRun.waitUntil(() -> ShadowToast.showedToast("已删除"));
		// Deletion removes every stored letter between ids 1001 and 1004, in both directions.
		assertEquals(0, lettersBetween("1001", "1004"));
		// With headers and footers subtracted, no conversation rows remain.
		assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void anEmptyLetterIsNotSentAndALetterToOneselfShowsTheServersMessage() throws Exception {
		PersonMessageList list = letters("lina");
		list.findViewById(R.id.importation_btn).performClick();
		// The select screen is only requested, so the test builds it from the asked intent and
		// later feeds its result back by hand.
		Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity select = Robolectric.buildActivity(ActMemberSelect.class, asked).setup().get();
		ListView people = (ListView) select.findViewById(R.id.micro_chat_memberlist);
		// Four members are listed once loaded.
		AppRun.waitUntil(() -> people.getAdapter().getCount() == 4);
		people.performItemClick(null, 0, 0); // 李娜, first by pinyin: the signed-in member herself
		// Delivers the selection as if the select screen had finished with RESULT_OK.
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		Activity talk = AppRun.followStartedActivity();
		assertTrue(talk instanceof PersonMessageAct);
		// The server refuses a conversation with oneself, and its message is shown as a toast.
		AppRun.waitUntil(() -> ShadowToast.showedToast("不能给自己发私信"));
		assertTrue(ShadowToast.showedToast("不能给自己发私信"));

		int before = PersonHandler.running.letters.size();
		talk.findViewById(R.id.person_msn_send).performClick();
		// Runs any work posted to the main thread before counting, so a letter sent asynchronously
		// would have been stored.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// An empty message adds no letter.
		assertEquals(before, PersonHandler.running.letters.size());
	}

	@Test
	public void theResendQuestionKeepsItsTextWhenTheSystemRecreatesTheConversation() throws Exception {
		PersonMessageList list = letters("zhangwei");
		ListView conversations = (ListView) AppRun.find(list.findViewById(R.id.listview), ListView.class);
		int row = conversations.getPositionForView(AppRun.findText(conversations, "李娜"));
		conversations.performItemClick(null, row, row);
		ActivityController<PersonMessageAct> talk = AssetTest.follow(PersonMessageAct.class);
		ListView rows = (ListView) talk.get().findViewById(R.id.privateletter_list);
		AppRun.waitUntil(() -> ContactsTest.texts(rows).contains("收到"));
		// the connection drops while the letter is sent
		Map<String, BackendServer.Route> routes = ReflectionHelpers.getField(AppRun.server(), "routes");
		String path = URI.create(HttpAddress.SEND_LETTER).getPath();
		// put returns the route it replaced, which the finally block puts back so later tests send
		// normally.
		BackendServer.Route answer = routes.put(path, request -> {
			throw new JSONException("connection lost");
		});
		try {
			((EditText) talk.get().findViewById(R.id.person_msn_content)).setText("明天见");
			talk.get().findViewById(R.id.person_msn_send).performClick();
			// Waits until the letter is listed and the last row shows its send-failed marker.
			AppRun.waitUntil(() -> ContactsTest.texts(rows).contains("明天见") && rows.getChildAt(rows.getChildCount() - 1)
					.findViewById(R.id.person_message_adapter_send_failed).isShown());
		} finally {
			routes.put(path, answer);
		}
		// Tapping the failed marker opens the resend question.
		rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.person_message_adapter_send_failed).performClick();
		talk.recreate();
		// After recreation the question comes back as a DialogFragment tagged "dialog", created
		// again by the fragment manager.
		AppRun.waitUntil(() -> talk.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
		android.app.Dialog resend = ((DialogFragment) talk.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		// Its message text must survive recreation, not only the dialog itself.
		assertEquals("重新发送这条私信？", ((TextView) resend.findViewById(com.example.androidwidgetlibrary.R.id.pub_dialog_message)).getText().toString());
	}

	@Test
	public void aPersonsPageFromTheirConversationShowsTheirDetailsAndWritesToThem() throws Exception {
		PersonMessageList list = letters("wangqiang");
		ListView rows = (ListView) AppRun.find(list.findViewById(R.id.listview), ListView.class);
		// Position 1 here opens a conversation whose letters include "客户资料已更新".
		rows.performItemClick(null, 1, 1);
		Activity talk = AppRun.followStartedActivity();
		AppRun.waitUntil(() -> ContactsTest.texts(talk.getWindow().getDecorView()).contains("客户资料已更新"));
		// The title's right button opens the other person's page.
		talk.findViewById(R.id.title_right).performClick();
		Activity page = AppRun.followStartedActivity();
		AppRun.waitUntil(() -> ContactsTest.texts(page.getWindow().getDecorView()).contains("lina"));
		// The page shows the profile fields in a fixed order; empty fields show only their labels.
		assertEquals("李娜 积分： 0 经验:0 账号 lina 昵称 李娜 部门 市场部 职位 市场经理 生日 06-01 性别 女 邮箱 lina@pelrovio.example "
				+ "手机 13800000002 电话 QQ 微博 微信 签名", ContactsTest.texts(page.getWindow().getDecorView()).trim());

		// The page's button for writing opens a conversation with this person's id.
		page.findViewById(R.id.person_info_unincon).performClick();
		Intent write = shadowOf(page).getNextStartedActivity();
		assertEquals(PersonMessageAct.class.getName(), write.getComponent().getClassName());
		assertEquals("1002", write.getStringExtra("Member_id"));
	}

	@Test
	public void theScoreRankingFromTheMoreTabShowsMyPlace() throws Exception {
		Activity home = AppRun.signIn("wangqiang");
		((RadioButton) home.findViewById(R.id.rb_recommend)).setChecked(true);
		AppRun.waitUntil(() -> home.findViewById(R.id.main_set_scorelist) != null);
		home.findViewById(R.id.main_set_scorelist).performClick();
		Activity ranking = AppRun.followStartedActivity();
		AppRun.waitUntil(() -> ContactsTest.texts(ranking.getWindow().getDecorView()).contains("刘洋"));
		assertEquals("积分排行 我的积分： 0 我的排名： 3 张伟 总经理 0 李娜 市场经理 0 王强 销售专员 0 刘洋 开发工程师 0",
				ContactsTest.texts(ranking.getWindow().getDecorView()).replaceAll("^.*积分排行", "积分排行").trim());

		ListView rows = (ListView) AppRun.find(ranking.findViewById(R.id.person_score_listview), ListView.class);
		// Position 2 opens the second ranked person, whose id 1002 is passed as UserID.
		rows.performItemClick(null, 2, 2);
		assertEquals("1002", shadowOf(ranking).getNextStartedActivity().getStringExtra("UserID"));
	}

	/** The personnel screen of the colleague named name, from the home grid's entry. */
	static FragmentActivity personnel(String name) throws Exception {
		// Personnel management is opened from the home screen of the admin account.
		Activity list = AppRun.openFunction(MainScreenTest.adminHome(), "人事管理");
		AppRun.waitUntil(() -> AppRun.findText(list.getWindow().getDecorView(), name) != null);
		ListView people = (ListView) list.findViewById(R.id.micro_chat_memberlist);
		ContactsTest.texts(people);
		// The row position is derived from the name's view, so it does not depend on list order.
		int row = people.getPositionForView(AppRun.findText(people, name));
		people.performItemClick(null, row, row);
		// The tapped person opens in a FragmentActivity that holds the card, position and wage
		// pages.
		return (FragmentActivity) AppRun.followStartedActivity();
	}

	@Test
	public void personnelShowsACardItsHiddenPartsWithThePasswordAndThePositionAndWageChanges() throws Exception {
		FragmentActivity card = personnel("李娜");
		View[] pages = new View[3];
		// The fragment manager does not promise any order, so each page is placed by its fragment
		// class: index 0 for the card, 1 for position changes, 2 for wage changes.
		for (Fragment one : card.getSupportFragmentManager().getFragments()) {
			pages[Arrays.asList(PersonelCardFrag.class, PersonelPositionChangeFrag.class, PersonelWageChangeFrag.class)
					.indexOf(one.getClass())] = one.getView();
		}
		ExpandableListView groups = AppRun.find(pages[0], ExpandableListView.class);
		AppRun.waitUntil(() -> groups.getExpandableListAdapter() != null);
		// Groups start collapsed; only expanded groups put their rows on screen.
		groups.expandGroup(0);
		groups.expandGroup(2);
		String shown = ContactsTest.texts(pages[0]);
		// The identity number is hidden behind a password until the child row is tapped.
		assertTrue(shown, shown.contains("职位信息 部门 市场部 职位 市场经理 工号 M002 入职日期 2019-03-01 在职状态 在职 学历信息 档案信息 身份证号 已隐藏，点击输入查看密码"));
		// The click position is converted from group 2, child 0 to a flat list position.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		((EditText) pages[0].findViewById(R.id.edt_psd)).setText("123456");
		pages[0].findViewById(R.id.bt_ensure).performClick();
		// After the password, the archive group shows its hidden fields.
		assertTrue(ContactsTest.texts(pages[0]).contains("身份证号 310101198506010022 出生日期 1985-06-01 籍贯 上海"));

		AppRun.waitUntil(() -> ContactsTest.texts(pages[1]).contains("市场经理"));
		assertEquals("职位变动记录 市场专员 2019-03-01  ~  2022-01-01 市场经理 2022-01-01  ~  至今", ContactsTest.texts(pages[1]).trim());
		((EditText) pages[2].findViewById(R.id.edt_psd)).setText("123456");
		pages[2].findViewById(R.id.bt_ok).performClick();
		AppRun.waitUntil(() -> ContactsTest.texts(pages[2]).contains("15000"));
		assertEquals("薪资变动记录 8000 2019-03-01  ~  2022-01-01 15000 2022-01-01  ~  至今", ContactsTest.texts(pages[2]).trim());
	}

	@Test
	public void personnelShowsTheSameColleagueWhenTheSystemRecreatesIt() throws Exception {
		// A controller is built from the intent personnel() received, so the same colleague can be
		// reopened and then recreated.
		ActivityController<PersonelMainFragAct> controller = Robolectric.buildActivity(PersonelMainFragAct.class, personnel("李娜").getIntent()).setup();
		controller.recreate();
		View[] pages = new View[3];
		for (Fragment one : controller.get().getSupportFragmentManager().getFragments()) {
			pages[Arrays.asList(PersonelCardFrag.class, PersonelPositionChangeFrag.class, PersonelWageChangeFrag.class)
					.indexOf(one.getClass())] = one.getView();
		}
		ExpandableListView groups = AppRun.find(pages[0], ExpandableListView.class);
		AppRun.waitUntil(() -> groups.getExpandableListAdapter() != null);
		groups.expandGroup(0);
		// After recreation the card still belongs to the colleague named in the intent.
		assertTrue(ContactsTest.texts(pages[0]), ContactsTest.texts(pages[0]).contains("部门 市场部 职位 市场经理"));
		AppRun.waitUntil(() -> ContactsTest.texts(pages[1]).contains("市场经理"));
		assertEquals("职位变动记录 市场专员 2019-03-01  ~  2022-01-01 市场经理 2022-01-01  ~  至今", ContactsTest.texts(pages[1]).trim());
		((EditText) pages[2].findViewById(R.id.edt_psd)).setText("123456");
		pages[2].findViewById(R.id.bt_ok).performClick();
		AppRun.waitUntil(() -> ContactsTest.texts(pages[2]).contains("15000"));
		// The wage records load again after recreation.
		assertTrue(ContactsTest.texts(pages[2]), ContactsTest.texts(pages[2]).contains("8000 2019-03-01"));
	}

	@Test
	public void thePositionChangesShowOnceWhenTheirPageIsShownAgain() throws Exception {
		FragmentActivity card = personnel("李娜");
		Fragment changes = card.getSupportFragmentManager().getFragments().stream()
				.filter(one -> one instanceof PersonelPositionChangeFrag).findFirst().get();
		AppRun.waitUntil(() -> ContactsTest.texts(changes.getView()).contains("市场经理"));
		// as a pager takes a page's view away and builds it again
		card.getSupportFragmentManager().beginTransaction().detach(changes).commit();
		card.getSupportFragmentManager().executePendingTransactions();
		card.getSupportFragmentManager().beginTransaction().attach(changes).commit();
		card.getSupportFragmentManager().executePendingTransactions();
		AppRun.waitUntil(() -> ContactsTest.texts(changes.getView()).contains("职位变动记录"));
		// Exact equality shows the records are listed once, not appended again when the view is
		// rebuilt.
		assertEquals("职位变动记录 市场专员 2019-03-01  ~  2022-01-01 市场经理 2022-01-01  ~  至今", ContactsTest.texts(changes.getView()).trim());
	}

	@Test
	public void aColleagueWithoutACardShowsTheServersMessage() throws Exception {
		personnel("王强");
		// A person without a card gets the server's message as a toast.
		AppRun.waitUntil(() -> ShadowToast.showedToast("没有这个人的人事卡片"));
		assertTrue(ShadowToast.showedToast("没有这个人的人事卡片"));
	}

	@Test
	public void myAvatarChosenFromTheCompanysPicturesIsWhatMyProfileThenCarries() throws Exception {
		Activity home = AppRun.signIn("liuyang");
		home.findViewById(R.id.main_img_avator).performClick();
		Activity mine = AppRun.followStartedActivity();
		mine.findViewById(R.id.person_info_unincon).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem);
		// The avatar dialog offers four choices; index 2 opens the company's pictures for a
		// result.
		assertEquals(4, choices.getAdapter().getCount());
		choices.performItemClick(null, 2, 2);
		Intent asked = shadowOf(mine).getNextStartedActivityForResult().intent;
		// The pictures screen is built from the asked intent and its result is handed back by
		// hand.
		Activity pictures = Robolectric.buildActivity(UerIconAct.class, asked).setup().get();
		AppRun.waitUntil(() -> ContactsTest.texts(pictures.getWindow().getDecorView()).contains("风景"));
		assertEquals("选择头像 卡通 风景", ContactsTest.texts(pictures.getWindow().getDecorView()).trim());
		// The grid tagged "gridview0" is the first tab's grid.
		GridView cartoons = (GridView) pictures.getWindow().getDecorView().findViewWithTag("gridview0");
		// Position 1 in that grid picks the second picture, which the server stores as
		// cartoon2.png.
		cartoons.performItemClick(null, 1, 1);
		shadowOf(mine).receiveResult(asked, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());

		JSONObject me = AppRun.server().store.members.get("1004");
		// The profile update reaches the backend asynchronously, so the store is polled.
		AppRun.waitUntil(() -> me.getString("avatar").equals("static/avatar/cartoon2.png"));
		assertEquals("static/avatar/cartoon2.png", me.getString("avatar"));
	}

	@Test
	public void myAvatarFromTheGalleryIsCroppedUploadedAndServed() throws Exception {
		// Marks external storage as mounted for this test.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a phone with its card in
		Activity home = AppRun.signIn("wangqiang");
		home.findViewById(R.id.main_img_avator).performClick();
		Activity mine = AppRun.followStartedActivity();
		mine.findViewById(R.id.person_info_unincon).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		// Drains start requests without an action until the gallery pick is reached.
		while (pick.getAction() == null) { // what opened this page
			pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		}
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A gallery result with a content URI leads to a crop request.
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries its bitmap in the "data" extra, which the app saves and uploads.
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

		JSONObject me = AppRun.server().store.members.get("1003");
		// An uploaded avatar is stored under static/upload/avatars/.
		AppRun.waitUntil(() -> me.getString("avatar").startsWith("static/upload/avatars/"));
		try (InputStream served = new URL(HttpAddress.GL_ADDRESS + me.getString("avatar")).openStream()) {
			// The server serves exactly the bytes of the local avatar file the app wrote.
			assertTrue(Arrays.equals(Files.readAllBytes(new File(GlobalVar.UserInfo.avatar).toPath()), com.google.common.io.ByteStreams.toByteArray(served)));
		}
	}
}
