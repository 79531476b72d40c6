package dev.drarilix.tiertagger.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class KitCatalogTest {
	@Test
	void mergedListsTakeThePreferredOrder() {
		// MCtiers alone would put nethop before nethpot and smp before crystal.
		assertEquals(List.of(
				"sword", "axe", "uhc", "pot", "nethpot", "nethop", "smp", "vanilla", "crystal", "mace",
				"creeper", "elytra", "minecart", "bed", "bow", "dia_smp", "og_vanilla", "dia_crystal",
				"manhunt", "speed", "debuff", "trident"),
				KitCatalog.kitsFor(TierListId.ALL_EU));

		// Every list but SubTiers, which the all-lists lookup does not ask.
		assertEquals(List.of(
				"sword", "axe", "uhc", "suhc", "pot", "nethpot", "nethop", "op", "diaop", "dpot", "smp",
				"dsmp", "vanilla", "crystal", "mace", "creeper", "elytra"),
				KitCatalog.kitsFor(LookupScope.all()));
	}
}
