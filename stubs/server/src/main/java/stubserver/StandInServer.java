/*
 * Stand-in for the app's backend (http://203.0.113.10:8000/ and http://203.0.113.1:8000/, one backend)
 * and for qiniu's upload server, which cannot be had here. A small in-memory server on the JDK's
 * HTTP/1.1 over a plain ServerSocket (qiniu's SDK reads the reply header "X-Reqid" in exactly that case,
 * which the JDK's HttpServer would rewrite): every JSON operation of the wire contract (../shared/NOTES.md) is answered
 * from what earlier requests stored; qiniu form uploads are kept and served back under /files/<key>.
 * The areas register their operations through register(); see the *Ops classes beside this one.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {

	/** One operation: reads the call, fills call.reply (result_code 0 unless it fails). */
	public interface Op {
		void handle(Call call) throws Exception;
	}

	/** A failure with the result_code and result_message the app switches on. */
	public static class Fail extends RuntimeException {
		final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request of the wire contract. */
	public static class Call {
		public String op, key, session;
		public JSONObject data = new JSONObject();
		/** The logged-in user, or null for operations that need none. */
		public JSONObject user;
		public final JSONObject reply = new JSONObject();

		public String uid() {
			return user.getString("u_id");
		}
	}

	private static StandInServer running;

	public final String base;
	private final ServerSocket socket;
	private final Map<String, Op> ops = new HashMap<String, Op>();
	private final Map<String, Boolean> open = new HashMap<String, Boolean>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> sessions = new HashMap<String, String>();
	public final Store store = new Store();

	/** Starts the server on the port of the doing.server setting (default 18000), once per JVM. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			String server = System.getProperty("doing.server", "http://127.0.0.1:18000/");
			running = new StandInServer(URI.create(server).getPort());
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	StandInServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port + "/";
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
		store.base = base;
		AccountOps.register(this);
		SocialOps.register(this);
		RecordOps.register(this);
		DetailOps.register(this);
		SquareOps.register(this);
		MessageOps.register(this);
		SettingOps.register(this);
		pool.execute(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket client = socket.accept();
						pool.execute(new Runnable() {
							public void run() {
								exchange(client);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	/** Registers an operation; needsLogin makes it answer 3 without a known session. */
	public void register(String op, boolean needsLogin, Op handler) {
		ops.put(op, handler);
		open.put(op, !needsLogin);
	}

	/** Starts a session for the user and returns its id. */
	public synchronized String newSession(JSONObject user) {
		String session = UUID.randomUUID().toString();
		sessions.put(session, user.getString("u_id"));
		return session;
	}


	/** One request per connection: request line, headers, a Content-Length body. */
	private void exchange(Socket client) {
		try {
			InputStream in = new java.io.BufferedInputStream(client.getInputStream());
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h; (h = line(in)).length() > 0;) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0;) {
				off += n;
			}
			OutputStream out = client.getOutputStream();
			URI uri = URI.create(request[1]);
			String type = headers.get("content-type");
			try {
				if ("GET".equals(request[0]) && uri.getPath().startsWith("/files/")) {
					byte[] file;
					synchronized (this) {
						file = files.get(uri.getPath().substring("/files/".length()));
					}
					send(out, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
				} else if (type != null && type.startsWith("multipart/form-data")) {
					upload(out, body, type);
				} else if ("GET".equals(request[0])) {
					send(out, 200, Places.search(uri).getBytes(StandardCharsets.UTF_8), "application/json");
				} else {
					send(out, 200, dispatch(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8),
							"application/json");
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(out, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
			}
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	String dispatch(String body) {
		JSONObject request = JSON.parseObject(body);
		Call call = new Call();
		call.op = request.getString("operation");
		call.key = request.getString("key");
		call.session = request.getString("session");
		Object data = request.get("data");
		if (data instanceof JSONObject) {
			call.data = (JSONObject) data;
		} else if (data instanceof String && ((String) data).startsWith("{")) {
			call.data = JSON.parseObject((String) data);
		}
		call.reply.put("result_code", 0);
		call.reply.put("result_message", "ok");
		synchronized (this) {
			try {
				Op op = ops.get(call.op);
				if (op == null) {
					throw new Fail(-1, "unknown operation " + call.op);
				}
				String uid = call.session == null ? null : sessions.get(call.session);
				call.user = uid == null ? null : store.user(uid);
				if (call.user == null && !open.get(call.op)) {
					throw new Fail(call.session == null || call.session.length() == 0 ? 3 : 4, "请重新登录");
				}
				op.handle(call);
			} catch (Fail f) {
				call.reply.put("result_code", f.code);
				call.reply.put("result_message", f.getMessage());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return call.reply.toJSONString();
	}

	/** qiniu's form upload: multipart fields token, key and file. */
	private void upload(OutputStream out, byte[] body, String type) throws IOException {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.length() - 2);
			parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
		JSONObject reply = new JSONObject();
		int status = 200;
		boolean known;
		synchronized (this) {
			known = store.tokens.contains(token);
		}
		if (!known || !parts.containsKey("file")) {
			status = 401;
			reply.put("error", "bad token");
		} else {
			String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8)
					: UUID.randomUUID().toString();
			synchronized (this) {
				files.put(key, parts.get("file"));
			}
			reply.put("key", key);
			reply.put("hash", Integer.toHexString(java.util.Arrays.hashCode(parts.get("file"))));
		}
		send(out, status, reply.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private static void send(OutputStream out, int status, byte[] body, String type) throws IOException {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nX-Reqid: " + UUID.randomUUID() + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
