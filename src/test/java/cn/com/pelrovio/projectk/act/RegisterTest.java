package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Register_AuthAct;
import cn.com.pelrovio.projectk.act.init.UserInvitedListAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.server.AccountHandler;

import org.json.JSONObject;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering a company (注册新公司), from the sign-in screen's link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private Set<String> seeded;

	@Before
	public void rememberMembers() throws Exception {
		seeded = new HashSet<String>(AppRun.server().store.members.keySet());
	}

	/** The screen that asked for a code: its countdown timer runs on after the test, as the process would end it. */
	static Activity asking;

	@After
	public void endProcess() throws Exception {
		if (asking != null) {
			((java.util.Timer) ReflectionHelpers.getField(asking, "mTimer")).cancel();
			asking = null;
		}
		GlobalVar.UserInfo.member_id = "";
		// the company registered here is another company: its people leave the seeded company's lists to the next tests
		AppRun.server().store.members.keySet().retainAll(seeded);
	}

	/** Asks for a code for the mobile number on the screen the sign-in screen's register link opens, and returns that screen. */
	static Activity askCode(String mobile) throws Exception {
		AppRun.server();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Activity auth = AppRun.followStartedActivity();
		asking = auth;
		assertEquals(Register_AuthAct.class, auth.getClass());
		((EditText) auth.findViewById(R.id.register_phonenumb)).setText(mobile);
		auth.findViewById(R.id.register_bt_authcode).performClick();
		return auth;
	}

	@Test
	public void registersACompanyAndSignsIn() throws Exception {
		Activity auth = askCode("13900000011");
		AppRun.waitUntil(() -> AccountHandler.sentCodes.containsKey("13900000011"));
		((EditText) auth.findViewById(R.id.register_authcode)).setText(AccountHandler.sentCodes.get("13900000011"));
		auth.findViewById(R.id.register_bt_next).performClick();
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
		AppRun.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent invite = shadowOf(info).getNextStartedActivity();
		assertEquals(UserInvitedListAct.class.getName(), invite.getComponent().getClassName());
		JSONObject member = AccountHandler.registered.get(AccountHandler.registered.size() - 1);
		assertEquals("13900000011|星河设计|zhaomin|pw-2468", member.getString("mobile") + "|" + member.getString("company_name") + "|"
				+ member.getString("account") + "|" + member.getString("password"));
		assertEquals(AppRun.server().store.memberForToken(invite.getStringExtra("token")), member);
		Activity colleagues = Robolectric.buildActivity(UserInvitedListAct.class, invite).setup().get();
		ListView list = (ListView) colleagues.findViewById(R.id.todo_list);
		list.getChildAt(list.getChildCount() - 1).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_listitem)).performItemClick(null, 0, 0);
		((EditText) colleagues.findViewById(R.id.userinvited_edt_name)).setText("钱多多");
		((EditText) colleagues.findViewById(R.id.userinvited_edt_phonenumb)).setText("13900000012");
		colleagues.findViewById(R.id.userinvited_bt_add).performClick();
		assertTrue(MicroChatTest.shown(colleagues).contains("钱多多"));
		colleagues.findViewById(R.id.title_right).performClick();
		AppRun.waitUntil(() -> shadowOf(colleagues).peekNextStartedActivity() != null);
		Activity invited = AppRun.followStartedActivity();
		assertTrue(StartApp.texts(invited.getWindow().getDecorView(), new StringBuilder()).toString().contains("已成功邀请1位同事"));
		JSONObject colleague = AppRun.server().store.findByAccount("13900000012");
		assertEquals("钱多多|" + member.getString("member_id"), colleague.getString("member_name") + "|" + colleague.getString("invited_by"));
	}

	@Test
	public void registeredMobileIsRefused() throws Exception {
		ShadowToast.reset();
		Activity auth = askCode("13800000004");
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(auth.getString(R.string.error_50003), ShadowToast.getTextOfLatestToast());
		assertFalse(AccountHandler.sentCodes.containsKey("13800000004"));
	}
}
