/*
 * Long-running service that posts a self-repeating task on a Handler. Every INTERVAL the task
 * checks TrackUtils.isUpload and, when uploading is due, requests a fix from the application's
 * LocationClient. Fixes arrive in mLocationListener, which drops anything but GPS or network
 * locations and POSTs the rest with the login token to HttpAddress.TRACK_UPLOAD. The task
 * reschedules itself whether or not it located, so leaving the upload window only pauses uploads.
 */
package cn.com.pelrovio.projectk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.TrackUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 外勤轨迹：按服务器下发的轨迹设置（TrackUtils.isUpload：开启、当天是上报日、在上报时段内）
 * 每隔 INTERVAL 定位一次并把位置上报。由 TrackUtils.checkSettingFromServer 启动。
 */
public class TrackLocationService extends Service {

	private static final String TAG = "TrackLocationService";
	/** 定位间隔：10 分钟 */
	private static final long INTERVAL = 10 * 60 * 1000L;
	private Handler mHandler = new Handler();
	private LocationClient mLocationClient;

	private Runnable mLocateRunnable = new Runnable() {
		@Override
		public void run() {
			if (TrackUtils.isUpload(TrackLocationService.this)) {
				if (!mLocationClient.isStarted()) {
					mLocationClient.start();
				}
				mLocationClient.requestLocation();
			}
			// Rescheduled unconditionally, so the isUpload check repeats every 10 minutes for as
			// long as the service lives.
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// the client is the application's, shared with screens that locate for themselves
			if (location == null || !TrackUtils.isUpload(TrackLocationService.this) || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
				return;
			}
			upload(location);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = BaseApplication.getInstance().mLocationClient;
		// Registered once per service instance and removed in onDestroy. This class never stops
		// the client, since the application owns it.
		mLocationClient.registerLocationListener(mLocationListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 设置更新后重新开始计时
		mHandler.removeCallbacks(mLocateRunnable);
		// Removing first keeps a single chain, so each start restarts the 10-minute cycle instead
		// of adding a second one.
		mHandler.post(mLocateRunnable);
		// START_STICKY asks the system to recreate the service after it is killed, which restarts
		// the cycle through onStartCommand.
		return START_STICKY;
	}

	private void upload(BDLocation location) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("latitude", String.valueOf(location.getLatitude()));
		params.addBodyParameter("longitude", String.valueOf(location.getLongitude()));
		params.addBodyParameter("address", location.getAddrStr());
		params.addBodyParameter("time", location.getTime());
		BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.TRACK_UPLOAD,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.i(TAG, "upload result = " + info.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure is only logged; the fix is not retried or queued.
						Log.i(TAG, "upload failure " + msg);
					}
				});
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mLocateRunnable);
		mLocationClient.unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
