package cn.com.pelrovio.projectk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Register_AuthAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.server.AccountHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering a company (注册新公司), from the sign-in screen's link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@After
	public void endProcess() {
		GlobalVar.UserInfo.member_id = "";
	}

	/** Asks for a code for the mobile number on the screen the sign-in screen's register link opens, and returns that screen. */
	static Activity askCode(String mobile) throws Exception {
		AppRun.server();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Activity auth = AppRun.followStartedActivity();
		assertEquals(Register_AuthAct.class, auth.getClass());
		((EditText) auth.findViewById(R.id.register_phonenumb)).setText(mobile);
		auth.findViewById(R.id.register_bt_authcode).performClick();
		return auth;
	}

	@Test
	public void confirmedCodeOffersCompanyOrTeam() throws Exception {
		Activity auth = askCode("13900000011");
		AppRun.waitUntil(() -> AccountHandler.sentCodes.containsKey("13900000011"));
		((EditText) auth.findViewById(R.id.register_authcode)).setText(AccountHandler.sentCodes.get("13900000011"));
		auth.findViewById(R.id.register_bt_next).performClick();
		AppRun.waitUntil(() -> auth.findViewById(R.id.register_lay).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, auth.findViewById(R.id.register_lay).getVisibility());
		assertEquals("13900000011", AccountHandler.registering.values().iterator().next());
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
