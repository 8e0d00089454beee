/*
 * Application subclass created before any screen. onCreate builds the shared HTTP client, the
 * "schedule.db" database, the location client and the global image loader, and a static reference
 * lets code without a Context reach them.
 */
package cn.com.pelrovio.projectk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;

import cn.com.pelrovio.projectk.service.IRemotePushService;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds what the screens share (HTTP client, image loader, the schedule
 * database, the location client and the push service's binder).
 */
public class BaseApplication extends Application {
	/**
	 * Set in onCreate, so the static getters that use it, such as getAudioManager, only work once
	 * the application has been created.
	 */
	private static BaseApplication instance;
	private HttpUtils mHttpUtils;
	/**
	 * Remote push interface, stored through setmPushService.
	 */
	private IRemotePushService mPushService;
	/** 日程数据库 */
	public DbUtils mSchedulUtils;
	/** 定位 */
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mHttpUtils = new HttpUtils();
		mSchedulUtils = DbUtils.create(this, "schedule.db");
		mLocationClient = new LocationClient(this);
		// The image loader must be initialized once before getImageLoader is used; here it gets
		// the library's default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public HttpUtils getHttpUtils() {
		return mHttpUtils;
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * Image options that show defaultRes while loading, on an empty address and on failure.
	 */
	public static DisplayImageOptions getImageOptions(int defaultRes) {
		// Every call builds new options, and the images are cached both in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public BitmapDisplayConfig getDisplayConfig(Drawable loading, Drawable failed) {
		// Returns a new config on each call, with only the loading and failure drawables set.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(loading);
		config.setLoadFailedDrawable(failed);
		return config;
	}

	public AlarmManager getAlarmManager() {
		return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	public static AudioManager getAudioManager() {
		return (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setmPushService(IRemotePushService pushService) {
		mPushService = pushService;
	}
}
