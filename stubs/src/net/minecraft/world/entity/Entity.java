// Stand-in of Minecraft's Entity for running the mod without the game: only what the mod calls.
package net.minecraft.world.entity;

public abstract class Entity {
	public int tickCount;

	public abstract String getScoreboardName();
}
