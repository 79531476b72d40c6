// Stand-in of Minecraft's AvatarRenderState for running the mod without the game: the texts drawn
// above a player.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class AvatarRenderState {
	public Component nameTag;
	public Component scoreText;
}
