// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the request class,
// here only its HttpMethod enum, which callers pass to HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST here; xUtils also lists PUT, DELETE and others.
		 */
		GET, POST
	}
}
