/*
 * Collects what one multipart upload needs before UploadService sends it: the target URL, the
 * progress listener, named text parameters, and files given as a form field name and a local path.
 * Callers add all parameters and files first and then pass the request to startUpload. That method
 * reads them through the package-private getters, which return the same map and list, not copies.
 */
package cn.com.pelrovio.projectk.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次文件上传（multipart/form-data POST）：地址、表单参数、文件，以及进度回调。
 * 由 UploadService.startUpload 执行。
 */
public class UploadRequest {

	/**
	 * 上传进度回调，在主线程调用
	 */
	public interface UploadProgressUpdate {
		void onStart();

		/** progress 为 0~100 */
		void onProgress(int progress, long bytesDone, long bytesTotal);

		/** 上传结束：HTTP 状态码和应答内容 */
		void onStop(int statusCode, String response);
	}

	/** 要上传的一个文件：表单字段名和本地路径 */
	static class FileToUpload {
		final String paramName;
		final String path;

		FileToUpload(String paramName, String path) {
			this.paramName = paramName;
			this.path = path;
		}
	}

	private String mUrl;
	private UploadProgressUpdate mProgressUpdate;
	/**
	 * LinkedHashMap keeps the parameters in insertion order, which is the order they are written
	 * into the body; adding the same name again replaces the value without moving it.
	 */
	private Map<String, String> mParameters = new LinkedHashMap<String, String>();
	/**
	 * A list rather than a map, so several files may share one field name, and each is written as
	 * its own part in the order it was added.
	 */
	private List<FileToUpload> mFiles = new ArrayList<FileToUpload>();

	public UploadRequest(String url, UploadProgressUpdate progressUpdate) {
		mUrl = url;
		mProgressUpdate = progressUpdate;
	}

	public void addParameter(String name, String value) {
		mParameters.put(name, value);
	}

	public void addFileToUpload(String paramName, String path) {
		mFiles.add(new FileToUpload(paramName, path));
	}

	String getUrl() {
		return mUrl;
	}

	UploadProgressUpdate getProgressUpdate() {
		return mProgressUpdate;
	}

	Map<String, String> getParameters() {
		return mParameters;
	}

	List<FileToUpload> getFiles() {
		return mFiles;
	}
}
