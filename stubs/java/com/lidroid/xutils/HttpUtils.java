// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the HTTP client.
// send() really does the request (HttpURLConnection on a pool thread, see HttpHandler); GET
// answers are kept for the cache expiry set here (60 s unless configured).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	private long mCacheExpiry = 60 * 1000L;

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		mCacheExpiry = expiry;
		return this;
	}

	/**
	 * Sets only this instance's expiry, unlike xUtils, which also changes the shared default that
	 * later HttpUtils instances start from.
	 */
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		mCacheExpiry = expiry;
		return this;
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		ExecutorService old = sExecutor;
		sExecutor = Executors.newFixedThreadPool(size);
		old.shutdown();
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params, callBack, mCacheExpiry);
		sExecutor.execute(handler);
		return handler;
	}
}
