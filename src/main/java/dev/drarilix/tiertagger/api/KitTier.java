/*
 * One kit's tier for a player. of canonicalizes the kit, derives its display name and normalizes
 * the tier to uppercase with no spaces. label adds an R prefix when retired, and rankScore turns
 * the tier into a number for colour bands.
 */
package dev.drarilix.tiertagger.api;

import java.util.Locale;

public record KitTier(String kitId, String displayKit, String tier, boolean retired) {
	public static KitTier of(String kitId, String tier) {
		return of(kitId, tier, false);
	}

	public static KitTier of(String kitId, String tier, boolean retired) {
		String canonical = KitIds.canonical(kitId);
		return new KitTier(canonical, KitIds.displayName(kitId), normalize(tier), retired);
	}

	public String label() {
		if (tier == null || tier.isBlank()) {
			return "-";
		}
		return retired ? "R" + tier : tier;
	}

	/** Score for color banding; higher is stronger. Returns 0 for a blank tier. */
	public int rankScore() {
		String value = normalize(tier);
		if (value.isBlank()) {
			return 0;
		}
		boolean high = value.startsWith("HT") || value.startsWith("RHT");
		boolean low = value.startsWith("LT") || value.startsWith("RLT");
		String digits = value.replaceAll("\\D+", "");
		int number = digits.isEmpty() ? 5 : Integer.parseInt(digits);
		// HT1 gives 5*2+1=11, LT1 gives 10, HT5 gives 3 and LT5 gives 2. No digits counts as 5, so
		// "S" gives 3. Numbers above 6 go negative and clamp to 0, e.g. LT7.
		int base = (6 - number) * 2;
		if (high) {
			base += 1;
		} else if (!low) {
			base += 1;
		}
		return Math.max(0, base);
	}

	/**
	 * Position 0 means HT and anything else LT, and tier 0 or below gives "". For example (2, 1,
	 * true) gives "RLT2".
	 */
	public static String fromMcStyle(int tier, int pos, boolean retired) {
		if (tier <= 0) {
			return "";
		}
		String prefix = pos == 0 ? "HT" : "LT";
		String label = prefix + tier;
		return retired ? "R" + label : label;
	}

	public static String normalize(String tier) {
		if (tier == null) {
			return "";
		}
		return tier.trim().toUpperCase(Locale.ROOT).replace(" ", "");
	}
}
