// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): the
// client side of a connection to an RTMP media server. The media server is not rebuilt: the
// connections to one address in this process make one meeting room, and a call() is answered as
// the meeting server does, by calling the public methods of the client objects of the room's
// members: login (loginSuccess to the caller, someBodyOnline to the others), getUserList, send
// (receive to everyone, or to the target and the sender, with the sender's id and name),
// getVideoList (the shared desktops published in the room); close() tells the others
// someBodyOutline. The streams a member publishes are in NetStream. Other calls go nowhere.
package com.smaxe.uv.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetConnection implements INetConnection {

	/** receives the result of a call() to the server */
	public interface ICallback {
	}

	/** the connections of each room, by address */
	static final Map<String, List<NetConnection>> ROOMS = new HashMap<String, List<NetConnection>>();

	private final Map<String, Object> configuration = new HashMap<String, Object>();
	private final List<INetConnection.ListenerAdapter> listeners = new CopyOnWriteArrayList<INetConnection.ListenerAdapter>();
	private String room;
	private Object client;
	/** what the member sent with login; null until then */
	Map<String, Object> user;
	/** the streams the member publishes: name to type (audio, desk ...) */
	final Map<String, String> streams = new LinkedHashMap<String, String>();

	public NetConnection() {
	}

	/** settings read when connecting (inactivityTimeout, rcvBufSize, sndBufSize ...) */
	public Map<String, Object> configuration() {
		return configuration;
	}

	public boolean connected() {
		return room != null;
	}

	public void addEventListener(INetConnection.ListenerAdapter listener) {
		listeners.add(listener);
	}

	public void removeEventListener(INetConnection.ListenerAdapter listener) {
		listeners.remove(listener);
	}

	/** the object whose public methods the server calls */
	public void client(Object client) {
		this.client = client;
	}

	/** joins the room at url; the listeners get NetConnection.Connect.Success */
	public void connect(String url, Object... args) {
		// Joining always succeeds, and Success reaches the listeners before connect returns, so a
		// listener added afterwards never hears it; the library connects in the background and can
		// report a failure.
		synchronized (ROOMS) {
			if (!ROOMS.containsKey(url)) {
				ROOMS.put(url, new ArrayList<NetConnection>());
			}
			ROOMS.get(url).add(this);
			room = url;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("code", "NetConnection.Connect.Success");
		info.put("level", "status");
		for (INetConnection.ListenerAdapter listener : listeners) {
			listener.onNetStatus(this, info);
		}
	}

	/** leaves the room; the others hear someBodyOutline */
	public void close() {
		// Unlike the library, close tells no listener of this connection that it has closed; only
		// the other members hear someBodyOutline.
		synchronized (ROOMS) {
			List<NetConnection> others = members();
			if (room != null) {
				ROOMS.get(room).remove(this);
			}
			room = null;
			for (NetConnection other : others) {
				if (other != this && user != null) {
					other.invoke("someBodyOutline", new LinkedHashMap<String, Object>(user));
				}
			}
		}
	}

	/** the members of this connection's room who have logged in */
	List<NetConnection> members() {
		List<NetConnection> members = new ArrayList<NetConnection>();
		synchronized (ROOMS) {
			if (room != null) {
				for (NetConnection connection : ROOMS.get(room)) {
					if (connection.user != null) {
						members.add(connection);
					}
				}
			}
		}
		return members;
	}

	/** one call at a time, as over one server's connections: what a call tells the members arrives before the next call */
	public void call(String procedureName, ICallback callback, Object... args) {
		// The callback is never called, and a call made while not connected is dropped; the
		// library hands the server's result to the callback.
		synchronized (ROOMS) {
			if (connected()) {
				answer(procedureName, args);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void answer(String procedureName, Object... args) {
		if ("login".equals(procedureName)) {
			user = new LinkedHashMap<String, Object>((Map<String, Object>) args[0]);
			List<NetConnection> members = members();
			// the one who hosts the meeting presents it until someone else is chosen
			Map<String, Object> first = members.get(0).user;
			LinkedHashMap<String, Object> reply = new LinkedHashMap<String, Object>(user);
			reply.put("mShowId", first.get("mShowId") != null ? first.get("mShowId") : first.get("mAdmin"));
			reply.put("mShowName", first.get("mShowName") != null ? first.get("mShowName") : first.get("mAdminName"));
			user.put("mShowId", reply.get("mShowId"));
			user.put("mShowName", reply.get("mShowName"));
			invoke("loginSuccess", reply);
			for (NetConnection other : members) {
				if (other != this) {
					other.invoke("someBodyOnline", new LinkedHashMap<String, Object>(user));
				}
			}
		} else if ("getUserList".equals(procedureName)) {
			ArrayList<HashMap<String, ?>> list = new ArrayList<HashMap<String, ?>>();
			for (NetConnection member : members()) {
				LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>(member.user);
				item.put("mUserAudioing", member.streams.containsValue("audio"));
				list.add(item);
			}
			invoke("getUserList", list);
		} else if ("send".equals(procedureName)) {
			LinkedHashMap<String, Object> message = new LinkedHashMap<String, Object>((Map<String, Object>) args[0]);
			message.put("mUserId", user.get("mUserId"));
			message.put("mUserpetname", user.get("mUserpetname"));
			Object target = message.get("targetUserId");
			for (NetConnection member : members()) {
				if (target == null || "".equals(target) || "0".equals(target) || member == this
						|| target.equals(member.user.get("mUserId"))) {
					member.invoke("receive", new LinkedHashMap<String, Object>(message));
				}
			}
		} else if ("getVideoList".equals(procedureName)) {
			ArrayList<LinkedHashMap<String, ?>> list = new ArrayList<LinkedHashMap<String, ?>>();
			for (NetConnection member : members()) {
				for (Map.Entry<String, String> stream : member.streams.entrySet()) {
					if ("desk".equals(stream.getValue())) {
						list.add(member.stream(stream.getKey()));
					}
				}
			}
			invoke("getVideoList", list);
		}
	}

	/** how the server names a published stream to the room: streamName, streamType and who publishes it (info) */
	LinkedHashMap<String, Object> stream(String name) {
		LinkedHashMap<String, Object> stream = new LinkedHashMap<String, Object>();
		stream.put("streamName", name);
		stream.put("streamType", streams.get(name));
		stream.put("info", new LinkedHashMap<String, Object>(user));
		return stream;
	}

	/** calls the client object's public method of that name, as the server does */
	void invoke(String name, Object... args) {
		if (client == null) {
			return;
		}
		for (Method method : client.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				try {
					method.setAccessible(true);
					method.invoke(client, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}
}
