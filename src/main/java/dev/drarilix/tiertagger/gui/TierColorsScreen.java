/*
 * Edits a hex colour for each tier key in TierColorsConfig.KEYS, using text boxes in two columns,
 * each with a live colour swatch. The boxes are kept by key, and save copies valid values back
 * into config.tierColors and saves the config, both on Back and on close. init and
 * extractRenderState work out the same grid on their own, so the labels and swatches line up with
 * the boxes only while both layouts match.
 */
package dev.drarilix.tiertagger.gui;

import dev.drarilix.tiertagger.ClientScreens;
import dev.drarilix.tiertagger.config.ModConfig;
import dev.drarilix.tiertagger.config.TierColorsConfig;
import dev.drarilix.tiertagger.i18n.ModI18n;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TierColorsScreen extends Screen
{
    private final Screen parent;
    private final ModConfig config;
    /**
     * Keeps the KEYS order. It is cleared in init because rebuilds run init again.
     */
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();

    public TierColorsScreen(Screen parent, ModConfig config)
    {
        super(ModI18n.t("colors.title"));
        this.parent = parent;
        this.config = config;
    }

    @Override
    protected void init()
    {
        this.boxes.clear();
        // Defaults are filled before the boxes read their values. Any key still missing shows
        // #AAAAAA.
        this.config.tierColors.fillDefaults();

        List<String> keys = TierColorsConfig.KEYS;
        int colWidth = 150;
        int left = this.width / 2 - colWidth - 8;
        int right = this.width / 2 + 8;
        int startY = 40;

        for (int i = 0; i < keys.size(); i++)
        {
            String key = keys.get(i);
            // Even indexes go in the left column and odd ones in the right, with row i/2. For
            // example, i=5 lands in the right column at y = 40+2*24 = 88.
            boolean leftCol = i % 2 == 0;
            int x = leftCol ? left : right;
            int y = startY + (i / 2) * 24;

            EditBox box = new EditBox(this.font, x + 48, y, 78, 18, Component.literal(key));
            // Seven characters fit a '#' followed by six hex digits.
            box.setMaxLength(7);
            box.setValue(this.config.tierColors.tierColors.getOrDefault(key, "#AAAAAA"));
            this.boxes.put(key, box);
            this.addRenderableWidget(box);
        }

        // The number of rows is the number of keys divided by two, rounded up. 9 keys give 5 rows,
        // so Back sits at 40+120+8 = 168.
        int bottom = startY + ((keys.size() + 1) / 2) * 24 + 8;
        this.addRenderableWidget(Button.builder(ModI18n.t("button.back"), button -> {
            this.save();
            ClientScreens.set(this.parent);
        }).bounds(this.width / 2 - 100, bottom, 200, 20).build());
    }

    private void save()
    {
        for (Map.Entry<String, EditBox> entry : this.boxes.entrySet())
        {
            // Input is trimmed and upper-cased, and six characters without '#' get one added, so
            // "ff8800" becomes "#FF8800". A value that parseHex rejects leaves the stored colour
            // unchanged.
            String value = entry.getValue().getValue().trim().toUpperCase();
            if (!value.startsWith("#") && value.length() == 6)
            {
                value = "#" + value;
            }
            if (TierColorsConfig.parseHex(value) != null)
            {
                this.config.tierColors.tierColors.put(entry.getKey(), value);
            }
        }
        this.config.save();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        centeredText(graphics, this.title.getString(), this.width / 2, 16, 0xFFFFFFFF);
        centeredText(graphics, ModI18n.text("colors.hint"), this.width / 2, 28, 0xFFAAAAAA);

        int colWidth = 150;
        int left = this.width / 2 - colWidth - 8;
        int right = this.width / 2 + 8;
        // Two pixels lower than the boxes' start, plus the label's own +4, so the text lines up
        // with each box's middle.
        int startY = 42;
        List<String> keys = TierColorsConfig.KEYS;
        for (int i = 0; i < keys.size(); i++)
        {
            String key = keys.get(i);
            boolean leftCol = i % 2 == 0;
            int x = leftCol ? left : right;
            int y = startY + (i / 2) * 24;

            graphics.text(this.font, key, x, y + 4, 0xFFFFFFFF, false);

            EditBox box = this.boxes.get(key);
            // The swatch parses the box text on every frame. Unparsable text shows grey, and the
            // alpha is forced to opaque.
            Integer rgb = box == null ? null : TierColorsConfig.parseHex(box.getValue());
            int color = 0xFF000000 | (rgb == null ? 0xAAAAAA : rgb);
            // The swatch sits right of the box, which ends at x+126, inside a 1-pixel white frame.
            graphics.fill(x + 130, y + 1, x + 146, y + 17, color);
            graphics.fill(x + 129, y, x + 147, y + 1, 0xFFFFFFFF);
            graphics.fill(x + 129, y + 17, x + 147, y + 18, 0xFFFFFFFF);
            graphics.fill(x + 129, y, x + 130, y + 18, 0xFFFFFFFF);
            graphics.fill(x + 146, y, x + 147, y + 18, 0xFFFFFFFF);
        }
    }

    private void centeredText(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color)
    {
        graphics.text(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    @Override
    public void onClose()
    {
        // Closing with Escape saves too, so edits are kept either way.
        this.save();
        ClientScreens.set(this.parent);
    }
}
