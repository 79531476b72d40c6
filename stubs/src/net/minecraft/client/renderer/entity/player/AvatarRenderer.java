// Stand-in of Minecraft's AvatarRenderer for running the mod without the game: fills a player's
// render state with the name tag and no score line (there is no scoreboard).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer {
	public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
		state.nameTag = Component.literal(avatar.getScoreboardName());
		state.scoreText = null;
	}
}
