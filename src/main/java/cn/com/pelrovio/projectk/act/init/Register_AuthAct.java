/*
 * Runs the phone check at the start of registration: it requests an SMS code for a valid mobile
 * number, locks the request button behind a 120-second countdown, and posts the typed code for
 * checking. A successful check stores the server's pass token and slides in the register_lay
 * panel. The team and company buttons open Register_BaseInfoAct with registerType 1 or 0 and the
 * token. The back key hides the panel before it lets the activity close.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_AuthAct extends BaseActivity {

	EditText mEtPhoneNumb, mEtAuthCode;
	View mVSelect, mVAuth;
	String phoneNumb;
	AQuery mAq;
	private Timer mTimer;
	/**
	 * 120 marks an idle countdown; onclick sends a code request only at this value. Ticks on the
	 * Timer thread change it.
	 */
	private int getCodeTime = 120;
	/**
	 * Set from data.pass by startAuth; null until a code has been verified, and passed on as the
	 * personelAuthCode extra.
	 */
	String personelAuthCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_register_auth);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(this);
		setTitle("注册");
		initWidget();

	}

	private void initWidget() {
		mEtPhoneNumb = (EditText) findViewById(R.id.register_phonenumb);
		mEtAuthCode = (EditText) findViewById(R.id.register_authcode);
		mVSelect = findViewById(R.id.register_lay);
	}

	public void onclick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.register_bt_authcode:
			if (getCodeTime == 120) {
				String phoneNumb = mEtPhoneNumb.getText().toString();
				if (Basic_Util.getInstance().isMobileNO(phoneNumb)) {
					this.phoneNumb = phoneNumb;
					getAuthCode();
				} else {
					Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}

			}
			break;

		case R.id.register_bt_next:
			String code = mEtAuthCode.getText().toString();
			if (code.length() < 4) {
				Toast.makeText(getActivity(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			} else {
				startAuth(code);
			}
			break;

		case R.id.register_bt_team:
			intent.setClass(getActivity(), Register_BaseInfoAct.class);
			// The team and company launches differ only in registerType: 1 here, 0 below.
			intent.putExtra("registerType", 1);
			intent.putExtra("personelAuthCode", personelAuthCode);
			startActivity(intent);

			break;
		case R.id.register_bt_company:

			intent.setClass(getActivity(), Register_BaseInfoAct.class);
			intent.putExtra("registerType", 0);
			intent.putExtra("personelAuthCode", personelAuthCode);
			startActivity(intent);
			break;
		}

	}

	private void startCountDown() {
		// Each tick decrements first and then posts the label, so with zero delay the button shows
		// 119 at once. At 0 it shows the retry text, and the timer cancels itself and resets the
		// count to 120.
		mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				getCodeTime--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAq.id(R.id.register_bt_authcode).text(getCodeTime + "");
					}
				});
				if (getCodeTime <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAq.id(R.id.register_bt_authcode).text("重新获取");
						}
					});
					mTimer.cancel();
					getCodeTime = 120;
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	private void stopCountDown() {
		// Only called from getAuthCode's callback after startCountDown has created mTimer;
		// resetting to 120 lets the user request again at once.
		mTimer.cancel();
		getCodeTime = 120;
		mAq.id(R.id.register_bt_authcode).text("重新获取");
	}

	/*
	 * 获取验证码
	 */
	private void getAuthCode() {
		startCountDown();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", "3");
		params.put("mobile", phoneNumb);
		mAq.ajax(HttpAddress.REGISTER_GETAUTHCODE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				if (str == null) { // 连接服务器失败
					stopCountDown();
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					// Removes a leading byte order mark so JSONObject can parse the body.
					String s = str.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(s);
						// On code 0 the countdown keeps running; a server error stops it and shows
						// the code through ShowServiceMessage.
						if (jobjet.getInt("code") == 0) {
						} else {
							stopCountDown();
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/*
	 * 点击下一步后,验证验证码
	 */
	private void startAuth(String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", "3");
		params.put("mobile", phoneNumb);
		params.put("code", code);
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.REGISTER_AUTH, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				dismissProgressDialog();
				if (str == null) { // 连接服务器失败
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					String s = str.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(s);
						if (jobjet.getInt("code") == 0) {
							personelAuthCode = jobjet.getJSONObject("data").getString("pass");
							Animation mAni = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
							mAni.setDuration(100);
							// The panel is made visible before the 100 ms slide-in starts so the
							// animation is drawn.
							mVSelect.setVisibility(View.VISIBLE);
							mVSelect.startAnimation(mAni);

						} else {

							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the panel is shown, back hides it with a 100 ms slide-out and consumes the
			// key; the next back press reaches BaseActivity.
			if (mVSelect.getVisibility() == View.VISIBLE) {
				Animation mAni = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
				mAni.setDuration(100);
				mVSelect.setVisibility(View.GONE);
				mVSelect.startAnimation(mAni);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
}
