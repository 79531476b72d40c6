/*
 * Fetches a player's MCTiers rankings by nickname and turns them into PlayerTiers. It also loads
 * the site's mode list once, lazily, to learn kit titles and image URLs. lookup, knownKits and
 * kitImages each call ensureModes first, so whichever of them runs first also pays for the
 * mode-list request. The two kit maps are written only inside ensureModes under the instance lock,
 * and the volatile flag set after filling them makes those writes visible to other threads.
 */
package dev.drarilix.tiertagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class McTiersProvider implements TierProvider {
    /**
     * Maps a canonical kit id to the mode's title, or to a generated display name when the mode
     * has none. Insertion order follows the mode list.
     */
    private final Map<String, String> kitTitles = new LinkedHashMap<>();
    private final Map<String, String> kitImages = new LinkedHashMap<>();
    /**
     * Set to true after the first attempt even when the request fails or returns no object, so the
     * mode list is fetched at most once per instance.
     */
    private volatile boolean loadedModes;

    @Override
    public TierListId id() {
        return TierListId.MCTIERS;
    }

    @Override
    public Optional<PlayerTiers> lookup(String nickname) {
        ensureModes();
        return HttpJson.getJson("https://mctiers.com/api/v2/profile/by-name/" + HttpJson.encode(nickname))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .map(this::parseProfile);
    }

    @Override
    public List<String> knownKits() {
        ensureModes();
        // An empty title map means the mode list gave nothing usable, so a fixed default kit list
        // is returned instead.
        if (!kitTitles.isEmpty()) {
            return List.copyOf(kitTitles.keySet());
        }
        return List.of("vanilla", "uhc", "pot", "nethop", "smp", "sword", "axe", "mace");
    }

    /** canonical kit id → known image URL (from the mode list; best-effort, may be empty) */
    public Map<String, String> kitImages() {
        ensureModes();
        return Map.copyOf(kitImages);
    }

    private void ensureModes() {
        if (loadedModes) {
            return;
        }
        // The unlocked read above skips the lock once loading is done. The re-check here stops two
        // threads that both saw false from fetching twice.
        synchronized (this) {
            if (loadedModes) {
                return;
            }
            HttpJson.getJson("https://mctiers.com/api/v2/mode/list")
                    .filter(JsonElement::isJsonObject)
                    .map(JsonElement::getAsJsonObject)
                    .ifPresent(root -> {
                        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                            if (!entry.getValue().isJsonObject()) {
                                continue;
                            }
                            JsonObject mode = entry.getValue().getAsJsonObject();
                            String id = KitIds.canonical(entry.getKey());
                            if (mode.has("title")) {
                                kitTitles.put(id, mode.get("title").getAsString());
                            } else {
                                kitTitles.put(id, KitIds.displayName(id));
                            }
                            if (mode.has("kit_image") && mode.get("kit_image").isJsonPrimitive()) {
                                String image = mode.get("kit_image").getAsString();
                                // Only URLs ending in one of these four image extensions are kept.
                                // Any other kit_image value leaves the kit without an image entry.
                                if (image.endsWith(".png") || image.endsWith(".jpg")
                                        || image.endsWith(".jpeg") || image.endsWith(".webp")) {
                                    kitImages.put(id, image);
                                }
                            }
                        }
                    });
            loadedModes = true;
        }
    }

    private PlayerTiers parseProfile(JsonObject root) {
        String name = root.has("name") ? root.get("name").getAsString() : "";
        List<KitTier> kits = new ArrayList<>();
        if (root.has("rankings") && root.get("rankings").isJsonObject()) {
            JsonObject rankings = root.getAsJsonObject("rankings");
            for (Map.Entry<String, JsonElement> entry : rankings.entrySet()) {
                if (!entry.getValue().isJsonObject()) {
                    continue;
                }
                JsonObject ranking = entry.getValue().getAsJsonObject();
                // A missing tier defaults to 0 and a missing pos to 1 before conversion. Rankings
                // whose converted label is blank are dropped.
                int tier = ranking.has("tier") ? ranking.get("tier").getAsInt() : 0;
                int pos = ranking.has("pos") ? ranking.get("pos").getAsInt() : 1;
                boolean retired = ranking.has("retired") && ranking.get("retired").getAsBoolean();
                String label = KitTier.fromMcStyle(tier, pos, false);
                if (!label.isBlank()) {
                    kits.add(KitTier.of(entry.getKey(), label, retired));
                }
            }
        }
        return new PlayerTiers(name, kits);
    }

    /**
     * Kit icon PNGs are served at {@code https://mctiers.com/tier_icons/<kitId>.png}.
     */
    public static String iconFallback(String kitId) {
        // Lowercases with the root locale, so "Sword" gives .../tier_icons/sword.png whatever the
        // default locale is.
        return "https://mctiers.com/tier_icons/" + kitId.toLowerCase(Locale.ROOT) + ".png";
    }
}
