package cn.com.pelrovio.projectk.http;

/**
 * Download addresses for helper apps; each is a full http URL to an .apk file.
 */
public class ApkDownUrl {
	public static final String PDF = "http://down.downloads.example/pak/app/pdfreader.apk";
	public static final String WPS = "http://down.downloads.example/pak/app/wps.apk";
	public static final String STUDY = "http://down.downloads.example/pak/app/study.apk";
}
