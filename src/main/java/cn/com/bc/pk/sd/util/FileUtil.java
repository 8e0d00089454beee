/*
 * Small static file helpers: decode an image, delete a whole tree, read a text file, and write one
 * to external storage, with text always in UTF-8.
 */
package cn.com.bc.pk.sd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具
 */
public class FileUtil {

	/**
	 * 解码本地图片文件；文件不存在或不是图片时返回 null
	 */
	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 删除文件或整个文件夹（连同其中的内容）
	 * 
	 * @return 全部删除成功时为 true
	 */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	/**
	 * Children are deleted before the folder itself, since File.delete fails on a folder that
	 * still has content. A failure is kept in ok, but the walk goes on, so as much as possible is
	 * removed.
	 */
	private static boolean delete(File file) {
		if (!file.exists()) {
			// A path that does not exist counts as a failure.
			return false;
		}
		boolean ok = true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				ok &= delete(child);
			}
		}
		return file.delete() && ok;
	}

	/**
	 * 以 UTF-8 读出整个文本文件
	 */
	public static String read(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			// The whole file is held in memory before it is turned into a string.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 把文本以 UTF-8 写到 SD 卡根目录下的 fileName，已有的同名文件被覆盖
	 */
	public static void saveToSDCard(String fileName, String content) throws IOException {
		// The name is relative to the external storage root, and folders in it are not created
		// here.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
