package dev.drarilix.tiertagger.gui;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Renders menu labels as drawn pixel-art: the Latin glyphs of the {@code uwu.png} atlas are placed
 * at the positions read out of UwUGlyphs.
 *
 * Labels are first translated to the atlas glyph set; characters without a glyph are skipped.
 */
@Environment(EnvType.CLIENT)
public final class UwUFont {

    private static final class_2960 ATLAS =
            class_2960.method_60655("absolute-tier-tagger", "textures/font/uwu.png");

    /** Horizontal advance of a space, as a fraction of the line height. */
    private static final float SPACE = 0.38f;

    private UwUFont() {}

    /**
     * Draws {@code text} uppercased and transliterated to Latin, centred horizontally at
     * {@code centerX} and vertically within {@code maxHeight} below {@code y}. The scale is fitted to
     * {@code maxWidth x maxHeight} and clamped to 0.12-0.22.
     */
    public static void drawCentered(class_332 graphics, String text, int centerX, int y,
                                    int maxWidth, int maxHeight) {
        String value = latin(text);
        int width = width(value);
        // Nothing is drawn when no character has a glyph, which includes empty or null text.
        if (width <= 0) {
            return;
        }
        // Example: a width of 600 in a 100x20 box gives min(100/600, 20/80), which is 0.167. That
        // lies inside the clamp, so the text is 100 px wide.
        float scale = Math.min((float) maxWidth / width,
                (float) maxHeight / UwUGlyphs.LINE_H);
        // The clamp wins over the box. Below 0.12 the text runs wider than maxWidth, and above
        // 0.22 it stays smaller than the box allows.
        scale = Math.max(0.12f, Math.min(scale, 0.22f));
        int renderedWidth = Math.round(width * scale);
        int renderedHeight = Math.round(UwUGlyphs.LINE_H * scale);
        // Centering uses the unscaled width times scale. draw() rounds each glyph on its own, so
        // the drawn run can differ by a few pixels.
        draw(graphics, value, centerX - renderedWidth / 2,
                y + Math.max(0, (maxHeight - renderedHeight) / 2), scale);
    }

    private static void draw(class_332 graphics, String text, int x, int y, float scale) {
        int cursor = x;
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            index += Character.charCount(codePoint);
            // Plain and non-breaking spaces advance by LINE_H * SPACE * scale. At scale 0.2 that
            // is round(80 * 0.38 * 0.2), which is 6 px.
            if (codePoint == ' ' || codePoint == 0x00A0) {
                cursor += Math.round(UwUGlyphs.LINE_H * SPACE * scale);
                continue;
            }
            // The atlas has no '-' glyph, so hyphens are drawn as '_'. width() applies the same
            // rule so measuring and drawing agree.
            if (codePoint == '-') {
                codePoint = '_';
            }
            UwUGlyphs.Glyph glyph = UwUGlyphs.get(codePoint);
            if (glyph == null) {
                continue;
            }
            // Each glyph is at least 1 px in each direction, however small the scale.
            int renderedWidth = Math.max(1, Math.round(glyph.w() * scale));
            int renderedHeight = Math.max(1, Math.round(glyph.h() * scale));
            graphics.method_25302(class_10799.field_56883, ATLAS, cursor, y,
                    glyph.u(), glyph.v(), renderedWidth, renderedHeight,
                    glyph.w(), glyph.h(), UwUGlyphs.ATLAS_W, UwUGlyphs.ATLAS_H);
            // The 2 px gap scales too, but never drops below 1 px. At scale 0.2, round(0.4) is 0,
            // so 1 px is used.
            cursor += renderedWidth + Math.max(1, Math.round(2f * scale));
        }
    }

    /**
     * Unscaled width. It must skip the same characters as draw(). Example: "AB" is 81+2 + 65+2,
     * which is 150.
     */
    private static int width(String text) {
        int total = 0;
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            index += Character.charCount(codePoint);
            if (codePoint == ' ' || codePoint == 0x00A0) {
                // A space counts as round(30.4), which is 30, here.
                total += Math.round(UwUGlyphs.LINE_H * SPACE);
                continue;
            }
            if (codePoint == '-') {
                codePoint = '_';
            }
            UwUGlyphs.Glyph glyph = UwUGlyphs.get(codePoint);
            if (glyph != null) {
                total += glyph.w() + 2;
            }
        }
        return total;
    }

    /**
     * Maps a label to the atlas's Latin glyph repertoire. Known Russian UI strings get
     * an English replacement; anything else is upper-cased as-is, and characters the atlas lacks
     * are later skipped when drawing.
     */
    static String latin(String raw) {
        // Null is treated as empty.
        String value = raw == null ? "" : raw;
        // Order matters. Longer phrases must come before their substrings, or "Неймтеги / TAB"
        // would leave " / TAB" behind after "Неймтеги" is replaced.
        value = value.replace("Неймтеги / TAB", "NAMETAGS");
        value = value.replace("Nametags / TAB", "NAMETAGS");
        value = value.replace("Неймтеги", "NAMETAGS");
        value = value.replace("Nametags", "NAMETAGS");
        value = value.replace("Назад", "BACK");
        value = value.replace("Тирлист", "LIST");
        value = value.replace("Позиция в неймтеге", "POSITION");
        value = value.replace("Перед ником", "PREFIX");
        value = value.replace("После ника", "SUFFIX");
        value = value.replace("Отображение тега", "DISPLAY");
        value = value.replace("В строке с ником", "INLINE");
        value = value.replace("Под ником", "BELOW");
        value = value.replace("Не показывать", "HIDE");
        value = value.replace("TAB-лист", "TAB");
        value = value.replace("Цвета тиров", "COLORS");
        value = value.replace("Кит", "KIT");
        value = value.replace("Ник", "NICK");
        value = value.replace("Вкл.", "ON");
        value = value.replace("Выкл.", "OFF");
        // Locale.ROOT keeps the case mapping the same on every system locale. The map holds only
        // upper-case letters, so this step is required for letters to draw.
        return value.toUpperCase(Locale.ROOT);
    }
}
