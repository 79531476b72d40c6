/*
 * Tier provider for one tier site. lookup fetches a profile and reads tier_stats.current_tiers, an
 * array of objects holding kit and tier, into KitTier entries. knownKits is a fixed list that
 * matches this site's KitCatalog entry.
 */
package dev.drarilix.tiertagger.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * cistiers.com - player lookups through the {@code /api/profile/} endpoint.
 */
public final class CisTiersProvider implements TierProvider {
	@Override
	public TierListId id() {
		return TierListId.CISTIERS;
	}

	@Override
	public Optional<PlayerTiers> lookup(String nickname) {
		return HttpJson.getJson("https://cistiers.com/api/profile/" + HttpJson.encode(nickname))
				.filter(JsonElement::isJsonObject)
				.map(JsonElement::getAsJsonObject)
				.map(this::parse);
	}

	@Override
	public List<String> knownKits() {
		// fixed kit list
		return List.of("sword", "axe", "uhc", "nethpot", "dpot", "op", "smp", "vanilla", "mace");
	}

	private PlayerTiers parse(JsonObject root) {
		// An error body still yields a present result, with an empty name and no kits, rather than
		// an empty Optional.
		if (root.has("error")) {
			return new PlayerTiers("", List.of());
		}
		String name = root.has("nickname") ? root.get("nickname").getAsString() : "";
		List<KitTier> kits = new ArrayList<>();
		if (root.has("tier_stats") && root.get("tier_stats").isJsonObject()) {
			JsonObject stats = root.getAsJsonObject("tier_stats");
			if (stats.has("current_tiers") && stats.get("current_tiers").isJsonArray()) {
				JsonArray array = stats.getAsJsonArray("current_tiers");
				for (JsonElement element : array) {
					// Non-object array elements are ignored.
					if (!element.isJsonObject()) {
						continue;
					}
					JsonObject entry = element.getAsJsonObject();
					String kit = entry.has("kit") ? entry.get("kit").getAsString() : "";
					String tier = entry.has("tier") ? entry.get("tier").getAsString() : "";
					// Entries whose kit or tier is missing or blank are dropped, so a partial
					// object never yields a tier with no label.
					if (!kit.isBlank() && !tier.isBlank()) {
						kits.add(KitTier.of(kit, tier));
					}
				}
			}
		}
		return new PlayerTiers(name, kits);
	}
}
