/*
 * Keeps a Discord activity published from one background daemon thread. The loop connects through
 * the shared DiscordIpc, resends the activity every 15 s while the connection is open, and on any
 * send failure closes and reconnects; failed connects are retried every 10 s. shutdown() sets
 * STOPPED, which ends the loop at its next check, and start() can be called again to replace a
 * running loop.
 */
package dev.drarilix.tiertagger.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.drarilix.tiertagger.AbsoluteTierTagger;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class DiscordPresence {

	/** Discord application id. */
	private static final long APPLICATION_ID = 0L;
	private static final String IMAGE_KEY = "logo";
	private static final String DOWNLOAD_URL = "https://www.curseforge.com/minecraft/mc-mods/uwu-tier-tagger";
	private static final String DETAILS = "играет с UwU tier-tagger 1.21.11";
	/**
	 * Seconds since the epoch at class load, so the shown elapsed time keeps counting from then
	 * across resends and reconnects.
	 */
	private static final long START_TIME = System.currentTimeMillis() / 1000L;
	private static final DiscordIpc IPC = new DiscordIpc();
	/**
	 * Starts true, so no loop runs until start() clears it.
	 */
	private static final AtomicBoolean STOPPED = new AtomicBoolean(true);
	/** The thread of the last start(), which the next start() waits for. */
	private static Thread loop;

	private DiscordPresence() {
	}

	public static void start() {
		// Stops any earlier loop, closes the shared IPC and waits for that loop to end before the
		// new thread starts.
		shutdown();
		// The interrupt cuts the old thread's sleep short. Joining before STOPPED is cleared
		// ensures the old loop has already seen STOPPED true and exited.
		if (loop != null) {
			loop.interrupt();
			try {
				loop.join();
			} catch (InterruptedException interrupted) {
				Thread.currentThread().interrupt();
			}
		}
		STOPPED.set(false);
		Thread thread = new Thread(() -> {
			while (!STOPPED.get()) {
				if (!IPC.connect(APPLICATION_ID)) {
					AbsoluteTierTagger.LOGGER.warn("Discord RPC could not connect. Start Discord and reload the game.");
					sleep(10_000L);
					continue;
				}
				// Ends when stopped, when the IPC is no longer open (including a CLOSE from
				// Discord), or after a failed send.
				while (!STOPPED.get() && IPC.isOpen()) {
					try {
						IPC.sendActivity(activity());
					} catch (Exception exception) {
						AbsoluteTierTagger.LOGGER.warn("Could not send Discord presence", exception);
						break;
					}
					sleep(15_000L);
				}
				IPC.close();
			}
		}, "uwu-discord-rpc");
		// A daemon thread does not keep the JVM alive on exit.
		thread.setDaemon(true);
		loop = thread;
		thread.start();
	}

	private static JsonObject activity() {
		JsonObject download = new JsonObject();
		download.addProperty("label", "Download");
		download.addProperty("url", DOWNLOAD_URL);

		JsonArray buttons = new JsonArray();
		buttons.add(download);

		JsonObject assets = new JsonObject();
		assets.addProperty("large_image", IMAGE_KEY);
		assets.addProperty("large_text", "UwU Tier Tagger");

		JsonObject timestamps = new JsonObject();
		timestamps.addProperty("start", START_TIME);

		JsonObject activity = new JsonObject();
		activity.addProperty("type", 0);
		activity.addProperty("status_display_type", 0);
		activity.addProperty("details", DETAILS);
		activity.addProperty("state", "Minecraft 1.21.11");
		activity.add("timestamps", timestamps);
		activity.add("assets", assets);
		activity.add("buttons", buttons);
		activity.addProperty("instance", true);
		return activity;
	}

	public static void shutdown() {
		STOPPED.set(true);
		// Closing also makes isOpen() false, so the loop leaves its inner send loop.
		IPC.close();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException interrupted) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
