/*
 * Every test gets a new FakeApi, started before it and stopped after it, so a test that changes
 * the base property leaves nothing behind.
 */
package dev.drarilix.tiertagger.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** HttpJson's setting, its failure rules and its path encoding, against a local server. */
class HttpJsonTest {
	private FakeApi api;

	@BeforeEach
	void start() throws Exception {
		api = FakeApi.start();
	}

	@AfterEach
	void stop() {
		api.stop();
	}

	@Test
	void baseSettingCarriesTheHostIntoThePath() {
		// The key includes the host because HttpJson drops the scheme and appends the rest of the
		// URL to the base.
		api.reply("example.test/api/x", "{\"ok\": true}");

		assertTrue(HttpJson.getJson("https://example.test/api/x").orElseThrow().getAsJsonObject().get("ok").getAsBoolean());
	}

	@Test
	void everyFailureGivesEmpty() {
		api.reply("example.test/error", 500, "{\"ok\": false}", 0);
		api.reply("example.test/cut", "{\"ok\": ");

		// The four cases are a 500 status, the default 404, a truncated body that fails to parse,
		// and a connection to a base where no FakeApi listens.
		assertTrue(HttpJson.getJson("https://example.test/error").isEmpty());
		assertTrue(HttpJson.getJson("https://example.test/missing").isEmpty());
		assertTrue(HttpJson.getJson("https://example.test/cut").isEmpty());
		System.setProperty(HttpJson.BASE_PROPERTY, "http://127.0.0.1:9");
		assertTrue(HttpJson.getJson("https://example.test/api/x").isEmpty());
	}

	@Test
	void encodeKeepsANicknameOnePathSegment() {
		// A space becomes %20 rather than +, and / and ? are escaped, so the whole name stays one
		// path segment.
		assertEquals("Dia%20Steve%2F%3F", HttpJson.encode("Dia Steve/?"));
	}
}
