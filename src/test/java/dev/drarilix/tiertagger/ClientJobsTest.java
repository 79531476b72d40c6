/*
 * Each test starts the client with StandinClient.run in a fresh game directory, feeds it a script
 * of key presses, clicks, typing, waits and dumps, and then checks one of three results: the
 * config file left in that directory, the order of screens from StandinClient.screens, or the draw
 * lines of a dump gathered with outputs. Only the colour test starts a TierListServer, and it
 * stops that server in finally. The other tests pass null, so StandinClient aims the mod at a
 * fixed loopback address rather than at a started server.
 */
package dev.drarilix.tiertagger;

import static dev.drarilix.tiertagger.StandinClient.config;
import static dev.drarilix.tiertagger.StandinClient.outputs;
import static dev.drarilix.tiertagger.StandinClient.run;
import static dev.drarilix.tiertagger.StandinClient.screens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.discord.DiscordStandin;
import standin.services.TierListServer;

/** The start, the menus, kit logos and the stop, run as users run the mod, in the stand-in client. */
class ClientJobsTest {
	/**
	 * An instance field, so JUnit gives every test its own directory and no config or logo carries
	 * over from one test to the next.
	 */
	@TempDir
	Path gameDir;

	@Test
	void startWritesTheConfigAndRegistersTheMenuKey() throws Exception {
		// A single K press is enough: the defaults below are read from the file the mod wrote, and
		// the one screen entry comes from that press.
		String output = run(gameDir, null, "key K");

		JsonObject config = config(gameDir);
		assertEquals("MCTIERS", config.get("tagList").getAsString());
		assertEquals("sword", config.get("tagKit").getAsString());
		// The colours are nested twice: the config's tierColors object holds its own tierColors
		// object, which maps tier names to hex strings.
		assertEquals("#FF5555", config.getAsJsonObject("tierColors").getAsJsonObject("tierColors").get("HT1").getAsString());
		assertEquals(List.of("HubScreen"), screens(output));
	}

	@Test
	void menuKeyTogglesOnlyTheModsOwnScreens() throws Exception {
		// screens records one entry per key or click, so a K that changes nothing still adds the
		// screen it left open, which is why there are eight entries for eight inputs.
		String output = run(gameDir, null, "key K", "key K", "key K", "click 200 134", "key K",
				"click 200 134", "click 200 183", "key K");

		// open, close, open, Nametags, K back to the hub, Nametags, Tier colours, K does nothing there
		assertEquals(List.of("HubScreen", "none", "HubScreen", "TagSettingsScreen", "HubScreen",
				"TagSettingsScreen", "TierColorsScreen", "TierColorsScreen"), screens(output));
	}

	@Test
	void hubLeadsToLookupAndNametagsAndBack() throws Exception {
		// The screen dump also reports the open screen, so the six keys and clicks plus the dump
		// give the seven entries expected below.
		String output = run(gameDir, null, "key K", "screen", "click 200 110", "key ESCAPE", "click 200 134",
				"click 200 215", "click 200 166");

		// Each dump line is indented two spaces and reads kind, x,y, colour, then the text.
		List<String> hub = outputs(output, "screen").getFirst();
		assertTrue(hub.contains("  text 180,28 #FFFFFF Absolute Tier Tagger"), hub.toString());
		assertTrue(hub.contains("  text 144,44 #AAAAAA Tiers from six public tier lists"), hub.toString());
		// ESCAPE from the lookup returns to the hub rather than closing, click 200 215 on the
		// nametag settings goes back to the hub, and click 200 166 on the hub closes the menu.
		assertEquals(List.of("HubScreen", "HubScreen", "LookupScreen", "HubScreen", "TagSettingsScreen", "HubScreen", "none"),
				screens(output));
	}

	@Test
	void settingsCycleButtonsAreSavedAtOnce() throws Exception {
		// Two clicks at 200 55 move the list from the default MCTIERS to SUBTIERS; the clicks at
		// 103, 127 and 151 then step position, display and the tab-list switch once each.
		String output = run(gameDir, null, "key K", "click 200 134", "click 200 55", "click 200 55",
				"click 200 103", "click 200 127", "click 200 151", "click 200 183", "key ESCAPE", "click 200 215");

		JsonObject config = config(gameDir);
		assertEquals("SUBTIERS", config.get("tagList").getAsString());
		// SubTiers has no sword kit, so the kit moved to its first one.
		assertEquals("minecart", config.get("tagKit").getAsString());
		assertEquals("SUFFIX", config.get("tagPosition").getAsString());
		assertEquals("BELOW_NAME", config.get("tagDisplay").getAsString());
		assertFalse(config.get("tabList").getAsBoolean());
		// Ten entries for ten inputs; ESCAPE on the colour screen returns to the nametag settings,
		// not to the hub.
		assertEquals(List.of("HubScreen", "TagSettingsScreen", "TagSettingsScreen", "TagSettingsScreen", "TagSettingsScreen",
				"TagSettingsScreen", "TagSettingsScreen", "TierColorsScreen", "TagSettingsScreen", "HubScreen"), screens(output));
	}

	@Test
	void tierColoursKeepValidHexAndDropInvalid() throws Exception {
		TierListServer services = StandinClient.services();
		try {
			// Seven backspaces clear the seven characters of "#FF5555" before 00ff00 is typed; the
			// second field gets 12345, which is only five digits, so LT1 keeps its old value while
			// HT1 is stored in upper case with a leading #.
			String output = run(gameDir, services, "join Kestrel", "tick 20", "wait 4000", "nametags",
					"key K", "click 200 134", "click 200 183",
					"click 150 45", "key BACKSPACE 7", "type 00ff00", "click 320 45", "key BACKSPACE 7", "type 12345",
					"click 200 173", "nametags");

			JsonObject colors = config(gameDir).getAsJsonObject("tierColors").getAsJsonObject("tierColors");
			assertEquals("#00FF00", colors.get("HT1").getAsString());
			assertEquals("#FFAA00", colors.get("LT1").getAsString());
			List<List<String>> nametags = outputs(output, "nametags");
			// The R in RHT1 marks a retired tier, as with the RLT3 label in ProvidersTest; the
			// colour in braces is the one configured for HT1, so the second dump shows the edit
			// taking effect in the same run.
			assertTrue(nametags.get(0).contains("nametag Kestrel: RHT1{#FF5555} Kestrel | score: none"), nametags.toString());
			assertTrue(nametags.get(1).contains("nametag Kestrel: RHT1{#00FF00} Kestrel | score: none"), nametags.toString());
		} finally {
			services.stop();
		}
	}

	@Test
	void kitLogosAreDrawnInTheLookupTable() throws Exception {
		// A 16 by 16 image with one opaque pixel, so a real PNG is written.
		BufferedImage logo = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		logo.setRGB(3, 3, 0xFFFF0000);
		// Logos are read from KitLogos in the game directory and from
		// config/absolute-tier-tagger/KitLogos; each file is named after a kit's display name and
		// ends up as a texture such as kitlogo/axe or kitlogo/nethpot.
		ImageIO.write(logo, "png", Files.createDirectories(gameDir.resolve("KitLogos")).resolve("Axe.png").toFile());
		Path configLogos = Files.createDirectories(gameDir.resolve("config/absolute-tier-tagger/KitLogos"));
		ImageIO.write(logo, "png", configLogos.resolve("Netherite Pot.png").toFile());

		// With null services the table still lists its kit rows, so the logos are checked without
		// any tier data; scrolling 5 brings the NetheritePot row to y 174.
		String output = run(gameDir, null, "key K", "click 200 110", "click 400 30", "wait 2000", "screen",
				"scroll 200 150 -5", "screen");

		List<List<String>> screens = outputs(output, "screen");
		assertTrue(screens.get(0).contains("  blit 19,146 absolute-tier-tagger:kitlogo/axe"), screens.get(0).toString());
		assertTrue(screens.get(1).contains("  blit 19,174 absolute-tier-tagger:kitlogo/nethpot"), screens.get(1).toString());
	}

	@Test
	void stopShutsThePresenceDown() throws Exception {
		// StandinClient.run sets XDG_RUNTIME_DIR to gameDir/ipc, so a listener on discord-ipc-0
		// there is where the mod's presence connects.
		DiscordStandin discord = DiscordStandin.start(gameDir.resolve("ipc/discord-ipc-0"));
		try {
			// The run only waits and then quits, so the one activity comes from the start and the
			// one close frame from the stop.
			run(gameDir, null, "wait 2000");

			assertEquals(1, discord.activities().size());
			assertEquals(1, discord.closeFrames());
		} finally {
			discord.stop();
		}
	}
}
