package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.util.Log;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

public class MessageUpdateUtil {

	private static MessageUpdateUtil messageUpdateUtil;
	
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	private AQuery mAQuery;
	private static Context mContext;
	
	private MessageUpdateUtil(Context context){
		this.mContext = context;
		mAQuery = new AQuery(mContext);
	}
	
	
	public static synchronized MessageUpdateUtil getInstance(Context context) {
		mContext = context;
		// The created instance is never stored in messageUpdateUtil, so every call builds a new
		// object and AQuery; the static mContext is also overwritten on each call, even for an
		// existing instance.
		return (messageUpdateUtil == null ? (new MessageUpdateUtil(context)) : messageUpdateUtil);
	}
	
	
	public void update(int appId, int subId){
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("app_id", appId);
		params.put("sub_id", subId);
		// The token is read through the static context, which is the one passed to the latest
		// getInstance call.
		params.put("token", Login_util.getInstance().getToken(mContext));
		
		request(params);
		
	}
	
	private void request(HashMap<String, Object> params){
		
		// Fire-and-forget: the response is only logged, and failures are not retried or reported
		// to the caller.
		mAQuery.ajax(HttpAddress.MESSAGE_UPDATE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				debug("status = " + status.getCode());
				debug("object = " + object);
			}
		});
	}
	
	void debug(String msg){
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

}
