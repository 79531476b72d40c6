package dev.drarilix.tiertagger;

import static dev.drarilix.tiertagger.StandinClient.outputs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.services.TierListServer;

/**
 * The tab-list prefetch and the badges on name tags and in the tab list, in one run of the stand-in
 * client: the mace kit on MCtiers, with a mace icon in a resource pack.
 */
class TagJobsTest {
	@TempDir
	static Path gameDir;
	private static String output;

	@BeforeAll
	static void run() throws Exception {
		StandinClient.writeConfig(gameDir, "{\"tagList\": \"MCTIERS\", \"tagKit\": \"mace\"}");
		Path kitTextures = Files.createDirectories(gameDir.resolve("resourcepacks/kits/assets/absolute-tier-tagger/textures/kit"));
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", kitTextures.resolve("mace.png").toFile());
		TierListServer services = StandinClient.services();
		try {
			output = StandinClient.run(gameDir, services, "join Steve Kestrel Marlowe_7",
					"tick 20", "wait 4000", "nametags", "tick 20", "wait 2000", "nametags", "tab",
					// Nametags: position to suffix, display to below-name, then none, then back to inline
					// with the tab list switched off.
					"key K", "click 200 134", "click 200 103", "nametags",
					"click 200 127", "nametags", "tab", "click 200 127", "nametags",
					"click 200 127", "click 200 151", "tab");
		} finally {
			services.stop();
		}
	}

	@Test
	void prefetchLooksUpThreeTabListPlayersASecond() {
		List<List<String>> nametags = outputs(output, "nametags");
		// The local player, Steve and Kestrel spend the first second's three lookups.
		assertEquals("nametag Steve: [kit/mace] LT4{#AA00AA} Steve | score: none", nametags.get(0).get(1));
		assertEquals("nametag Marlowe_7: Marlowe_7 | score: none", nametags.get(0).get(3));
		assertEquals("nametag Marlowe_7: [kit/mace] HT2{#FFFF55} Marlowe_7 | score: none", nametags.get(1).get(3));
	}

	@Test
	void nametagBadgeFollowsPositionAndDisplay() {
		List<List<String>> nametags = outputs(output, "nametags");
		List<String> prefix = nametags.get(1);
		assertEquals("nametag Player: Player | score: none", prefix.get(0));
		// Kestrel holds no mace tier, so the name stays as it is.
		assertEquals("nametag Kestrel: Kestrel | score: none", prefix.get(2));
		assertEquals("nametag Steve: Steve [kit/mace] LT4{#AA00AA} | score: none", nametags.get(2).get(1));
		assertEquals("nametag Steve: Steve | score: [kit/mace] LT4{#AA00AA}", nametags.get(3).get(1));
		assertEquals("nametag Player: Player | score: none", nametags.get(3).get(0));
		assertEquals("nametag Steve: Steve | score: none", nametags.get(4).get(1));
	}

	@Test
	void tabListBadgeOnlyInlineWithTheTabSwitchOn() {
		List<List<String>> tab = outputs(output, "tab");
		assertEquals(List.of("tab Player: Player", "tab Steve: [kit/mace] LT4{#AA00AA} Steve", "tab Kestrel: Kestrel",
				"tab Marlowe_7: [kit/mace] HT2{#FFFF55} Marlowe_7"), tab.get(0));
		assertEquals("tab Steve: Steve", tab.get(1).get(1));
		assertEquals("tab Steve: Steve", tab.get(2).get(1));
	}
}
