// Stand-in of Minecraft's Avatar (a player-shaped entity) for running the mod without the game.
package net.minecraft.world.entity;

public abstract class Avatar extends Entity {
}
