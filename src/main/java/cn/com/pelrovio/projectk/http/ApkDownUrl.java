package cn.com.pelrovio.projectk.http;

/**
 * Download addresses for helper apps; each is a full https URL to an .apk file.
 */
public class ApkDownUrl {
	public static final String PDF = "https://down.downloads.example/pak/app/pdfreader.apk";
	public static final String WPS = "https://down.downloads.example/pak/app/wps.apk";
	public static final String STUDY = "https://down.downloads.example/pak/app/study.apk";
}
