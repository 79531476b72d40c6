// Stand-in of Minecraft's PlayerInfo (a tab-list entry) for running the mod without the game.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public final class PlayerInfo {
	private final GameProfile profile;

	public PlayerInfo(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile getProfile() {
		return profile;
	}
}
