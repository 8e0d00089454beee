/*
 * Collects the registration form for either registration type, checks it locally, submits it to
 * the register endpoint and, on success, logs in at once with the same credentials. registerType
 * and personelAuthCode come from the launching Intent in onCreate. onclick stores userName and pw
 * in fields so that login, which runs from the register callback, can reuse them. The progress
 * dialog opened in register stays up through the chained login request and is closed by whichever
 * callback ends the chain. A successful login passes the token and credentials to
 * UserInvitedListAct.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Register_BaseInfoAct extends BaseActivity {
	AQuery mAq;
	private int registerType=0;//0企业注册，1团队用户注册
	private String personelAuthCode;
	private String userName;
	private String pw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.init_register_baseinfo);
		super.onCreate(savedInstanceState);
		 mAq=new AQuery(this);
		 // Defaults to 0 when the extra is absent, so only an explicit 1 selects the team wording
		 // in initWidget; the same value is sent as company_type.
		 registerType=getIntent().getIntExtra("registerType", 0);
		 // May be null if the caller passed no extra; it is forwarded unchanged as the pass
		 // parameter.
		 personelAuthCode=getIntent().getStringExtra("personelAuthCode");
		 initWidget();
	}
	/**
	 * Only the title and the first field's hint and label vary with registerType; every other
	 * field is the same for both types.
	 */
	private void initWidget(){
		if(registerType==1){
			setTitle(getString(R.string.hint_register_5));
			mAq.id(R.id.register_complany).getEditText().setHint(R.string.hint_register_1);
			mAq.id(R.id.register_txt_complany).text(R.string.hint_register_2);
		}else{
			setTitle(getString(R.string.hint_register_6));
			mAq.id(R.id.register_complany).getEditText().setHint(R.string.hint_register_3);
			mAq.id(R.id.register_txt_complany).text(R.string.hint_register_4);
		}
	} 
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.register_bt_next://下一步
			String teamName=mAq.id(R.id.register_complany).getText().toString();
			userName=mAq.id(R.id.register_username).getText().toString();
			String email=mAq.id(R.id.register_email).getText().toString();
			pw=mAq.id(R.id.register_password).getText().toString();
			String rePw=mAq.id(R.id.register_repassword).getText().toString();
			// Checks run in a fixed order and only the first failure is reported, e.g. an empty
			// team name with a bad email shows only the team-name toast.
			if(teamName.equals("")){
				Toast.makeText(getActivity(), R.string.hint_register_1, Toast.LENGTH_SHORT).show();
			}else if(!Basic_Util.getInstance().isEmail(email)){
				Toast.makeText(getActivity(), R.string.toast_register_1,Toast.LENGTH_SHORT).show();
			}else if(pw.equals("")){
				Toast.makeText(getActivity(), R.string.hint_password_empty, Toast.LENGTH_SHORT).show();
			}else if(userName.equals("")){
				Toast.makeText(getActivity(), R.string.toast_error_input_username, Toast.LENGTH_SHORT).show();				
			}else if(!pw.equals(rePw)){
				Toast.makeText(getActivity(), R.string.toast_modifypw_3, Toast.LENGTH_SHORT).show();
			}else{
				// The typed user name is sent both as the account and as the member name.
				register(teamName, userName, userName, email, pw);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 注册
	 */
	private void register(String company_name,String account,String member_name,String email,final String password) {
		// confirm_password repeats password because onclick has already required the two inputs to
		// match.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", "3");
		params.put("company_type", registerType);
		params.put("company_name", company_name);
		params.put("account", account);
		params.put("member_name", member_name);
		params.put("email", email);
		params.put("password", password);//密码
		params.put("confirm_password", password);//密码
		params.put("pass", personelAuthCode);//个人注册
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.REGISTER_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// A null body means no usable response arrived, so the dialog is closed here and
				// no login is attempted.
				if (json == null) {
					dismissProgressDialog();
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				// Strips byte-order mark characters, which would otherwise make the JSON parser
				// reject the body.
				String jsonData=json.replace("\ufeff", "");
				try {
					JSONObject jobjet = new JSONObject(jsonData);
					// On code 0 the dialog is left open; login closes it when its own response
					// comes back.
					if(jobjet.getInt("code")==0){
						login();
					}else{
						dismissProgressDialog();
						ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressDialog();
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public void login() {
		 Map<String, Object> params = new HashMap<String, Object>();
		 // Logs in with the typed user name under the email key and the password kept from
		 // onclick.
		 params.put("email", userName);
		 params.put("password", pw);//密码
		 params.put("source", "3");
		 params.put("company_id", "");
		 mAq.ajax(HttpAddress.LOGIN, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// Closes the dialog opened in register before any branch, so every outcome of the
				// chain ends with it dismissed.
				dismissProgressDialog();
				if (json == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				String jsonData=json.replace("\ufeff", "");
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// Code 10007 is accepted without a server message but, unlike 0, opens no next
					// screen; any other code is shown through ShowServiceMessage.
					if(jsonObject.getInt("code") == 0 || jsonObject.getInt("code") == 10007){
						if(jsonObject.getInt("code") == 0){				
							JSONObject json2 = jsonObject.getJSONObject("data");
							Intent intent=new Intent();
							intent.putExtra("token", json2.getString("token"));
							intent.putExtra("userName", userName);
							intent.putExtra("password", pw);
							intent.setClass(getActivity(), UserInvitedListAct.class);
							startActivity(intent);
						}
					}else{
						ShowServiceMessage.Show(getActivity(),jsonObject.getString("code"));
					}
				} catch (JSONException e) {
					// A malformed login response is only printed, with no toast, unlike the same
					// failure in register.
					e.printStackTrace();
				}
			}
		});
	}

}
