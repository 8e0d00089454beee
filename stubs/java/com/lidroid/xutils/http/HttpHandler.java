// Stand-in for xUtils 2 (com.lidroid.xutils): one request of HttpUtils, done over
// HttpURLConnection on a pool thread; its callbacks are posted to the main looper. GET answers
// are kept (by URL, in memory) and given again while younger than the cache expiry.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpHandler<T> implements Runnable {

	/**
	 * No CANCELLED state and no cancel() here, unlike xUtils' handler.
	 */
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, SUCCESS
	}

	/** GET answers by URL: { time stored (Long), body (String) } */
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

	private final String method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final long cacheExpiry;
	private volatile State state = State.WAITING;

	public HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callBack, long cacheExpiry) {
		this.method = method;
		this.url = url;
		this.params = params != null ? params : new RequestParams();
		this.callBack = callBack;
		this.cacheExpiry = cacheExpiry;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public State getState() {
		return state;
	}

	@Override
	public void run() {
		state = State.STARTED;
		post(new Runnable() {
			public void run() {
				if (callBack != null) {
					callBack.onStart();
				}
			}
		});
		String fullUrl = url;
		String query = RequestParams.encode(params.queryParams);
		if (query.length() > 0) {
			fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + query;
		}
		boolean isGet = "GET".equals(method);
		if (isGet && cacheExpiry > 0) {
			Object[] cached;
			synchronized (CACHE) {
				cached = CACHE.get(fullUrl);
			}
			if (cached != null && System.currentTimeMillis() - (Long) cached[0] < cacheExpiry) {
				succeed(new ResponseInfo<String>((String) cached[1], 200, "OK", true));
				return;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (!isGet) {
				conn.setDoOutput(true);
				writeBody(conn);
			}
			state = State.LOADING;
			int code = conn.getResponseCode();
			String reason = conn.getResponseMessage();
			if (code >= 300) {
				fail(new HttpException(code, reason), reason);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			String result = out.toString(charset(conn.getContentType()));
			if (isGet) {
				synchronized (CACHE) {
					CACHE.put(fullUrl, new Object[] { System.currentTimeMillis(), result });
				}
			}
			succeed(new ResponseInfo<String>(result, code, reason, false));
		} catch (IOException e) {
			// A failed connection is reported at once, unlike xUtils, whose handler retries a
			// failed request before calling onFailure.
			fail(new HttpException(e), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** the body: a form, or multipart/form-data when there are files */
	private void writeBody(HttpURLConnection conn) throws IOException {
		if (params.fileParams.isEmpty()) {
			byte[] body = RequestParams.encode(params.bodyParams).getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String[] p : params.bodyParams) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((p[1] != null ? p[1] : "").getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Object[] f : params.fileParams) {
			File file = (File) f[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	@SuppressWarnings("unchecked")
	private void succeed(final ResponseInfo<String> info) {
		state = State.SUCCESS;
		post(new Runnable() {
			public void run() {
				if (callBack != null) {
					callBack.onSuccess((ResponseInfo<T>) (ResponseInfo<?>) info);
				}
			}
		});
	}

	private void fail(final HttpException error, final String msg) {
		state = State.FAILURE;
		post(new Runnable() {
			public void run() {
				if (callBack != null) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}
}
