// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): a
// media stream over an RTMP connection, and the adapter its event listeners extend.
package com.smaxe.uv.client;

import java.util.Map;

public interface INetStream {

	class ListenerAdapter {

		public void onNetStatus(INetStream source, Map<String, Object> info) {
		}
	}
}
