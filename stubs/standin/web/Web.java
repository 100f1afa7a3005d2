/*
 * Stand-in for the app's plain HTTP servers: the ad/content server the shop tab lists from
 * (MaShopInfosActivity, /appweb/json.txt and its pictures) and the download server of the app
 * update (UpdateManager: the version file /download/mobil/smartmonitor_version.xml and the update
 * file /download/mobil/SmartMonitor.apk). No such server can be had, so this one serves the files
 * under files/ (next to this file, on the class path) on loopback, at the same paths.
 *
 * GET only. A text file (.txt, .xml) has each "{host}" replaced by the Host the request names, so
 * the addresses a file lists point back at this server. A missing file answers 404, any other
 * method 405.
 */
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Web {
	private final HttpServer server;
	private final java.util.Map<String, Integer> served = new java.util.HashMap<>();

	/** Starts the server on loopback; port 0 picks a free one (see port()). */
	public static Web start(int port) throws IOException {
		Web web = new Web(port);
		web.server.start();
		return web;
	}

	public static void main(String[] args) throws Exception {
		Web web = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("web listening on 127.0.0.1:" + web.port());
	}

	private Web(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
		server.createContext("/", this::serve);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address of a path on this server, e.g. url("/appweb/json.txt"). */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** How many times the file at this path was served. */
	public synchronized int served(String path) {
		Integer n = served.get(path);
		return n == null ? 0 : n;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!ex.getRequestMethod().equals("GET")) {
				answer(ex, 405, new byte[0]);
				return;
			}
			byte[] body = path.contains("..") ? null : read("files" + path);
			if (body == null) {
				answer(ex, 404, new byte[0]);
				return;
			}
			if (path.endsWith(".txt") || path.endsWith(".xml")) {
				String host = ex.getRequestHeaders().getFirst("Host");
				body = new String(body, StandardCharsets.UTF_8)
						.replace("{host}", host != null ? host : "127.0.0.1:" + port())
						.getBytes(StandardCharsets.UTF_8);
			}
			synchronized (this) {
				served.put(path, served(path) + 1);
			}
			answer(ex, 200, body);
		} finally {
			ex.close();
		}
	}

	private static byte[] read(String name) throws IOException {
		try (InputStream in = Web.class.getResourceAsStream(name)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
