/*
 * Drives company registration end to end under Robolectric against the test server reached through
 * AppRun. A verification code is requested and read back from AccountHandler.sentCodes. The
 * company form is then filled, and colleagues are invited both by hand and from a fake contacts
 * provider. A leader is set and one function is opened, and the flow ends on the home screen.
 * Helpers open the register screen and run the people picker as its own activity, passing intents
 * through a parcel as a device would. Each test snapshots the store's member keys first and
 * removes members it added afterwards.
 */
package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Register_AuthAct;
import cn.com.pelrovio.projectk.act.init.Register_OpensoftwareAct;
import cn.com.pelrovio.projectk.act.init.Register_SetLeaderAct;
import cn.com.pelrovio.projectk.act.init.UserInvitedListAct;
import cn.com.pelrovio.projectk.act.init.UserSelectAct;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.server.AccountHandler;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import org.json.JSONObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering a company (注册新公司), from the sign-in screen's link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Keys of the store's members before the test ran; endProcess keeps only these, so members
	 * created by registering are dropped.
	 */
	private Set<String> seeded;

	@Before
	public void rememberMembers() throws Exception {
		// A copy rather than a view of the key set, which grows as members register, so the
		// snapshot must be taken before any step runs.
		seeded = new HashSet<String>(AppRun.server().store.members.keySet());
	}

	@After
	public void endProcess() throws Exception {
		// askCode records its screen as ForgottenPasswordTest.asking, so that class's cleanup runs
		// here too.
		ForgottenPasswordTest.stopCountdown();
		// Clearing the member id makes the next test's sign-in start with no member known.
		GlobalVar.UserInfo.member_id = "";
		// the new user's home screen has its answers before its people leave: a late one would refuse their token in the next test
		java.util.concurrent.ThreadPoolExecutor calls = ReflectionHelpers.getStaticField(com.androidquery.callback.AbstractAjaxCallback.class, "fetchExe");
		// && binds before ||, so the wait ends at once if the executor field was never set, and
		// otherwise only when no task runs and none is queued.
		AppRun.waitUntil(() -> calls == null || calls.getActiveCount() == 0 && calls.getQueue().isEmpty());
		// the company registered here is another company: its people leave the seeded company's lists to the next tests
		AppRun.server().store.members.keySet().retainAll(seeded);
	}

	/** Asks for a code for the mobile number on the screen the sign-in screen's register link opens, and returns that screen. */
	static Activity askCode(String mobile) throws Exception {
		// The return value is unused; the server is reached before any screen is built.
		AppRun.server();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		// followStartedActivity builds whatever the register link started, and the next assertion
		// checks that it is the code screen.
		Activity auth = AppRun.followStartedActivity();
		ForgottenPasswordTest.asking = auth;
		assertEquals(Register_AuthAct.class, auth.getClass());
		((EditText) auth.findViewById(R.id.register_phonenumb)).setText(mobile);
		// This only sends the request; callers wait for the outcome themselves, either a recorded
		// code or a refusal toast.
		auth.findViewById(R.id.register_bt_authcode).performClick();
		return auth;
	}

	/** The phone's contacts, the test's input: name and number (one has no number, so it is not offered). */
	static final String[][] PHONE_CONTACTS = { { "孙丽", "13900000013" }, { "周杰", "13900000014" }, { "物业", "" } };

	/** The phone's contacts provider: PHONE_CONTACTS's rows, in the columns asked for. */
	public static class PhoneContacts extends ReadOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection, so any query shape can read by name;
			// selection, arguments and order are ignored, and every row is returned.
			MatrixCursor rows = new MatrixCursor(projection);
			for (int i = 0; i < PHONE_CONTACTS.length; i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					String column = projection[c];
					// The display name and sort key both take the name, the number column takes
					// the number, _id takes the one-based index and any other column is null; for
					// example, the second contact gets _id 2.
					row[c] = column.equals(Phone.DISPLAY_NAME) || column.equals(Phone.SORT_KEY_PRIMARY) ? PHONE_CONTACTS[i][0]
							: column.equals(Phone.NUMBER) ? PHONE_CONTACTS[i][1] : column.equals("_id") ? Integer.valueOf(i + 1) : null;
				}
				rows.addRow(row);
			}
			return rows;
		}
	}

	/** Opens the people picker that screen started for a result, taps the rows named, and hands its result back. */
	static void pick(Activity screen, String... names) {
		// This removes the next queued start from the screen, which must be the picker request.
		Intent asked = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserSelectAct.class.getName(), asked.getComponent().getClassName());
		// The picker gets a parceled copy of the intent, so it shares no objects with the sender's
		// extras.
		ActivityController<UserSelectAct> picker = Robolectric.buildActivity(UserSelectAct.class, parceled(asked)).setup();
		Activity select = picker.get();
		ListView people = (ListView) select.findViewById(R.id.micro_chat_memberlist);
		for (String name : names) {
			tapNamed(people, name);
		}
		// A tap may already have finished the picker; the confirm button is pressed only if it is
		// still open.
		if (!select.isFinishing()) {
			select.findViewById(R.id.title_right).performClick();
		}
		// the picker has finished: the system takes its window away
		picker.pause().stop().destroy();
		// The result is handed back as a parceled copy under the original request intent, as
		// onActivityResult would receive it on a device.
		shadowOf(screen).receiveResult(asked, shadowOf(select).getResultCode(), parceled(shadowOf(select).getResultIntent()));
	}

	/** Taps the rows of the people list whose member is named name. */
	static void tapNamed(ListView people, String name) {
		// Every matching row is tapped, not just the first; a name with no match taps nothing and
		// raises no error.
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (((SortModel) people.getAdapter().getItem(i)).getMember_name().equals(name)) {
				// A null view is passed, so the item listener has only the position to go by.
				people.performItemClick(null, i, 0);
			}
		}
	}

	/** The intent as the other screen gets it on a phone: its extras copied through a parcel, not the sender's own objects. */
	static Intent parceled(Intent intent) {
		// Writing and reading back through a parcel copies the extras; the parcel is recycled in
		// every case, even if reading fails.
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// Rewinds so that reading starts at the first byte written.
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	@Test
	public void registersACompanyAndSignsIn() throws Exception {
		// Registers PhoneContacts under the contacts authority, so the app's contact queries read
		// PHONE_CONTACTS.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// a phone's screens are tapped: in touch mode, no list row or button holds a selection
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Activity auth = askCode("13900000011");
		// The code arrives asynchronously and is read from the server's record instead of from a
		// message.
		AppRun.waitUntil(() -> AccountHandler.sentCodes.containsKey("13900000011"));
		((EditText) auth.findViewById(R.id.register_authcode)).setText(AccountHandler.sentCodes.get("13900000011"));
		auth.findViewById(R.id.register_bt_next).performClick();
		// The company option appears only after the code is accepted.
		AppRun.waitUntil(() -> auth.findViewById(R.id.register_lay).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, auth.findViewById(R.id.register_lay).getVisibility());
		auth.findViewById(R.id.register_bt_company).performClick();
		Activity info = AppRun.followStartedActivity();
		((EditText) info.findViewById(R.id.register_complany)).setText("星河设计");
		((EditText) info.findViewById(R.id.register_username)).setText("zhaomin");
		((EditText) info.findViewById(R.id.register_email)).setText("zhaomin@xinghe.example");
		((EditText) info.findViewById(R.id.register_password)).setText("pw-2468");
		((EditText) info.findViewById(R.id.register_repassword)).setText("pw-2468");
		info.findViewById(R.id.register_bt_next).performClick();
		// Submitting waits for the server to register the account before the invite screen is
		// started.
		AppRun.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent invite = shadowOf(info).getNextStartedActivity();
		assertEquals(UserInvitedListAct.class.getName(), invite.getComponent().getClassName());
		// The newest entry in registered is the account just created; joining four fields with
		// bars lets a single assertion check them all.
		JSONObject member = AccountHandler.registered.get(AccountHandler.registered.size() - 1);
		assertEquals("13900000011|星河设计|zhaomin|pw-2468", member.getString("mobile") + "|" + member.getString("company_name") + "|"
				+ member.getString("account") + "|" + member.getString("password"));
		// The token passed to the invite screen must belong to that same member.
		assertEquals(AppRun.server().store.memberForToken(invite.getStringExtra("token")), member);
		Activity colleagues = Robolectric.buildActivity(UserInvitedListAct.class, invite).setup().get();
		ListView list = (ListView) colleagues.findViewById(R.id.todo_list);
		// The list's last row adds a colleague; in the dialog, the first choice enters one by hand
		// and the second picks from the phone's contacts.
		list.getChildAt(list.getChildCount() - 1).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 0, 0);
		((EditText) colleagues.findViewById(R.id.userinvited_edt_name)).setText("钱多多");
		((EditText) colleagues.findViewById(R.id.userinvited_edt_phonenumb)).setText("13900000012");
		colleagues.findViewById(R.id.userinvited_bt_add).performClick();
		assertTrue(MicroChatTest.shown(colleagues).contains("钱多多"));
		// and one from the phone's contacts
		list.getChildAt(list.getChildCount() - 1).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 1, 1);
		pick(colleagues, "孙丽");
		assertTrue(MicroChatTest.shown(colleagues).contains("孙丽"));
		// Sends the invitations; the result screen starts only after the server answers.
		colleagues.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> shadowOf(colleagues).peekNextStartedActivity() != null);
		Activity invited = AppRun.followStartedActivity();
		// The confirmation must count two colleagues: one typed and one taken from contacts.
		assertTrue(StartApp.texts(invited.getWindow().getDecorView(), new StringBuilder()).toString().contains("已成功邀请2位同事"));
		JSONObject colleague = AppRun.server().store.findByAccount("13900000012");
		// Both invited members record the registering member as their inviter.
		assertEquals("钱多多|" + member.getString("member_id"), colleague.getString("member_name") + "|" + colleague.getString("invited_by"));
		JSONObject contact = AppRun.server().store.findByAccount("13900000013");
		assertEquals("孙丽|" + member.getString("member_id"), contact.getString("member_name") + "|" + contact.getString("invited_by"));

		// leaders: 孙丽's is the one who registered
		invited.findViewById(R.id.init_invitedsucess_setleader).performClick();
		Activity leaders = AppRun.followStartedActivity();
		assertEquals(Register_SetLeaderAct.class, leaders.getClass());
		ListView people = (ListView) leaders.findViewById(R.id.init_register_setleader);
		// The leader list loads asynchronously; three people are expected, and none of them is
		// from the seeded company.
		AppRun.waitUntil(() -> people.getAdapter().getCount() == 3);
		assertFalse(MicroChatTest.shown(leaders).contains("张伟"));
		tapNamed(people, "孙丽");
		// Tapping the contact's row opens the picker, and the registering member is chosen as that
		// contact's leader.
		pick(leaders, "zhaomin");
		assertTrue(MicroChatTest.shown(leaders).contains("孙丽 [13900000013]  ->  zhaomin"));
		leaders.findViewById(R.id.title_right).performClick();
		// After saving, a list dialog appears once the server has answered, and the contact's
		// superior is already stored by then; the dialog's second choice moves on to the function
		// screen.
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem) != null);
		assertEquals(member.getInt("member_id"), contact.getInt("superior_id"));
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 1, 1);

		// the functions to open: 待办 only, then on to the home screen
		Activity open = AppRun.followStartedActivity();
		assertEquals(Register_OpensoftwareAct.class, open.getClass());
		ListView apps = (ListView) open.findViewById(R.id.init_register_setleader);
		// Six functions are offered once the list has loaded.
		AppRun.waitUntil(() -> apps.getAdapter().getCount() == 6);
		assertTrue(MicroChatTest.shown(open).contains("记下要做的事，按时提醒"));
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		// The wait reads the screen's private ThreadMap and ends once it holds nothing in flight.
		AppRun.waitUntil(() -> ((Map<?, ?>) ReflectionHelpers.getField(open, "ThreadMap")).isEmpty());
		assertEquals(View.VISIBLE, apps.getChildAt(0).findViewById(R.id.init_software_checkbox).getVisibility());
		// After that, the company's app list holds exactly the one function chosen.
		assertEquals("[{\"app_id\":\"15\"}]", AccountHandler.companies.get(member.getString("company_id")).getJSONArray("apps").toString());
		open.findViewById(R.id.title_right1).performClick();
		Activity home = AppRun.followStartedActivity();
		assertEquals(MainActivity.class, home.getClass());
		// The home grid fills asynchronously; it must show the opened function and not the
		// unopened one.
		AppRun.waitUntil(() -> AppRun.findText(home.getWindow().getDecorView(), "待办") != null);
		String grid = StartApp.texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(grid, grid.contains("待办") && !grid.contains("任务"));
		// The company name in GlobalVar is set by a later answer, so the test waits for it as
		// well.
		AppRun.waitUntil(() -> "星河设计".equals(GlobalVar.UserInfo.company_name));
		assertEquals("星河设计", GlobalVar.UserInfo.company_name);
	}

	@Test
	public void registeredMobileIsRefused() throws Exception {
		// Cleared first, so a toast left by an earlier test cannot end the wait.
		ShadowToast.reset();
		Activity auth = askCode("13800000004");
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The refusal shows the app's error string for the server's answer, and no code is
		// recorded for this mobile.
		assertEquals(auth.getString(R.string.error_50003), ShadowToast.getTextOfLatestToast());
		assertFalse(AccountHandler.sentCodes.containsKey("13800000004"));
	}
}
