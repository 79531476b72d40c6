/*
 * Static table of kits per tier list. kitsFor resolves a scope or a list to an ordered kit list.
 * For aggregate lists and for the all-lists scope, it merges several source lists: kits in the
 * preferred order come first, then any other kits in source order.
 */
package dev.drarilix.tiertagger.api;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-network kit lists, baked in. Lists without an entry fall back to {@link #preferredOrder()}.
 */
public final class KitCatalog {
	/**
	 * Filled once in the static initializer and only read afterwards; every stored list is
	 * immutable.
	 */
	private static final Map<TierListId, List<String>> KITS = new EnumMap<>(TierListId.class);

	static {
		KITS.put(TierListId.MCTIERS, List.of(
				"sword", "axe", "uhc", "pot", "nethop", "smp", "vanilla", "mace"));
		KITS.put(TierListId.PVPTIERS, List.of(
				"sword", "axe", "uhc", "pot", "nethpot", "smp", "crystal", "mace", "elytra"));
		KITS.put(TierListId.SUBTIERS, List.of(
				"minecart", "bed", "bow", "dia_smp", "og_vanilla", "dia_crystal", "manhunt",
				"creeper", "speed", "debuff", "trident", "elytra"));
		KITS.put(TierListId.CISTIERS, List.of(
				"sword", "axe", "uhc", "nethpot", "dpot", "op", "smp", "vanilla", "mace"));
		KITS.put(TierListId.MYTIERS, List.of(
				"sword", "axe", "uhc", "nethpot", "dpot", "op", "diaop", "smp", "crystal", "mace"));
		KITS.put(TierListId.ATIERS, List.of(
				"sword", "axe", "uhc", "suhc", "nethpot", "op", "smp", "vanilla", "mace",
				"creeper", "dsmp"));
	}

	private KitCatalog() {
	}

	/**
	 * Forces this class to initialize (so {@link #KITS} is populated) at a known point during mod
	 * init.
	 */
	public static void bootstrap() {
	}

	public static List<String> kitsFor(LookupScope scope) {
		// Covering all lists, or having no list chosen, both give the union across every provider.
		if (scope.allLists() || scope.list() == null) {
			return allKits();
		}
		return kitsFor(scope.list());
	}

	public static List<String> kitsFor(TierListId list) {
		// The first pass adds the preferred-order kits found in any source; the second appends
		// kits outside that order. The LinkedHashSet keeps first positions and ignores repeats.
		// With sources MCTIERS and CISTIERS this gives sword, axe, uhc, pot, nethpot, nethop, op,
		// dpot, smp, vanilla, mace.
		if (list.aggregate()) {
			LinkedHashSet<String> union = new LinkedHashSet<>();
			for (String kit : preferredOrder()) {
				for (TierListId source : list.sources()) {
					if (KITS.getOrDefault(source, List.of()).contains(kit)) {
						union.add(kit);
					}
				}
			}
			for (TierListId source : list.sources()) {
				union.addAll(KITS.getOrDefault(source, List.of()));
			}
			return List.copyOf(union);
		}
		// A single list comes back in its own stored order, not re-sorted by the preferred order.
		return KITS.getOrDefault(list, preferredOrder());
	}

	/** Fixed kit order; merged lists are sorted by it. */
	public static List<String> preferredOrder() {
		return List.of(
				"sword", "axe", "uhc", "suhc", "pot", "nethpot", "nethop", "op", "diaop",
				"dpot", "smp", "dsmp", "vanilla", "crystal", "mace", "creeper", "elytra", "shield",
				"minecart", "bed", "bow", "dia_smp", "og_vanilla", "dia_crystal", "manhunt",
				"speed", "debuff", "trident");
	}

	private static List<String> allKits() {
		Set<String> union = new LinkedHashSet<>();
		for (String kit : preferredOrder()) {
			// The break stops checking once one provider has the kit, since a single hit is enough
			// to add it.
			for (TierListId list : TierListId.lookupAllProviders()) {
				if (KITS.getOrDefault(list, List.of()).contains(kit)) {
					union.add(kit);
					break;
				}
			}
		}
		for (TierListId list : TierListId.lookupAllProviders()) {
			union.addAll(KITS.getOrDefault(list, List.of()));
		}
		return List.copyOf(union);
	}
}
