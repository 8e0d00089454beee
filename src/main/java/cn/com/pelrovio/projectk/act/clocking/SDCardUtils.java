package cn.com.pelrovio.projectk.act.clocking;

import cn.com.pelrovio.projectk.util.ScardFold_Util;

import java.io.File;

/**
 * SD卡上打卡照片、上传图片的文件夹（路径由 ScardFold_Util 给出并创建）
 */
public class SDCardUtils {

	/** 打卡照片文件夹, SD卡未挂载时为 null */
	public static String getCheckInFolderPath() {
		return ScardFold_Util.getSdcard_path(ScardFold_Util.checkIn);
	}

	/** 压缩后待上传图片的文件夹, SD卡未挂载时为 null */
	public static String getUploadPhotoFolderPath() {
		return ScardFold_Util.getSdcard_path("upload/");
	}

	/** 删除文件夹下的所有文件和子文件夹, 文件夹本身保留 */
	public static void delAllFile(String path) {
		if (path == null) return;
		File[] files = new File(path).listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}
}
