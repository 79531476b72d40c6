/*
 * Runs at the end of player render-state extraction and adds tier text to other players' nametags.
 * Depending on the config it puts the text in the name itself or in the below-name score line. It
 * writes only into the render state, after vanilla has filled it.
 */
package dev.drarilix.tiertagger.mixin;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.api.TagFormatter;
import dev.drarilix.tiertagger.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public class AvatarRendererMixin {
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
	private void uwuTiers$decorateNametag(Avatar avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
		ModConfig config = AbsoluteTierTagger.config();
		// Two conditions must both hold: the nametag switch is on and the display mode is not
		// NONE. Otherwise the extracted state is kept as vanilla built it.
		if (!config.nametags || config.tagDisplay == ModConfig.TagDisplay.NONE) {
			return;
		}

		// The local player's own nametag is left undecorated.
		Minecraft client = Minecraft.getInstance();
		if (client.player == avatar) {
			return;
		}

		String username = TagFormatter.username(avatar);
		// When nameTag is null, INLINE does nothing, so no tag is created where vanilla left none.
		if (config.tagDisplay == ModConfig.TagDisplay.INLINE && state.nameTag != null) {
			state.nameTag = TagFormatter.decorate(username, state.nameTag);
		} else if (config.tagDisplay == ModConfig.TagDisplay.BELOW_NAME) {
			// The current scoreText, which may be null, goes to the formatter and is replaced by
			// its result.
			state.scoreText = TagFormatter.belowName(username, state.scoreText);
		}
	}
}
