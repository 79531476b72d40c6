/*
 * Checks ModConfig.load against a config file in a fresh temporary game folder: a missing file is
 * written with defaults, null, blank or absent fields are replaced one by one while valid ones
 * stay, and unparseable JSON gives defaults and leaves the file alone.
 */
package dev.drarilix.tiertagger.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.drarilix.tiertagger.api.TierListId;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How the config file is loaded: written fresh, repaired field by field, or set aside for defaults. */
class ModConfigTest {
	@TempDir
	Path gameDir;

	@BeforeEach
	void pointAtGameDir() {
		System.setProperty("standin.gameDir", gameDir.toString());
	}

	@AfterEach
	void reset() {
		// Cleared so that later tests in the same JVM fall back to the loader's default run
		// folder.
		System.clearProperty("standin.gameDir");
	}

	private Path file() {
		return gameDir.resolve("config/absolute-tier-tagger.json");
	}

	@Test
	void missingFileIsWrittenWithDefaults() throws Exception {
		ModConfig config = ModConfig.load();

		assertEquals(TierListId.MCTIERS, config.tagList);
		// The match expects a space after the colon, so it depends on the written file's
		// pretty-printed layout.
		assertTrue(Files.readString(file()).contains("\"tagKit\": \"sword\""));
	}

	@Test
	void nullBlankAndMissingFieldsFallBackToDefaults() throws Exception {
		Files.createDirectories(file().getParent());
		// The kit " " is blank and LT1 is empty, so both take defaults; HT1 and lastNickname are
		// valid and kept; LT5 is absent and gets filled in.
		Files.writeString(file(), """
				{"tagList": null, "tagKit": " ", "tagPosition": null, "tagDisplay": null, "lastNickname": "Steve",
				 "tierColors": {"tierColors": {"HT1": "#123456", "LT1": ""}}}""");

		ModConfig config = ModConfig.load();

		assertEquals(TierListId.MCTIERS, config.tagList);
		assertEquals("sword", config.tagKit);
		assertEquals(ModConfig.TagPosition.PREFIX, config.tagPosition);
		assertEquals(ModConfig.TagDisplay.INLINE, config.tagDisplay);
		assertEquals("Steve", config.lastNickname);
		assertEquals("#123456", config.tierColors.tierColors.get("HT1"));
		assertEquals("#FFAA00", config.tierColors.tierColors.get("LT1"));
		assertEquals("#555555", config.tierColors.tierColors.get("LT5"));

		// A null map as a whole is replaced too, so HT1 now reads the default #FF5555 instead of
		// the earlier #123456.
		Files.writeString(file(), "{\"tierColors\": null}");
		assertEquals("#FF5555", ModConfig.load().tierColors.tierColors.get("HT1"));
	}

	@Test
	void unreadableFileFallsBackToDefaultsAndIsKept() throws Exception {
		Files.createDirectories(file().getParent());
		Files.writeString(file(), "{\"tagKit\": ");

		ModConfig config = ModConfig.load();

		assertEquals("sword", config.tagKit);
		// The broken file stays exactly as written rather than being overwritten with defaults.
		assertEquals("{\"tagKit\": ", Files.readString(file()));
	}
}
