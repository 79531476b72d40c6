/*
 * Looks up a player's tiers by nickname, for one tier list or for all of them, and can narrow the
 * result to a single kit. It shows the result as a table with kits as rows and lists as columns,
 * and the table scrolls. selectedList and selectedKit decide the kit-button options, the table
 * columns, the table rows and the scroll limit together. TierService answers asynchronously, and
 * its results are applied on the client thread through minecraft.execute. The loading flag stops a
 * second search from starting while one is pending.
 */
package dev.drarilix.tiertagger.gui;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.ClientScreens;
import dev.drarilix.tiertagger.api.KitCatalog;
import dev.drarilix.tiertagger.api.KitIconManager;
import dev.drarilix.tiertagger.api.KitIds;
import dev.drarilix.tiertagger.api.KitTier;
import dev.drarilix.tiertagger.api.LookupScope;
import dev.drarilix.tiertagger.api.PlayerTiers;
import dev.drarilix.tiertagger.api.TierColors;
import dev.drarilix.tiertagger.api.TierListId;
import dev.drarilix.tiertagger.api.TierService;
import dev.drarilix.tiertagger.i18n.ModI18n;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class LookupScreen extends Screen
{
    /**
     * The pixel height of each kit row, and of the header row below.
     */
    private static final int ROW = 32;
    private static final int HEADER = 32;
    private static final int GRID = 0xFF5A5A5A;
    /**
     * Columns used when "ALL" lists are selected. SUBTIERS is absent here, so a SUBTIERS result
     * from lookupAll gets no column, although its kits still add rows through tableKits.
     */
    private static final List<TierListId> COLUMN_ORDER = List.of(
        TierListId.ATIERS,
        TierListId.CISTIERS,
        TierListId.MCTIERS,
        TierListId.PVPTIERS,
        TierListId.MYTIERS
    );
    private static final List<TierListId> SELECTABLE_LISTS = List.of(
        TierListId.ATIERS,
        TierListId.CISTIERS,
        TierListId.MCTIERS,
        TierListId.PVPTIERS,
        TierListId.SUBTIERS,
        TierListId.MYTIERS
    );

    private final Screen parent;
    private EditBox nicknameBox;
    /**
     * Holds "ALL" or a list's displayName, as offered by listOptions. parseList turns it back into
     * a TierListId wherever one is needed.
     */
    private String selectedList = "ALL";
    /**
     * Holds "ALL" or a kit id taken from kitOptions.
     */
    private String selectedKit = "ALL";
    private String status;
    private Map<TierListId, PlayerTiers> results = Map.of();
    /**
     * False until a lookup finishes (or after a blank-nickname or failed all-lists search), which
     * keeps the table and scrolling off.
     */
    private boolean showTable;
    /**
     * The pixel offset of the table, kept between 0 and maxScroll by mouseScrolled.
     */
    private int scroll;
    private final AtomicBoolean loading = new AtomicBoolean(false);

    public LookupScreen(Screen parent)
    {
        super(ModI18n.t("lookup.title"));
        this.parent = parent;
        this.status = ModI18n.text("lookup.hint");
    }

    @Override
    protected void init()
    {
        int y = 28;
        int nickW = 130;
        int listW = 96;
        int kitW = 110;
        int searchW = 70;
        int gap = 6;
        // The control row is 424 pixels wide (130+96+110+70 plus three 6-pixel gaps). It is
        // centred but never starts closer than 12 pixels to the left edge; a width of 400 gives
        // (400-424)/2 = -12, which becomes 12.
        int total = nickW + listW + kitW + searchW + gap * 3;
        int x = Math.max(12, (this.width - total) / 2);

        this.nicknameBox = new EditBox(this.font, x, y, nickW, 20, ModI18n.t("lookup.nickname"));
        this.nicknameBox.setMaxLength(16);
        this.nicknameBox.setHint(ModI18n.t("lookup.nickname"));
        // Pre-fills the nickname that search last saved to the config.
        this.nicknameBox.setValue(AbsoluteTierTagger.config().lastNickname);
        this.addRenderableWidget(this.nicknameBox);

        this.addRenderableWidget(CycleButton.builder(value -> Component.literal(listLabel(value)), this.selectedList)
            .withValues(listOptions())
            .create(x + nickW + gap, y, listW, 20, ModI18n.t("lookup.list"), (button, value) -> {
                this.selectedList = value;
                // The kit is reset before rebuildWidgets reruns init, so the kit button is rebuilt
                // with the new list's options and starts at ALL. The scroll is clamped against the
                // table those selections now produce.
                this.selectedKit = "ALL";
                this.scroll = Math.min(this.scroll, maxScroll());
                this.rebuildWidgets();
            }));

        List<String> kits = kitOptions();
        // CycleButton starts at selectedKit, so a kit that this list's catalog does not offer
        // falls back to ALL.
        if (!kits.contains(this.selectedKit))
        {
            this.selectedKit = "ALL";
        }

        this.addRenderableWidget(CycleButton.builder(value -> Component.literal(displayKit(value)), this.selectedKit)
            .withValues(kits)
            .create(x + nickW + gap + listW + gap, y, kitW, 20, ModI18n.t("lookup.kit"), (button, value) -> {
                this.selectedKit = value;
                // A kit change changes the row count, so the scroll is capped at the new maximum.
                this.scroll = Math.min(this.scroll, maxScroll());
            }));

        this.addRenderableWidget(Button.builder(ModI18n.t("button.search"), button -> this.search())
            .bounds(x + nickW + gap + listW + gap + kitW + gap, y, searchW, 20)
            .build());
        this.addRenderableWidget(Button.builder(ModI18n.t("button.back"), button -> ClientScreens.set(this.parent))
            .bounds(this.width - 80, 8, 68, 20)
            .build());
    }

    private void search()
    {
        // The nickname is trimmed before the blank check. A blank name sets a message and hides
        // the table without sending a request.
        String nickname = this.nicknameBox.getValue().trim();
        if (nickname.isBlank())
        {
            this.status = ModI18n.text("lookup.empty_nick");
            this.showTable = false;
            return;
        }

        // The nickname is saved before the loading check, so a click ignored during a pending
        // lookup still records it.
        AbsoluteTierTagger.config().lastNickname = nickname;
        AbsoluteTierTagger.config().save();

        // Only one lookup at a time; a click during a pending lookup does nothing else.
        if (!this.loading.compareAndSet(false, true))
        {
            return;
        }

        // The old results are cleared up front, so a failed lookup never shows stale rows.
        this.status = ModI18n.text("lookup.loading");
        this.results = Map.of();
        this.showTable = false;

        TierService service = AbsoluteTierTagger.tiers();
        if ("ALL".equals(this.selectedList))
        {
            // The callback may run off the client thread. execute moves the state update onto it,
            // and loading is cleared first so that the error path releases the guard too.
            service.lookupAll(nickname).whenComplete((map, error) -> this.minecraft.execute(() -> {
                this.loading.set(false);
                if (error != null)
                {
                    this.status = ModI18n.text("lookup.failed");
                    return;
                }

                // A null map counts as empty. The status shows the number of lists found, for
                // example 3.
                this.results = map == null ? Map.of() : map;
                this.showTable = true;
                this.scroll = 0;
                this.status = this.results.isEmpty() ? ModI18n.text("lookup.none") : ModI18n.text("lookup.loaded_lists", this.results.size());
            }));
        }
        else
        {
            TierListId list = parseList(this.selectedList);
            service.lookupAsync(list, nickname).whenComplete((optional, error) -> this.minecraft.execute(() -> {
                this.loading.set(false);
                if (error != null)
                {
                    this.status = ModI18n.text("lookup.failed");
                    this.showTable = false;
                    return;
                }

                // An absent Optional or an empty profile gives the "none on" status. The table is
                // still shown, with "-" in every cell.
                if (optional == null || optional.isEmpty() || optional.get().isEmpty())
                {
                    this.results = Map.of();
                    this.status = ModI18n.text("lookup.none_on", list.displayName());
                }
                else
                {
                    this.results = Map.of(list, optional.get());
                    this.status = ModI18n.text("lookup.loaded_one", list.displayName());
                }

                this.showTable = true;
                this.scroll = 0;
            }));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(this.font, this.title, 20, 10, 0xFFFFFFFF, false);
        graphics.text(this.font, this.status, 20, 54, 0xFFAAAAAA, false);

        if (!this.showTable)
        {
            return;
        }

        // The table is clipped to a region from y=70 to 12 pixels above the bottom. Moving the
        // header up by scroll slides the rows under the clip.
        int top = 70;
        int bottom = this.height - 12;
        graphics.enableScissor(12, top, this.width - 12, bottom);
        drawTable(graphics, top - this.scroll);
        graphics.disableScissor();
    }

    private void drawTable(GuiGraphicsExtractor graphics, int headerY)
    {
        List<TierListId> lists = tableLists();
        List<String> kits = tableKits();
        int nameWidth = 108;
        // The width left after margins (48) and the name column (108) is split among the lists,
        // with at least 52 each. A width of 428 with 5 lists gives (428-48-108)/5 = 54.
        // Math.max(1, …) avoids dividing by zero.
        int colWidth = Math.max(52, (this.width - 48 - nameWidth) / Math.max(1, lists.size()));
        int tableWidth = nameWidth + lists.size() * colWidth;
        int tableHeight = HEADER + kits.size() * ROW;
        int left = 16;

        // Centres 10-pixel-high text in a row: (32-10)/2 = 11.
        int textPad = (ROW - 10) / 2;
        int headerPad = (HEADER - 10) / 2;
        int iconPad = (ROW - KitIconManager.ICON_SIZE) / 2;

        // A dark background is drawn first, then four 1-pixel border lines just outside it.
        graphics.fill(left - 4, headerY - 4, left + tableWidth + 4, headerY + tableHeight, 0xE0101010);
        graphics.fill(left - 5, headerY - 5, left + tableWidth + 5, headerY - 4, 0xFF888888);
        graphics.fill(left - 5, headerY + tableHeight, left + tableWidth + 5, headerY + tableHeight + 1, 0xFF888888);
        graphics.fill(left - 5, headerY - 5, left - 4, headerY + tableHeight + 1, 0xFF888888);
        graphics.fill(left + tableWidth + 4, headerY - 5, left + tableWidth + 5, headerY + tableHeight + 1, 0xFF888888);

        graphics.text(this.font, ModI18n.text("lookup.kit_header"), left + 12, headerY + headerPad, 0xFFFFFFFF, false);
        for (int i = 0; i < lists.size(); i++)
        {
            graphics.text(this.font, lists.get(i).displayName(), left + nameWidth + i * colWidth + 6, headerY + headerPad, 0xFFFFD37A, false);
        }

        for (int row = 0; row < kits.size(); row++)
        {
            String kit = kits.get(row);
            int y = headerY + HEADER + row * ROW;
            // Odd rows get a faint shade so rows can be told apart.
            if ((row & 1) == 1)
            {
                graphics.fill(left, y, left + tableWidth, y + ROW, 0x22000000);
            }
            String kitName = KitIds.displayName(kit);
            graphics.text(this.font, kitName, left + 14, y + textPad, 0xFFDDDDDD, false);
            AbsoluteTierTagger.icons().render(graphics, kit, left + 3, y + iconPad);

            for (int col = 0; col < lists.size(); col++)
            {
                TierListId list = lists.get(col);
                PlayerTiers profile = this.results.get(list);
                // A list with no profile, or a profile without this kit, shows a grey "-". Other
                // tiers are coloured by TierColors.guiTier.
                String tier = profile == null ? "-" : profile.kit(kit).map(KitTier::label).orElse("-");
                int color = "-".equals(tier) ? 0xFF666666 : TierColors.guiTier(tier);
                graphics.text(this.font, tier, left + nameWidth + col * colWidth + 6, y + textPad, color, false);
            }
        }

        // Grid lines are drawn after the text so they sit on top. The header separator is drawn
        // here, so the row loop starts at 1.
        graphics.fill(left, headerY + HEADER, left + tableWidth, headerY + HEADER + 1, GRID);
        for (int row = 1; row < kits.size(); row++)
        {
            int y = headerY + HEADER + row * ROW;
            graphics.fill(left, y, left + tableWidth, y + 1, GRID);
        }
        for (int col = 0; col < lists.size(); col++)
        {
            // Each column gets a vertical line at its left edge, from the header to the table
            // bottom.
            int x = left + nameWidth + col * colWidth;
            graphics.fill(x, headerY, x + 1, headerY + tableHeight, GRID);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        if (!this.showTable)
        {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Scrolling the wheel up (positive scrollY) lowers the offset by 20 pixels per notch. For
        // example, a scroll of 40 with scrollY -1 becomes 60, clamped to [0, maxScroll].
        this.scroll = Mth.clamp(this.scroll - (int) (scrollY * 20), 0, Math.max(0, maxScroll()));
        return true;
    }

    private int maxScroll()
    {
        // Table height plus 16 pixels of padding, minus the visible height (the screen height less
        // 70 top and 12 bottom). For 10 kits: 32+320+16 = 368; a screen height of 300 shows 218,
        // so the maximum is 150.
        return Math.max(0, HEADER + tableKits().size() * ROW + 16 - (this.height - 82));
    }

    private List<TierListId> tableLists()
    {
        if ("ALL".equals(this.selectedList))
        {
            return COLUMN_ORDER;
        }
        return List.of(parseList(this.selectedList));
    }

    /**
     * A single selected kit gives one row with its canonical id. For ALL, the catalog order for
     * the current scope comes first (or preferredOrder if that is empty), then any other kits
     * found in the results. LinkedHashSet keeps that order and drops duplicates.
     */
    private List<String> tableKits()
    {
        if (!"ALL".equals(this.selectedKit))
        {
            return List.of(KitIds.canonical(this.selectedKit));
        }

        Set<String> kits = new LinkedHashSet<>(KitCatalog.kitsFor(scope()));
        if (kits.isEmpty())
        {
            kits.addAll(KitCatalog.preferredOrder());
        }
        for (PlayerTiers profile : this.results.values())
        {
            for (KitTier kit : profile.kits())
            {
                kits.add(kit.kitId());
            }
        }
        return new ArrayList<>(kits);
    }

    private LookupScope scope()
    {
        if ("ALL".equals(this.selectedList))
        {
            // The kit flag is true only for "ALL". The selected kit string is passed along either
            // way.
            return new LookupScope(true, null, "ALL".equals(this.selectedKit), this.selectedKit);
        }
        return new LookupScope(false, parseList(this.selectedList), "ALL".equals(this.selectedKit), this.selectedKit);
    }

    /**
     * "ALL" is always first. There is no preferredOrder fallback here, so an empty catalog leaves
     * only "ALL".
     */
    private List<String> kitOptions()
    {
        List<String> kits = new ArrayList<>();
        kits.add("ALL");
        kits.addAll(KitCatalog.kitsFor("ALL".equals(this.selectedList)
            ? LookupScope.all()
            : new LookupScope(false, parseList(this.selectedList), true, "")));
        return kits;
    }

    private String displayKit(String value)
    {
        return "ALL".equals(value) ? ModI18n.text("lookup.all") : KitIds.displayName(value);
    }

    /**
     * List values are already display names; only "ALL" needs translating.
     */
    private String listLabel(String value)
    {
        return "ALL".equals(value) ? ModI18n.text("lookup.all") : value;
    }

    private static List<String> listOptions()
    {
        List<String> options = new ArrayList<>();
        options.add("ALL");
        for (TierListId list : SELECTABLE_LISTS)
        {
            options.add(list.displayName());
        }
        return options;
    }

    /**
     * Matches the displayName, the enum name or the id, ignoring case. Any other value falls back
     * to MCTIERS.
     */
    private static TierListId parseList(String value)
    {
        for (TierListId list : TierListId.values())
        {
            if (list.displayName().equalsIgnoreCase(value) || list.name().equalsIgnoreCase(value) || list.id().equalsIgnoreCase(value))
            {
                return list;
            }
        }
        return TierListId.MCTIERS;
    }

    @Override
    public void onClose()
    {
        ClientScreens.set(this.parent);
    }
}
