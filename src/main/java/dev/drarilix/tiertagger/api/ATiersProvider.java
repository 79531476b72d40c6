/*
 * Tier provider for one tier site. lookup fetches a player's JSON and turns its ranks object into
 * KitTier entries. knownKits refreshes the kit list from the gamemodes endpoint at most once per
 * ten minutes. It keeps the current list whenever the fetch fails or yields no usable names.
 */
package dev.drarilix.tiertagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * api.atiers.net - gamemode ranks keyed by kit. The kit list is refreshed from {@code /gamemodes}
 * and falls back to this full set.
 */
public final class ATiersProvider implements TierProvider {
	/**
	 * Ten minutes, i.e. 600,000 ms.
	 */
	private static final long KIT_REFRESH_MS = 10 * 60 * 1000L;

	/**
	 * volatile so that a list replaced during one caller's refresh is seen by other threads; the
	 * default stands until a refresh succeeds.
	 */
	private volatile List<String> kits = List.of("mace", "axe", "uhc", "suhc", "creeper", "dsmp", "sword", "op", "nethpot", "smp", "vanilla");
	/**
	 * Starts at 0, so the first knownKits call always fetches. It is stamped before the request,
	 * so a failed fetch also waits the full interval before the next try.
	 */
	private long kitsLoadedAt;

	@Override
	public TierListId id() {
		return TierListId.ATIERS;
	}

	@Override
	public Optional<PlayerTiers> lookup(String nickname) {
		// Empty when the request fails or the body is not a JSON object.
		return HttpJson.getJson("https://api.atiers.net/api/v1/player/" + HttpJson.encode(nickname))
				.filter(JsonElement::isJsonObject)
				.map(JsonElement::getAsJsonObject)
				.map(this::parse);
	}

	@Override
	public List<String> knownKits() {
		refreshKits();
		return kits;
	}

	private void refreshKits() {
		long now = System.currentTimeMillis();
		if (now - kitsLoadedAt < KIT_REFRESH_MS) {
			return;
		}
		kitsLoadedAt = now;
		HttpJson.getJson("https://api.atiers.net/api/v1/gamemodes").ifPresent(element -> {
			if (!element.isJsonArray()) {
				return;
			}
			List<String> parsed = new ArrayList<>();
			for (JsonElement value : element.getAsJsonArray()) {
				if (!value.isJsonPrimitive()) {
					continue;
				}
				// Each name is lowercased, then aliased, and duplicates are dropped after
				// aliasing; "NethPot" and "netherpot" both become one "nethpot" entry.
				String canonical = KitIds.canonical(value.getAsString().toLowerCase(Locale.ROOT));
				if (!canonical.isBlank() && !parsed.contains(canonical)) {
					parsed.add(canonical);
				}
			}
			// An empty parse leaves the previous list in place instead of blanking it.
			if (!parsed.isEmpty()) {
				kits = List.copyOf(parsed);
			}
		});
	}

	private PlayerTiers parse(JsonObject root) {
		String name = root.has("nickname") ? root.get("nickname").getAsString() : "";
		List<KitTier> result = new ArrayList<>();
		if (root.has("ranks") && root.get("ranks").isJsonObject()) {
			JsonObject ranks = root.getAsJsonObject("ranks");
			for (Map.Entry<String, JsonElement> entry : ranks.entrySet()) {
				// Non-primitive rank values are skipped. Keys are lowercased here and KitTier.of
				// then canonicalizes them.
				if (entry.getValue().isJsonPrimitive()) {
					result.add(KitTier.of(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue().getAsString()));
				}
			}
		}
		return new PlayerTiers(name, result);
	}
}
