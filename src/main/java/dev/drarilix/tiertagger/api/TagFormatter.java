/*
 * Builds nametag text with a tier badge, placed either beside the name or after a below-name
 * component. apply reads the player's tag tier from the tier cache. It reuses a cached result only
 * if the generation, the exact original component instance, the configured kit and list, and the
 * tier label all still match. Badges are built once per kit, label and generation in a separate
 * map. invalidate bumps the generation and clears both maps, while drop removes one player's two
 * entries.
 */
package dev.drarilix.tiertagger.api;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.config.ModConfig;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Adds the selected tier badge to player names.
 * <p>
 * Results are cached per username and placement; bumping the generation counter
 * makes every cached entry stale.
 */
public final class TagFormatter {
    /**
     * Stored with each cached tag and inside each badge key, so an entry built before an
     * invalidate no longer matches even if it outlived the clear.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();
    private static final ConcurrentHashMap<String, Component> BADGES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, CachedTag> CACHE = new ConcurrentHashMap<>();

    private TagFormatter() {}

    public static int generation() {
        return GENERATION.get();
    }

    /** Force every cached tag and badge to be rebuilt. */
    public static void invalidate() {
        GENERATION.incrementAndGet();
        CACHE.clear();
        BADGES.clear();
    }

    /** Drop a player's cache entries. */
    public static void drop(String username) {
        if (username == null || username.isBlank()) {
            return;
        }
        // Keys follow apply's format: "b:" for below-name or "i:" for inline, then the lowercased
        // name.
        String key = username.toLowerCase();
        CACHE.remove("b:" + key);
        CACHE.remove("i:" + key);
    }

    public static String username(Entity entity) {
        // Players use their game profile name when it is non-blank. Other entities, and players
        // with a blank profile name, fall back to the scoreboard name.
        if (entity instanceof Player player) {
            String profileName = player.getGameProfile().name();
            if (profileName != null && !profileName.isBlank()) {
                return profileName;
            }
        }
        return entity.getScoreboardName();
    }

    /** Put the nametag tier before or after the name, as configured. */
    public static Component decorate(String username, Component original) {
        if (original == null) {
            return null;
        }
        return apply(username, original, false);
    }

    /** Append the nametag tier after the given component, or return the badge alone if there is none. */
    public static Component belowName(String username, Component original) {
        // Unlike decorate, this accepts a null original and then yields the badge on its own.
        return apply(username, original, true);
    }

    private static Component apply(String username, Component original, boolean below) {
        KitTier tier = AbsoluteTierTagger.tiers().cachedTagTier(username);
        // With no cached tier there is no badge, and the original is returned unchanged; for
        // belowName that original may be null.
        if (tier == null) {
            return original;
        }
        ModConfig config = AbsoluteTierTagger.config();
        int generation = GENERATION.get();
        String cacheKey = (below ? "b:" : "i:") + username.toLowerCase();
        CachedTag cached = CACHE.get(cacheKey);
        // The original is compared by reference, so a newly built but equal component misses the
        // cache and is rebuilt.
        if (cached != null
                && cached.generation == generation
                && cached.original == original
                && cached.kit.equals(config.tagKit)
                && cached.list == config.tagList
                && cached.label.equals(tier.label())) {
            return cached.result;
        }

        // The key joins kit, label and generation with colons, so one badge instance is shared by
        // every player with that kit and label.
        Component badge = BADGES.computeIfAbsent(
                config.tagKit + ":" + tier.label() + ":" + generation,
                ignored -> badge(tier));

        Component result;
        if (below) {
            result = original == null
                    ? badge
                    : original.copy().append(Component.literal(" ")).append(badge);
        } else if (config.tagPosition == ModConfig.TagPosition.SUFFIX) {
            result = original.copy().append(Component.literal(" ")).append(badge);
        } else {
            result = badge.copy().append(Component.literal(" ")).append(original);
        }
        CACHE.put(cacheKey, new CachedTag(
                generation, config.tagList, config.tagKit, tier.label(), original, result));
        return result;
    }

    private static Component badge(KitTier tier) {
        // The badge is the kit icon followed by a space when an icon exists, then the tier label
        // colored by that same tier.
        MutableComponent badge = Component.empty();
        AbsoluteTierTagger.icons().nametagIcon(AbsoluteTierTagger.config().tagKit)
                .ifPresent(icon -> badge.append(icon).append(" "));
        badge.append(TierColors.colored(tier.label(), tier.label()));
        return badge;
    }

    private record CachedTag(
            int generation, TierListId list, String kit, String label, Component original, Component result) {}
}
