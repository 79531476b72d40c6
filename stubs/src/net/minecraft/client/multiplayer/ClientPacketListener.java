// Stand-in of Minecraft's ClientPacketListener for running the mod without the game: the server's
// tab list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;

public final class ClientPacketListener {
	private final List<PlayerInfo> onlinePlayers;

	public ClientPacketListener(List<PlayerInfo> onlinePlayers) {
		this.onlinePlayers = List.copyOf(onlinePlayers);
	}

	public Collection<PlayerInfo> getOnlinePlayers() {
		return onlinePlayers;
	}
}
