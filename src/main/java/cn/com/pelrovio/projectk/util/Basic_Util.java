/*
 * Static helpers for app version, network, screen width, device id and string checks. Instance
 * methods, reached through the lazily created singleton from getInstance, cover MD5, phone and
 * email checks and button debouncing. None of the methods keep state between calls.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具：版本号、网络状态、屏幕宽度、设备号、字符串校验、MD5、拼接 GET 地址。
 */
public class Basic_Util {

	private static Basic_Util instance = null;

	/** 按钮点击后失效的时长（毫秒） */
	private static final long LOSE_EFFICACY_TIME = 1000;

	private Basic_Util() {
	}

	public static synchronized Basic_Util getInstance() {
		if (instance == null) {
			instance = new Basic_Util();
		}
		return instance;
	}

	/**
	 * 当前应用的 versionCode，取不到时为 0
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and so false; a network that exists but is not connected
		// also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Width of the default display in its current orientation.
		return dm.widthPixels;
	}

	/**
	 * 设备号（ANDROID_ID）
	 */
	public static String getSN(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 是否是中文字符
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Also counts general and CJK punctuation and fullwidth forms, so '，' and '…' give true,
		// while ASCII letters and digits give false.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * null 或空串时为 true（不去空白）
	 */
	public static boolean isEmpty(String str) {
		// A string of spaces such as "  " counts as not empty.
		return str == null || str.length() == 0;
	}

	/**
	 * 去掉 html 标签（连同 script、style 的内容）
	 */
	public static String htmlRemoveTag(String html) {
		if (html == null) {
			return "";
		}
		// Script and style blocks go first, together with their content; otherwise the generic tag
		// pattern would strip only the tags and leave their code behind as text.
		String text = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
		text = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE).matcher(text).replaceAll("");
		// <br> becomes a newline before the generic pattern could delete it without trace.
		text = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE).matcher(text).replaceAll("\n");
		text = Pattern.compile("<[^>]+>").matcher(text).replaceAll("");
		// &amp; is decoded last, so "&amp;lt;" yields the text "&lt;" rather than "<".
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		return text.trim();
	}

	/**
	 * 把参数拼接到地址后面，值做 UTF-8 编码
	 */
	public static String makeUrl(String url, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params == null || params.size() == 0) {
			return sb.toString();
		}
		// Adds '?' only if url has none yet, e.g. ("a?x=1", {k: "a b"}) gives "a?x=1&k=a+b". Keys
		// are appended unencoded, and a null value becomes "null".
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		Iterator<Map.Entry<String, Object>> i = params.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, Object> entry = i.next();
			sb.append(entry.getKey()).append('=');
			try {
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(entry.getValue());
			}
			if (i.hasNext()) {
				sb.append('&');
			}
		}
		return sb.toString();
	}

	/**
	 * 32 位小写 MD5
	 */
	public String MD5_Encryption(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes from becoming "ffffff.." strings.
				// One-digit values get a leading 0, e.g. 0x0a gives "0a", so a successful result
				// is 32 characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Either exception leads to an empty string, not null.
		return "";
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public boolean isMobileNO(String mobiles) {
		// Needs a 1, then a digit from 3 to 9, then nine more digits: "13812345678" passes,
		// "12812345678" does not.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 让按钮短时间内失效，防止重复点击
	 */
	public void makeButtonLoseEfficacy(final View view) {
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the view's UI thread after LOSE_EFFICACY_TIME, so the view is usable
				// again one second later.
				view.setEnabled(true);
			}
		}, LOSE_EFFICACY_TIME);
	}
}
