/*
 * Edits the nametag settings held in the shared ModConfig: tier list, kit, position, display mode
 * and tab list toggle. Every change is written to the config and saved at once. Changing the list
 * rebuilds the widgets so the kit button offers that list's kits. The colors button opens
 * TierColorsScreen on the same config instance, so its edits land in the object this screen reads.
 */
package dev.drarilix.tiertagger.gui;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.ClientScreens;
import dev.drarilix.tiertagger.api.KitCatalog;
import dev.drarilix.tiertagger.api.KitIds;
import dev.drarilix.tiertagger.api.LookupScope;
import dev.drarilix.tiertagger.api.TierListId;
import dev.drarilix.tiertagger.config.ModConfig;
import dev.drarilix.tiertagger.i18n.ModI18n;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TagSettingsScreen extends Screen
{
    private final Screen parent;

    public TagSettingsScreen(Screen parent)
    {
        super(ModI18n.t("tags.title"));
        this.parent = parent;
    }

    @Override
    protected void init()
    {
        ModConfig config = AbsoluteTierTagger.config();
        int x = this.width / 2 - 100;
        int y = 50;

        this.addRenderableWidget(CycleButton.builder(value -> Component.literal(value.displayName()), config.tagList)
            .withValues(List.of(TierListId.values()))
            .create(x, y, 200, 20, ModI18n.t("tags.list"), (button, value) -> {
                config.tagList = value;
                // The current kit is kept if the new list offers it. Otherwise the list's first
                // kit is used, and an empty list leaves the kit unchanged.
                List<String> kits = KitCatalog.kitsFor(value);
                if (!kits.contains(config.tagKit) && !kits.isEmpty())
                {
                    config.tagKit = kits.getFirst();
                }
                config.save();
                // rebuildWidgets reruns init, which recomputes the kit options for the new list.
                this.rebuildWidgets();
            }));

        // When the catalog has no kits for this list, the kit button offers preferredOrder
        // instead.
        List<String> kits = KitCatalog.kitsFor(new LookupScope(false, config.tagList, true, ""));
        if (kits.isEmpty())
        {
            kits = KitCatalog.preferredOrder();
        }
        String currentKit = kits.contains(config.tagKit) ? config.tagKit : kits.getFirst();
        // The tagKit correction is made in memory only. It is written out by whichever later
        // change calls save.
        config.tagKit = currentKit;

        this.addRenderableWidget(CycleButton.builder(value -> Component.literal(KitIds.displayName(value)), currentKit)
            .withValues(kits)
            .create(x, y + 24, 200, 20, ModI18n.t("tags.kit"), (button, value) -> {
                config.tagKit = value;
                config.save();
            }));

        this.addRenderableWidget(CycleButton.builder(this::positionLabel, config.tagPosition)
            .withValues(List.of(ModConfig.TagPosition.values()))
            .create(x, y + 48, 200, 20, ModI18n.t("tags.position"), (button, value) -> {
                config.tagPosition = value;
                config.save();
            }));

        this.addRenderableWidget(CycleButton.builder(this::displayLabel, config.tagDisplay)
            .withValues(List.of(ModConfig.TagDisplay.values()))
            .create(x, y + 72, 200, 20, ModI18n.t("tags.display"), (button, value) -> {
                config.tagDisplay = value;
                // The nametags flag follows the display mode: NONE turns it off, and any other
                // mode turns it on.
                config.nametags = value != ModConfig.TagDisplay.NONE;
                config.save();
            }));

        this.addRenderableWidget(CycleButton.onOffBuilder(config.tabList)
            .create(x, y + 96, 200, 20, ModI18n.t("tags.tab"), (button, value) -> {
                config.tabList = value;
                config.save();
            }));

        this.addRenderableWidget(Button.builder(ModI18n.t("colors.title"), button -> {
            ClientScreens.set(new TierColorsScreen(this, config));
        }).bounds(x, y + 128, 200, 20).build());
        this.addRenderableWidget(Button.builder(ModI18n.t("button.back"), button -> ClientScreens.set(this.parent)).bounds(x, y + 160, 200, 20).build());
    }

    private Component positionLabel(ModConfig.TagPosition position)
    {
        // Any position other than PREFIX is labelled as suffix.
        return position == ModConfig.TagPosition.PREFIX ? ModI18n.t("tags.prefix") : ModI18n.t("tags.suffix");
    }

    private Component displayLabel(ModConfig.TagDisplay display)
    {
        // The switch covers every TagDisplay constant, so each mode has its own label.
        return switch (display)
        {
            case INLINE -> ModI18n.t("tags.display.inline");
            case BELOW_NAME -> ModI18n.t("tags.display.below_name");
            case NONE -> ModI18n.t("tags.display.none");
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        centeredText(graphics, this.title.getString(), this.width / 2, 20, 0xFFFFFFFF);
        centeredText(graphics, ModI18n.text("tags.hint"), this.width / 2, 34, 0xFFAAAAAA);
    }

    private void centeredText(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color)
    {
        graphics.text(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    @Override
    public void onClose()
    {
        ClientScreens.set(this.parent);
    }
}
