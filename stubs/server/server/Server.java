/*
 * Stand-in for the app's backend server (stubs/server): a replacement written
 * from the app's callers on the JDK's com.sun.net.httpserver, state in memory, 127.0.0.1:8080 by default.
 * Start alone:  javac -d /tmp/srv $(find stubs/server -name '*.java') && java -cp /tmp/srv server.Server [port]
 * In a JVM:     Server.start() / Server.start(port) ... Server.stop(); the state is Server.state.
 * Settings (system properties): server.port (8080), server.data (data dir; uploads in <data>/temp/,
 * default a new temporary dir), server.tz (time zone, default the JVM's).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
	/** The running server's state (a fresh one at each start); tests read it, e.g. state.smsCodes. */
	public static volatile State state;
	private static HttpServer http;
	private static ExecutorService pool;
	private static Ops ops;
	private static Pages pages;
	private static Path temp;
	private static long uploadSeq;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8080));
	}

	public static State start() throws IOException {
		return start(Integer.getInteger("server.port", 8080));
	}

	/** Starts on 127.0.0.1:port with fresh state (stopping a running one first) and returns that state. */
	public static synchronized State start(int port) throws IOException {
		stop();
		String dir = System.getProperty("server.data");
		Path data = dir != null ? Paths.get(dir) : Files.createTempDirectory("runner-server");
		temp = Files.createDirectories(data.resolve("temp"));
		String tz = System.getProperty("server.tz");
		ZoneId zone = tz != null ? ZoneId.of(tz) : ZoneId.systemDefault();
		State s = new State();
		Seed.fill(s, temp, zone);
		ops = new Ops(s, zone);
		pages = new Pages(ops);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "server-worker");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", Server::serve);
		http.start();
		state = s;
		System.out.println("Server listening on 127.0.0.1:" + port + ", uploads in " + temp);
		return s;
	}

	public static synchronized void stop() {
		if (http == null) return;
		http.stop(0);
		pool.shutdownNow();
		http = null;
	}

	private static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
			if (path.endsWith("/appFunction")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "text/xml; charset=UTF-8", ops.handle(new Ops.Req(body, host)).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/upload/uploadImge") || path.endsWith("/upload/uploadImgeList")) {
				send(ex, 200, "text/xml; charset=UTF-8", upload(ex, path.endsWith("List")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/data/temp/")) {
				String name = path.substring("/data/temp/".length());
				Path f = temp.resolve(name);
				if (name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".") && Files.isRegularFile(f))
					send(ex, 200, type(name), Files.readAllBytes(f));
				else
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String page = pages.page(path, query(ex.getRequestURI().getRawQuery()), host);
				if (page == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	static String type(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Stores every multipart part that has a filename; replies with the bare stored name(s). */
	private static String upload(HttpExchange ex, boolean many) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
		byte[] body = ex.getRequestBody().readAllBytes();
		List<String> stored = new ArrayList<>();
		if (bm.find()) {
			byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0 && (many || stored.isEmpty())) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = hdrEnd < 0 ? -1 : indexOf(body, delim, hdrEnd + 4);
				if (next < 0) break;
				String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
				Matcher fm = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
				if (fm.find() && !fm.group(1).isEmpty()) {
					int end = Math.max(hdrEnd + 4, next - 2); // the part ends with CRLF before the delimiter
					byte[] data = new byte[end - hdrEnd - 4];
					System.arraycopy(body, hdrEnd + 4, data, 0, data.length);
					stored.add(store(fm.group(1), data));
				}
				pos = next;
			}
		}
		if (stored.isEmpty()) return Ops.rt(1);
		return Ops.obj(Ops.row("rt", 0, many ? "fileNames" : "fileName", String.join(",", stored)));
	}

	private static String store(String original, byte[] data) throws IOException {
		String o = original.toLowerCase(Locale.ROOT), ext = ".jpg";
		for (String e : new String[] { ".jpg", ".jpeg", ".png", ".gif" }) if (o.endsWith(e)) ext = e;
		String name;
		synchronized (Server.class) {
			name = System.currentTimeMillis() + "" + (++uploadSeq) + ext;
		}
		Files.write(temp.resolve(name), data);
		synchronized (state) {
			state.uploads.put(name, original);
		}
		return name;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
