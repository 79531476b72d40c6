package dev.drarilix.tiertagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;

/**
 * Blocking JSON GET shared by every provider. Every failure (a status outside 2xx, an I/O error,
 * a time-out or an unparsable body) yields empty.
 * <p>
 * The system property {@code absolute-tier-tagger.api.base} points every request at another
 * server: with it set to {@code http://127.0.0.1:8765}, {@code https://HOST/PATH} is requested as
 * {@code http://127.0.0.1:8765/HOST/PATH}.
 */
public final class HttpJson {
	public static final String BASE_PROPERTY = "absolute-tier-tagger.api.base";

	private static final Duration TIMEOUT = Duration.ofSeconds(10);
	private static final HttpClient CLIENT = HttpClient.newBuilder()
			.connectTimeout(TIMEOUT)
			.followRedirects(HttpClient.Redirect.NORMAL)
			.build();

	private HttpJson() {
	}

	public static Optional<JsonElement> getJson(String url) {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(target(url)))
					.timeout(TIMEOUT)
					.header("Accept", "application/json")
					.GET()
					.build();
			HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() / 100 != 2) {
				return Optional.empty();
			}
			return Optional.of(JsonParser.parseString(response.body()));
		} catch (InterruptedException interrupted) {
			Thread.currentThread().interrupt();
			return Optional.empty();
		} catch (Exception failure) {
			return Optional.empty();
		}
	}

	/** Encodes a nickname as one URL path segment; a space becomes {@code %20}. */
	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static void shutdown() {
		CLIENT.shutdownNow();
	}

	private static String target(String url) {
		String base = System.getProperty(BASE_PROPERTY, "");
		if (base.isBlank()) {
			return url;
		}
		return base.replaceAll("/+$", "") + "/" + url.replaceFirst("^https?://", "");
	}
}
