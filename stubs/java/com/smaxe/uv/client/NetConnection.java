// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): the
// client side of a connection to an RTMP media server. The media server is not rebuilt: connect()
// finds none, so it reports a failed connection to the listeners; the connection is never
// connected and calls to the server go nowhere.
package com.smaxe.uv.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetConnection implements INetConnection {

	/** receives the result of a call() to the server */
	public interface ICallback {
	}

	private final Map<String, Object> configuration = new HashMap<String, Object>();
	private final List<INetConnection.ListenerAdapter> listeners = new CopyOnWriteArrayList<INetConnection.ListenerAdapter>();

	public NetConnection() {
	}

	/** settings read when connecting (inactivityTimeout, rcvBufSize, sndBufSize ...) */
	public Map<String, Object> configuration() {
		return configuration;
	}

	public boolean connected() {
		return false;
	}

	public void addEventListener(INetConnection.ListenerAdapter listener) {
		listeners.add(listener);
	}

	public void removeEventListener(INetConnection.ListenerAdapter listener) {
		listeners.remove(listener);
	}

	/** the object whose public methods the server calls; no server calls here */
	public void client(Object client) {
	}

	/** no media server answers: the listeners get NetConnection.Connect.Failed */
	public void connect(String url, Object... args) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("code", "NetConnection.Connect.Failed");
		info.put("level", "error");
		info.put("description", "no media server at " + url);
		for (INetConnection.ListenerAdapter listener : new ArrayList<INetConnection.ListenerAdapter>(listeners)) {
			listener.onNetStatus(this, info);
		}
	}

	public void close() {
	}

	/** not connected: the call is not sent and callback never hears back */
	public void call(String procedureName, ICallback callback, Object... args) {
	}
}
