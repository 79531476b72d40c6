/*
 * One FakeApi serves the class. Each test registers bodies under the host-first paths the
 * providers request, then checks the PlayerTiers or kit lists the providers build from them.
 * MojangUuid keeps its answers between calls, which is why every test uses names of its own.
 */
package dev.drarilix.tiertagger.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** How each provider reads its service's reply, and the Mojang name lookup SubTiers goes through. */
class ProvidersTest {
	private static final String MOJANG = "api.mojang.com/users/profiles/minecraft/";

	private static FakeApi api;

	@BeforeAll
	static void start() throws IOException {
		api = FakeApi.start();
	}

	@AfterAll
	static void stop() {
		api.stop();
	}

	@Test
	void rankingsGiveHighOrLowTiersAndRetiredFlags() {
		// pos 0 is HT, any other or a missing pos is LT; tier 0 means unranked and is dropped.
		String body = """
				{"name": "Rook", "rankings": {
					"sword": {"tier": 2, "pos": 0},
					"axe": {"tier": 3, "pos": 1, "retired": true},
					"mace": {"tier": 4},
					"uhc": {"tier": 0, "pos": 0}}}""";
		// The SubTiers path uses the dashed form, while the Mojang reply below carries the same
		// UUID without dashes, so SubTiersProvider has to put the dashes back to find its reply.
		String uuid = "3f1c2a9e-5b7d-4e21-9c8a-0d6e4b2f7a13";
		// The same body serves MCtiers, PvPtiers and SubTiers because the three read the same
		// rankings shape.
		api.reply("mctiers.com/api/v2/profile/by-name/Rook", body);
		// PvPtiers is only ever asked for the lower-cased name.
		api.reply("pvptiers.com/api/search_profile/rook", body);
		// SubTiers is asked by UUID, which Mojang sends without dashes.
		api.reply(MOJANG + "Rook", "{\"id\": \"" + uuid.replace("-", "") + "\", \"name\": \"Rook\"}");
		api.reply("subtiers.net/api/v2/profile/" + uuid, body);

		// Worked from the body: sword tier 2 at pos 0 gives HT2, axe tier 3 at pos 1 gives retired
		// LT3, mace with no pos gives LT4, and uhc at tier 0 is dropped.
		List<KitTier> expected = List.of(
				KitTier.of("sword", "HT2"), KitTier.of("axe", "LT3", true), KitTier.of("mace", "LT4"));
		for (TierProvider provider : List.of(new McTiersProvider(), new PvpTiersProvider(), new SubTiersProvider())) {
			Optional<PlayerTiers> tiers = provider.lookup("Rook");
			assertTrue(tiers.isPresent(), provider.id().id());
			assertEquals("Rook", tiers.get().nickname());
			assertEquals(expected, tiers.get().kits(), provider.id().id());
			// The R prefix on the label marks the retired axe tier.
			assertEquals("RLT3", tiers.get().kit("axe").orElseThrow().label());
		}
	}

	@Test
	void myTiersTakesTheFirstCurrentTierAndSkipsPeaks() {
		// Only the first entry of swordTiers counts (LT2); swordPeakTiers is skipped, the string
		// under NethpotTiers becomes nethpot HT3, and the empty axe list, the mace object and rank
		// add nothing.
		api.reply("mytiers.ru/api/players/Rook", """
				{"nickname": "Rook", "swordPeakTiers": ["HT1"], "swordTiers": ["LT2", "HT1"],
				 "NethpotTiers": "HT3", "axeTiers": [], "maceTiers": {"tier": "HT1"}, "rank": "LT1"}""");

		PlayerTiers tiers = new MyTiersProvider().lookup("Rook").orElseThrow();
		assertEquals(List.of(KitTier.of("sword", "LT2"), KitTier.of("nethpot", "HT3")), tiers.kits());
	}

	@Test
	void aTiersMapsKitNamesThroughAliases() {
		// Aliases map "Netherite Pot" to nethpot and "Diamond SMP" to dia_smp, "SWORD" and "lt2"
		// are normalised to sword and LT2, the Mace object is dropped, and the result keeps the
		// body's order.
		api.reply("api.atiers.net/api/v1/player/Rook", """
				{"nickname": "Rook", "ranks": {"Netherite Pot": "HT3", "SWORD": "lt2", "Diamond SMP": "LT4", "Mace": {"tier": 1}}}""");

		PlayerTiers tiers = new ATiersProvider().lookup("Rook").orElseThrow();
		assertEquals(List.of(KitTier.of("nethpot", "HT3"), KitTier.of("sword", "LT2"), KitTier.of("dia_smp", "LT4")),
				tiers.kits());
	}

	@Test
	void cisTiersReadsCurrentTiersAndFailedRepliesGiveNothing() {
		CisTiersProvider cis = new CisTiersProvider();
		// peak_tiers is ignored; in current_tiers the entry with no tier and the bare string "LT1"
		// are dropped.
		api.reply("cistiers.com/api/profile/Rook", """
				{"nickname": "Rook", "tier_stats": {"peak_tiers": [{"kit": "axe", "tier": "HT1"}],
				 "current_tiers": [{"kit": "sword", "tier": "HT2"}, {"kit": "uhc"}, "LT1", {"kit": "Netherite Pot", "tier": "LT3"}]}}""");
		assertEquals(List.of(KitTier.of("sword", "HT2"), KitTier.of("nethpot", "LT3")),
				cis.lookup("Rook").orElseThrow().kits());

		// An error body is a reply: the profile is present, with no tiers and no name.
		api.reply("cistiers.com/api/profile/Ghost", "{\"error\": \"Player not found\", \"nickname\": \"Ghost\"}");
		// An error body still counts as a reply: the result is present but empty, with an empty
		// nickname.
		PlayerTiers ghost = cis.lookup("Ghost").orElseThrow();
		assertTrue(ghost.isEmpty());
		assertEquals("", ghost.nickname());

		// No reply at all: a 404, a 500 carrying a profile, a body that is not a JSON object.
		api.reply("cistiers.com/api/profile/Broken", 500, "{\"nickname\": \"Broken\"}", 0);
		api.reply("cistiers.com/api/profile/Garbled", "<html>Service Unavailable</html>");
		api.reply("cistiers.com/api/profile/Listed", "[{\"nickname\": \"Listed\"}]");
		// Nobody has no registered reply, so FakeApi answers it with a 404.
		for (String name : List.of("Nobody", "Broken", "Garbled", "Listed")) {
			assertEquals(Optional.empty(), cis.lookup(name), name);
		}
	}

	@Test
	void knownKitsFollowTheServiceModeLists() {
		// Keys are lower-cased and netherite_op becomes nethop; axe with an empty object is kept,
		// while "broken", whose value is not an object, is dropped.
		api.reply("mctiers.com/api/v2/mode/list", """
				{"Sword": {"title": "Sword"}, "netherite_op": {"title": "NethOP"}, "axe": {}, "broken": 3}""");
		assertEquals(List.of("sword", "nethop", "axe"), new McTiersProvider().knownKits());

		// The repeated "sword", the blank string and the object entry are dropped.
		api.reply("api.atiers.net/api/v1/gamemodes", """
				["Sword", "Netherite Pot", "sword", " ", {"name": "Axe"}, "Diamond SMP"]""");
		assertEquals(List.of("sword", "nethpot", "dia_smp"), new ATiersProvider().knownKits());
	}

	@Test
	void mojangAnswersAreCachedIncludingMisses() {
		String id = "8b0e6c1d2f3a4b5c9d7e1f2a3b4c5d6e";
		api.reply(MOJANG + "CachedHit", "{\"id\": \"" + id + "\", \"name\": \"CachedHit\"}");
		Optional<String> dashed = Optional.of("8b0e6c1d-2f3a-4b5c-9d7e-1f2a3b4c5d6e");
		// Mojang's dashless id comes back in dashed form.
		assertEquals(dashed, MojangUuid.resolve("CachedHit"));
		// The cache ignores case, so this is the same entry.
		assertEquals(dashed, MojangUuid.resolve("cachedhit"));
		// Only the first spelling reached the server; the lower-case call was answered from the
		// cache.
		assertEquals(1, api.hits(MOJANG + "CachedHit"));
		assertEquals(0, api.hits(MOJANG + "cachedhit"));

		// No reply is registered yet, so this is a 404, and the miss is cached: the reply added
		// next is never requested, leaving one hit.
		assertEquals(Optional.empty(), MojangUuid.resolve("CachedMiss"));
		api.reply(MOJANG + "CachedMiss", "{\"id\": \"" + id + "\", \"name\": \"CachedMiss\"}");
		assertEquals(Optional.empty(), MojangUuid.resolve("CachedMiss"));
		assertEquals(1, api.hits(MOJANG + "CachedMiss"));
	}

	@Test
	void rememberSeedsOnlyVersionFourUuids() {
		// The third group starts with 4, so this is a version 4 UUID, and remember stores it
		// without any request.
		UUID online = UUID.fromString("c2d4e6f8-1a3b-4c5d-8e9f-0a1b2c3d4e5f");
		MojangUuid.remember("SeededOnline", online);
		assertEquals(Optional.of(online.toString()), MojangUuid.resolve("SeededOnline"));
		assertEquals(0, api.hits(MOJANG + "SeededOnline"));

		// An offline-mode UUID (version 3) is not the player's real one; Mojang is asked instead.
		UUID offline = UUID.nameUUIDFromBytes("OfflinePlayer:SeededOffline".getBytes(StandardCharsets.UTF_8));
		api.reply(MOJANG + "SeededOffline", "{\"id\": \"0f1e2d3c4b5a46978877665544332211\", \"name\": \"SeededOffline\"}");
		MojangUuid.remember("SeededOffline", offline);
		assertEquals(Optional.of("0f1e2d3c-4b5a-4697-8877-665544332211"), MojangUuid.resolve("SeededOffline"));
		assertEquals(1, api.hits(MOJANG + "SeededOffline"));
	}
}
