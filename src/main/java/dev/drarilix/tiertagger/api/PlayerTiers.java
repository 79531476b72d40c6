/*
 * Holds one player's nickname and their tiers keyed by kit id, keeping only entries whose tier is
 * non-null and non-blank.
 */
package dev.drarilix.tiertagger.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class PlayerTiers {
    private final String nickname;
    private final Map<String, KitTier> kits;

    public PlayerTiers(String nickname, Collection<KitTier> kits) {
        this.nickname = nickname;
        this.kits = new LinkedHashMap<>();
        for (KitTier kit : kits) {
            if (kit.tier() != null && !kit.tier().isBlank()) {
                // A later entry with the same kit id replaces the earlier one but keeps the
                // earlier one's place in iteration order.
                this.kits.put(kit.kitId(), kit);
            }
        }
    }

    public String nickname() {
        return nickname;
    }

    public List<KitTier> kits() {
        return List.copyOf(kits.values());
    }

    public Optional<KitTier> kit(String kitId) {
        // The argument is canonicalized before the map lookup. A blank canonical id returns empty
        // without touching the map.
        String canonical = KitIds.canonical(kitId);
        if (canonical.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(kits.get(canonical));
    }

    public boolean isEmpty() {
        return kits.isEmpty();
    }
}
