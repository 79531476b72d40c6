/*
 * A class_339 widget holding a fixed copy of a value list and an index into it. method_25348 and a
 * method_25404 event passing method_74230() both call method_25354 and then cycle(), which
 * advances the index, rebuilds the message from namer and reports the new value to onChange.
 * Drawing goes through the same UwUGui helpers as UwUButton, using field_22763 and the hover
 * state.
 */
package dev.drarilix.tiertagger.gui;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

/**
 * A compact cycle button in UwU styling: pressing it steps through a fixed value list and
 * reports the new selection through {@code onChange}. The message is {@code prefix + ": " + name},
 * or just the name when {@code showValue} is false.
 */
@Environment(EnvType.CLIENT)
public class UwUCycleButton<T> extends class_339 {

    private final List<T> values;
    private final Function<T, class_2561> namer;
    private final BiConsumer<UwUCycleButton<T>, T> onChange;
    private final class_2561 prefix;
    private final boolean showValue;
    /**
     * Always a valid position in values. The list must not be empty, since refreshMessage() in the
     * constructor already reads values.get(0).
     */
    private int index;

    public UwUCycleButton(int x, int y, int width, int height, class_2561 prefix, List<T> values,
            T initial, Function<T, class_2561> namer, BiConsumer<UwUCycleButton<T>, T> onChange) {
        // showValue defaults to true, giving the "prefix: name" form.
        this(x, y, width, height, prefix, values, initial, namer, onChange, true);
    }

    public UwUCycleButton(int x, int y, int width, int height, class_2561 prefix, List<T> values,
            T initial, Function<T, class_2561> namer, BiConsumer<UwUCycleButton<T>, T> onChange,
            boolean showValue) {
        // The prefix is only a placeholder message; refreshMessage() replaces it before the
        // constructor returns.
        super(x, y, width, height, prefix);
        this.prefix = prefix;
        this.showValue = showValue;
        // List.copyOf takes an immutable snapshot and rejects null elements, so later changes to
        // the caller's list have no effect here.
        this.values = List.copyOf(values);
        this.namer = namer;
        this.onChange = onChange;
        // indexOf picks the first equal element for duplicates. An initial value not in the list
        // falls back to index 0 without calling onChange.
        int found = this.values.indexOf(initial);
        this.index = found >= 0 ? found : 0;
        this.refreshMessage();
    }

    public T value() {
        return this.values.get(this.index);
    }

    private void cycle() {
        // Wraps around: with 3 values, index 2 becomes (2 + 1) % 3 = 0.
        this.index = (this.index + 1) % this.values.size();
        this.refreshMessage();
        // onChange runs after the message is updated and receives the new value, not the old one.
        this.onChange.accept(this, this.value());
    }

    private void refreshMessage() {
        if (this.showValue) {
            this.method_25355(class_2561.method_43473().method_10852(this.prefix).method_27693(": ")
                    .method_10852(this.namer.apply(this.value())));
        } else {
            this.method_25355(this.namer.apply(this.value()));
        }
    }

    public void method_25348(class_11909 event, boolean doubleClick) {
        this.method_25354(class_310.method_1551().method_1483());
        this.cycle();
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Disabled or hidden (field_22763 or field_22764 false) returns false without cycling.
        if (this.field_22763 && this.field_22764) {
            if (event.method_74230()) {
                this.method_25354(class_310.method_1551().method_1483());
                this.cycle();
                return true;
            }
            // Keys that fail method_74230() go to the superclass handling.
            return super.method_25404(event);
        }
        return false;
    }

    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.method_25367();
        UwUGui.drawButton(graphics, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(),
                hovered, this.field_22763);
        int color = UwUGui.buttonTextColor(hovered, this.field_22763);
        UwUGui.drawButtonLabel(graphics, this.method_25369(), this.method_46426(), this.method_46427(),
                this.method_25368(), this.method_25364(), color);
    }

    protected void method_47399(class_6382 output) {
        // Delegates entirely to method_37021.
        this.method_37021(output);
    }
}
