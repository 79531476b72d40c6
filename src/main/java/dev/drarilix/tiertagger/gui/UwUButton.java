/*
 * A class_339 widget that routes both method_25348 and a method_25404 event passing method_74230()
 * to method_25354 followed by the OnPress callback, and that draws itself through the UwUGui
 * helpers from the hover state and field_22763.
 */
package dev.drarilix.tiertagger.gui;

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
 * A flat UwU-styled button. A mouse click or a selection key (ENTER/SPACE) plays the click
 * sound and runs the press callback; drawing goes through {@link UwUGui}.
 */
@Environment(EnvType.CLIENT)
public class UwUButton extends class_339 {

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface OnPress {
        void onPress(UwUButton button);
    }

    private final OnPress onPress;

    public UwUButton(int x, int y, int width, int height, class_2561 message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void method_25348(class_11909 event, boolean doubleClick) {
        this.method_25354(class_310.method_1551().method_1483());
        // The callback receives this button and runs after method_25354.
        this.onPress.onPress(this);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Only when field_22763 and field_22764 are both true is the key considered; otherwise
        // false is returned and nothing runs.
        if (this.field_22763 && this.field_22764) {
            if (event.method_74230()) {
                this.method_25354(class_310.method_1551().method_1483());
                this.onPress.onPress(this);
                return true;
            }
            // Keys that fail method_74230() go to the superclass handling.
            return super.method_25404(event);
        }
        return false;
    }

    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.method_25367();
        // field_22763 feeds both the frame and the label colour, so the two stay in step.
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
