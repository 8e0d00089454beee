/*
 * Sends changes to a single to-do item to the server: marking it finished or unfinished, deleting
 * it, and saving its importance, urgency and reminder settings. Each static method builds a form
 * with the login token, a source value of "3" and the item id, then posts it through AQuery with
 * an asynchronous callback. Each callback parses the reply as JSON and retries without the first
 * character if the first parse fails. A non-zero code is passed to ShowServiceMessage. Nothing is
 * returned to the caller, and success produces no message.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.app.Activity;
import android.util.Log;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Todo_DoEvent;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetServerChange {

	/**
	 * Shows a progress dialog that the callback stops whether or not a body arrived; isfinish
	 * picks the finish or unfinish endpoint.
	 */
	public static  void changeEvent(final Activity act , int todoID , boolean isfinish){
		AQuery mAQuery = new AQuery(act);
		ProgressBar_util.startProgressDialog(act);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("todolist_id",todoID);
		String url;
		if(isfinish){
			url = HttpAddress.TODOLIST_TOFINISH;
		}else{
			url = HttpAddress.TODOLIST_TOUNFINISH;
		}
		
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				if(object_str != null){
					Log.i("====changeEvent===", object_str.toString());
                    try {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(object_str);
                        }catch (JSONException e)
                        {
                            // The fallback parse drops the first character of the reply; if that
                            // also fails, the JSONException reaches the outer catch and is
                            // printed.
                            object = new JSONObject(object_str.substring(1));
                        }
                        if(object.getInt("code")!=0){
                            ShowServiceMessage.Show(act, "" + object.getInt("code"));
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	/**
	 * Sends the same form as changeEvent to the delete endpoint, but without a progress dialog.
	 */
	public static  void deleteEvent(final Activity act, int todoID){
		AQuery mAQuery = new AQuery(act);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("todolist_id",todoID);
		
		mAQuery.ajax(HttpAddress.TODOLIST_DELETE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str, AjaxStatus status) {
						if(object_str != null){
							Log.i("====TODOLIST_DELETE===", object_str.toString());
							try {
                                JSONObject object = null;
                                try{
                                    object = new JSONObject(object_str);
                                }catch (JSONException e)
                                {
                                    object = new JSONObject(object_str.substring(1));
                                }
                                if(object.getInt("code")!=0){
                                    ShowServiceMessage.Show(act, "" + object.getInt("code"));
                                }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		
	}
	
	public static  void setEvent(final Activity act ,Todo_DoEvent Event){
		AQuery mAQuery = new AQuery(act);
		
		
		// With interval_time -1 and tip_time 1500, interval_time becomes 0, so the check below
		// passes and tip_time is sent; this changes the caller's Event object.
		if (Event.interval_time == -1 && Event.getTip_time() != 0)
			// 启用 弹出框提醒，但未选择 提醒时间间隔， 设定重复间隔为 不重复提醒
			Event.interval_time = 0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("is_important",  Event.is_important);
		params.put("is_urgent", Event.is_urgent);
		params.put("todolist_id", Event.todolist_id);
		params.put("interval_time", Event.interval_time);// 重复弹出框提醒间隔
		// tip_time is in seconds, so it is multiplied by the long 1000L before building the Date
		// to avoid int overflow; it is formatted in the device's default time zone and sent only
		// when a reminder time is set and interval_time is not -1.
		if (Event.interval_time != -1 && Event.getTip_time() != 0 ) {
			Date date = new Date(Event.getTip_time()*1000L);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String tipTime = format.format(date);
			params.put("tip_time" , tipTime);
		}
		mAQuery.ajax(HttpAddress.TODOLIST_SET, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if(object_str != null){
							Log.i("===set_result===", object_str.toString());
							
							try {
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(object_str);
                                }catch (JSONException e)
                                {
                                    object = new JSONObject(object_str.substring(1));
                                }
                                // As in the other methods, only a non-zero code produces a
                                // message, and a null reply is ignored.
                                if(object.getInt("code")!=0){
                                    ShowServiceMessage.Show(act, "" + object.getInt("code"));
                                }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

}
