/*
 * Looks up a player on MyTiers by nickname. Tiers are read from every top-level field whose name
 * ends in "Tiers", not from a nested rankings object, and each kit id is the field name minus that
 * suffix, lowercased.
 */
package dev.drarilix.tiertagger.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class MyTiersProvider implements TierProvider {
    @Override
    public TierListId id() {
        return TierListId.MYTIERS;
    }

    @Override
    public Optional<PlayerTiers> lookup(String nickname) {
        return HttpJson.getJson("https://mytiers.ru/api/players/" + HttpJson.encode(nickname))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .map(this::parse);
    }

    @Override
    public List<String> knownKits() {
        return List.of("sword", "op", "nethpot", "dpot", "crystal", "uhc", "mace", "diaop", "axe", "smp");
    }

    private PlayerTiers parse(JsonObject root) {
        String name = root.has("nickname") ? root.get("nickname").getAsString() : "";
        List<KitTier> kits = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String key = entry.getKey();
            if (!key.endsWith("Tiers") || key.contains("Peak")) {
                continue; // peak-tier fields are not the current tier
            }
            // For "NethPotTiers" the kit becomes "nethpot". Keys without the suffix, such as
            // "nickname", never reach the kit list.
            String kit = key.substring(0, key.length() - "Tiers".length()).toLowerCase(Locale.ROOT);
            JsonElement value = entry.getValue();
            String tier = "";
            // An array contributes only its first element, and only when that element is a
            // primitive. An empty array, an object or a JSON null leaves tier blank, so the field
            // is skipped.
            if (value.isJsonArray()) {
                JsonArray array = value.getAsJsonArray();
                if (!array.isEmpty() && array.get(0).isJsonPrimitive()) {
                    tier = array.get(0).getAsString();
                }
            } else if (value.isJsonPrimitive()) {
                tier = value.getAsString();
            }
            if (!tier.isBlank()) {
                kits.add(KitTier.of(kit, tier));
            }
        }
        return new PlayerTiers(name, kits);
    }
}
