/*
 * Maps the many spellings of a kit to one canonical id and a display name. The static initializer
 * fills both tables through alias. canonical normalizes the input (lowercase, spaces and hyphens
 * to underscores) and looks it up; unknown names come back normalized but otherwise unchanged.
 * displayName falls back to title-casing the raw input.
 */
package dev.drarilix.tiertagger.api;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class KitIds {
	/**
	 * ALIASES maps normalized spelling to canonical id; DISPLAY maps canonical id to display name.
	 */
	private static final Map<String, String> ALIASES = new LinkedHashMap<>();
	private static final Map<String, String> DISPLAY = new LinkedHashMap<>();

	static {
		alias("sword", "Sword", "sword");
		alias("axe", "Axe", "axe");
		alias("uhc", "UHC", "uhc");
		alias("suhc", "SUHC", "suhc");
		alias("smp", "SMP", "smp");
		alias("dsmp", "DSMP", "dsmp");
		alias("vanilla", "Vanilla", "vanilla");
		alias("crystal", "Crystal", "crystal");
		alias("pot", "Pot", "pot");
		// Plain "netherite" resolves to nethpot, not nethop.
		alias("nethpot", "NetheritePot", "nethpot", "netherpot", "neth_pot", "nether_pot", "npot", "netheritepot", "netheritepotion", "netherite_pot", "netherite_potion", "nethpotion", "netherite");
		alias("nethop", "NetheriteOP", "nethop", "netheriteop", "netherite_op");
		alias("op", "OP", "op");
		alias("diaop", "DiaOP", "diaop", "diamondop");
		alias("dpot", "DiamondPot", "dpot", "diamondpot", "diamond_pot", "dia_pot");
		alias("mace", "Mace", "mace");
		alias("creeper", "Creeper", "creeper");
		alias("elytra", "Elytra", "elytra");
		alias("minecart", "Minecart", "minecart");
		alias("bed", "Bed", "bed");
		alias("bow", "Bow", "bow");
		alias("dia_smp", "Diamond SMP", "dia_smp", "diasmp", "diamond_smp", "diamondsmp");
		alias("og_vanilla", "OG Vanilla", "og_vanilla", "ogvanilla");
		alias("dia_crystal", "Diamond Vanilla", "dia_crystal", "diacrystal", "diamond_vanilla");
		alias("manhunt", "Manhunt", "manhunt");
		alias("speed", "Speed", "speed");
		alias("debuff", "DeBuff", "debuff", "de_buff");
		alias("trident", "Trident", "trident");
		alias("shield", "Shield", "shield");
	}

	private KitIds() {
	}

	public static String canonical(String raw) {
		if (raw == null || raw.isBlank()) {
			return "";
		}
		String key = normalize(raw);
		// An unknown name passes through normalized, e.g. "Sky Wars" becomes "sky_wars".
		return ALIASES.getOrDefault(key, key);
	}

	public static String displayName(String raw) {
		String canonical = canonical(raw);
		// The fallback titles the raw text: "sky_wars" gives "Sky Wars". A null or blank input
		// gives "Unknown".
		return DISPLAY.getOrDefault(canonical, title(raw));
	}

	public static String normalize(String raw) {
		return raw.toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
	}

	/**
	 * The display name is registered too, normalized, so "Diamond SMP" maps via "diamond_smp". A
	 * spelling seen in a later call overwrites an earlier mapping.
	 */
	private static void alias(String canonical, String display, String... names) {
		DISPLAY.put(canonical, display);
		for (String name : names) {
			ALIASES.put(normalize(name), canonical);
		}
		ALIASES.put(normalize(display), canonical);
		// Mapping the id to itself keeps canonical stable when applied twice.
		ALIASES.put(canonical, canonical);
	}

	private static String title(String raw) {
		if (raw == null || raw.isBlank()) {
			return "Unknown";
		}
		// Splits on single spaces and skips the blank pieces that runs of spaces leave.
		String[] parts = raw.replace('_', ' ').split(" ");
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (part.isBlank()) {
				continue;
			}
			if (!builder.isEmpty()) {
				builder.append(' ');
			}
			builder.append(Character.toUpperCase(part.charAt(0)));
			if (part.length() > 1) {
				builder.append(part.substring(1).toLowerCase(Locale.ROOT));
			}
		}
		return builder.toString();
	}
}
