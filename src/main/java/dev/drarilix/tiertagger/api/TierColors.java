/*
 * Maps a raw tier string to an RGB color from the mod config, and builds colored text or opaque
 * GUI colors from it.
 */
package dev.drarilix.tiertagger.api;

import dev.drarilix.tiertagger.AbsoluteTierTagger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class TierColors {
    private TierColors() {}

    /** Tier color taken from the configured tier colors. */
    public static int color(String rawTier) {
        return AbsoluteTierTagger.config().tierColors.colorFor(rawTier);
    }

    /** Opaque GUI variant of {@link #color}: forces full alpha. */
    public static int gui(int rgb) {
        // Keeps the low 24 bits and sets alpha to 0xFF, so 0x123456 becomes 0xFF123456. Any alpha
        // bits in the input are discarded.
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    public static int guiTier(String rawTier) {
        return gui(color(rawTier));
    }

    public static MutableComponent colored(String text, String tier) {
        return Component.literal(text).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color(tier))));
    }
}
