// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the
// location client. No location device is rebuilt: a request, while started, answers each
// registered listener (on the main thread) with the position that a run or test set with
// setPosition (a network fix, BDLocation.TypeNetWorkLocation), or while none is set with a
// result of type BDLocation.TypeCriteriaException, i.e. no location fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;
	private static double sLatitude, sLongitude;
	private static String sAddrStr;

	/** The device's position from now on; a null address means no fix. */
	public static void setPosition(double latitude, double longitude, String addrStr) {
		sLatitude = latitude;
		sLongitude = longitude;
		sAddrStr = addrStr;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when the request is taken, 1 when the client is not started */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		final BDLocation location = new BDLocation(sAddrStr == null ? BDLocation.TypeCriteriaException : BDLocation.TypeNetWorkLocation,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		location.latitude = sLatitude;
		location.longitude = sLongitude;
		location.addrStr = sAddrStr;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
