package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.TrackSetting;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.TrackLocationService;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUtils {

	public static void checkSettingFromServer(final Context context) {

		// 请求网络 请求成功保存用户配置到文件

		HttpUtils httpUtils = BaseApplication.getInstance().getHttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				Login_util.getInstance().getToken(context));

		httpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.CHECK_TRACK_SETTINGS,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {

						if (result.statusCode == 200) {
							try {
								JSONObject jsonObject = new JSONObject(
										result.result);

								if (jsonObject.getInt("code") == 0) {

									TrackSetting trackSetting = TrackSetting
											.json2Obj(jsonObject
													.getString("data"));

									// Settings without get_days are not saved and the tracking
									// service is not started.
									if (trackSetting == null
											|| trackSetting.getGet_days() == null) {
										return;
									}

									UserPreferenceUtil.writeTrackSetting(
											context, trackSetting);

									Intent intent = new Intent(context,
											TrackLocationService.class);
									
									context.startService(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private static TrackSetting getTrackSettingFromXML(Context context) {
		return UserPreferenceUtil.getTrackSetting(context);
	}


	public static boolean isUpload(Context context){
		
		boolean result = false;
		
		TrackSetting setting = getTrackSettingFromXML(context);
		
		// Throws if no settings were ever saved and getTrackSetting returns null.
		if (setting.getIs_auto_point() == 0) {
			return result;
		}
		
		Time time = new Time();
		time.setToNow();
		
		// Time.weekDay gives Sunday as 0; it is mapped to 7 so days match a Monday=1 to Sunday=7
		// list.
		if (time.weekDay == 0 ) {
			time.weekDay = 7;
		}
		
		// contains is a substring test, so a days string like "12" also matches 1 and 2.
		if (setting.getGet_days().contains(String.valueOf(time.weekDay))) {
			
			// Times are seconds from midnight; 30600 gives hour 8. Both ends compare whole hours
			// inclusively, so an end of 18:00 allows until 18:59.
			int startHour = (int) (setting.getGet_start_time()/(60 * 60));
			int endHour = (int) (setting.getGet_end_time()/(60 * 60));

			if (time.hour >= startHour && time.hour <= endHour) {
				result = true;
			}
		}
		
		return result;
		
	}
}
