/*
 * Names each tier-list source and the two aggregates that combine them. sources expands an
 * aggregate into its member lists and returns any single list as a one-item list, so callers can
 * treat both kinds the same way.
 */
package dev.drarilix.tiertagger.api;

import java.util.List;

public enum TierListId {
    ALL_EU("ALL[EU]", "ALL[EU]"),
    ALL_CIS("ALL[CIS]", "ALL[CIS]"),
    CISTIERS("CIStiers", "CIStiers"),
    MCTIERS("MCtiers", "MCtiers"),
    PVPTIERS("PvPtiers", "PvPtiers"),
    SUBTIERS("SubTiers", "SubTiers"),
    MYTIERS("MyTiers", "MyTiers"),
    ATIERS("ATiers", "ATiers");

    /**
     * ALL_EU draws from these three lists, and ALL_CIS from the next three.
     */
    private static final List<TierListId> EU = List.of(MCTIERS, PVPTIERS, SUBTIERS);
    private static final List<TierListId> CIS = List.of(CISTIERS, MYTIERS, ATIERS);
    /**
     * Every concrete list, leaving out the two aggregates.
     */
    private static final List<TierListId> PROVIDERS = List.of(
            CISTIERS, MCTIERS, PVPTIERS, SUBTIERS, MYTIERS, ATIERS);
    /** Default lookup scan over all providers; SubTiers is not included. */
    private static final List<TierListId> LOOKUP_ALL = List.of(
            CISTIERS, MCTIERS, PVPTIERS, MYTIERS, ATIERS);

    private final String id;
    private final String displayName;

    TierListId(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * True only for the two constants whose sources span several lists.
     */
    public boolean aggregate() {
        return this == ALL_EU || this == ALL_CIS;
    }

    public List<TierListId> sources() {
        return switch (this) {
            case ALL_EU -> EU;
            case ALL_CIS -> CIS;
            default -> List.of(this);
        };
    }

    public static List<TierListId> providers() {
        return PROVIDERS;
    }

    public static List<TierListId> lookupAllProviders() {
        return LOOKUP_ALL;
    }
}
