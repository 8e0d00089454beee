// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): a
// connection to an RTMP server, and the adapter its event listeners extend.
package com.smaxe.uv.client;

import java.util.Map;

public interface INetConnection {

	class ListenerAdapter {

		public void onAsyncError(INetConnection source, String message, Exception e) {
		}

		public void onIOError(INetConnection source, String message) {
		}

		public void onNetStatus(INetConnection source, Map<String, Object> info) {
		}

		public void onSecurityError(INetConnection source, String message) {
		}
	}
}
