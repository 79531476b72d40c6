/*
 * One FakeApi serves the class, while each test gets a new ModConfig and a new TierService built
 * over it, shut down afterwards. Tests set config fields after construction and expect the service
 * to use them. lookupAsync, needsFetch, prefetch and cachedTagTier are checked against the hit
 * counts FakeApi records.
 */
package dev.drarilix.tiertagger.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.drarilix.tiertagger.config.ModConfig;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TierServiceTest {
	private static final String CIS = "cistiers.com/api/profile/";
	private static final String MC = "mctiers.com/api/v2/profile/by-name/";
	/**
	 * PvPtiers paths carry the lower-cased name, as cache below also uses.
	 */
	private static final String PVP = "pvptiers.com/api/search_profile/";
	private static final String MOJANG = "api.mojang.com/users/profiles/minecraft/";

	private static FakeApi api;

	/**
	 * JUnit creates a new instance for each test, so changes to tagList or tagKit stay within one
	 * test.
	 */
	private final ModConfig config = new ModConfig();
	private TierService service;

	@BeforeAll
	static void start() throws IOException {
		api = FakeApi.start();
	}

	@AfterAll
	static void stop() {
		api.stop();
	}

	@BeforeEach
	void newService() {
		service = new TierService(config);
	}

	@AfterEach
	void shutdown() {
		service.shutdown();
	}

	@Test
	void concurrentLookupsShareOneRequestAndLaterOnesHitTheCache() throws Exception {
		// The 300 ms delay keeps the first request in flight while the second call arrives.
		api.reply(CIS + "Shared", 200, "{\"nickname\": \"Shared\", \"tier_stats\": {\"current_tiers\": "
				+ "[{\"kit\": \"sword\", \"tier\": \"HT3\"}]}}", 300);

		CompletableFuture<Optional<PlayerTiers>> first = service.lookupAsync(TierListId.CISTIERS, "Shared");
		CompletableFuture<Optional<PlayerTiers>> second = service.lookupAsync(TierListId.CISTIERS, "shared");
		// A differently cased name gets the very same future, so only one request goes out.
		assertSame(first, second);
		PlayerTiers tiers = get(first).orElseThrow();
		assertEquals("HT3", tiers.kit("sword").orElseThrow().tier());

		// After completion even the cached PlayerTiers instance is reused, and the server still
		// saw only one request.
		assertSame(tiers, get(service.lookupAsync(TierListId.CISTIERS, "SHARED")).orElseThrow());
		assertEquals(1, api.hits(CIS + "Shared"));
	}

	@Test
	void lookupThatCannotBeReadIsCachedAsEmpty() throws Exception {
		// A tier that is not a number makes the provider throw while reading an otherwise good reply.
		api.reply(MC + "Garbled", "{\"name\": \"Garbled\", \"rankings\": {\"sword\": {\"tier\": \"high\", \"pos\": 0}}}");

		// A provider that throws while reading gives an empty result rather than a failed future;
		// a failed future would make get throw.
		assertEquals(Optional.empty(), get(service.lookupAsync(TierListId.MCTIERS, "Garbled")));
		// The cache, not the finished request still listed as in flight, is what stops a retry.
		assertFalse(service.needsFetch("Garbled"));
	}

	@Test
	void tagTierIsTheBestAmongTheAggregateSources() throws Exception {
		config.tagList = TierListId.ALL_EU;
		config.tagKit = "sword";
		// SubTiers holds the best sword tier; PvPtiers has no sword tier at all.
		cache("BestOf", "{\"sword\": {\"tier\": 3, \"pos\": 1}}", "{\"axe\": {\"tier\": 1, \"pos\": 0}}",
				"{\"sword\": {\"tier\": 2, \"pos\": 0}}");
		// A retired tier counts one lower, so retired LT1 loses to active LT1.
		cache("RetiredLow", "{\"sword\": {\"tier\": 1, \"pos\": 1, \"retired\": true}}",
				"{\"sword\": {\"tier\": 1, \"pos\": 1}}", null);
		// Retired HT2 counts as LT2; on a tie the earlier source wins.
		cache("TieFirst", "{\"sword\": {\"tier\": 2, \"pos\": 0, \"retired\": true}}",
				"{\"sword\": {\"tier\": 2, \"pos\": 1}}", null);

		// BestOf: MCtiers LT3, PvPtiers no sword tier, SubTiers HT2, so HT2 wins.
		assertEquals(KitTier.of("sword", "HT2"), service.cachedTagTier("BestOf"));
		// RetiredLow: the retired LT1 on MCtiers ranks below the active LT1 on PvPtiers, so the
		// result is not retired.
		assertEquals(KitTier.of("sword", "LT1"), service.cachedTagTier("RetiredLow"));
		// TieFirst: the retired HT2 ranks as LT2 and ties with PvPtiers' LT2; MCtiers comes first,
		// so its retired HT2 is kept.
		assertEquals(KitTier.of("sword", "HT2", true), service.cachedTagTier("TieFirst"));
		// A name that was never looked up gives null, not an empty tier.
		assertNull(service.cachedTagTier("NeverLookedUp"));
	}

	@Test
	void prefetchSpendsOneUnitPerUncachedSource() throws Exception {
		config.tagList = TierListId.ALL_EU;
		assertTrue(service.needsFetch("Budget"));

		// A budget of 2 goes one unit each to MCtiers and PvPtiers, leaving 0, and SubTiers is not
		// started, as the Mojang count of 0 shows; the lookups that follow reuse those requests,
		// so each path counts one hit.
		assertEquals(0, service.prefetch("Budget", 2));
		get(service.lookupAsync(TierListId.MCTIERS, "Budget"));
		get(service.lookupAsync(TierListId.PVPTIERS, "Budget"));
		assertEquals(1, api.hits(MC + "Budget"));
		assertEquals(1, api.hits(PVP + "budget"));
		assertEquals(0, api.hits(MOJANG + "Budget"));

		// Only SubTiers is left to fetch.
		assertEquals(4, service.prefetch("Budget", 5));
		get(service.lookupAsync(TierListId.SUBTIERS, "Budget"));
		// Mojang has no reply for Budget, so SubTiers ends empty, yet that still counts as fetched
		// and needsFetch turns false.
		assertEquals(1, api.hits(MOJANG + "Budget"));
		assertFalse(service.needsFetch("Budget"));
		// With every source cached, prefetch spends nothing and returns the full 5.
		assertEquals(5, service.prefetch("Budget", 5));
	}

	/** Serves and caches one player's MCtiers, PvPtiers and (unless null) SubTiers rankings. */
	private void cache(String name, String mc, String pvp, String sub) throws Exception {
		api.reply(MC + name, "{\"name\": \"" + name + "\", \"rankings\": " + mc + "}");
		api.reply(PVP + name.toLowerCase(), "{\"name\": \"" + name + "\", \"rankings\": " + pvp + "}");
		if (sub != null) {
			// Masking the hash makes it non-negative, and %012x pads it to the 12 digits of the
			// last group; a hash of -1 gives 0000ffffffff.
			String uuid = "7d3e9a41-2b6c-4f58-a0e1-" + String.format("%012x", name.hashCode() & 0xffffffffL);
			api.reply(MOJANG + name, "{\"id\": \"" + uuid.replace("-", "") + "\"}");
			api.reply("subtiers.net/api/v2/profile/" + uuid, "{\"name\": \"" + name + "\", \"rankings\": " + sub + "}");
		}
		// Every source of the tag list is looked up; when sub is null, the SubTiers lookup fails
		// at Mojang and is cached as empty.
		for (TierListId list : config.tagList.sources()) {
			get(service.lookupAsync(list, name));
		}
	}

	/**
	 * The 10-second bound turns a hung lookup into a failure instead of a blocked run.
	 */
	private static <T> T get(CompletableFuture<T> future) throws Exception {
		return future.get(10, TimeUnit.SECONDS);
	}
}
