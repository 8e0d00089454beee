// Stand-in for xUtils 2 (com.lidroid.xutils): what a finished request hands to
// RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/**
 * Status and body only; xUtils' ResponseInfo also gives headers, content length and locale.
 */
public final class ResponseInfo<T> {

	public final T result;
	public final int statusCode;
	public final String reasonPhrase;
	/** true when the result came from HttpUtils' GET cache, not from the network */
	public final boolean resultFormCache;

	public ResponseInfo(T result, int statusCode, String reasonPhrase, boolean resultFormCache) {
		this.result = result;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		this.resultFormCache = resultFormCache;
	}
}
