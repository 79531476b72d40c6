// Stand-in of Minecraft's Font for running the mod without the game: a monospaced font, 6 pixels a
// character.
package net.minecraft.client.gui;

public class Font {
	private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

	public int width(String text) {
		return text.length() * 6;
	}

	/** The Java2D font the stand-in draws with. */
	public java.awt.Font awtFont() {
		return awtFont;
	}
}
