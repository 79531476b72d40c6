// Stand-in of Minecraft's PlayerTabOverlay for running the mod without the game: the names shown in
// the tab list.
package net.minecraft.client.gui.components;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class PlayerTabOverlay {
	public Component getNameForDisplay(PlayerInfo info) {
		return Component.literal(info.getProfile().name());
	}
}
