package dev.drarilix.tiertagger.gui;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Glyph rectangles of the UwU Latin font in {@code textures/font/uwu.png}.
 *
 * <p>The atlas is {@value #ATLAS_W}x{@value #ATLAS_H} px with {@value #LINE_H}-px lines.
 * Glyph widths vary, hence a per-glyph table rather than a mono grid. The map holds letters
 * A-Z, digits 0-9, punctuation, brackets, a heart (U+2665) and a few other symbols.
 *
 * <p>The atlas is used only as drawn pixel-art: {@link UwUFont} takes these already-
 * positioned sprites and draws them as-is.
 */
@Environment(EnvType.CLIENT)
public final class UwUGlyphs {

    /** Width of {@code uwu.png} in pixels. */
    public static final int ATLAS_W = 1248;
    /** Height of {@code uwu.png} in pixels. */
    public static final int ATLAS_H = 480;
    /** Height of every line of the font in pixels. */
    public static final int LINE_H = 80;

    /** One glyph: its top-left corner inside {@code uwu.png} and its pixel size. */
    @Environment(EnvType.CLIENT)
    public record Glyph(int u, int v, int w, int h) {
    }

    /**
     * Keys are Unicode code points. The map is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<Integer, Glyph> MAP = new HashMap<>();

    private UwUGlyphs() {
    }

    /** Looks up the glyph for a code point, or {@code null} if the atlas has no such glyph. */
    public static Glyph get(int codePoint) {
        return MAP.get(codePoint);
    }

    static {
        // letters A-Z
        MAP.put((int) 'A', new Glyph(7, 10, 81, 75));
        MAP.put((int) 'B', new Glyph(111, 12, 65, 72));
        MAP.put((int) 'C', new Glyph(206, 11, 67, 73));
        MAP.put((int) 'D', new Glyph(302, 13, 68, 69));
        MAP.put((int) 'E', new Glyph(404, 12, 55, 72));
        MAP.put((int) 'F', new Glyph(501, 13, 54, 69));
        MAP.put((int) 'G', new Glyph(589, 13, 69, 70));
        MAP.put((int) 'H', new Glyph(684, 10, 72, 75));
        MAP.put((int) 'I', new Glyph(800, 14, 31, 68));
        MAP.put((int) 'J', new Glyph(882, 12, 60, 72));
        MAP.put((int) 'K', new Glyph(973, 13, 70, 70));
        MAP.put((int) 'L', new Glyph(1074, 14, 60, 68));
        MAP.put((int) 'M', new Glyph(1160, 9, 80, 77));
        MAP.put((int) 'N', new Glyph(13, 105, 69, 77));
        MAP.put((int) 'O', new Glyph(111, 109, 65, 69));
        MAP.put((int) 'P', new Glyph(210, 106, 60, 75));
        MAP.put((int) 'Q', new Glyph(303, 102, 66, 83));
        MAP.put((int) 'R', new Glyph(395, 107, 73, 74));
        MAP.put((int) 'S', new Glyph(498, 103, 59, 81));
        MAP.put((int) 'T', new Glyph(592, 103, 63, 82));
        MAP.put((int) 'U', new Glyph(688, 107, 63, 74));
        MAP.put((int) 'V', new Glyph(776, 110, 79, 68));
        MAP.put((int) 'W', new Glyph(867, 105, 89, 77));
        MAP.put((int) 'X', new Glyph(975, 109, 66, 70));
        MAP.put((int) 'Y', new Glyph(1072, 110, 63, 68));
        MAP.put((int) 'Z', new Glyph(1164, 106, 72, 75));
        // digits 0-9
        MAP.put((int) '0', new Glyph(13, 201, 69, 78));
        MAP.put((int) '1', new Glyph(122, 202, 44, 75));
        MAP.put((int) '2', new Glyph(207, 204, 65, 71));
        MAP.put((int) '3', new Glyph(306, 202, 60, 76));
        MAP.put((int) '4', new Glyph(398, 206, 67, 68));
        MAP.put((int) '5', new Glyph(499, 201, 57, 78));
        MAP.put((int) '6', new Glyph(592, 203, 64, 74));
        MAP.put((int) '7', new Glyph(689, 204, 62, 72));
        MAP.put((int) '8', new Glyph(786, 204, 60, 72));
        MAP.put((int) '9', new Glyph(880, 204, 64, 72));
        // punctuation
        MAP.put((int) '!', new Glyph(996, 210, 24, 59));
        MAP.put((int) '?', new Glyph(1084, 209, 40, 61));
        MAP.put((int) ',', new Glyph(1189, 229, 21, 21));
        MAP.put((int) '.', new Glyph(37, 321, 22, 29));
        MAP.put((int) ':', new Glyph(133, 312, 21, 48));
        MAP.put((int) ';', new Glyph(229, 308, 22, 56));
        // heart, asterisk, underscore
        MAP.put(0x2665, new Glyph(319, 322, 33, 28));
        MAP.put((int) '*', new Glyph(401, 310, 62, 51));
        MAP.put((int) '_', new Glyph(505, 313, 46, 46));
        // plus, equals, slashes
        MAP.put((int) '+', new Glyph(606, 320, 36, 31));
        MAP.put((int) '=', new Glyph(702, 315, 35, 41));
        MAP.put((int) '/', new Glyph(798, 306, 36, 59));
        MAP.put((int) '\\', new Glyph(891, 306, 42, 60));
        // brackets
        MAP.put((int) '(', new Glyph(992, 305, 31, 61));
        MAP.put((int) ')', new Glyph(1088, 305, 32, 61));
        MAP.put((int) '[', new Glyph(1186, 306, 28, 60));
        // The entries continue onto the next atlas row here. 402 + 60 is 462, which stays within
        // ATLAS_H of 480.
        MAP.put((int) ']', new Glyph(34, 402, 27, 60));
        MAP.put((int) '{', new Glyph(129, 401, 29, 61));
        MAP.put((int) '}', new Glyph(226, 402, 28, 60));
        // rest of symbols
        MAP.put((int) '@', new Glyph(308, 404, 55, 56));
        MAP.put((int) '#', new Glyph(408, 408, 47, 48));
        MAP.put((int) '&', new Glyph(500, 402, 56, 60));
        MAP.put((int) '%', new Glyph(599, 401, 50, 61));
    }
}
