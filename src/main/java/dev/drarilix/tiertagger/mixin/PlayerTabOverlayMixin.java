/*
 * Hooks the tab list's display-name lookup. When tab-list tags are on and the display mode is
 * INLINE, the vanilla name is swapped for a tier-decorated one.
 */
package dev.drarilix.tiertagger.mixin;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.api.TagFormatter;
import dev.drarilix.tiertagger.config.ModConfig;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerTabOverlay.class)
public class PlayerTabOverlayMixin {
	@Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
	private void absoluteTiers$appendTier(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
		ModConfig config = AbsoluteTierTagger.config();
		// The BELOW_NAME and NONE modes leave tab entries unchanged.
		if (!config.tabList || config.tagDisplay != ModConfig.TagDisplay.INLINE) {
			return;
		}

		// The profile name is passed as the username, while the component vanilla already built is
		// the one decorated.
		cir.setReturnValue(TagFormatter.decorate(info.getProfile().name(), cir.getReturnValue()));
	}
}
