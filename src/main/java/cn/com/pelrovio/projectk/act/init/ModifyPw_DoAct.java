/*
 * Second step of the password change: checks that the two typed passwords match, then posts the
 * new password with the member id and pass token that ModifyPw_AuthAct put in the intent extras.
 * On success it shows a toast, opens Login and closes the other screens through finish_all.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPw_DoAct extends BaseActivity {

    AQuery mAq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.init_register_modifypw);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.modifypw_change_password));
        mAq = new AQuery(getActivity());
    }

    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.register_bt_next:
                String pw = mAq.id(R.id.register_password).getText().toString();
                String rePw = mAq.id(R.id.register_repassword).getText().toString();
                // An empty password is refused before the match check; equal non-empty values go
                // on to reSetPW.
                if (pw.equals("")) {
                    Toast.makeText(getActivity(),R.string.hint_password_empty , Toast.LENGTH_SHORT).show();
                } else if (!pw.equals(rePw)) {
                    Toast.makeText(getActivity(), R.string.toast_modifypw_3, Toast.LENGTH_SHORT).show();
                } else {
                    reSetPW(rePw);
                }
                break;
        }
    }

    /**
     * 重设密码
     */
    public void reSetPW(String pw) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("source", "3");
        // Both values come from ModifyPw_AuthAct's extras; getStringExtra returns null if an extra
        // is absent.
        params.put("member_ids", getIntent().getStringExtra("membersIds"));
        params.put("pass", getIntent().getStringExtra("pass"));
        params.put("password", pw);
        // The same string fills password and confirm_password because onclick has already checked
        // that the two fields match.
        params.put("confirm_password", pw);
        showProgreessDialog(null);
        mAq.ajax(HttpAddress.MODIFYPW_SETPW, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String str, AjaxStatus status) {
                dismissProgressDialog();
                if (str == null) { // 连接服务器失败
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                } else {
                    String s = str.replace("\ufeff", "");
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Code 10007 avoids the error branch but triggers nothing: no message, and
                        // the screen stays open. Only code 0 leads to Login.
                        if (jsonObject.getInt("code") == 0 || jsonObject.getInt("code") == 10007) {
                            if (jsonObject.getInt("code") == 0) {
                                Toast.makeText(getActivity(), R.string.toast_modifypw_4, Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(getActivity(), Login.class));
                                finish_all();
                            }

                        } else {
                            ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the user gets no message.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

}
