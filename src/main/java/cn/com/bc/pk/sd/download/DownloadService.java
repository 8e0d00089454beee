/*
 * Holds the single DownloadManager in a static field, created on the first getDownloadManager call
 * with the application context rather than the caller's.
 */
package cn.com.bc.pk.sd.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 课件下载服务：持有唯一的 DownloadManager。有下载在进行时 DownloadManager 让这个服务运行着，
 * 使应用退到后台时下载不被中断；服务本身不做别的事。
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context context) {
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager(context.getApplicationContext());
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started and stopped; returning null refuses binding.
		return null;
	}
}
