// Stand-in of Minecraft's ObjectInfo for running the mod without the game.
package net.minecraft.network.chat.contents.objects;

public interface ObjectInfo {
	/** How the object shows in plain text. */
	String description();
}
