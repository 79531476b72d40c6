/*
 * Looks up a player on PvPTiers by nickname and turns each object under "rankings" into a KitTier.
 * Each ranking's tier and pos go through KitTier.fromMcStyle, and the retired flag is passed along
 * separately.
 */
package dev.drarilix.tiertagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class PvpTiersProvider implements TierProvider {
    @Override
    public TierListId id() {
        return TierListId.PVPTIERS;
    }

    @Override
    public Optional<PlayerTiers> lookup(String nickname) {
        // The nickname is lowercased with the root locale before URL encoding, so the same path is
        // requested whatever capitalization the caller used.
        return HttpJson.getJson("https://pvptiers.com/api/search_profile/" + HttpJson.encode(nickname.toLowerCase(Locale.ROOT)))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .map(this::parse);
    }

    @Override
    public List<String> knownKits() {
        // A fixed list; this provider never asks the site which kits exist.
        return List.of("crystal", "sword", "pot", "nethpot", "uhc", "smp", "axe", "mace", "elytra");
    }

    private PlayerTiers parse(JsonObject root) {
        String name = root.has("name") ? root.get("name").getAsString() : "";
        List<KitTier> kits = new ArrayList<>();
        if (root.has("rankings") && root.get("rankings").isJsonObject()) {
            JsonObject rankings = root.getAsJsonObject("rankings");
            for (Map.Entry<String, JsonElement> entry : rankings.entrySet()) {
                if (!entry.getValue().isJsonObject()) {
                    continue;
                }
                JsonObject ranking = entry.getValue().getAsJsonObject();
                // An absent tier falls back to 0 and an absent pos to 1. A ranking that is not an
                // object is skipped, and a blank label drops the kit.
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
}
