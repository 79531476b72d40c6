// Stand-in of Minecraft's LocalPlayer for running the mod without the game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
	public LocalPlayer(GameProfile profile) {
		super(profile);
	}
}
