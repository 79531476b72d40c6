// Stand-in of Minecraft's ClientLevel for running the mod without the game: the players in the world.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.player.Player;

public final class ClientLevel {
	private final List<Player> players;

	public ClientLevel(List<Player> players) {
		this.players = List.copyOf(players);
	}

	public List<Player> players() {
		return players;
	}
}
