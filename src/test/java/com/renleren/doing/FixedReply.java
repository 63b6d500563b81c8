package com.renleren.doing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server that answers every request with one status and body (a failing network or backend),
 * with qiniu's "X-Reqid" header; while open, the doing.server setting points the app at it.
 * Keeps the bodies of the requests it got.
 */
public class FixedReply implements AutoCloseable {
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final ServerSocket socket;
	private final String before = System.getProperty("doing.server");

	public FixedReply(int status, String body) throws Exception {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket client = socket.accept()) {
					requests.add(read(client.getInputStream()));
					byte[] b = body.getBytes(StandardCharsets.UTF_8);
					OutputStream out = client.getOutputStream();
					out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: " + b.length
							+ "\r\nX-Reqid: fixed\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(b);
					out.flush();
				} catch (Exception e) {
					if (socket.isClosed()) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
		System.setProperty("doing.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
	}

	/** How many requests of this operation it got. */
	public long count(String op) {
		return requests.stream().filter(r -> r.contains("\"" + op + "\"")).count();
	}

	/** The request of this operation it got last. */
	public String last(String op) {
		String last = null;
		for (String r : requests) {
			if (r.contains("\"" + op + "\"")) {
				last = r;
			}
		}
		return last;
	}

	/** Headers up to the blank line, then a Content-Length body. */
	private static String read(InputStream in) throws Exception {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c == -1) {
				break;
			}
			head.append((char) c);
		}
		int length = 0;
		for (String line : head.toString().split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		return new String(in.readNBytes(length), StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws Exception {
		System.setProperty("doing.server", before);
		socket.close();
	}
}
