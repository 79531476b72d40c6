/*
 * Maps tier ids to user-editable hex color strings, with defaults filled in for keys that are
 * absent, null or blank. colorFor normalizes a tier label, looks it up exactly, then
 * case-insensitively, then without a retired "R" prefix, and parses the hex. It returns light gray
 * 0xAAAAAA whenever a step fails.
 */
package dev.drarilix.tiertagger.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * User-editable hex colors keyed by normalized tier id ({@code HT1}, {@code LT2}, etc.).
 */
public class TierColorsConfig {

    /**
     * Ten ids covering high and low for tiers 1 to 5, in the same order fillDefaults inserts them.
     */
    public static final List<String> KEYS = List.of(
        "HT1", "LT1",
        "HT2", "LT2",
        "HT3", "LT3",
        "HT4", "LT4",
        "HT5", "LT5"
    );

    /**
     * A LinkedHashMap keeps insertion order, so the serialized JSON lists the tiers in the default
     * order.
     */
    public Map<String, String> tierColors = new LinkedHashMap<>();

    public TierColorsConfig() {
        fillDefaults();
    }

    public void fillDefaults() {
        // Gson can set the map to null when the JSON holds an explicit null.
        if (tierColors == null) {
            tierColors = new LinkedHashMap<>();
        }
        putIfAbsent("HT1", "#FF5555");
        putIfAbsent("LT1", "#FFAA00");
        putIfAbsent("HT2", "#FFFF55");
        putIfAbsent("LT2", "#55FF55");
        putIfAbsent("HT3", "#55FFFF");
        putIfAbsent("LT3", "#5555FF");
        putIfAbsent("HT4", "#FF55FF");
        putIfAbsent("LT4", "#AA00AA");
        putIfAbsent("HT5", "#AAAAAA");
        putIfAbsent("LT5", "#555555");
    }

    private void putIfAbsent(String key, String hex) {
        // Unlike Map.putIfAbsent, this also replaces null or blank values, so an emptied entry
        // returns to its default.
        if (!tierColors.containsKey(key) || tierColors.get(key) == null
                || tierColors.get(key).isBlank()) {
            tierColors.put(key, hex);
        }
    }

    /** RGB for a tier label, or light gray if unknown. */
    public int colorFor(String rawTier) {
        if (rawTier == null || rawTier.isBlank()) {
            return 0xAAAAAA;
        }

        // Normalization drops spaces and upper-cases the label. Example: " ht 3 " becomes "HT3".
        String key = rawTier.trim().toUpperCase().replace(" ", "");
        String hex = lookupHex(key);

        // Retired tiers carry an R prefix; fall back to the base tier's color.
        if (hex == null && key.startsWith("R") && key.length() > 1) {
            hex = lookupHex(key.substring(1));
        }

        if (hex == null) {
            return 0xAAAAAA;
        }

        // A malformed stored value such as "#FFF" parses to null and falls back to gray.
        Integer rgb = parseHex(hex);
        return rgb == null ? 0xAAAAAA : rgb;
    }

    /** Parse {@code #RRGGBB} or {@code RRGGBB} into {@code 0xRRGGBB}. */
    public static Integer parseHex(String hex) {
        if (hex == null) {
            return null;
        }

        String trimmed = hex.trim();
        if (trimmed.startsWith("#")) {
            trimmed = trimmed.substring(1);
        }
        // Exactly six hex digits are required after an optional "#". Short forms like "FFF" are
        // rejected.
        if (trimmed.length() != 6) {
            return null;
        }

        try {
            return Integer.parseInt(trimmed, 16);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private String lookupHex(String key) {
        if (tierColors == null) {
            return null;
        }

        String direct = tierColors.get(key);
        if (direct != null) {
            return direct;
        }

        // A linear case-insensitive scan finds hand-edited keys such as "ht1" when the exact
        // lookup misses.
        for (Map.Entry<String, String> entry : tierColors.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }

        return null;
    }
}
