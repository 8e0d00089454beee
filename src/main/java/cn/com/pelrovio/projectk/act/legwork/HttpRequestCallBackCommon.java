/*
 * Subclasses must handle onSuccess and onFailure, while onStart and onLoadFinish are optional
 * hooks that do nothing by default.
 */
package cn.com.pelrovio.projectk.act.legwork;

/**
 * HttpRequestService 的回调，都在主线程调用：onStart，然后 onSuccess 或 onFailure，最后 onLoadFinish。
 */
public abstract class HttpRequestCallBackCommon<T> {

	public void onStart() {
	}

	public abstract void onSuccess(T t);

	/**
	 * message is the raw reply for onParseError, the server's code for onCodeError and the
	 * library's text for onHttpError.
	 */
	public abstract void onFailure(HttpRequestError error, String message);

	public void onLoadFinish() {
	}
}
