/*
 * Backend stand-in, pushes: the push channel that MESSAGE_CONFIG names (this sets the company's "push":
 * host, port and the two channels), served with the JDK on its own port in the old socket.io 0.9 protocol
 * that AndroidAsync's client speaks: POST /socket.io/1/ with the member's token answers
 * "sid:heartbeat:close:websocket", GET /socket.io/1/websocket/<sid> opens a websocket, on which "1::"
 * says connected, "0::" disconnects, heartbeats ("2::") go unanswered, and "5:::{"name":channel,"args":[push]}"
 * is a push. What is published for a member is pushed to them: a new notice (to all but its publisher), a
 * task given them by another, a meeting another plans with them (app 14, sub 83) and an event another shares
 * with them (app 0, sub 26, from CalendarHandler) on the message channel, a new private letter on the pm
 * channel. Every push is kept per member; MESSAGE_REPUSH sends
 * again those that reached no connection, MESSAGE_UPDATE marks a member's pushes of one app_id and sub_id read.
 * Seeded from the data file's "push".
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {
	private final Store store;
	private final JSONObject config;
	private final ServerSocket listener;
	/** member_id -> every push for that member, oldest first: channel, payload, delivered, read. */
	public final Map<String, List<JSONObject>> pushes = new HashMap<String, List<JSONObject>>();
	/** member_id -> that member's open websockets. */
	public final Map<String, List<Socket>> connections = new HashMap<String, List<Socket>>();
	/** session id -> the member whose token opened it. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** The notices, letters, tasks and meetings already looked at (the lists may also lose items). */
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	private boolean started;

	/** The handler of the running stand-in, whose state tests look at. */
	public static PushHandler running;

	PushHandler(Store store) throws IOException {
		this.store = store;
		running = this;
		listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		try {
			config = store.seed.getJSONObject("push");
			JSONArray seeded = config.getJSONArray("pushes");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject push = seeded.getJSONObject(i);
				record(push.getString("member_id"), push.getString("channel"), push.getJSONObject("payload"));
			}
			store.company.put("push", new JSONObject().put("host", "http://127.0.0.1").put("port", String.valueOf(listener.getLocalPort()))
					.put("message_channel", config.getString("message_channel")).put("message_id", config.getString("message_id"))
					.put("pm_channel", config.getString("pm_channel")).put("pm_id", config.getString("pm_id")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		daemon(this::accept);
		daemon(this::watch);
	}

	void register(BackendServer server) {
		server.route(HttpAddress.MESSAGE_REPUSH, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				String member = request.member.getString("member_id");
				int sent = 0;
				for (JSONObject push : list(member)) {
					if (!push.getBoolean("delivered") && !push.getBoolean("read") && send(member, push)) {
						sent++;
					}
				}
				return BackendServer.ok(new JSONObject().put("count", sent));
			}
		});
		server.route(HttpAddress.MESSAGE_UPDATE, true, new BackendServer.Route() {
			@Override
			public JSONObject answer(BackendServer.Request request) throws JSONException {
				int read = 0;
				for (JSONObject push : list(request.member.getString("member_id"))) {
					JSONObject payload = push.getJSONObject("payload");
					if (String.valueOf(payload.optInt("app_id")).equals(request.get("app_id"))
							&& String.valueOf(payload.optInt("sub_id")).equals(request.get("sub_id")) && !push.getBoolean("read")) {
						push.put("read", true);
						read++;
					}
				}
				return BackendServer.ok(new JSONObject().put("count", read));
			}
		});
	}

	private List<JSONObject> list(String member) {
		if (!pushes.containsKey(member)) {
			pushes.put(member, new ArrayList<JSONObject>());
		}
		return pushes.get(member);
	}

	private JSONObject record(String member, String channel, JSONObject payload) throws JSONException {
		JSONObject push = new JSONObject().put("channel", channel).put("payload", payload).put("delivered", false).put("read", false);
		list(member).add(push);
		return push;
	}

	/** Sends push on each of member's connections; true when one took it. */
	private boolean send(String member, JSONObject push) throws JSONException {
		String frame = "5:::" + new JSONObject().put("name", push.getString("channel"))
				.put("args", new JSONArray().put(push.getJSONObject("payload")));
		for (Socket socket : new ArrayList<Socket>(connections.getOrDefault(member, new ArrayList<Socket>()))) {
			try {
				write(socket, frame);
				push.put("delivered", true);
			} catch (IOException e) {
				connections.get(member).remove(socket);
			}
		}
		return push.getBoolean("delivered");
	}

	/** Pushes payload to member on the message channel. */
	void push(String member, JSONObject payload) throws JSONException {
		send(member, record(member, config.getString("message_channel"), payload));
	}

	/** Closes member's connections, as a dropped network does. */
	public void drop(String member) throws IOException {
		synchronized (store) {
			for (Socket socket : new ArrayList<Socket>(connections.getOrDefault(member, new ArrayList<Socket>()))) {
				socket.close();
			}
		}
	}

	/** Pushes, to whom they are for, the notices, tasks, meetings and letters published since the last look. */
	private void watch() {
		try {
			while (true) {
				Thread.sleep(100);
				synchronized (store) {
					JSONArray notices = store.seed.getJSONObject("notice").getJSONArray("announcements");
					JSONArray tasks = store.seed.getJSONObject("tasks").getJSONArray("tasks");
					JSONArray meetings = store.seed.getJSONObject("meeting").getJSONArray("meetings");
					List<JSONObject> letters = PersonHandler.running == null ? null : PersonHandler.running.letters;
					if (letters == null) {
						continue;
					}
					List<Object> all = new ArrayList<Object>(letters);
					for (JSONArray list : new JSONArray[] { notices, tasks, meetings }) {
						for (int i = 0; i < list.length(); i++) {
							all.add(list.get(i));
						}
					}
					if (!started) {
						// what is there at the start was published before
						seen.addAll(all);
						started = true;
					}
					for (Object item : all) {
						if (seen.add(item)) {
							published((JSONObject) item, letters.contains(item) ? "letter" : contains(notices, item) ? "notice"
									: contains(meetings, item) ? "meeting" : "task");
						}
					}
				}
			}
		} catch (InterruptedException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pushes item, a new notice, task, meeting or letter, to whom it is for. */
	private void published(JSONObject item, String kind) throws JSONException {
		if (kind.equals("notice")) {
			JSONObject message = new JSONObject().put("announce_id", item.getInt("announce_id"))
					.put("title", item.getString("title")).put("add_date", item.getString("create_date"))
					.put("send_member_name", store.members.get(item.getString("member_id")).getString("member_name"));
			for (String member : store.members.keySet()) {
				if (!member.equals(item.getString("member_id"))) {
					push(member, new JSONObject().put("app_id", 0).put("sub_id", 15).put("message", message));
				}
			}
		} else if (kind.equals("task")) {
			String to = item.getString("to_member_id");
			if (!to.equals(item.getString("member_id"))) {
				push(to, new JSONObject().put("app_id", 13).put("sub_id", 31)
						.put("message", new JSONObject().put("task_id", item.getInt("task_id")).put("content", item.getString("subject"))
								.put("end_date", item.getString("end_datetime"))
								.put("member_name", store.members.get(item.getString("member_id")).getString("member_name"))));
			}
		} else if (kind.equals("meeting")) {
			JSONArray receipts = item.getJSONArray("receipts");
			for (int i = 0; i < receipts.length(); i++) {
				String to = receipts.getJSONObject(i).getString("member_id");
				if (store.members.containsKey(to) && !to.equals(item.getString("member_id"))) {
					push(to, new JSONObject().put("app_id", 14).put("sub_id", 83).put("message", new JSONObject()
							.put("meeting_id", item.getString("meeting_id")).put("title", item.getString("title"))
							.put("member_name", store.members.get(item.getString("member_id")).getString("member_name"))));
				}
			}
		} else {
			String from = item.getString("sender"), to = item.getString("receiver");
			send(to, record(to, config.getString("pm_channel"), new JSONObject().put("content", item.getString("content"))
					.put("relation_id", PersonHandler.relation(from, to)).put("file_list", "").put("from_member_id", from)
					.put("from_member_name", store.members.get(from).getString("member_name"))
					.put("send_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.getLong("send_time"))))
					.put("to_member_id", to)));
		}
	}

	private static boolean contains(JSONArray list, Object item) {
		for (int i = 0; i < list.length(); i++) {
			if (list.opt(i) == item) {
				return true;
			}
		}
		return false;
	}

	private void accept() {
		while (true) {
			try {
				final Socket socket = listener.accept();
				daemon(() -> serve(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One connection: handshakes (kept alive), then at most one websocket. */
	private void serve(Socket socket) {
		String member = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			for (String line; (line = readLine(in)) != null && !line.isEmpty();) {
				Map<String, String> headers = new HashMap<String, String>();
				for (String header; (header = readLine(in)) != null && !header.isEmpty();) {
					headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(), header.substring(header.indexOf(':') + 1).trim());
				}
				in.readFully(new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))]);
				if (line.split(" ").length < 3) {
					continue;
				}
				String path = line.split(" ")[1].replaceAll("\\?.*", "");
				synchronized (store) {
					if (path.startsWith("/socket.io/1/websocket/")) {
						member = sessions.get(path.substring(path.lastIndexOf('/') + 1));
					} else if (path.matches("/socket.io/1/?")) {
						JSONObject known = store.memberForToken(headers.get("token"));
						if (known == null) {
							answer(socket, "403 Forbidden", "handshake unauthorized");
							continue;
						}
						String session = UUID.randomUUID().toString().replace("-", "");
						sessions.put(session, known.getString("member_id"));
						answer(socket, "200 OK", session + ":60:60:websocket");
						continue;
					}
				}
				if (member == null || !headers.containsKey("sec-websocket-key")) {
					answer(socket, "404 Not Found", "");
					continue;
				}
				String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
						.digest((headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
				synchronized (socket) {
					socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
							+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				}
				synchronized (store) {
					connections.putIfAbsent(member, new ArrayList<Socket>());
					connections.get(member).add(socket);
				}
				// connected: the client now asks for what it missed
				write(socket, "1::");
				for (String frame; (frame = readFrame(in)) != null && !frame.startsWith("0::");) {
					// heartbeats and anything else the client sends need no answer
				}
				break;
			}
		} catch (IOException | JSONException | NoSuchAlgorithmException e) {
			// the connection is gone
		} finally {
			synchronized (store) {
				if (member != null && connections.containsKey(member)) {
					connections.get(member).remove(socket);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static void answer(Socket socket, String status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
			out.flush();
		}
	}

	/** Sends text as one unmasked websocket text frame. */
	private static void write(Socket socket, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x81);
		if (data.length < 126) {
			frame.write(data.length);
		} else {
			frame.write(126);
			frame.write(data.length >> 8);
			frame.write(data.length & 0xff);
		}
		frame.write(data);
		synchronized (socket) {
			socket.getOutputStream().write(frame.toByteArray());
			socket.getOutputStream().flush();
		}
	}

	/** The next frame's text (masked, as a client sends it), or null when the client closes. */
	private static String readFrame(DataInputStream in) throws IOException {
		int head = in.read(), second = in.read();
		if (head < 0 || second < 0 || (head & 0x0f) == 8) {
			return null;
		}
		long length = second & 0x7f;
		for (int i = 0, n = length == 126 ? 2 : length == 127 ? 8 : 0; i < n; i++) {
			length = (i == 0 ? 0 : length << 8) | in.read();
		}
		byte[] mask = new byte[4];
		if ((second & 0x80) != 0) {
			in.readFully(mask);
		}
		byte[] data = new byte[(int) length];
		in.readFully(data);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= mask[i % 4];
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				return null;
			}
			line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run, "push");
		thread.setDaemon(true);
		thread.start();
	}
}
