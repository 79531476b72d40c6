/*
 * Resolves Minecraft nicknames to dashed UUID strings through the Mojang profile API, with a
 * process-wide cache keyed by lowercased nickname. Found UUIDs are kept for a day and failures for
 * ten minutes, so unknown names are not queried again on every call. remember lets callers seed
 * the cache without a request.
 */
package dev.drarilix.tiertagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** UUID lookup shared by UUID-based tier APIs. */
public final class MojangUuid {
    private static final long HIT_MS = 24L * 60L * 60L * 1000L;
    private static final long MISS_MS = 10L * 60L * 1000L;
    private static final ConcurrentHashMap<String, Cached> CACHE = new ConcurrentHashMap<>();

    private MojangUuid() {
    }

    /** Seeds the cache with an already known UUID so Mojang is not queried for it. */
    public static void remember(String nickname, UUID uuid) {
        // Only version 4 UUIDs are stored. Any other version, a null or a blank name is ignored
        // and left for resolve to fetch.
        if (nickname == null || nickname.isBlank() || uuid == null || uuid.version() != 4) {
            return;
        }
        CACHE.put(nickname.toLowerCase(Locale.ROOT), new Cached(
                uuid.toString(), System.currentTimeMillis() + HIT_MS));
    }

    public static Optional<String> resolve(String nickname) {
        if (nickname == null || nickname.isBlank()) {
            return Optional.empty();
        }
        String key = nickname.toLowerCase(Locale.ROOT);
        Cached cached = CACHE.get(key);
        // A cached miss holds a null uuid, so an unexpired miss returns empty here without a
        // network call.
        if (cached != null && !cached.expired()) {
            return Optional.ofNullable(cached.uuid);
        }
        Optional<String> fetched = HttpJson.getJson(
                        "https://api.mojang.com/users/profiles/minecraft/" + HttpJson.encode(nickname))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .map(MojangUuid::parseId)
                .filter(id -> !id.isBlank());
        if (fetched.isPresent()) {
            CACHE.put(key, new Cached(fetched.get(), System.currentTimeMillis() + HIT_MS));
            return fetched;
        }
        // A failed request, a non-object reply, or a missing or blank id is each cached as a miss
        // for MISS_MS.
        CACHE.put(key, new Cached(null, System.currentTimeMillis() + MISS_MS));
        return Optional.empty();
    }

    private static String parseId(JsonObject root) {
        if (!root.has("id") || !root.get("id").isJsonPrimitive()) {
            return "";
        }
        String raw = root.get("id").getAsString().replace("-", "");
        // Ids that are not 32 characters long after dash removal are returned unchanged instead of
        // being reformatted.
        if (raw.length() != 32) {
            return raw;
        }
        // Splits the 32 characters into groups of 8-4-4-4-12. For example,
        // "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef".
        return raw.substring(0, 8) + "-"
                + raw.substring(8, 12) + "-"
                + raw.substring(12, 16) + "-"
                + raw.substring(16, 20) + "-"
                + raw.substring(20);
    }

    private record Cached(String uuid, long expiresAtMs) {
        boolean expired() {
            return System.currentTimeMillis() > expiresAtMs;
        }
    }
}
