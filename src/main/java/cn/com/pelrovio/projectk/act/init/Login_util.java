/*
 * Sign-in helper shared by the start screen, the sign-in screen and registration. The token saved
 * in the user preferences decides whether the user is signed in: login(Activity) routes by it, the
 * five-argument login writes it with the account, getToken reads it for every request, and
 * loginOut empties it. GlobalVar.IS_LOGIN_SUCCESS is set along with it.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: signs in against LOGIN, keeps the token in the user preferences and opens the home screen.
 */
public class Login_util {

	private static Login_util instance = null;

	/**
	 * Created lazily under a class lock; the object holds no state, so every caller gets the same
	 * stateless helper.
	 */
	public static Login_util getInstance() {
		synchronized (Login_util.class) {
			if (instance == null) {
				instance = new Login_util();
			}
		}
		return instance;
	}

	/**
	 * 启动时登录: with a saved token straight to the home screen, else to the sign-in screen.
	 */
	public void login(Activity activity) {
		// An empty token, saved or missing, means signed out.
		if (getToken(activity).equals("")) {
			activity.startActivity(new Intent(activity, Login.class));
		} else {
			GlobalVar.IS_LOGIN_SUCCESS = true;
			activity.startActivity(new Intent(activity, MainActivity.class));
		}
		// The animation is applied and the caller finished, so the start screen does not stay
		// behind on the back stack.
		activity.overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
		activity.finish();
	}

	/**
	 * 登录: on success the token, the account and its password are saved and the home screen opens;
	 * a non-zero code is shown by ShowServiceMessage.
	 */
	public void login(final String userName, final String password, String companyId, final Activity activity,
			final boolean showProgress) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", userName);
		params.put("password", password);
		params.put("source", "3");
		params.put("company_id", companyId);
		if (showProgress) {
			ProgressBar_util.startProgressDialog(activity);
		}
		// The request is built on the application context, while the toast, the saved preferences
		// and the next screen all use the activity.
		new AQuery(activity.getApplicationContext()).ajax(HttpAddress.LOGIN, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						if (showProgress) {
							ProgressBar_util.stopProgressDialog();
						}
						// A null body is the network failure case; the progress dialog has already
						// been stopped above.
						if (json == null) {
							Toast.makeText(activity, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(json.replace("\ufeff", ""));
							// Any code other than 0 is shown and nothing is saved, so an earlier
							// token stays as it was.
							if (jsonObject.getInt("code") != 0) {
								ShowServiceMessage.Show(activity, jsonObject.getString("code"));
								return;
							}
							// A reply without data.token throws here; the exception is only
							// logged, so nothing is saved and the screen stays open.
							String token = jsonObject.getJSONObject("data").getString("token");
							// Token and account name go into one commit, so the account prefill
							// and the token are always updated together.
							UserPreferenceUtil.getInstance().getUserPreference(activity).edit()
									.putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, token)
									.putString(UserPreferenceUtil.USER_PREFERENCE_UN, userName).commit();
							UserPreferenceUtil.getInstance().setNameList(activity, userName, password);
							GlobalVar.IS_LOGIN_SUCCESS = true;
							activity.startActivity(new Intent(activity, MainActivity.class));
							activity.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 当前登录的 token, "" when signed out.
	 */
	public String getToken(Context context) {
		SharedPreferences sp = UserPreferenceUtil.getInstance().getUserPreference(context);
		return sp.getString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "");
	}

	/**
	 * 注销: forgets the token, so the next start asks to sign in again.
	 */
	public void loginOut(Context context) {
		// Only the token is emptied; the saved account name stays, so the sign-in screen still
		// prefills it.
		UserPreferenceUtil.getInstance().getUserPreference(context).edit()
				.putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "").commit();
		GlobalVar.IS_LOGIN_SUCCESS = false;
	}
}
