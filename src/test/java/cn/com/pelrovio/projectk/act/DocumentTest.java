/*
 * Robolectric tests that drive the document centre's screens the way a member would: sign in with
 * an account, open the home grid's 文档 entry, move through lists, folders and the detail screen,
 * then check on-screen text, toasts, started intents and the fake server's seed JSON. The helpers
 * at the end chain together: openDocuments gives the list activity, openFolder, openDocument or
 * openInFolder reach a row, and tapRow follows it into Document_Detail, where chooseAction picks
 * from the title menu. Several tests change the seed in place (favourites, comments, rights,
 * uploads), and the @After step clears the static member id, so each test works from its own
 * sign-in.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.document_center.Document_Detail;
import cn.com.pelrovio.projectk.act.document_center.Document_discussAct;
import cn.com.pelrovio.projectk.act.document_center.DoucmentUploadAct;
import cn.com.pelrovio.projectk.act.document_center.PurviewDetail;
import cn.com.pelrovio.projectk.act.document_center.ShowPDF;
import cn.com.pelrovio.projectk.act.email.ActDocList;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The document centre, from the home grid's 文档 entry. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	/**
	 * Runs after every test; the member id is a static field, so without this reset the previous
	 * test's account could carry over into the next sign-in.
	 */
	@After
	public void signedInMemberGoes() {
		// the next test's sign-in starts as in a fresh process, with no member known from before
		GlobalVar.UserInfo.member_id = "";
	}

	@Test
	public void browsesCompanyFolderAndSharedDocuments() throws Exception {
		Activity documents = openDocuments("zhangwei");
		// the company's documents come first
		waitForText(documents, "员工手册.docx");
		// screen() joins the texts with line breaks, as the expected strings show, so this single
		// contains checks the order: the list title, the WPS hint, its close mark, and then the
		// folder row.
		assertTrue(screen(documents).contains("公司文档\n安装WPS，在手机上查看文档\n×\n制度文件\n"));
		assertTrue(screen(documents).contains("上传者：张伟"));
		openFolder(documents, "制度文件");
		waitForText(documents, "考勤制度.pdf");

		// Switching the slide menu swaps the listed set, so the shared list must show a different
		// uploader from the company list.
		pickMenu(documents, "共享给我的");
		waitForText(documents, "市场计划.xlsx");
		assertTrue(screen(documents).contains("上传者：李娜"));
	}

	@Test
	public void showsDocumentAndItsContentBehindPassword() throws Exception {
		Activity detail = openDocument(openDocuments("lina"), "员工手册.docx");
		String screen = screen(detail);
		// The whole header is matched as one string, so reordering the detail's fields or changing
		// the size or time format fails here; the screen text is the failure message.
		assertTrue(screen, screen.contains("文档详情\n员工手册.docx\n上传者：张伟\n最后修改：张伟\n大小：0 KB\n修改时间：2026-10-08 10:00"));
		// its reading rights ask for the password: a wrong one is refused, the right one opens it
		for (String password : new String[] { "1234", "8888" }) {
			ShadowAlertDialog.reset();
			detail.findViewById(R.id.document_icon_layout).performClick();
			AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请输入查看密码", shadowOf(ask).getMessage().toString());
			((EditText) AppRun.find(ask.getWindow().getDecorView(), EditText.class)).setText(password);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// The refusal toast is checked only after both attempts, which works because ShadowToast
		// keeps every toast shown during the test.
		AppRun.waitUntil(() -> ShadowToast.showedToast("查看密码错误"));
		assertTrue(ShadowToast.showedToast("查看密码错误"));
		// Only the accepted password starts ShowPDF; its url extra must be document 3's file under
		// the server address, and the web view must have loaded exactly that url.
		Activity content = AppRun.followStartedActivity();
		assertTrue(content instanceof ShowPDF);
		String url = content.getIntent().getStringExtra("url");
		assertEquals(HttpAddress.GL_ADDRESS + "files/doc3.docx", url);
		assertEquals(url, shadowOf((WebView) content.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void downloadsDocumentIntoAppFolderAndOpensIt() throws Exception {
		Activity documents = openDocuments("zhangwei");
		openFolder(documents, "制度文件");
		Activity detail = openInFolder(documents, "考勤制度.pdf");
		detail.findViewById(R.id.document_icon_layout).performClick();
		Activity pdf = AppRun.followStartedActivity();
		String url = pdf.getIntent().getStringExtra("url");
		// the page is a file: the web view hands it to its download listener
		shadowOf((WebView) pdf.findViewById(R.id.webview)).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 0);
		Intent viewer = waitForStarted();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The saved file's name is the MD5 of the server file name from Basic_Util, inside
		// ShowPDF.file_Location; its bytes must equal the seed's content for document 2.
		File file = new File(ShowPDF.file_Location, Basic_Util.getInstance().MD5_Encryption("doc2.pdf"));
		assertEquals(file.getPath(), viewer.getData().getPath());
		assertEquals(document(2).getString("content"), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// ShowPDF is expected to close itself once it has handed the file to the viewer.
		assertTrue(pdf.isFinishing());
	}

	@Test
	public void failedDownloadShowsMessageAndKeepsNoContent() throws Exception {
		// With the card state set to mounted, the download folder resolves under external storage,
		// which the path check further down relies on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the app's folder is on the phone's card
		Activity detail = openDocument(openDocuments("zhangwei"), "旧合同.pdf");
		chooseAction(detail, "保存");
		Activity download = AppRun.followStartedActivity();
		assertTrue(download instanceof ActFileDownLoad);
		// the download's thread posts its message, then closes the screen
		AppRun.waitUntil(() -> download.isFinishing() && ShadowToast.showedToast("下载失败"));
		assertTrue(download.isFinishing());
		assertTrue(ShadowToast.showedToast("下载失败"));
		File file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile), "doc4.pdf");
		assertTrue(file.getPath(), file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// File.length gives 0 for a missing file as well as an empty one, so either way no content
		// was kept.
		assertEquals(0, file.length());
	}

	@Test
	public void aDocumentGoneSinceItsDetailOpenedIsNoLongerThere() throws Exception {
		Activity detail = openDocument(openDocuments("zhangwei"), "旧合同.pdf");
		// meanwhile it goes from the store
		JSONObject gone = document(4).put("documents_id", -4);
		try {
			detail.findViewById(R.id.document_icon_layout).performClick();
			AppRun.waitUntil(() -> ShadowToast.showedToast("记录不存在"));
			assertTrue(ShadowToast.showedToast("记录不存在"));
		} finally {
			gone.put("documents_id", 4);
		}
	}

	@Test
	public void favouritesDocument() throws Exception {
		Activity documents = openDocuments("wangqiang");
		Activity detail = openDocument(documents, "员工手册.docx");
		// Tapping the star adds the signed-in member's id to document 3's favorites list in the
		// seed; closing the detail then returns to the list, where the favourites menu must show
		// the document.
		detail.findViewById(R.id.collect_img).performClick();
		AppRun.waitUntil(() -> ShadowToast.showedToast("已收藏"));
		assertTrue(ShadowToast.showedToast("已收藏"));
		assertTrue(document(3).getJSONArray("favorites").toString().contains("\"1003\""));
		detail.finish();
		pickMenu(documents, "我的收藏");
		waitForText(documents, "员工手册.docx");
	}

	@Test
	public void discussesDocument() throws Exception {
		Activity documents = openDocuments("liuyang");
		openFolder(documents, "制度文件");
		Activity detail = openInFolder(documents, "考勤制度.pdf");
		// The existing comment loads after the detail opens, so the test waits for its text before
		// checking the count of one.
		waitForText(detail, "下周起执行吗？");
		assertTrue(screen(detail).contains("1条评论"));
		chooseAction(detail, "评论");
		Activity discuss = AppRun.followStartedActivity();
		assertTrue(discuss instanceof Document_discussAct);
		((EditText) discuss.findViewById(R.id.micro_chat_forward_edit)).setText("收到，已通知组员");
		discuss.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(discuss::isFinishing);

		// The newest comment is the last array element; it must carry the signed-in member's id
		// and document 2.
		JSONArray comments = AppRun.server().store.seed.getJSONObject("documents").getJSONArray("comments");
		JSONObject stored = comments.getJSONObject(comments.length() - 1);
		assertEquals("1004", stored.getString("member_id"));
		assertEquals(2, stored.getInt("documents_id"));
		assertEquals("收到，已通知组员", stored.getString("content"));
		// The discuss screen's result code and intent are passed to the detail by hand; after that
		// the detail must list the new comment and show a count of two.
		shadowOf(detail).receiveResult(discuss.getIntent(), shadowOf(discuss).getResultCode(), shadowOf(discuss).getResultIntent());
		waitForText(detail, "收到，已通知组员");
		assertTrue(screen(detail).contains("2条评论"));
	}

	@Test
	public void tappingIntoTheCommentDoesNotSendIt() throws Exception {
		Activity detail = openDocument(openDocuments("zhangwei"), "旧合同.pdf");
		chooseAction(detail, "评论");
		Activity discuss = AppRun.followStartedActivity();
		// The count is taken before writing, so the assertions below can prove that exactly one
		// comment was added and that it holds the edited text.
		int before = AppRun.server().store.seed.getJSONObject("documents").getJSONArray("comments").length();
		EditText text = discuss.findViewById(R.id.micro_chat_forward_edit);
		text.setText("合同");
		// a tap in the text to go on writing there
		text.performClick();
		text.setText("合同已归档");
		discuss.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(discuss::isFinishing);

		JSONArray comments = AppRun.server().store.seed.getJSONObject("documents").getJSONArray("comments");
		assertEquals(before + 1, comments.length());
		assertEquals("合同已归档", comments.getJSONObject(before).getString("content"));
	}

	@Test
	public void aCommentOnADocumentGoneMeanwhileIsNotTakenAsSent() throws Exception {
		AppRun.signIn("zhangwei");
		// The discuss screen is built directly with a document id that no list in these tests
		// shows, so the server is expected to answer that the record is missing.
		Activity discuss = Robolectric.buildActivity(Document_discussAct.class,
				new Intent().putExtra(Document_discussAct.DOCUMENT_ID, 999L)).setup().get();
		((EditText) discuss.findViewById(R.id.micro_chat_forward_edit)).setText("合同已归档");
		discuss.findViewById(R.id.title_right).performClick();
		// Waiting for either outcome keeps a wrong finish from hanging the test; the screen must
		// then still be open, with the missing-record toast shown.
		AppRun.waitUntil(() -> discuss.isFinishing() || ShadowToast.showedToast("记录不存在"));
		assertFalse(discuss.isFinishing());
		assertTrue(ShadowToast.showedToast("记录不存在"));
	}

	@Test
	public void showsWhoMaySeeDocument() throws Exception {
		Activity documents = openDocuments("zhangwei");
		openFolder(documents, "制度文件");
		Activity detail = openInFolder(documents, "考勤制度.pdf");
		chooseAction(detail, "权限");
		Activity rights = AppRun.followStartedActivity();
		assertTrue(rights instanceof PurviewDetail);
		waitForText(rights, "张伟");
		assertTrue(screen(rights).contains("张伟\n管理部"));
		// The middle tab lists a second member, whose row is used below.
		rights.findViewById(R.id.linear_middle).performClick();
		waitForText(rights, "李娜");
		assertTrue(screen(rights).contains("李娜\n市场部"));

		// a tap on a member offers to change their right
		View row = AppRun.findText(rights.getWindow().getDecorView(), "李娜");
		// This climbs from the name's text view to the row that is a direct child of the ListView,
		// because performItemClick needs that row and its position.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView users = (ListView) row.getParent();
		users.performItemClick(row, users.getPositionForView(row), 0);
		// The options dialog is expected to offer 设为可查看 as item 1; picking it must drop the
		// member's row from this tab and set auth_type 4 for member 1002 on document 2 in the
		// seed.
		ListView choices = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals("设为可查看", choices.getAdapter().getItem(1));
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		// she leaves the page of those who may use it
		AppRun.waitUntil(() -> AppRun.findText(users, "李娜") == null);
		assertEquals(null, AppRun.findText(users, "李娜"));
		JSONArray auths = AppRun.server().store.seed.getJSONObject("documents").getJSONArray("auths");
		for (int i = 0; i < auths.length(); i++) {
			if (auths.getJSONObject(i).getInt("documents_id") == 2 && auths.getJSONObject(i).getString("member_id").equals("1002")) {
				assertEquals(4, auths.getJSONObject(i).getInt("auth_type"));
			}
		}
	}

	@Test
	public void uploadsDocumentIntoCompanyDocuments() throws Exception {
		Activity documents = openDocuments("zhangwei");
		waitForText(documents, "员工手册.docx");
		// The upload button lives in the visible fragment's view, not the activity's own layout.
		shown(documents).findViewById(R.id.title_right).performClick();
		Activity upload = AppRun.followStartedActivity();
		assertTrue(upload instanceof DoucmentUploadAct);
		assertTrue(screen(upload).contains("上传到：\n公司文档"));
		upload.findViewById(R.id.docment_upload_selectdoc).performClick();
		// getNextStartedActivity consumes the picker's intent, which is passed back as the request
		// when the result is delivered.
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(ActDocList.class.getName(), pick.getComponent().getClassName());
		// the picker hands back the chosen file's path
		File chosen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "年度总结.txt");
		Files.write(chosen.toPath(), "今年完成了三个项目".getBytes(StandardCharsets.UTF_8));
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", chosen.getPath()));
		assertTrue(screen(upload).contains("年度总结.txt"));
		upload.findViewById(R.id.title_right).performClick();
		// then the new document takes the folder's rights
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继承文件夹权限") != null);
		Dialog rights = ShadowDialog.getLatestDialog();
		ListView items = AppRun.find(rights.getWindow().getDecorView(), ListView.class);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		AppRun.waitUntil(upload::isFinishing);

		JSONArray all = AppRun.server().store.seed.getJSONObject("documents").getJSONArray("documents");
		// The new document is the last stored entry: type 1, owned by member 1001, holding the
		// file's text.
		JSONObject stored = all.getJSONObject(all.length() - 1);
		assertEquals("年度总结.txt", stored.getString("documents_name"));
		assertEquals(1, stored.getInt("type"));
		assertEquals("1001", stored.getString("member_id"));
		assertEquals("今年完成了三个项目", stored.getString("content"));
		// The upload's result goes back to the list by hand, which must then show the new file.
		shadowOf(documents).receiveResult(upload.getIntent(), shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		waitForText(documents, "年度总结.txt");
	}

	@Test
	public void anUploadOfAFileGoneSinceItWasPickedFails() throws Exception {
		Activity documents = openDocuments("lina");
		shown(documents).findViewById(R.id.title_right).performClick();
		Activity upload = AppRun.followStartedActivity();
		upload.findViewById(R.id.docment_upload_selectdoc).performClick();
		// the picker hands back a file that was deleted since
		File gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "旧报价.xlsx");
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", gone.getPath()));
		upload.findViewById(R.id.title_right).performClick();
		// The expected failure message is taken from the app's string resources, so a change to
		// its wording does not break the test.
		String failure = upload.getString(R.string.upload_failure);
		AppRun.waitUntil(() -> ShadowToast.showedToast(failure));
		assertTrue(ShadowToast.showedToast(failure));
		// By the time of the failure toast, the latest dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- helpers ----

	private static Activity openDocuments(String account) throws Exception {
		// Signs in as the account, then opens the home grid's document entry and returns the
		// screen it starts.
		return AppRun.openFunction(AppRun.signIn(account), "文档");
	}

	/**
	 * A linear search of the live seed that returns the stored object itself, so callers can
	 * change the seed through it; an id with no match fails the test.
	 */
	private static JSONObject document(int id) throws Exception {
		JSONArray all = AppRun.server().store.seed.getJSONObject("documents").getJSONArray("documents");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("documents_id") == id) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no document " + id);
	}

	private static String screen(Activity activity) {
		// The whole window's texts are joined in layout order, so callers can check both that text
		// is present and the order of adjacent lines.
		return StartApp.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	private static void waitForText(Activity activity, String text) throws Exception {
		// The assertion repeats the check with the current screen text as its message.
		AppRun.waitUntil(() -> screen(activity).contains(text));
		assertTrue(screen(activity), screen(activity).contains(text));
	}

	private static Fragment visible(Activity documents) {
		// Returns the first fragment that is not hidden, in the manager's order; if none is
		// visible, the test fails.
		for (Fragment fragment : ((FragmentActivity) documents).getSupportFragmentManager().getFragments()) {
			if (!fragment.isHidden()) {
				return fragment;
			}
		}
		throw new AssertionError("no list shown");
	}

	private static View shown(Activity documents) {
		return visible(documents).getView();
	}

	private static void pickMenu(Activity documents, String label) {
		// The menu sits in the slide view from BaseFragActivity, and its rows are matched by their
		// SlideMenuBean text; idling the main looper lets the work posted by the click run before
		// returning.
		ListView menu = (ListView) ((BaseFragActivity) documents).getSlidChildView(R.id.menu_list);
		for (int i = 0; i < menu.getCount(); i++) {
			if (label.equals(((SlideMenuBean) menu.getItemAtPosition(i)).getContent())) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + label);
	}

	/** Taps a folder's row (the row reads quick touches) and waits while its documents come. */
	private static void openFolder(Activity documents, String name) throws Exception {
		waitForText(documents, name);
		View row = AppRun.findText(shown(documents), name);
		// The folder row reacts to touches rather than clicks, so the test climbs to
		// doc_filedir_layout and sends a down and an up with the same timestamp, then idles the
		// looper.
		while (row.getId() != R.id.doc_filedir_layout) {
			row = (View) row.getParent();
		}
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the top list showing name and returns the detail it opens. */
	private static Activity openDocument(Activity documents, String name) throws Exception {
		waitForText(documents, name);
		// The top list is a pull-to-refresh wrapper; its refreshable view is the inner ListView
		// that holds the rows.
		ListView list = AppRun.find(shown(documents), com.handmark.pulltorefresh.library.PullToRefreshListView.class).getRefreshableView();
		return tapRow(list, name);
	}

	/** Taps the row of the open folder showing name and returns the detail it opens. */
	private static Activity openInFolder(Activity documents, String name) throws Exception {
		waitForText(documents, name);
		View row = AppRun.findText(shown(documents), name);
		// Inside a folder the rows are held by a plain ListView, found by climbing from the name.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return tapRow((ListView) row.getParent(), name);
	}

	private static Activity tapRow(ListView list, String name) throws Exception {
		View row = AppRun.findText(list, name);
		// This climbs to the list's direct child and clicks it at its position, which must start
		// Document_Detail; waiting for the comment count suffix means the detail has finished
		// loading.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		Activity detail = AppRun.followStartedActivity();
		assertTrue(detail instanceof Document_Detail);
		waitForText(detail, "条评论");
		return detail;
	}

	/** Opens the detail's action menu (the title's right button) and picks label. */
	private static void chooseAction(Activity detail, String label) throws Exception {
		// Idling lets the menu dialog show; items are CharSequences, so they are compared with
		// contentEquals, and a label missing from the menu fails the test.
		detail.findViewById(R.id.title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(menu).getItems();
		for (int i = 0; i < items.length; i++) {
			if (label.contentEquals(items[i])) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no action " + label);
	}

	private static Intent waitForStarted() throws Exception {
		// A one-element array lets the lambda keep the intent it took, since
		// getNextStartedActivity removes each intent from the queue as it returns it.
		final Intent[] started = new Intent[1];
		AppRun.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertFalse(started[0] == null);
		return started[0];
	}
}
