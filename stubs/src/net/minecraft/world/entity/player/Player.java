// Stand-in of Minecraft's Player for running the mod without the game: a player with a profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Avatar;

public class Player extends Avatar {
	private final GameProfile gameProfile;

	public Player(GameProfile gameProfile) {
		this.gameProfile = gameProfile;
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	@Override
	public String getScoreboardName() {
		return gameProfile.name();
	}
}
