/*
 * Builds paths of the form external storage root, then ProjectK, then fileDir. getSdcard_path
 * creates the folder if needed, while getImgPath only returns it when it already exists; both
 * return null when storage isn't mounted.
 */
package cn.com.bc.pk.sd.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ScardFold_Util {
	

	/**
	 * 获取sdcard下文件夹的路径，不存在时创建
	 * 
	 * 
	 * @return 返回文件夹路径 如果为null，则SDcard不存在 或者不可读写
	 */
	public static String getSdcard_path(String fileDir) {

		File SDFile;
		
		String sdStateString = Environment.getExternalStorageState();
		String sdcard_path = null;
		// Any state other than MEDIA_MOUNTED, such as read-only, leaves the result null.
		if (sdStateString.equals(Environment.MEDIA_MOUNTED)) {
			try {
				SDFile = Environment.getExternalStorageDirectory();
				sdcard_path = SDFile.getAbsolutePath() + File.separator + "ProjectK" + File.separator + fileDir;
				File fileDir_ = new File(sdcard_path);
				if(!fileDir_.exists())
					fileDir_.mkdirs();
				
			} catch (Exception e) {
				Log.e("Sdard_error", e.toString());
				// An exception while building or creating the folder also yields null.
				sdcard_path = null;
			}
		}
		return sdcard_path;
	}
	
	/**
	 * 获取sdcard下已存在文件夹的路径
	 * 
	 * 
	 * @return 返回文件夹路径 如果为null，则SDcard不存在、不可读写或文件夹不存在
	 */
	public static String getImgPath(String fileDir) {
		
		File SDFile;
		
		String sdStateString = Environment.getExternalStorageState();
		if (sdStateString.equals(Environment.MEDIA_MOUNTED)) {
			try {
				SDFile = Environment.getExternalStorageDirectory();
				String sdcard_path = SDFile.getAbsolutePath() + File.separator + "ProjectK" + File.separator + fileDir;
				File fileDir_ = new File(sdcard_path);
				// Never creates the folder; a missing one yields null.
				if(fileDir_.exists())
					return sdcard_path;
				
			} catch (Exception e) {
				Log.e("Sdard_error", e.toString());
			}
		}
		return null;
	}

}
