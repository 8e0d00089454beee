/*
 * Stand-in for the app's backend (the server behind HttpAddress), for tests and the start command:
 * the JDK's HTTP server on the address that HttpAddress.GL_ADDRESS names, data in memory seeded from
 * seed.json. Every answer is the JSON envelope the app reads, {"code":0,"data":...}; a non-zero code
 * is what ShowServiceMessage turns into a message.
 */
package cn.com.pelrovio.projectk.server;

import cn.com.pelrovio.projectk.http.HttpAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	/** Codes the app knows: the token is unknown or has expired; the account or password is wrong. */
	public static final int TOKEN_INVALID = 10001, WRONG_PASSWORD = 10003;

	private static BackendServer running;

	public final Store store;
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();

	/** One call: what it answers, given the request. */
	public interface Route {
		JSONObject answer(Request request) throws JSONException, ApiError;
	}

	/** A call refused with a code. */
	public static class ApiError extends Exception {
		final int code;

		public ApiError(int code) {
			super("code " + code);
			this.code = code;
		}
	}

	/** The parameters of a call (query and form body) and the member whose token it carries. */
	public static class Request {
		public final Map<String, String> params;
		/** The files of a multipart/form-data call: field name -> file name and content. */
		public final Map<String, Map.Entry<String, byte[]>> files = new HashMap<String, Map.Entry<String, byte[]>>();
		public JSONObject member;

		Request(Map<String, String> params) {
			this.params = params;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	/** Starts the server once per JVM (the same one for every later call) and returns it. */
	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			running = new BackendServer(Store.seeded());
		}
		return running;
	}

	private BackendServer(Store store) throws IOException {
		this.store = store;
		URI base = URI.create(HttpAddress.GL_ADDRESS);
		http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		new AccountHandler(store).register(this);
		new MessageHandler(store).register(this);
		new CalendarHandler(store).register(this);
		new AppHandler(store).register(this);
		new PushHandler(store).register(this);
		new MailHandler(store).register(this);
		new MeetingHandler(store).register(this);
		new ApprovalHandler(store).register(this);
		new LegworkHandler(store).register(this);
		new StudyHandler(store).register(this);
		new MicroChatHandler(store).register(this);
		new NoticeHandler(store).register(this);
		new TodoHandler(store).register(this);
		new TaskHandler(store).register(this);
		new ProjectHandler(store).register(this);
		new AssetHandler(store).register(this);
		new QuestionHandler(store).register(this);
		new ContactsHandler(store).register(this);
		new PersonHandler(store).register(this);
		new HomeHandler(store).register(this);
		new ReportHandler(store).register(this);
		new DocumentHandler(store).register(this);
		new ClockingHandler(store).register(this);
		new MeetingRoomHandler(store).register(this);
		new KaoqinHandler(store).register(this);
		http.createContext("/", this::handle);
		// each call on its own thread: one whose body is slow to come holds up no other
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	/** Serves address; a call that needsToken is refused with TOKEN_INVALID without a known token. */
	public void route(String address, final boolean needsToken, final Route route) {
		routes.put(URI.create(address).getPath(), new Route() {
			@Override
			public JSONObject answer(Request request) throws JSONException, ApiError {
				if (needsToken) {
					request.member = store.memberForToken(request.get("token"));
					if (request.member == null) {
						throw new ApiError(TOKEN_INVALID);
					}
				}
				return route.answer(request);
			}
		});
	}

	/** An answer that is a file's bytes (null: none) rather than the JSON envelope. */
	public static class FileAnswer extends JSONObject {
		final byte[] bytes;

		public FileAnswer(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	public static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", 0).put("data", data == null ? "" : data);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// no connection is kept for a later call: the server drops idle ones, which a client's pool would reuse
		exchange.getResponseHeaders().add("Connection", "close");
		int status = 200;
		String body;
		Route route = routes.get(exchange.getRequestURI().getPath());
		try {
			if (route == null) {
				status = 404;
				body = "";
			} else {
				Request request = new Request(new HashMap<String, String>());
				parseForm(exchange.getRequestURI().getRawQuery(), request.params);
				String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/form-data")) {
					parseMultipart(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), request);
				} else {
					parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
				}
				JSONObject answer;
				synchronized (store) {
					answer = route.answer(request);
				}
				body = answer.toString();
				if (answer instanceof FileAnswer) {
					// a file the store does not hold is not found
					byte[] bytes = ((FileAnswer) answer).bytes;
					exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
					exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
					exchange.getResponseBody().write(bytes == null ? new byte[0] : bytes);
					exchange.getResponseBody().close();
					return;
				}
			}
		} catch (ApiError e) {
			body = "{\"code\":" + e.code + ",\"data\":\"\"}";
		} catch (JSONException e) {
			status = 500;
			body = String.valueOf(e.getMessage());
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** The parts of a multipart/form-data body: fields into params, files into files. */
	private static void parseMultipart(byte[] body, String boundary, Request into) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=\"")) {
				into.files.put(name, new java.util.AbstractMap.SimpleEntry<String, byte[]>(
						headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), value));
			} else {
				into.params.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
