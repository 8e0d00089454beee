/*
 * Robolectric tests for mail: boxes, reading, composing, drafts, reply, forward, delete and
 * attachment download. startBackend keeps the seed's mails array, which stored searches to check
 * what a send, read or delete changed, and marks external storage mounted for attachment files.
 * Helpers open the entry through NoticeTest.open and find rows by their shown text with row and
 * box. Results between screens are handed back explicitly with receiveResult, as pickReceivers
 * does with a member set built in place of the member selection screen.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.email.ActDocList;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.email.Act_EmailNew;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/**
	 * The same array object that the store's seed holds, so mails the backend stores or changes
	 * are seen here.
	 */
	private JSONArray mails;

	@Before
	public void startBackend() throws Exception {
		mails = AppRun.server().store.seed.getJSONObject("mail").getJSONArray("mails");
		GlobalVar.UserInfo.member_name = "";
		// External storage is marked mounted so attachment files can be written under it and read
		// from it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The stored mail (the newest) with that subject. */
	private JSONObject stored(String subject) throws Exception {
		// Searches from the end, so the most recently appended mail wins when subjects repeat.
		for (int i = mails.length() - 1; i >= 0; i--) {
			if (mails.getJSONObject(i).getString("subject").equals(subject)) {
				return mails.getJSONObject(i);
			}
		}
		return null;
	}

	/** The mail box screen, once its list shows the row whose subject is subject. */
	static ListView box(Activity mail, String subject) throws Exception {
		ListView list = mail.findViewById(R.id.email_entrance_list);
		// Waits until the subject's row is shown, which also means the box has loaded.
		AppRun.waitUntil(() -> row(list, subject) != null);
		return list;
	}

	/** The row of the list that shows subject, or null. */
	static View row(ListView list, String subject) {
		// Builds every row with getView and returns the first whose view tree shows the subject.
		// The row's position goes into its tag, so openMail can click the same position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppRun.findText(row, subject) != null) {
				row.setTag(i);
				return row;
			}
		}
		return null;
	}

	static Activity openMail(ListView list, String subject) throws Exception {
		// The tag set by row; the subject must be listed, or getTag fails.
		int index = (Integer) row(list, subject).getTag();
		list.performItemClick(null, index, index);
		return AppRun.followStartedActivity();
	}

	/** Hands the compose screen the people picked, as member selection returns them, after its button opened it. */
	static void pickReceivers(Activity compose, int button, String... idsAndNames) {
		// The button must start ActMemberSelect. getNextStartedActivity removes that intent, so a
		// later followStartedActivity won't follow it.
		compose.findViewById(button).performClick();
		assertEquals(ActMemberSelect.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
		HashSet<SortModel> picked = new HashSet<SortModel>();
		// Arguments alternate id and name, so ("1003", name) gives one member; an odd count fails
		// on the missing name.
		for (int i = 0; i < idsAndNames.length; i += 2) {
			SortModel member = new SortModel();
			member.setMember_id(idsAndNames[i]);
			member.setMember_name(idsAndNames[i + 1]);
			member.setUserful(true);
			picked.add(member);
		}
		// Delivered as ActMemberSelect's RESULT_OK, with the set under selectMembers.
		shadowOf(compose).receiveResult(new Intent(compose, ActMemberSelect.class), Activity.RESULT_OK,
				new Intent().putExtra("selectMembers", picked));
	}

	static Activity compose(Activity mail) throws Exception {
		mail.findViewById(R.id.title_right).performClick();
		return AppRun.followStartedActivity();
	}

	static void write(Activity compose, String subject, String body) {
		((EditText) compose.findViewById(R.id.report_new_title)).setText(subject);
		((EditText) compose.findViewById(R.id.email_detial_content)).setText(body);
	}

	static void send(Activity compose) throws Exception {
		// title_right sends. The assertion after the wait uses the latest toast as its message, so
		// a failed send reports its error text.
		compose.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(compose::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast(), compose.isFinishing());
		assertTrue(ShadowToast.showedToast("操作成功"));
	}

	/** Taps an item of the detail screen's reply menu (回复, 回复全部, 转发) and returns the compose screen. */
	static Activity replyMenu(Activity detail, int item) throws Exception {
		// Waits until the detail has loaded, with the publisher filled in, before the reply button
		// is used.
		AppRun.waitUntil(() -> AppRun.findText(detail.getWindow().getDecorView(), "详情") != null
				&& !((android.widget.TextView) detail.findViewById(R.id.email_detial_publisher)).getText().toString().isEmpty());
		detail.findViewById(R.id.email_detial_reply).performClick();
		// The reply menu is a dialog whose list offers the items by position; the tests use 0 and
		// 2.
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem);
		menu.performItemClick(null, item, item);
		return AppRun.followStartedActivity();
	}

	@Test
	public void mailBoxesShowReceivedSentAndDraftsWithUnreadMarks() throws Exception {
		Activity mail = NoticeTest.open("zhangwei", "张伟", "微邮");
		View received = row(box(mail, "市场推广方案"), "市场推广方案");

		// The expected received row: sender, time, subject and the start of the body.
		assertEquals("李娜\n2026-12-09 14:10:00\n市场推广方案\n张总：推广方案见附件，请审阅。\n",
				StartApp.texts(received, new StringBuilder()).toString());
		assertEquals(View.VISIBLE, received.findViewById(R.id.email_item_unread).getVisibility());
		assertTrue(NoticeTest.screen(mail), NoticeTest.screen(mail).contains("收件箱\n已发送\n草稿箱"));
		// Switching to the sent box.
		mail.findViewById(R.id.email_entrance_sent).performClick();
		View sent = row(box(mail, "下周工作安排"), "下周工作安排");
		assertTrue(StartApp.texts(sent, new StringBuilder()).toString().startsWith("李娜;王强\n"));
		// Sent rows hide the unread mark as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, sent.findViewById(R.id.email_item_unread).getVisibility());
		// The sent box must not list the received mail.
		assertEquals(null, row(box(mail, "下周工作安排"), "市场推广方案"));
		mail.findViewById(R.id.email_entrance_draft).performClick();
		// The drafts box must hold exactly one mail.
		assertEquals(1, box(mail, "年终总结提纲").getAdapter().getCount());
	}

	@Test
	public void readingAMailShowsItAndCountsAsRead() throws Exception {
		Activity mail = NoticeTest.open("lina", "李娜", "微邮");
		ListView box = box(mail, "系统升级通知");
		assertEquals(View.VISIBLE, row(box, "系统升级通知").findViewById(R.id.email_item_unread).getVisibility());
		Activity detail = openMail(box, "系统升级通知");

		assertTrue(detail instanceof Act_EmailDetial);
		WebView content = detail.findViewById(R.id.email_detial_content);
		// The body loads into the WebView through loadDataWithBaseURL, which the shadow records,
		// possibly after the screen opens.
		AppRun.waitUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("本周六晚上系统升级"));
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("系统升级通知\n刘洋\n详情\n"));
		// onfold expands the header to show the receivers.
		detail.findViewById(R.id.email_detial_onfold).performClick();
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("收件人:\n\t市场部(部门)"));
		// Opening the detail records member 1002 in read_by.
		assertTrue(stored("系统升级通知").getJSONArray("read_by").toString().contains("\"1002\""));
		// Returning from the detail is delivered as a canceled result; the box then reloads and
		// the unread mark turns INVISIBLE.
		shadowOf(mail).receiveResult(new Intent(mail, Act_EmailDetial.class), Activity.RESULT_CANCELED, null);
		AppRun.waitUntil(() -> row(box, "系统升级通知").findViewById(R.id.email_item_unread).getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, row(box, "系统升级通知").findViewById(R.id.email_item_unread).getVisibility());
	}

	@Test
	public void tappingAReceiverRemovesThatOneThoughAnotherNameIsPartOfIt() throws Exception {
		Activity compose = compose(NoticeTest.open("lina", "李娜", "微邮"));
		android.widget.TextView to = compose.findViewById(R.id.report_new_sender);
		pickReceivers(compose, R.id.report_new_send_add, "1003", "王强");
		for (int i = 0; i < 8; i++) { // each pick is a new entry, so the order in the set varies
			pickReceivers(compose, R.id.report_new_send_add, "1005", "王强强");
			android.text.Spanned text = (android.text.Spanned) to.getText();
			// The span is located from where the longer name starts and covers its three
			// characters. Clicking it must remove only that receiver, leaving the shorter name,
			// which is a prefix of it.
			int longer = text.toString().indexOf("王强强");
			text.getSpans(longer, longer + 3, android.text.style.ClickableSpan.class)[0].onClick(to);
			// Receivers show between tabs; only the first pick's one must remain.
			assertEquals("\t王强\t", to.getText().toString());
		}
	}

	@Test
	public void aSentMailWithADocumentReachesItsReceiver() throws Exception {
		// A file in external storage for the document list to offer.
		File document = new File(Environment.getExternalStorageDirectory(), "budget.txt");
		Files.write(document.toPath(), "预算表".getBytes(StandardCharsets.UTF_8));
		Activity compose = compose(NoticeTest.open("liuyang", "刘洋", "微邮"));
		assertTrue(compose instanceof Act_EmailNew);
		pickReceivers(compose, R.id.report_new_send_add, "1002", "李娜");
		write(compose, "预算草案", "请看附件");
		compose.findViewById(R.id.email_detial_add).performClick();
		// Item 2 of the attach dialog opens the document list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Activity docs = AppRun.followStartedActivity();
		assertTrue(docs instanceof ActDocList);
		ListView files = docs.findViewById(R.id.act_doclist_list);
		int index = 0;
		// Finds the file's row by name; the loop runs until it matches, so the file must be
		// listed.
		while (!((ActDocList.Document_bean) files.getAdapter().getItem(index)).getFileName().equals("budget.txt")) {
			index++;
		}
		files.performItemClick(null, index, index);
		// Picking a file finishes the list, and its result intent is then handed back to the
		// compose screen.
		assertTrue(docs.isFinishing());
		shadowOf(compose).receiveResult(new Intent(compose, ActDocList.class), Activity.RESULT_OK, shadowOf(docs).getResultIntent());
		AppRun.waitUntil(() -> NoticeTest.screen(compose).contains("budget.txt"));
		assertTrue(NoticeTest.screen(compose), NoticeTest.screen(compose).contains("budget.txt"));
		send(compose);

		JSONObject sent = stored("预算草案");
		// Sender 1004, receiver id and name, body and receivers, joined so one comparison covers
		// them.
		assertEquals("1004|1002|李娜|请看附件|[\"1002\"]", sent.getString("member_id") + "|" + sent.getString("send_to_ids") + "|"
				+ sent.getString("send_to") + "|" + sent.getString("content") + "|" + sent.getJSONArray("receivers"));
		assertEquals("budget.txt", sent.getJSONArray("files").getJSONObject(0).getString("file_name"));
		// Cleared as in startBackend, before signing in as the receiver.
		GlobalVar.UserInfo.member_name = "";
		View received = row(box(NoticeTest.open("lina", "李娜", "微邮"), "预算草案"), "预算草案");
		assertTrue(StartApp.texts(received, new StringBuilder()).toString().startsWith("刘洋\n"));
	}

	@Test
	public void aSavedDraftIsSentLaterFromTheDrafts() throws Exception {
		Activity mail = NoticeTest.open("lina", "李娜", "微邮");
		Activity compose = compose(mail);
		pickReceivers(compose, R.id.report_new_send_add, "1003", "王强");
		write(compose, "客户拜访计划", "周三拜访客户");
		// title_left on a filled form shows a dialog; its ok button saves the mail as a draft and
		// closes the screen.
		compose.findViewById(R.id.title_left).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_ok).performClick();
		AppRun.waitUntil(compose::isFinishing);
		assertTrue(stored("客户拜访计划").getBoolean("draft"));

		// The canceled result lets the mail screen reload before the drafts box is opened.
		shadowOf(mail).receiveResult(new Intent(mail, Act_EmailNew.class), Activity.RESULT_CANCELED, null);
		mail.findViewById(R.id.email_entrance_draft).performClick();
		Activity draft = openMail(box(mail, "客户拜访计划"), "客户拜访计划");
		assertTrue(draft instanceof Act_EmailNew);
		AppRun.waitUntil(() -> ((EditText) draft.findViewById(R.id.email_detial_content)).getText().toString().equals("周三拜访客户"));
		assertTrue(NoticeTest.screen(draft), NoticeTest.screen(draft).contains("王强"));
		send(draft);

		JSONObject sent = stored("客户拜访计划");
		assertFalse(sent.getBoolean("draft"));
		assertEquals("[\"1003\"]", sent.getJSONArray("receivers").toString());
		shadowOf(mail).receiveResult(new Intent(mail, Act_EmailNew.class), Activity.RESULT_CANCELED, null);
		// Once sent, the mail leaves the reloaded drafts box and must then show in the sent box.
		AppRun.waitUntil(() -> row((ListView) mail.findViewById(R.id.email_entrance_list), "客户拜访计划") == null);
		mail.findViewById(R.id.email_entrance_sent).performClick();
		box(mail, "客户拜访计划");
	}

	@Test
	public void aReplyGoesToTheSender() throws Exception {
		Activity detail = openMail(box(NoticeTest.open("lina", "李娜", "微邮"), "下周工作安排"), "下周工作安排");
		// Item 0 of the reply menu is reply, which must fill in the sender as receiver.
		Activity reply = replyMenu(detail, 0);
		assertTrue(NoticeTest.screen(reply), NoticeTest.screen(reply).contains("张伟"));
		((EditText) reply.findViewById(R.id.email_detial_content)).setText("收到，准时参加");
		send(reply);

		// The reply is read as the last appended mail.
		JSONObject sent = mails.getJSONObject(mails.length() - 1);
		// Sent to 1001 from 1002, keeping the subject, with parent_id 1.
		assertEquals("下周工作安排|1001|1002|1", sent.getString("subject") + "|"
				+ sent.getString("send_to_ids") + "|" + sent.getString("member_id") + "|" + sent.getString("parent_id"));
	}

	@Test
	public void aForwardCarriesTheAttachments() throws Exception {
		Activity detail = openMail(box(NoticeTest.open("wangqiang", "王强", "微邮"), "市场推广方案"), "市场推广方案");
		// Item 2 forwards, and the subject gets the FW: prefix.
		Activity forward = replyMenu(detail, 2);
		assertEquals("FW:市场推广方案", ((EditText) forward.findViewById(R.id.report_new_title)).getText().toString());
		pickReceivers(forward, R.id.report_new_send_add, "1004", "刘洋");
		send(forward);

		JSONObject sent = stored("FW:市场推广方案");
		assertEquals("[\"1004\"]", sent.getJSONArray("receivers").toString());
		// The forward carries the original's attachment and quotes its body.
		assertEquals("plan.txt", sent.getJSONArray("files").getJSONObject(0).getString("file_name"));
		assertTrue(sent.getString("content").contains("张总：推广方案见附件"));
	}

	@Test
	public void deletingAMailTakesItOutOfTheBox() throws Exception {
		Activity mail = NoticeTest.open("wangqiang", "王强", "微邮");
		Activity detail = openMail(box(mail, "系统升级通知"), "系统升级通知");
		AppRun.waitUntil(() -> !((android.widget.TextView) detail.findViewById(R.id.email_detial_publisher)).getText().toString().isEmpty());
		// Deleting finishes the detail and sets a result intent for the box.
		detail.findViewById(R.id.email_detial_delete).performClick();

		AppRun.waitUntil(detail::isFinishing);
		assertEquals(Act_EmailDetial.OPERATE_CODE_DELETE, shadowOf(detail).getResultIntent().getIntExtra("OperateCode", 0));
		// Deleting only records member 1003 in deleted_by; the mail stays in the store, which is
		// why stored still finds it.
		assertEquals("[\"1003\"]", stored("系统升级通知").getJSONArray("deleted_by").toString());
		// The result is handed back, so the box reloads without the deleted mail while the others
		// remain.
		shadowOf(mail).receiveResult(new Intent(mail, Act_EmailDetial.class), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		ListView box = mail.findViewById(R.id.email_entrance_list);
		AppRun.waitUntil(() -> row(box, "系统升级通知") == null);
		assertEquals(null, row(box, "系统升级通知"));
		assertTrue(row(box, "下周工作安排") != null);
	}

	@Test
	public void anAttachmentIsDownloaded() throws Exception {
		Activity detail = openMail(box(NoticeTest.open("wangqiang", "王强", "微邮"), "市场推广方案"), "市场推广方案");
		ListView files = detail.findViewById(R.id.email_detial_content_added);
		AppRun.waitUntil(() -> files.getAdapter() != null);
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("附件：1\nplan.txt"));
		files.performItemClick(null, 0, 0);
		// Item 1 of the attachment's dialog starts the download screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity download = AppRun.followStartedActivity();
		assertTrue(download instanceof ActFileDownLoad);

		AppRun.waitUntil(() -> NoticeTest.screen(download).contains("下载完成"));
		// The file lands in the download folder that ScardFold_Util names, and its bytes must
		// match the seeded content.
		File file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile), "plan.txt");
		assertEquals("市场推广方案：线上活动与渠道合作。", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aMailWithoutReceiverIsNotSent() throws Exception {
		Activity compose = compose(NoticeTest.open("liuyang", "刘洋", "微邮"));
		int before = mails.length();
		write(compose, "无人接收", "内容");
		// Without a receiver, sending only shows a toast: the screen stays open and mails gains
		// nothing.
		compose.findViewById(R.id.title_right).performClick();

		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());
		assertEquals(before, mails.length());
	}
}
