/*
 * Stand-in server (not the real services): one HTTP server on 127.0.0.1:80 that answers for every
 * address the app names. The app's fixed addresses reach it through the JVM settings in the pom
 * (http.proxyHost/http.proxyPort for HttpURLConnection, jdk.net.hosts.file for host names).
 * Each service registers its paths here; answers are computed from the data the services hold.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

	/** One request as a service sees it. */
	public static final class Request {
		public final HttpExchange exchange;
		public final String host;
		public final String path;
		public final String method;
		public final byte[] body;
		/** Query and form parameters, decoded with the given charset by param(name, charset). */
		public final String rawQuery;

		Request(HttpExchange exchange, byte[] body) {
			this.exchange = exchange;
			URI uri = exchange.getRequestURI();
			String h = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			this.host = h == null ? "" : h.replaceFirst(":\\d+$", "");
			this.path = uri.getRawPath();
			this.method = exchange.getRequestMethod();
			this.body = body;
			String q = uri.getRawQuery();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
				String form = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
				q = q == null || q.isEmpty() ? form : q + "&" + form;
			}
			this.rawQuery = q == null ? "" : q;
		}

		public Map<String, String> params(String charset) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					map.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalArgumentException(e);
				}
			}
			return map;
		}

		public String param(String name) {
			return params("UTF-8").get(name);
		}
	}

	/** A path's answer. */
	public interface Handler {
		void handle(Request request) throws IOException;
	}

	public static final int PORT = 80;
	private static StandInServer instance;
	private final HttpServer server;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::dispatch);
	}

	/** Starts the server once per JVM, with every service registered. */
	public static synchronized StandInServer start() {
		if (instance == null) {
			try {
				instance = new StandInServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
			}
			RadioBackend.register(instance);
			AdService.register(instance);
			SkinService.register(instance);
			BillingService.register(instance);
			PlaybackBackend.register(instance);
			WeiboService.register(instance);
			instance.server.start();
		}
		return instance;
	}

	/** Registers a handler for a path ("/createUser.jsp"); a path ending in '/' takes everything below it. */
	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) buf.write(b, 0, n);
			Request request = new Request(exchange, buf.toByteArray());
			count(request.path);
			Handler handler = handlers.get(request.path);
			if (handler == null) {
				String best = null;
				for (String p : handlers.keySet()) {
					if (p.endsWith("/") && request.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
				}
				handler = best == null ? null : handlers.get(best);
			}
			if (handler == null) {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else {
				handler.handle(request);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void sendText(Request request, String text, String charset) throws IOException {
		send(request.exchange, 200, "text/plain; charset=" + charset, text.getBytes(charset));
	}

	/** Counts of requests per path, for tests that check what reached the server. */
	private static final Map<String, Integer> hits = new HashMap<String, Integer>();

	static synchronized void count(String path) {
		hits.merge(path, 1, Integer::sum);
	}

	public static synchronized int hits(String path) {
		return hits.getOrDefault(path, 0);
	}
}
