/*
 * A menu screen that opens the lookup screen and the nametag settings screen. Each child screen
 * receives this screen as its parent, so their back buttons return here. The Back button and
 * onClose both restore the screen this one was opened from.
 */
package dev.drarilix.tiertagger.gui;

import dev.drarilix.tiertagger.ClientScreens;
import dev.drarilix.tiertagger.i18n.ModI18n;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public class HubScreen extends Screen
{
    private final Screen parent;

    public HubScreen(Screen parent)
    {
        super(ModI18n.t("mod.name"));
        this.parent = parent;
    }

    @Override
    protected void init()
    {
        int cx = this.width / 2;
        // The first button starts 30 pixels above the vertical middle. The buttons sit at y, y+24
        // and y+56, so the extra 8 pixels set Back apart from the other two.
        int y = this.height / 2 - 30;
        this.addRenderableWidget(Button.builder(ModI18n.t("button.lookup"), button -> {
            ClientScreens.set(new LookupScreen(this));
        }).bounds(cx - 100, y, 200, 20).build());
        this.addRenderableWidget(Button.builder(ModI18n.t("button.nametags"), button -> {
            ClientScreens.set(new TagSettingsScreen(this));
        }).bounds(cx - 100, y + 24, 200, 20).build());
        this.addRenderableWidget(Button.builder(ModI18n.t("button.back"), button -> ClientScreens.set(this.parent)).bounds(cx - 100, y + 56, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        centeredText(graphics, this.title.getString(), this.width / 2, 28, 0xFFFFFFFF);
        centeredText(graphics, ModI18n.text("hub.subtitle"), this.width / 2, 44, 0xFFAAAAAA);
    }

    private void centeredText(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color)
    {
        // Shifts the start left by half the measured width. For example, text 60 wide centred at
        // 160 starts at x=130.
        graphics.text(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    @Override
    public void onClose()
    {
        // Escape returns to the parent through ClientScreens, the same as the Back button.
        ClientScreens.set(this.parent);
    }
}
