package cn.com.pelrovio.projectk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ScardFold_Util {
	// sd卡缓存文件夹文件夹
	public static String Prefer_bg = "download/beijing/";// 背景图片文件夹名称
	public static String Prefer_userIncon = "download/touxiang/";// sd 用户头像文件夹
	public static String downFile = "download/file/";// 个人邮件附件
	public static String downFile_audio = "download/file/audio/";// 个人邮件附件
	public static String downFile_approvefile = "download/file/报销附件/";// 报销附件下载路径
	public static String imagecake = "imagecakes/";// sd卡创建缓存图片文件
	public static String checkIn = "check_in/"; // 上班打卡
	/**
	 * 公用的获取sd卡路径的功能封装
	 * */
	public static String getSdcard_path(String fileDir) {
		String sdStateString = android.os.Environment.getExternalStorageState();
		String sdcard_path = null;
		if (sdStateString.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File SDFile = Environment.getExternalStorageDirectory();
				sdcard_path = SDFile.getAbsolutePath() + File.separator
						+ "ProjectK" + File.separator + fileDir;
				// 接下来就创建路径
				File fileDir_ = new File(sdcard_path);
				if (!fileDir_.exists()) {
					fileDir_.mkdirs();
				}
			} catch (Exception e) {
				Log.e("Sdard_error", e.toString());
				sdcard_path = null;
			}
		}

		return sdcard_path;
	}
}
