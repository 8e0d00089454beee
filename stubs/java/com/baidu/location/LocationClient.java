// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the
// location client. No location device is rebuilt: a request, while started, answers each
// registered listener (on the main thread) with a network fix at the position the system
// properties location.latitude, location.longitude and location.address give (the device's
// position), or, without them, with a result of type BDLocation.TypeCriteriaException (no fix).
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
		String latitude = System.getProperty("location.latitude");
		final BDLocation location = new BDLocation(latitude == null ? BDLocation.TypeCriteriaException : BDLocation.TypeNetWorkLocation,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		if (latitude != null) {
			location.latitude = Double.parseDouble(latitude);
			location.longitude = Double.parseDouble(System.getProperty("location.longitude", "0"));
			location.addrStr = System.getProperty("location.address");
		}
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
