/*
 * A single TierListServer serves both tests. Each test opens the lookup from the hub with click
 * 200 110, clears the nickname field, types a name, presses the button at 400 30 and dumps the
 * screen once the wait is over. Assertions pick drawn text by its exact position and colour.
 */
package dev.drarilix.tiertagger;

import static dev.drarilix.tiertagger.StandinClient.config;
import static dev.drarilix.tiertagger.StandinClient.outputs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.services.TierListServer;

/** The player lookup screen, driven in the stand-in client against the stand-in tier lists. */
class LookupJobsTest {
	/**
	 * Static because BeforeAll starts it once for the class and AfterAll stops it after both
	 * tests.
	 */
	private static TierListServer services;

	@TempDir
	Path gameDir;

	@BeforeAll
	static void start() throws Exception {
		services = StandinClient.services();
	}

	@AfterAll
	static void stop() {
		services.stop();
	}

	/**
	 * Five backspaces remove "Steve" and six remove "Nobody", so the third lookup runs on an empty
	 * field; the stored lastNickname is still Nobody afterwards, so an empty lookup leaves it
	 * alone.
	 */
	@Test
	void lookupOnOneListShowsTheKitTier() throws Exception {
		// List to CIStiers (ALL, ATiers, CIStiers), kit to its first (Sword), then the nickname.
		String output = StandinClient.run(gameDir, services, "key K", "click 200 110",
				"click 200 35", "click 200 35", "click 320 35", "click 50 35", "key BACKSPACE 16", "type Steve",
				"click 400 30", "wait 4000", "screen",
				"click 50 35", "key BACKSPACE 5", "type Nobody", "click 400 30", "wait 2000", "screen",
				"click 50 35", "key BACKSPACE 6", "click 400 30", "screen");

		List<List<String>> screens = outputs(output, "screen");
		List<String> found = screens.get(0);
		// The status line sits at 20,54, and kit rows start at y 113 with the name at x 30 and the
		// tier at x 130.
		assertTrue(found.contains("  text 20,54 #AAAAAA Loaded from CIStiers"), found.toString());
		assertTrue(found.contains("  text 30,113 #DDDDDD Sword"), found.toString());
		assertTrue(found.contains("  text 130,113 #FFFF55 HT2"), found.toString());
		assertFalse(found.stream().anyMatch(line -> line.endsWith(" Axe")), found.toString());
		assertTrue(screens.get(1).contains("  text 20,54 #AAAAAA none on CIStiers"), screens.get(1).toString());
		assertTrue(screens.get(2).contains("  text 20,54 #AAAAAA Enter a nickname first"), screens.get(2).toString());
		assertEquals("Nobody", config(gameDir).get("lastNickname").getAsString());
	}

	@Test
	void lookupOnAllListsShowsAColumnPerListAndScrolls() throws Exception {
		String output = StandinClient.run(gameDir, services, "key K", "click 200 110", "click 50 35",
				"key BACKSPACE 16", "type Steve", "click 400 30", "wait 4000", "screen", "scroll 200 150 -5", "screen");

		List<List<String>> screens = outputs(output, "screen");
		List<String> table = screens.get(0);
		// Five lists, because the all-lists lookup leaves out SubTiers.
		assertTrue(table.contains("  text 20,54 #AAAAAA Loaded from 5 lists"), table.toString());
		// Header: the lists in column order; the sword row: "-" on ATiers, then each list's tier.
		assertEquals(List.of("ATiers", "CIStiers", "MCtiers", "PvPtiers", "MyTiers", "-", "HT2", "LT2", "HT2", "LT2"),
				table.stream().filter(line -> line.matches("  text (130|194|258|322|386),(81|113) .*"))
						.map(line -> line.substring(line.lastIndexOf(' ') + 1)).toList());
		assertFalse(table.stream().anyMatch(line -> line.endsWith(" NetheritePot")), table.toString());
		// NetheritePot is off-screen until the scroll of 5 brings its row to y 173.
		assertTrue(screens.get(1).contains("  text 30,173 #DDDDDD NetheritePot"), screens.get(1).toString());
	}
}
