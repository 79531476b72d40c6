/*
 * Runs at the end of method_73014 and reads both nametag lists through the NameTagStorageAccessor
 * view of method_74770(). It passes each entry to the icons service's overlayNametagCardText with
 * the same buffers and text renderer. The normal list is drawn first with mode field_33993, then
 * the see-through list with field_33994.
 */
package dev.drarilix.tiertagger.mixin;

import dev.drarilix.tiertagger.AbsoluteTierTagger;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11661;
import net.minecraft.class_11689;
import net.minecraft.class_11788;
import net.minecraft.class_327;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the nametags have been batched, overlays the card text for every queued nametag
 * (normal and see-through) into the same buffers, using each nametag's position, text,
 * colors and light.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11689.class)
public class NameTagFeatureRendererMixin {
    /**
     * TAIL places the call just before method_73014 returns, so the overlay goes into buffers the
     * vanilla pass has already filled.
     */
    @Inject(method = "method_73014", at = @At("TAIL"))
    private void uwuTiers$overlayCardText(
            class_11788 collection,
            class_4597.class_4598 buffers,
            class_327 textRenderer,
            CallbackInfo ci
    ) {
        // The cast only succeeds because NameTagStorageAccessor is mixed into
        // class_11689.class_12050, which is the type method_74770() must return here.
        NameTagStorageAccessor storage = (NameTagStorageAccessor) collection.method_74770();
        overlay(storage.uwuNormal(), buffers, textRenderer, class_327.class_6415.field_33993);
        overlay(storage.uwuSeeThrough(), buffers, textRenderer, class_327.class_6415.field_33994);
    }

    private static void overlay(List<class_11661.class_11672> submits,
                                class_4597 buffers,
                                class_327 textRenderer,
                                class_327.class_6415 mode) {
        // A null or empty list returns without writing to the buffers.
        if (submits == null || submits.isEmpty()) return;
        for (class_11661.class_11672 submit : submits) {
            // The record components are passed in the order overlayNametagCardText's parameters
            // expect (comp_4517, comp_4515, comp_4516, comp_4514, then comp_4518 after the mode).
            // Swapping any of them would silently feed the wrong value.
            AbsoluteTierTagger.icons().overlayNametagCardText(
                    textRenderer,
                    submit.comp_4517(),
                    submit.comp_4515(), submit.comp_4516(), submit.comp_4514(),
                    buffers,
                    mode,
                    submit.comp_4518()
            );
        }
    }

}
