/*
 * Sign-in screen: prefills the last account, checks for empty fields and signs in through
 * Login_util, with buttons to register or to reset the password.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

/**
 * 登录页: account and password, sign-in through Login_util; register opens the registration flow, and
 * a forgotten password is changed from ModifyPw_AuthAct.
 */
public class Login extends BaseActivity {
	private EditText mEtUserName, mEtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		super.onCreate(savedInstanceState);
		mEtUserName = (EditText) findViewById(R.id.login_username);
		mEtPassword = (EditText) findViewById(R.id.login_password);
		// Prefills the last account that signed in; Login_util saves it, and signing out does not
		// clear it.
		mEtUserName.setText(UserPreferenceUtil.getInstance().getUserPreference(this)
				.getString(UserPreferenceUtil.USER_PREFERENCE_UN, ""));
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			String userName = mEtUserName.getText().toString().trim();
			String password = mEtPassword.getText().toString().trim();
			// Both fields are trimmed, so input made only of spaces counts as empty and no request
			// is sent.
			if (userName.equals("") || password.equals("")) {
				Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			} else {
				// Empty company id with a progress dialog; on success Login_util opens the home
				// screen and finishes this screen.
				Login_util.getInstance().login(userName, password, "", this, true);
			}
			break;
		case R.id.login_register:
			startActivity(new Intent(this, Register_AuthAct.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ModifyPw_AuthAct.class));
			break;
		default:
			break;
		}
	}
}
