/*
 * Robolectric tests that drive the finance claim screens against a local backend whose "approval"
 * JSON state they seed and then inspect. Helpers sign in, open the 财务报销 entry and reach a list tab
 * or the process list; forms are filled through their views and picker dialogs, submitted with the
 * title's right button, and the last stored action is checked field by field. claim and flow
 * append records to the shared state before the screens load, so those records appear in the
 * lists. GlobalVar.UserInfo.member_name is cleared before each new sign-in through list.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.approvalprocess.ApproveListFg;
import cn.com.pelrovio.projectk.approvalprocess.ApproveProcessMainAct;
import cn.com.pelrovio.projectk.approvalprocess.Finance_NormalAct;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.pubv.imageselector2.MultiImageSelectorActivity;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
	/**
	 * The backend's live approval state: records the tests append are served to the app, and
	 * submissions the app makes are read back from it.
	 */
	private JSONObject state;

	@Before
	public void startBackend() throws Exception {
		// The JSON is taken by reference, so appends made here and writes made by the backend land
		// in the same object.
		state = AppRun.server().store.seed.getJSONObject("approval");
		// Cleared before each test; the tests clear it again before every later sign-in through
		// list.
		GlobalVar.UserInfo.member_name = "";
	}

	/** Signs in, opens 财务报销 and, from its side menu, the list at menu position tab (1 my claims, 2 waiting). */
	static ListView list(String account, String name, int tab) throws Exception {
		ApproveProcessMainAct main = (ApproveProcessMainAct) NoticeTest.open(account, name, "财务报销");
		ListView menu = (ListView) main.getSlidChildView(R.id.menu_list);
		// A row view is built from the adapter for the tap; tab is passed as both position and id.
		menu.performItemClick(menu.getAdapter().getView(tab, null, menu), tab, tab);
		// The list fragment appears asynchronously after the menu tap, so the wait polls until one
		// is visible with a view.
		AppRun.waitUntil(() -> shown(main) != null);
		ListView rows = ((PullToRefreshListView) shown(main).getView().findViewById(R.id.public_listview)).getRefreshableView();
		// The adapter counts two views besides the data rows, so a count above 2 means at least
		// one row has loaded.
		AppRun.waitUntil(() -> rows.getAdapter().getCount() > 2);
		return rows;
	}

	static Fragment shown(FragmentActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Only the list fragment that is not hidden and has a view is the current tab; others
			// stay in the manager.
			if (fragment instanceof ApproveListFg && !fragment.isHidden() && fragment.getView() != null) {
				return fragment;
			}
		}
		return null;
	}

	/** The index of the list's first row whose texts contain text. */
	static int rowWith(ListView rows, String text) {
		// The two extra views are left out of the scan; a missing text ends in an AssertionError
		// instead of a -1.
		for (int i = 0; i < rows.getAdapter().getCount() - 2; i++) {
			if (NoticeTest.row(rows, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Puts a claim of member at step 1 of the normal claim's flow, waiting for 李娜; returns its flow_action_id. */
	JSONObject claim(String member, String remark) throws Exception {
		JSONArray actions = state.getJSONArray("actions"), audits = state.getJSONArray("audits");
		// The new id is one above the last action's id, e.g. a last id of 40 gives 41.
		int id = actions.getJSONObject(actions.length() - 1).getInt("flow_action_id") + 1;
		// The action at index 1 is deep-copied through its JSON text as a template, then set to an
		// unhandled claim at level 1 with no opinions yet.
		JSONObject action = new JSONObject(actions.getJSONObject(1).toString()).put("flow_action_id", id).put("member_id", member)
				.put("active", 0).put("audit_level", 1).put("all_content", new JSONArray());
		action.getJSONObject("content").put("content", remark);
		actions.put(action);
		// An audit row puts the claim in member 1002's queue at level 1; its empty "active" marks
		// it as not yet handled.
		audits.put(new JSONObject().put("flow_audit_id", audits.getJSONObject(audits.length() - 1).getInt("flow_audit_id") + 1)
				.put("flow_action_id", id).put("member_id", "1002").put("audit_level", 1).put("active", "").put("add_time", 1796612400));
		// The returned object is the one put into actions, so later backend writes to it are
		// visible to the caller.
		return action;
	}

	/** The list of processes that 财务报销's start page opens. */
	static ListView processes() throws Exception {
		Activity main = NoticeTest.open("wangqiang", "王强", "财务报销");
		// The process list opens as a separate activity, which followStartedActivity returns.
		main.findViewById(R.id.processest_finance).performClick();
		Activity processes = AppRun.followStartedActivity();
		ListView flows = ((PullToRefreshListView) processes.findViewById(R.id.public_listview)).getRefreshableView();
		AppRun.waitUntil(() -> flows.getAdapter().getCount() > 2);
		return flows;
	}

	static Finance_NormalAct normalClaimForm() throws Exception {
		ListView flows = processes();
		return (Finance_NormalAct) NoticeTest.tapRow(flows, rowWith(flows, "一般费用报销"));
	}

	@Test
	public void eachProcessOfTheListOpensItsOwnFormWithItsSteps() throws Exception {
		ListView flows = processes();
		String[][] forms = {{"出差费用报销", "Finance_BusinesTripAct"}, {"招待费用报销", "Finance_EntertainAct"},
				{"人事审批", "Finance_PersonelAct"}, {"项目预支", "Finance_ProjAdvanceAct"}, {"固定资产采购", "Finance_PropertyAct"}};
		for (String[] form : forms) {
			Activity opened = NoticeTest.tapRow(flows, rowWith(flows, form[0]));
			assertEquals(form[1], opened.getClass().getSimpleName());
			assertTrue(NoticeTest.screen(opened), NoticeTest.screen(opened).contains("[一审] 或签:张伟"));
		}
	}

	@Test
	public void aNormalClaimWithReceiptIsSubmittedAndShowsInMyClaims() throws Exception {
		Finance_NormalAct form = normalClaimForm();
		assertTrue(NoticeTest.screen(form), NoticeTest.screen(form).contains("[一审] 或签:李娜"));
		// normal_edt_fee takes the amount that is then checked as total_money.
		type(form, R.id.normal_edt_fee, "256.00");
		dateRemarkAndTotal(form, "拜访客户的午餐费用", "256.00");
		feeRow(form, "午餐", "256");
		// the row's department, as the member chooser hands it back
		form.findViewById(R.id.report_new_send_add_more).performClick();
		SortModel department = new SortModel();
		department.setType(1);
		department.setDepartment_id("1");
		department.setDepartment_name("管理部");
		// receiveResult feeds the started intent's result straight back to the form, as if the
		// chooser had returned.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("selectMembers", new HashSet<SortModel>(java.util.Collections.singleton(department))));
		form.findViewById(R.id.image_select_layout).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		File receipt = File.createTempFile("receipt", ".jpg");
		// Four bytes are written so the stored file's size can be checked as 4 below.
		Files.write(receipt.toPath(), new byte[] {1, 2, 3, 4});
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(receipt.getPath());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		form.findViewById(R.id.title_right).performClick();

		AppRun.waitUntil(form::isFinishing);
		assertTrue(ShadowToast.showedToast("申请已提交"));
		JSONArray actions = state.getJSONArray("actions");
		JSONObject stored = actions.getJSONObject(actions.length() - 1);
		JSONObject content = stored.getJSONObject("content");
		// Fields are joined with "|" to check them in one assertion; month 11 given to the picker
		// is zero-based, and category "2" and department "1" come from the fee row's second list
		// item and the chosen department.
		assertEquals("1003|256.00|2026-12-12|[\"2\"]|[\"午餐\"]|[\"256\"]|[\"1\"]|" + receipt.getName(), stored.getString("member_id") + "|"
				+ content.getString("total_money") + "|" + content.getString("pay_time") + "|" + content.get("detail_category_id") + "|"
				+ content.get("detail_desc") + "|" + content.get("detail_amount") + "|" + content.get("detail_link_department_id") + "|"
				+ content.getJSONArray("extra_file").getJSONObject(0).getString("file_name"));
		JSONArray files = state.getJSONArray("files");
		// The last stored file is the uploaded receipt, whose size equals the four bytes written.
		assertEquals(4, files.getJSONObject(files.length() - 1).getInt("size"));

		// Cleared before signing in again, as the other list calls do.
		GlobalVar.UserInfo.member_name = "";
		ListView mine = list("wangqiang", "王强", 1);
		// The new claim is the first row of the applicant's own list.
		assertTrue(NoticeTest.row(mine, 0), NoticeTest.row(mine, 0).startsWith("日常报销\n审批中\n拜访客户的午餐费用\n"));
		// its detail shows the fee row with its department
		Activity detail = NoticeTest.tapRow(mine, 0);
		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains("管理部"));
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("餐费\n午餐\n256\n管理部"));
	}

	/** Fills the form's fee row: the fee type of the list's second row, what it was for and the amount. */
	static void feeRow(Activity form, String desc, String amount) throws Exception {
		// The tap is repeated inside the wait until the latest dialog is the item list, since the
		// first taps may not open it yet.
		AppRun.waitUntil(() -> {
			form.findViewById(R.id.other_item_des_more).performClick();
			return ShadowDialog.getLatestDialog() instanceof ListItemDialog;
		});
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 1, 1);
		type(form, R.id.other_desc_more, desc);
		type(form, R.id.other_money_more, amount);
	}

	/** Picks the date on the form's date button and fills the remark and (unless null) the total, as claims need. */
	static void dateRemarkAndTotal(Activity form, String remark, String total) {
		form.findViewById(R.id.finance_time).performClick();
		// The date button opens a platform DatePickerDialog, which is the latest dialog once the
		// click returns.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 11 is the twelfth month.
		date.updateDate(2026, 11, 12);
		// Calling onClick with BUTTON_POSITIVE commits the date as if OK had been tapped.
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		type(form, R.id.finance_remark, remark);
		// A null total skips the field, for forms such as the personnel claim that have none.
		if (total != null) {
			type(form, R.id.finance_total_edit, total);
		}
	}

	JSONObject submitted(Activity form) throws Exception {
		form.findViewById(R.id.title_right).performClick();
		// The form finishes only after a successful submit, so the wait also proves the request
		// went through.
		AppRun.waitUntil(form::isFinishing);
		assertTrue(ShadowToast.showedToast("申请已提交"));
		JSONArray actions = state.getJSONArray("actions");
		// A submit appends its action, so the last entry of actions is the one just sent.
		return actions.getJSONObject(actions.length() - 1);
	}

	@Test
	public void propertyAndEntertainmentClaimsAreSubmittedWithTheirOwnFields() throws Exception {
		ListView flows = processes();
		Activity property = NoticeTest.tapRow(flows, rowWith(flows, "固定资产采购"));
		type(property, R.id.property_edt_fee, "5800");
		type(property, R.id.property_edt_marketfee, "6200");
		dateRemarkAndTotal(property, "采购一台测试服务器", "5800");
		// No department is picked here, which the assertion below expects as one empty item.
		feeRow(property, "内存条", "800");
		JSONObject stored = submitted(property);
		JSONObject content = stored.getJSONObject("content");
		// a fee row with no department: each detail field one item, the department's empty
		assertEquals("8|5800|6200|5800|2026-12-12|[\"800\"]|[\"\"]", stored.getInt("type_id") + "|" + content.getString("advance_money") + "|"
				+ content.getString("market_inquiry") + "|" + content.getString("count_money") + "|" + content.getString("pay_time") + "|"
				+ content.get("detail_amount") + "|" + content.get("detail_link_department_id"));

		Activity entertain = NoticeTest.tapRow(flows, rowWith(flows, "招待费用报销"));
		type(entertain, R.id.entertainfee_projname, "智慧园区");
		type(entertain, R.id.entertainfee_projaddress, "国贸饭店");
		entertain.findViewById(R.id.entertainfee_addpeople).performClick();
		Intent select = shadowOf(entertain).getNextStartedActivity();
		assertEquals(ActMemberSelect.class.getName(), select.getComponent().getClassName());
		HashSet<SortModel> people = new HashSet<SortModel>();
		SortModel guest = new SortModel();
		guest.setMember_id("1002");
		guest.setMember_name("李娜");
		people.add(guest);
		// The chooser's result carries a set with one member, who is expected back as the claim's
		// guest name.
		shadowOf(entertain).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectMembers", people));
		type(entertain, R.id.entertainfee_eatfee, "880");
		dateRemarkAndTotal(entertain, "招待合作方项目负责人", "880");
		content = submitted(entertain).getJSONObject("content");
		// The guest name is read from "member_name", falling back to "member_info" when that key
		// is absent.
		assertEquals("6|国贸饭店|智慧园区|李娜|880", content.getString("type_id") + "|" + content.getString("address") + "|"
				+ content.getString("name") + "|" + content.optString("member_name", content.optString("member_info")) + "|"
				+ content.getString("count_money"));

		// the applicant opens the property claim: its fee row shows
		GlobalVar.UserInfo.member_name = "";
		ListView mine = list("wangqiang", "王强", 1);
		Activity detail = NoticeTest.tapRow(mine, rowWith(mine, "采购一台测试服务器"));
		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains("内存条"));
		assertTrue(NoticeTest.screen(detail), NoticeTest.screen(detail).contains("内存条\n800"));
	}

	/** Taps field and sets the date and time dialog it opens. */
	static void dateTime(Activity form, int field, int year, int month, int day, int hour) {
		// The field opens a custom dialog holding a DatePicker and a TimePicker, set directly and
		// confirmed with its own button.
		form.findViewById(field).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month, day);
		((android.widget.TimePicker) picker.findViewById(R.id.timePicker)).setHour(hour);
		((android.widget.TimePicker) picker.findViewById(R.id.timePicker)).setMinute(0);
		picker.findViewById(R.id.btn_positive).performClick();
	}

	@Test
	public void businessTripAndProjectAdvanceClaimsAreSubmittedWithTheirOwnFields() throws Exception {
		ListView flows = processes();
		Activity trip = NoticeTest.tapRow(flows, rowWith(flows, "出差费用报销"));
		type(trip, R.id.businesstrip_edt_address, "上海");
		dateTime(trip, R.id.businesstrip_edt_starttime, 2026, 11, 14, 9);
		dateTime(trip, R.id.businesstrip_edt_endtime, 2026, 11, 16, 18);
		type(trip, R.id.finance_remark, "上海客户现场部署");
		type(trip, R.id.businesstrip_txt_totalfee_total, "1500");
		JSONObject content = submitted(trip).getJSONObject("content");
		// type_id 4 marks the trip form; the pickers' zero-based month 11 and hours 9 and 18 come
		// back as formatted start and end times.
		assertEquals("4|上海|2026-12-14 09:00|2026-12-16 18:00|1500", content.getString("type_id") + "|" + content.getString("address") + "|"
				+ content.getString("action_start_time") + "|" + content.getString("action_end_time") + "|" + content.getString("count_money"));

		Activity advance = NoticeTest.tapRow(flows, rowWith(flows, "项目预支"));
		advance.findViewById(R.id.projadvacne_categray).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 0, 0);
		type(advance, R.id.projadvacne_numb_edit, "3000");
		java.util.Calendar back = java.util.Calendar.getInstance();
		// The return date is taken ten days after today, so it tracks the day the test runs.
		back.add(java.util.Calendar.DAY_OF_YEAR, 10);
		dateTime(advance, R.id.finance_time, back.get(java.util.Calendar.YEAR), back.get(java.util.Calendar.MONTH), back.get(java.util.Calendar.DAY_OF_MONTH), 12);
		type(advance, R.id.finance_remark, "项目启动备用金");
		type(advance, R.id.finance_total_edit, "3000");
		content = submitted(advance).getJSONObject("content");
		// %tF formats the Calendar as year-month-day, matching the date part of back_time.
		assertEquals(String.format("1|1|3000|%tF 12:00", back), content.getString("type_id") + "|" + content.getString("advance_type") + "|"
				+ content.getString("advance_money") + "|" + content.getString("back_time"));
	}

	/** Adds to the processes one of type typeId named title, a copy of the process of type like; returns it. */
	JSONObject flow(int like, int typeId, String title) throws Exception {
		JSONArray flows = state.getJSONArray("flows");
		for (int i = 0; i < flows.length(); i++) {
			if (flows.getJSONObject(i).getInt("type_id") == like) {
				// Deep-copies the first process of type like, renaming it and giving it a flow_id
				// one above the last one.
				JSONObject flow = new JSONObject(flows.getJSONObject(i).toString()).put("type_id", typeId).put("title", title)
						.put("flow_id", flows.getJSONObject(flows.length() - 1).getInt("flow_id") + 1);
				// Appended before processes() loads the list, so the new process appears among its
				// rows.
				flows.put(flow);
				return flow;
			}
		}
		throw new AssertionError("no process of type " + like);
	}

	@Test
	public void aBusinessTripAdvanceSendsTheTypedAdvanceAmount() throws Exception {
		// A type 3 process copied from the trip process (type 4) reuses the trip form's fields.
		flow(4, 3, "出差预支");
		ListView flows = processes();
		Activity advance = NoticeTest.tapRow(flows, rowWith(flows, "出差预支"));
		type(advance, R.id.businesstrip_edt_address, "深圳");
		dateTime(advance, R.id.businesstrip_edt_starttime, 2026, 11, 20, 9);
		dateTime(advance, R.id.businesstrip_edt_endtime, 2026, 11, 22, 18);
		type(advance, R.id.finance_remark, "深圳客户现场支持");
		advance.findViewById(R.id.businesstrip_edt_trafficlay).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 1, 1);
		type(advance, R.id.businesstrip_edt_otherfee, "2000");
		type(advance, R.id.businesstrip_txt_totalfee_total, "2000");
		JSONObject content = submitted(advance).getJSONObject("content");
		assertEquals("3|火车|2000|2000", content.getString("type_id") + "|" + content.getString("traffic_way") + "|"
				+ content.getString("advance_money") + "|" + content.getString("count_money"));
	}

	@Test
	public void aPersonnelProcessWithoutAFormSheetSaysSoWhenItsSheetIsTapped() throws Exception {
		// A type 0 copy with empty "files" and "content" gives the personnel form no sheet to
		// fetch, so tapping it shows a failure toast.
		flow(0, 0, "人事调动审批").put("files", "").put("content", "");
		ListView flows = processes();
		Activity personnel = NoticeTest.tapRow(flows, rowWith(flows, "人事调动审批"));
		personnel.findViewById(R.id.finance_upload_addfile).performClick();
		assertEquals("获取附件失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPersonnelClaimSendsItsFilledInFormSheet() throws Exception {
		// the phone's storage, where the sheet is downloaded to
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ListView flows = processes();
		Activity personnel = NoticeTest.tapRow(flows, rowWith(flows, "人事审批"));
		personnel.findViewById(R.id.finance_upload_addfile).performClick();
		// The sheet's name appears only after its download, so the wait comes before the screen
		// check.
		AppRun.waitUntil(() -> NoticeTest.screen(personnel).contains("personnel_form.xls"));
		assertTrue(NoticeTest.screen(personnel), NoticeTest.screen(personnel).contains("编辑附件\npersonnel_form.xls"));
		// The personnel form has no total field, hence null.
		dateRemarkAndTotal(personnel, "申请十二月入职人员审批", null);
		JSONObject content = submitted(personnel).getJSONObject("content");
		assertEquals("0|申请十二月入职人员审批|personnel_form.xls", content.getString("type_id") + "|" + content.getString("content") + "|"
				+ content.getJSONArray("extra_file").getJSONObject(0).getString("file_name"));
	}

	@Test
	public void myClaimShowsItsDetailAndApprovalSteps() throws Exception {
		ListView mine = list("wangqiang", "王强", 1);
		Activity detail = NoticeTest.tapRow(mine, rowWith(mine, "十一月客户拜访打车费用"));

		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains("属实"));
		String screen = NoticeTest.screen(detail);
		// The seeded claim's two approval steps are shown in order, each with approver, result,
		// time and opinion.
		assertTrue(screen, screen.contains("李娜  通过  2026-12-08 14:00\n属实\n张伟  通过  2026-12-09 09:30\n同意"));
		assertTrue(screen, screen.contains("2026-11-28") && screen.contains("186.50") && screen.contains("客户拜访打车"));
		// The applicant sees no action button on their own claim's detail.
		assertFalse(detail.findViewById(R.id.title_right).isShown());
	}

	@Test
	public void anApprovalWithARemarkMovesTheClaimOnAndARejectionShowsToTheApplicant() throws Exception {
		// Member 1004 applies; the audit row created by claim puts the claim in 李娜's waiting list.
		JSONObject action = claim("1004", "参加技术大会的差旅费用");
		ListView waiting = list("lina", "李娜", 2);
		int index = rowWith(waiting, "参加技术大会的差旅费用");
		assertTrue(NoticeTest.row(waiting, index), NoticeTest.row(waiting, index).contains("刘洋\n研发部"));
		// The adapter position is index + 1, one past the list's leading extra view.
		View row = waiting.getAdapter().getView(index + 1, null, waiting);
		row.findViewById(R.id.process_apv_byme_aggree).performClick();
		ApprovalDialog remark = (ApprovalDialog) ShadowDialog.getLatestDialog();
		remark.mEditText.setText("情况属实");
		remark.findViewById(R.id.approval_confirm).performClick();

		AppRun.waitUntil(() -> ShadowToast.showedToast("已同意该申请"));
		assertTrue(ShadowToast.showedToast("已同意该申请"));
		// Approving at level 1 moves the shared action object to level 2, with the remark stored
		// as its first opinion.
		assertEquals(2, action.getInt("audit_level"));
		assertEquals("情况属实", action.getJSONArray("all_content").getJSONObject(0).getString("content"));
		GlobalVar.UserInfo.member_name = "";
		// Tab 3 lists claims this approver has already handled.
		ListView handled = list("lina", "李娜", 3);
		String handledRow = NoticeTest.row(handled, rowWith(handled, "参加技术大会的差旅费用"));
		assertTrue(handledRow, handledRow.contains("审批中\n刘洋\n研发部"));

		GlobalVar.UserInfo.member_name = "";
		ListView boss = list("zhangwei", "张伟", 2);
		Activity detail = NoticeTest.tapRow(boss, rowWith(boss, "参加技术大会的差旅费用"));
		AppRun.waitUntil(() -> NoticeTest.screen(detail).contains("情况属实"));
		detail.findViewById(R.id.title_right).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 1, 1);
		ApprovalDialog reason = (ApprovalDialog) ShadowDialog.getLatestDialog();
		// An empty reason is refused with a toast and the dialog stays open.
		reason.findViewById(R.id.approval_confirm).performClick();
		assertEquals("请填写理由", ShadowToast.getTextOfLatestToast());
		assertTrue(reason.isShowing());
		reason.mEditText.setText("超出差旅标准");
		reason.findViewById(R.id.approval_confirm).performClick();

		AppRun.waitUntil(detail::isFinishing);
		// A rejection sets the claim's "active" to 2, which the applicant's list shows as 拒绝.
		assertEquals(2, action.getInt("active"));
		GlobalVar.UserInfo.member_name = "";
		ListView mine = list("liuyang", "刘洋", 1);
		String claimRow = NoticeTest.row(mine, rowWith(mine, "参加技术大会的差旅费用"));
		assertTrue(claimRow, claimRow.startsWith("一般费用报销\n拒绝\n"));
	}

	@Test
	public void theWaitingListShowsTheSameClaimsWhenTheSystemRecreatesIt() throws Exception {
		AppRun.signIn("lina");
		// as a notice of a claim waiting for her opens it
		ActivityController<ApproveProcessMainAct> controller = Robolectric.buildActivity(ApproveProcessMainAct.class,
				new Intent(RuntimeEnvironment.getApplication(), ApproveProcessMainAct.class).putExtra("subId", 25)).setup();
		// recreate tears the activity down and rebuilds it from saved state, so the shown fragment
		// must be found again.
		controller.recreate();
		View waiting = shown(controller.get()).getView();
		assertEquals("待我审批", ((TextView) waiting.findViewById(R.id.title_text)).getText().toString());
		ListView rows = ((PullToRefreshListView) waiting.findViewById(R.id.public_listview)).getRefreshableView();
		AppRun.waitUntil(() -> rows.getAdapter().getCount() > 2);
		// rowWith throws when the seeded claim is missing, so the call alone is the assertion.
		rowWith(rows, "购买测试用手机两部");
	}

	@Test
	public void aClaimWithoutAmountIsRefused() throws Exception {
		Finance_NormalAct form = normalClaimForm();
		int before = state.getJSONArray("actions").length();
		EditText amount = form.findViewById(R.id.normal_edt_fee);
		amount.requestFocus();
		// Key events for a, b and c are sent, each keycode offset from KEYCODE_A by the letter's
		// distance from 'a'.
		for (char key : "abc".toCharArray()) {
			amount.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN,
					android.view.KeyEvent.KEYCODE_A + key - 'a', 0));
		}
		// The amount field accepts none of the letters and stays empty.
		assertEquals("", amount.getText().toString());
		type(form, R.id.finance_remark, "拜访客户的午餐费用");
		form.findViewById(R.id.title_right).performClick();

		assertEquals("请填写报销金额", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// The refused submit stores no action, so the count is unchanged.
		assertEquals(before, state.getJSONArray("actions").length());
	}
}
