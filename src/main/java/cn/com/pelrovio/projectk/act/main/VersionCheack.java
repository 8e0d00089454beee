/*
 * Keeps one lazily created instance that reads the installed app's version code and name and asks
 * a server for the latest version. cheackVersion sends an asynchronous AQuery request. When the
 * reply has a success code and a higher version_number, it shows a dialog whose download button
 * opens the link and can also open the uninstall screen. It then scans installed packages and logs
 * the first one with a fixed prefix. The version field is shared state: getCurrentVersion
 * overwrites it, and getVersion and setVersion expose it.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheack {
	/**
	 * Created once in getInstance while holding the class lock.
	 */
	private static VersionCheack version_instant = null;
	private final String version_number = "version_number";
	private final String download_link = "download_link";
	private final String versioncheackUrl = "http://www.vendor.example/version/getVerInfo";
	/**
	 * Starts at 100 and is returned unchanged whenever package info cannot be read; after a
	 * successful read it holds the real versionCode.
	 */
	private int version = 100;
	private String download_url = "";
	private VersionCheack() {
		
	}

	public static VersionCheack getInstance() {
		synchronized (VersionCheack.class) {
			if (version_instant == null) {
				version_instant = new VersionCheack();
			}
		}
		return version_instant;
	}

	/**
	 * @ getCurrentVersion(获取当前版本)
	 * 
	 * @param context
	 * @return 返回当前版本
	 */
	public int getCurrentVersion(Context context) {
		PackageManager pkg = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pkg.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packInfo != null) {
			version = packInfo.versionCode;
		}
		return version;
	}

	/**
	 * @ getCurrentVersionName(获取当前版本)
	 * 
	 * @param context
	 * @return 返回当前版本
	 */
	public String getCurrentVersionName(Context context) {
	    // Stays empty if package info cannot be read.
	    String versionName = "";
		PackageManager pkg = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pkg.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packInfo != null) {
		    versionName = packInfo.versionName;
		}
		return versionName;
	}
	
	/**
	 * @ cheackVersion(检查版本)
	 * @ context
	 */
	// 检查是否有新的版本
	public void cheackVersion(final Context context, int DownLoadFrom) {
		// This local shadows the field, and the callback compares the server version against this
		// captured value.
		int  version = getCurrentVersion(context);
		AQuery aq = new AQuery(context);
		aq.ajax(HttpAddress.VERSION_CHECK, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// The reply arrives on the callback as a String; null or empty is treated as a
				// connection failure and only shows a toast.
				if ("".equals(object_str) || null == object_str) {
					Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject object = null;
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							object = new JSONObject(object_str.substring(1));
						}
						// Only code 1 counts as success. data must hold version_number,
						// download_link and description, and a missing key throws before any
						// dialog; isUninstallOld is optional and defaults to false.
						if (object.getInt("code")==1) {
							JSONObject job = object.getJSONObject("data");
							int lastCode = job.getInt(version_number);
							boolean isUninstallOld = job.optBoolean("isUninstallOld");
							// The dialog appears only for a strictly newer version, e.g. installed
							// 100 and server 101; an equal version toasts only when DownLoadFrom
							// is 1.
							if (version < lastCode) {
								showDiaolg(isUninstallOld,context, job.getString(download_link),job.getString("description"));
							} else {
								if (DownLoadFrom == 1) {
									Toast.makeText(context,context.getString(R.string.toast_version_prompt_1), Toast.LENGTH_SHORT).show();
								}
							}
							// Runs after every code-1 reply, whether or not an update was offered.
							VersionCheack.getInstance().checkPluginVersion(context);
						} else {
							if (DownLoadFrom == 1) {
								Toast.makeText(context, R.string.toast_version_prompt_1, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * @ showDiaolg(弹出框提示)
	 * @ context
	 * @ url
	 */
	public void showDiaolg(final boolean isUninstall,final Context context, final String url, String content) {
		M_Dialog dialog = new M_Dialog(context);
		dialog.setTitle(context.getString(R.string.toast_version_prompt_2));
		// Each backslash becomes 'q', then "qn" becomes a newline and "qt" a tab, so the escape
		// text "a\nb" turns into "aqnb" and then "a", newline, "b".
		dialog.setMessage(content.replace("\\", "q").replace("qn", "\n").replace("qt", "\t"));
		dialog.setOK(R.string.main_set_version_download, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
				String downUrl = url;
				Uri uri = Uri.parse(downUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// The browser view intent is started first; the uninstall intent for the app's own
				// package follows only when isUninstall is true.
				context.startActivity(it);
				if(isUninstall){
					Uri uri_ = Uri.parse("package:cn.com.pelrovio.projectk.act");  				
					Intent intent = new Intent(Intent.ACTION_DELETE, uri_); 
					context.startActivity(intent);
				}
			}
		});
		dialog.setCancel(R.string.main_set_version_cancel, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	
	
	/**
	 * Walks every installed package, logs the first one whose name starts with the prefix, and
	 * returns; nothing else is done with the match.
	 */
	public void checkPluginVersion(Context context){
		 List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		 final int size = packs.size();
		 for (int i = 0; i < size; i++) {
	            PackageInfo p = packs.get(i);
	            if(p.applicationInfo.packageName.startsWith("cn.com.bc.pk.sd")){
	            	Log.e("=================", p.versionName + "   " +p.versionCode);
	            	return;
	            }
	     }
		
	}

	/**
	 * Returns whatever getCurrentVersion or setVersion last stored, or 100 if neither has run.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

}
