// Stand-in for xUtils 2 (com.lidroid.xutils): the parameters of a request. Query string
// parameters go on the URL; body parameters are sent as a form, or as multipart/form-data when a
// file is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * No headers or custom body entity here, unlike xUtils' RequestParams, which has addHeader and
 * setBodyEntity.
 */
public class RequestParams {

	final List<String[]> queryParams = new ArrayList<String[]>();
	final List<String[]> bodyParams = new ArrayList<String[]>();
	final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}

	/** name=value pairs joined by '&', URL-encoded in UTF-8 */
	static String encode(List<String[]> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
				if (p[1] != null) {
					sb.append(URLEncoder.encode(p[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(encode(queryParams));
		if (!bodyParams.isEmpty()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(bodyParams));
		}
		for (Object[] f : fileParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(f[0]).append('=').append(f[1]);
		}
		return sb.toString();
	}
}
