/*
 * Replaces the text returned by class_742's method_74193 with TagFormatter.belowName output, built
 * from the instance's method_7334() name and the original result, when the configured tag display
 * is BELOW_NAME.
 */
package dev.drarilix.tiertagger.mixin;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.api.TagFormatter;
import dev.drarilix.tiertagger.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public class AbstractClientPlayerMixin {
    /**
     * cancellable = true is required for cir.setReturnValue below, since Mixin rejects setting a
     * return value on a non-cancellable callback.
     */
    @Inject(method = "method_74193", at = @At("RETURN"), cancellable = true)
    private void uwuTiers$belowName(CallbackInfoReturnable<class_2561> cir) {
        ModConfig config = AbsoluteTierTagger.config();
        if (config.tagDisplay != ModConfig.TagDisplay.BELOW_NAME) return;

        class_742 player = (class_742) (Object) this;
        // The check is by reference, so the client's own field_1724 instance keeps its unmodified
        // text.
        if (class_310.method_1551().field_1724 == player) return;

        cir.setReturnValue(TagFormatter.belowName(player.method_7334().name(), cir.getReturnValue()));
    }
}
