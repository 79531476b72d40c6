// Stand-in of Minecraft's InputConstants for running the mod without the game: only what the mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	private InputConstants() {
	}

	public enum Type {
		KEYSYM
	}
}
