/*
 * Runs the first step of a password change: it sends an SMS code to a mobile number, checks the
 * code the user types, then hands off to ModifyPw_DoAct. onclick drives both requests. getAuthCode
 * starts a one-second countdown that also blocks repeat requests. startAuth stores the server's
 * pass token and works out which member account to change. When the server lists several
 * companies, a ListItemDialog lets the user pick one, and the chosen member_id plus pass go to the
 * next screen as extras.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPw_AuthAct extends BaseActivity {

    EditText mEtPhoneNumb, mEtAuthCode;
    String phoneNumb;
    AQuery mAq;
    private Timer mTimer;
    /**
     * Seconds left in the countdown; 120 means no countdown is running, and onclick only requests
     * a code while it equals 120. The Timer thread writes it and the UI thread reads it.
     */
    private int getCodeTime = 120;
    /**
     * Token from the verify reply's data.pass, forwarded as the "pass" extra; null until startAuth
     * succeeds.
     */
    String personelAuthCode;
    /**
     * Member ids parallel to the company names shown in listDialog, kept as a field so the item
     * listener can index it by position.
     */
    String[] membersIds;
    ListItemDialog listDialog;
    Intent intent=new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.init_register_auth);
        super.onCreate(savedInstanceState);
        mAq = new AQuery(getActivity());
        setTitle(getString(R.string.modifypw_change_password));
        initWidget();

    }

    private void initWidget() {
        mEtPhoneNumb = (EditText) findViewById(R.id.register_phonenumb);
        mEtAuthCode = (EditText) findViewById(R.id.register_authcode);
    }

    public void onclick(View v) {

        switch (v.getId()) {

            case R.id.register_bt_authcode:
                // Taps during a running countdown are ignored silently, so only one code request
                // is sent per 120-second window.
                if (getCodeTime == 120) {
                    String phoneNumb = mEtPhoneNumb.getText().toString();
                    if (Basic_Util.getInstance().isMobileNO(phoneNumb)) {
                        this.phoneNumb = phoneNumb;
                        getAuthCode();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_modifypw_1, Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            case R.id.register_bt_next:
                String code = mEtAuthCode.getText().toString();
                if (code.length() < 4) {
                    Toast.makeText(getActivity(), R.string.toast_modifypw_2, Toast.LENGTH_SHORT).show();
                } else {
                    startAuth(code);
                }
                break;
        }

    }

    /**
     * 倒计时获取验证码
     */
    private void getAuthCode() {
        // The countdown starts before the reply arrives, so the button locks at once; the callback
        // undoes it on failure.
        startCountDown();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("source", "3");
        params.put("mobile", phoneNumb);
        mAq.ajax(HttpAddress.MODIFYPW_GETAUTHCODE, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String str, AjaxStatus status) {
                if (str == null) { // 连接服务器失败
                    // Stopping the countdown resets getCodeTime to 120, so the user can ask again
                    // right away.
                    stopCountDown();
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                } else {
                    // Strips the Unicode byte order mark, which JSONObject would otherwise reject
                    // as the first character.
                    String s = str.replace("\ufeff", "");
                    try {
                        JSONObject jobjet = new JSONObject(s);
                        // Code 0 leaves the countdown running until it reaches zero; any other
                        // code ends it early and hands the server's code to ShowServiceMessage.
                        if (jobjet.getInt("code") == 0) {
                        } else {
                            stopCountDown();
                            ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));

                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the countdown keeps running.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 点击下一步后,验证验证码
     */
    private void startAuth(final String code) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("source", "3");
        params.put("mobile", phoneNumb);
        params.put("code", code);
        showProgreessDialog(null);
        mAq.ajax(HttpAddress.MODIFYPW_AUTH, params, String.class, new AjaxCallback<String>() {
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
                            // pass must be stored before EnterModifyPw runs, because the final
                            // launch reads it from this field.
                            personelAuthCode = jobjet.getJSONObject("data").getString("pass");
                            EnterModifyPw(jobjet.getJSONObject("data").getJSONArray("company_list"));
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

    /**
     * 选择多个公司进入修改密码页面
     */
    private void EnterModifyPw(JSONArray jarray) throws JSONException {
        // One company goes straight to the next screen, two or more open a picker, and an empty
        // list does nothing. Example: three entries fill membersIds and complanys with three items
        // each, and tapping row 1 launches with membersIds[1].
        if (jarray.length() == 1) {
            JSONObject job = jarray.getJSONObject(0);
            EnterModifyPw(job.getString("member_id"));
        } else if (jarray.length() > 1) {
            membersIds = new String[jarray.length()];
            final String[] complanys = new String[jarray.length()];
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject job = jarray.getJSONObject(i);
                membersIds[i] = job.getString("member_id");
                complanys[i] = job.getString("company_name");
            }
            listDialog = new ListItemDialog(getActivity());
            listDialog.setTitle(R.string.dialog_select_change_pwd);
            listDialog.setItems(complanys, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    EnterModifyPw(membersIds[position]);
                    listDialog.dismiss();
                }
            });
            listDialog.show();
        }
    }

    /**
     * The "membersIds" extra carries the single chosen member_id and "pass" the token;
     * ModifyPw_DoAct.reSetPW reads both back.
     */
    private void EnterModifyPw(String memberIds) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ModifyPw_DoAct.class);
        intent.putExtra("membersIds", memberIds);
        intent.putExtra("pass", personelAuthCode);
        startActivity(intent);
    }

    /**
     * 开始倒计时重发一次验证码
     */
    private void startCountDown() {
        // A new Timer is made for each countdown; its task runs on the Timer's thread, so each
        // label change is posted with runOnUiThread.
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // With zero initial delay the first tick fires at once, so the button shows 119
                // straight away and reaches 0 after about 120 seconds.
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
                            mAq.id(R.id.register_bt_authcode).text(R.string.modifypw_again_get);
                        }
                    });
                    // The task cancels its own timer and restores 120, which re-enables the
                    // request branch in onclick.
                    mTimer.cancel();
                    getCodeTime = 120;
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * 停止倒计时
     */
    private void stopCountDown() {
        // mTimer is non-null here because stopCountDown is only called from getAuthCode's
        // callback, after startCountDown has created it.
        mTimer.cancel();
        getCodeTime = 120;
        mAq.id(R.id.register_bt_authcode).text(R.string.modifypw_again_get);
    }

}
