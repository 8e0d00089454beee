/*
 * Lists or extracts the entries of a zip archive; each method opens a ZipFile and closes it in
 * finally, even on failure.
 */
package cn.com.bc.pk.sd.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 课件压缩包（zip）工具
 */
public class ZipUtils {

	/**
	 * 压缩包里所有条目的名字（含路径，文件夹以 "/" 结尾）
	 */
	public static ArrayList<String> getEntriesNames(File zipFile) throws ZipException, IOException {
		ArrayList<String> names = new ArrayList<String>();
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				names.add(entries.nextElement().getName());
			}
		} finally {
			zf.close();
		}
		return names;
	}

	/**
	 * 把压缩包解到 folderPath 下（保持包内的目录结构），文件夹不存在时创建
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			// One buffer is reused for every entry.
			byte[] buffer = new byte[4096];
			String folderCanonical = folder.getCanonicalPath();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				// Each entry's target is compared in canonical form, so names with ".." that
				// resolve outside the folder are refused with an IOException; entries already
				// written stay on disk.
				String targetCanonical = target.getCanonicalPath();
				// The separator is appended so that a sibling such as "course2" does not pass as
				// being inside "course".
				if (!targetCanonical.equals(folderCanonical)
						&& !targetCanonical.startsWith(folderCanonical + File.separator)) {
					throw new IOException("Entry is outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created here too, because an archive need not list a
				// directory entry before its files.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
