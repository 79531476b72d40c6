/*
 * Runs DiscordPresence's static start and shutdown against a DiscordStandin on the same socket
 * path the IPC test uses. It checks the activity received, that shutdown ends the connection, and
 * that a second start leaves one loop thread. Results can arrive after the calls return, so each
 * check goes through await, which polls every 20 ms and fails after 5 seconds.
 */
package dev.drarilix.tiertagger.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import standin.discord.DiscordStandin;

class DiscordPresenceTest {

	@Test
	void startSendsTheActivityAndShutdownClosesTheConnection() throws Exception {
		DiscordStandin discord = DiscordStandin.start(DiscordIpcTest.socket());
		try {
			DiscordPresence.start();
			await(() -> !discord.activities().isEmpty());
			JsonObject activity = discord.activities().get(0);
			assertFalse(activity.get("details").getAsString().isBlank());
			assertFalse(activity.get("state").getAsString().isBlank());
			JsonObject button = activity.getAsJsonArray("buttons").get(0).getAsJsonObject();
			assertFalse(button.get("label").getAsString().isBlank());
			assertTrue(button.get("url").getAsString().startsWith("https://"));
			// Seconds since the epoch, taken when the presence class loaded a moment ago.
			long start = activity.getAsJsonObject("timestamps").get("start").getAsLong();
			long now = System.currentTimeMillis() / 1000L;
			// The start must fall within the last minute: with now at 1000, values 941 through
			// 1000 pass.
			assertTrue(start <= now && start > now - 60, "start " + start + ", now " + now);
			assertTrue(discord.connected());

			DiscordPresence.shutdown();
			await(() -> !discord.connected());
		} finally {
			// Shutdown runs again here so that a failed assertion does not leave the presence
			// running into the next test.
			DiscordPresence.shutdown();
			discord.stop();
		}
	}

	@Test
	void startingAgainEndsTheEarlierLoop() throws Exception {
		DiscordStandin discord = DiscordStandin.start(DiscordIpcTest.socket());
		try {
			DiscordPresence.start();
			await(() -> discord.activities().size() == 1);
			DiscordPresence.start();
			await(() -> discord.activities().size() == 2);

			// Counts live threads by the loop's name; exactly one shows that the first loop ended
			// when start ran again.
			assertEquals(1, Thread.getAllStackTraces().keySet().stream()
					.filter(thread -> thread.getName().equals("uwu-discord-rpc")).count());
		} finally {
			DiscordPresence.shutdown();
			discord.stop();
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (long deadline = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > deadline) fail("condition not met within 5 seconds");
		}
	}
}
