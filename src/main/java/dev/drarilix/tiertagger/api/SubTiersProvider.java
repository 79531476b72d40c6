/*
 * Looks up SubTiers rankings, which are addressed by UUID instead of name. The nickname is first
 * resolved through MojangUuid, and the dashed UUID goes into the profile URL. When no UUID is
 * found the result is empty and SubTiers is never contacted. Each ranking object is parsed with
 * the same tier, pos and retired handling as the other rank-based providers.
 */
package dev.drarilix.tiertagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class SubTiersProvider implements TierProvider {
    /**
     * The kit ids returned by knownKits; fixed, never fetched from the site.
     */
    private static final List<String> KITS = List.of(
            "minecart", "bed", "bow", "dia_smp", "og_vanilla", "dia_crystal",
            "manhunt", "creeper", "speed", "debuff", "trident", "elytra");

    @Override
    public TierListId id() {
        return TierListId.SUBTIERS;
    }

    @Override
    public Optional<PlayerTiers> lookup(String nickname) {
        // A cached Mojang miss also short-circuits here, so an unknown name costs no request at
        // all for up to ten minutes.
        return MojangUuid.resolve(nickname)
                .flatMap(uuid -> HttpJson.getJson("https://subtiers.net/api/v2/profile/" + uuid))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .map(this::parse);
    }

    @Override
    public List<String> knownKits() {
        return KITS;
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
                // tier defaults to 0 and pos to 1 when absent. Rankings whose label comes back
                // blank are not added.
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
