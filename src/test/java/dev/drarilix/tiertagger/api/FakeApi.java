/*
 * FakeApi is a loopback HTTP server on a free port; start writes its address into HttpJson's base
 * property, so every later request arrives with its original host as the first path segment.
 * handle strips the leading slash, counts the hit, picks the registered reply or a 404, waits out
 * any delay and writes the body. Handler threads from the pool run alongside the calling code,
 * hence the concurrent maps. The property is JVM-wide: the most recently started server receives
 * every request, and stop clears the setting for all of them.
 */
package dev.drarilix.tiertagger.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fixed JSON bodies keyed by path, host first ("mctiers.com/api/..."), as {@link HttpJson} sends
 * them once {@link HttpJson#BASE_PROPERTY} points here. Unknown paths get 404. Counts requests per
 * path.
 */
final class FakeApi {
	/**
	 * delayMs is slept before the headers go out, which keeps a request in flight for as long as
	 * the caller needs.
	 */
	private record Reply(int status, String body, long delayMs) {
	}

	private final HttpServer http;
	/**
	 * A cached pool gives each exchange its own thread, so one delayed reply does not hold up the
	 * others.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Reply> replies = new ConcurrentHashMap<>();
	/**
	 * Hits are counted per received path, unknown ones included, so callers can check which
	 * spelling of a name was requested.
	 */
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

	private FakeApi() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server and points every provider at it. */
	static FakeApi start() throws IOException {
		FakeApi api = new FakeApi();
		// The property is set only after the server is listening, so no request can be sent before
		// it can be answered.
		System.setProperty(HttpJson.BASE_PROPERTY, "http://127.0.0.1:" + api.http.getAddress().getPort());
		return api;
	}

	void stop() {
		System.clearProperty(HttpJson.BASE_PROPERTY);
		http.stop(0);
		pool.shutdownNow();
	}

	void reply(String path, String body) {
		reply(path, 200, body, 0);
	}

	/**
	 * A later reply for the same path replaces the earlier one.
	 */
	void reply(String path, int status, String body, long delayMs) {
		replies.put(path, new Reply(status, body, delayMs));
	}

	int hits(String path) {
		AtomicInteger count = hits.get(path);
		return count == null ? 0 : count.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		// getPath returns the decoded path, so
		// "/api.mojang.com/users/profiles/minecraft/Dia%20Steve" is keyed as
		// "api.mojang.com/users/profiles/minecraft/Dia Steve".
		String path = exchange.getRequestURI().getPath().substring(1);
		// Counting comes before the reply is chosen, so 404s are counted too.
		hits.computeIfAbsent(path, ignored -> new AtomicInteger()).incrementAndGet();
		Reply reply = replies.getOrDefault(path, new Reply(404, "{\"error\": \"Not found\"}", 0));
		try {
			// A delay of 0 returns at once; an interrupt restores the flag and the reply is still
			// sent.
			Thread.sleep(reply.delayMs);
		} catch (InterruptedException interrupted) {
			Thread.currentThread().interrupt();
		}
		byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply.status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
