// Stand-in of Minecraft's Style for running the mod without the game: the text colour only.
package net.minecraft.network.chat;

public record Style(TextColor getColor) {
	public static final Style EMPTY = new Style(null);

	public Style withColor(TextColor color) {
		return new Style(color);
	}
}
