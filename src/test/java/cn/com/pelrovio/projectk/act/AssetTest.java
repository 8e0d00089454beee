/*
 * Robolectric tests for the fixed assets screens: each signs in, opens the home grid's 固定资产 entry,
 * switches tabs through the sliding menu and checks what the visible fragment's list holds against
 * AssetHandler.running's goods and flows. Lists are read as item values (device number or record
 * remark) via the adapter, and the visible non-dialog fragment is located anew on each call, since
 * tabs swap fragments. Dialogs are DialogFragments found by tag, and follow builds a started
 * activity through a controller so a test can have the system recreate it with a dialog open.
 * After each test the member id is cleared so the next sign-in starts fresh.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.assets.AssetRecord;
import cn.com.pelrovio.projectk.act.assets.AuditRecordDetailActivity;
import cn.com.pelrovio.projectk.act.assets.AuditedRecordDetailActivity;
import cn.com.pelrovio.projectk.act.assets.NewApplyActivity;
import cn.com.pelrovio.projectk.act.assets.Device;
import cn.com.pelrovio.projectk.act.assets.Underling;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.server.AssetHandler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Fixed assets (固定资产): sign in, open the home grid's entry, and work its lists, application and audits. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

	@After
	public void endProcess() {
		// as when the app's process ends: the next test's sign-in finds no member from this one
		GlobalVar.UserInfo.member_id = "";
	}

	/** The shown fragment's view. */
	static View content(Activity screen) {
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			// Dialog fragments are visible fragments too, so they are skipped to reach the tab's
			// content.
			if (fragment != null && fragment.isVisible() && !(fragment instanceof DialogFragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no fragment shown");
	}

	static String shown(View view) {
		return StartApp.texts(view, new StringBuilder()).toString();
	}

	static ListView list(Activity screen) {
		return ((PullToRefreshListView) content(screen).findViewById(R.id.listview)).getRefreshableView();
	}

	/** What the shown list holds: a device's number, a record's remark. */
	static List<String> items(Activity screen) {
		List<String> items = new ArrayList<String>();
		ListView list = list(screen);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows of other types, such as extra views, are left out, so the result holds only
			// devices and records.
			if (item instanceof Device) {
				items.add(((Device) item).getAssets_number());
			} else if (item instanceof AssetRecord) {
				items.add(((AssetRecord) item).getRemark());
			}
		}
		return items;
	}

	/** Taps the sliding menu's entry titled title; returns what its list then holds. */
	static List<String> menu(Activity assets, String title) throws Exception {
		ListView menu = (ListView) ((BaseFragActivity) assets).getSlidChildView(R.id.menu_list);
		for (int i = 0; i < menu.getCount(); i++) {
			// Every entry with a matching title is tapped, without stopping at the first.
			if (((SlideMenuBean) menu.getAdapter().getItem(i)).getContent().equals(title)) {
				menu.performItemClick(null, i, i);
			}
		}
		// The tab has switched when the content's text begins with the title and its list has
		// items.
		AppRun.waitUntil(() -> shown(content(assets)).startsWith(title) && !items(assets).isEmpty());
		return items(assets);
	}

	/** The stand-in's flows of member of flowType, as their remarks. */
	static List<String> flows(String member, int flowType) throws Exception {
		List<String> remarks = new ArrayList<String>();
		for (JSONObject flow : AssetHandler.running.flows) {
			// Only flows of this member and flow type are kept, in AssetHandler.running's order,
			// which the list is expected to match.
			if (flow.getString("member_id").equals(member) && flow.getInt("flow_type") == flowType) {
				remarks.add(flow.getString("remark"));
			}
		}
		return remarks;
	}

	static JSONObject flow(String remark) throws Exception {
		for (JSONObject flow : AssetHandler.running.flows) {
			if (flow.getString("remark").equals(remark)) {
				return flow;
			}
		}
		throw new AssertionError("no flow " + remark);
	}

	/** Taps the item of the shown list whose remark is remark; returns the screen it opens. */
	static Activity open(Activity screen, String remark) throws Exception {
		// Header views are added because item indexes from items start at the first data row.
		int position = list(screen).getHeaderViewsCount() + items(screen).indexOf(remark);
		list(screen).performItemClick(null, position, position);
		return AppRun.followStartedActivity();
	}

	/** The screen the app started last, as the system builds it, so that a test can have the system recreate it. */
	static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		// The next started intent is built through a controller with setup, rather than followed,
		// so the test can call recreate on it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(type, started).setup();
	}

	static AlertDialog dialog(FragmentActivity screen, String tag) throws Exception {
		// The dialog fragment is added asynchronously, so the wait runs before its dialog is read
		// and cast to AlertDialog.
		AppRun.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void myDevicesAndSubordinates() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("zhangwei"), "固定资产");
		AppRun.waitUntil(() -> !items(assets).isEmpty());
		// zhangwei's own list holds only one device.
		assertEquals(Arrays.asList("ZC-2024-001"), items(assets));
		assertTrue(shown(content(assets)).contains("联想 ThinkPad"));
		List<String> subordinates = new ArrayList<String>();
		for (JSONObject asset : AssetHandler.running.goods) {
			// Goods used by members 1002 and 1004 are expected, in store order, under the
			// subordinates tab.
			if (Arrays.asList("1002", "1004").contains(asset.getString("use_member_id"))) {
				subordinates.add(asset.getString("assets_number"));
			}
		}
		assertEquals(subordinates, menu(assets, "下属资产"));
		assertTrue(shown(content(assets)).contains("使用人"));
	}

	@Test
	public void refreshAfterPickingASubordinateShowsAllAgain() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("zhangwei"), "固定资产");
		List<String> all = menu(assets, "下属资产");
		content(assets).findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		// The arrow opens a popup whose content view is the subordinate list.
		ListView members = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < members.getCount(); i++) {
			if (((Underling) members.getAdapter().getItem(i)).getMember_name().equals("刘洋")) {
				members.performItemClick(null, i, i);
			}
		}
		// Picking 刘洋 narrows the list to that member's device.
		assertEquals(Arrays.asList("ZC-2024-003"), items(assets));
		((PullToRefreshListView) content(assets).findViewById(R.id.listview)).setRefreshing();
		AppRun.waitUntil(() -> items(assets).size() == all.size());
		assertEquals(all, items(assets));
	}

	@Test
	public void applyForAnAsset() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("lina"), "固定资产");
		menu(assets, "申请记录");
		content(assets).findViewById(R.id.head_right).performClick();
		FragmentActivity apply = (FragmentActivity) AppRun.followStartedActivity();
		apply.findViewById(R.id.type).performClick();
		// Position 0 of the type list is picked; the subtype list then offers that type's
		// subtypes.
		dialog(apply, "type").getListView().performItemClick(null, 0, 0);
		apply.findViewById(R.id.sub_type).performClick();
		dialog(apply, "subtype").getListView().performItemClick(null, 1, 1);
		assertTrue(shown(apply.getWindow().getDecorView()).contains("台式机"));
		((CheckBox) apply.findViewById(R.id.is_long_use)).setChecked(true);
		((EditText) apply.findViewById(R.id.content)).setText("做设计需要高配主机");
		apply.findViewById(R.id.head_right).performClick();
		AppRun.waitUntil(apply::isFinishing);
		// Index 0 is read, so the new application is expected first among the flows.
		JSONObject stored = AssetHandler.running.flows.get(0);
		assertEquals("做设计需要高配主机", stored.getString("remark"));
		assertEquals(12, stored.getInt("subtype_id"));
		assertEquals("1002", stored.getString("member_id"));
		AppRun.waitUntil(() -> items(assets).contains("做设计需要高配主机"));
		// After submit, the applications tab lists exactly member 1002's type 1 flows.
		assertEquals(flows("1002", 1), items(assets));
		assertTrue(shown(content(assets)).contains("台式机"));
	}

	@Test
	public void theTypeListOutlivesTheSystemRecreatingTheApplication() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("lina"), "固定资产");
		menu(assets, "申请记录");
		content(assets).findViewById(R.id.head_right).performClick();
		ActivityController<NewApplyActivity> apply = follow(NewApplyActivity.class);
		apply.get().findViewById(R.id.type).performClick();
		dialog(apply.get(), "type");
		// The type dialog is open across recreate, so its fragment and list must be restored.
		apply.recreate();
		AlertDialog types = dialog(apply.get(), "type");
		assertEquals("电脑", types.getListView().getAdapter().getItem(0).toString());
		// the screen that asked is gone: the pick only closes the list
		types.getListView().performItemClick(null, 0, 0);
		assertFalse(types.isShowing());
	}

	@Test
	public void applicationWithoutTypeIsRefused() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("wangqiang"), "固定资产");
		menu(assets, "申请记录");
		int flows = AssetHandler.running.flows.size();
		content(assets).findViewById(R.id.head_right).performClick();
		Activity apply = AppRun.followStartedActivity();
		((EditText) apply.findViewById(R.id.content)).setText("要一台打印机");
		apply.findViewById(R.id.head_right).performClick();
		assertEquals("请选择资产类型", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
		assertEquals(flows, AssetHandler.running.flows.size());
	}

	@Test
	public void auditApproveAndReject() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("zhangwei"), "固定资产");
		// Both pending records must be listed before one is approved and the other refused.
		assertTrue(menu(assets, "待我审批").containsAll(Arrays.asList("转给王强做路演", "卡纸无法修复")));
		// approve from the detail
		FragmentActivity detail = (FragmentActivity) open(assets, "转给王强做路演");
		assertTrue(shown(detail.getWindow().getDecorView()).contains("转移审批"));
		detail.findViewById(R.id.btn_accept).performClick();
		// The accept dialog's positive button confirms the approval.
		dialog(detail, "accept").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(detail::isFinishing);
		// Approval sets the record's "active" to 1.
		assertEquals(1, flow("转给王强做路演").getInt("active"));
		// reject from the list, with a reason
		AppRun.waitUntil(() -> !items(assets).contains("转给王强做路演"));
		// Scrolling to the row makes it one of the list's laid-out children, which getChildAt can
		// reach.
		list(assets).setSelection(list(assets).getHeaderViewsCount() + items(assets).indexOf("卡纸无法修复"));
		View row = null;
		for (int i = 0; i < list(assets).getChildCount(); i++) {
			if (shown(list(assets).getChildAt(i)).contains("卡纸无法修复")) {
				row = list(assets).getChildAt(i);
			}
		}
		row.findViewById(R.id.btn_refuse).performClick();
		AlertDialog refuse = dialog((FragmentActivity) assets, "refuse");
		((EditText) refuse.findViewById(R.id.content)).setText("还能修");
		refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait needs both the stored refusal and the row's removal from the pending list.
		AppRun.waitUntil(() -> flow("卡纸无法修复").getInt("active") == 2 && !items(assets).contains("卡纸无法修复"));
		assertEquals(2, flow("卡纸无法修复").getInt("active"));
		assertFalse(items(assets).contains("卡纸无法修复"));
		// both are among those audited, with their opinions
		assertTrue(menu(assets, "我已审批").containsAll(Arrays.asList("转给王强做路演", "卡纸无法修复")));
		Activity audited = open(assets, "卡纸无法修复");
		// An audited record opens the audited detail screen, which shows each opinion with its
		// approver.
		assertTrue(audited instanceof AuditedRecordDetailActivity);
		assertTrue(shown(audited.getWindow().getDecorView()).contains("张伟(拒绝):还能修"));
	}

	@Test
	public void aRefusalOutlivesTheSystemRecreatingTheDetail() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("lina"), "固定资产");
		menu(assets, "待我审批");
		int position = list(assets).getHeaderViewsCount() + items(assets).indexOf("新员工入职用");
		list(assets).performItemClick(null, position, position);
		ActivityController<AuditRecordDetailActivity> detail = follow(AuditRecordDetailActivity.class);
		detail.get().findViewById(R.id.btn_refuse).performClick();
		dialog(detail.get(), "refuse");
		// The refuse dialog is open when the detail is recreated.
		detail.recreate();
		// still a refusal of the same record: it asks for a reason first
		AlertDialog refuse = dialog(detail.get(), "refuse");
		refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's posted work so the toast is shown before it is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("请填写拒绝理由", ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.content)).setText("已有备用机");
		refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> flow("新员工入职用").getInt("active") == 2);
		assertEquals(2, flow("新员工入职用").getInt("active"));
	}

	@Test
	public void returnScrapAndTransferRecords() throws Exception {
		Activity assets = AppRun.openFunction(AppRun.signIn("lina"), "固定资产");
		// Flow types 2, 4 and 3 are matched to the return, scrap and transfer tabs, each also
		// showing its asset number or member.
		assertEquals(flows("1002", 2), menu(assets, "归还记录"));
		assertTrue(shown(content(assets)).contains("ZC-2023-006"));
		assertEquals(flows("1002", 4), menu(assets, "报废记录"));
		assertTrue(shown(content(assets)).contains("ZC-2024-005"));
		assertEquals(flows("1002", 3), menu(assets, "转移记录"));
		assertTrue(shown(content(assets)).contains("王强"));
	}
}
