package dev.drarilix.tiertagger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The client's current screen, read and replaced on the client thread. */
public final class ClientScreens {
	private ClientScreens() {
	}

	public static Screen current() {
		return Minecraft.getInstance().screen;
	}

	public static void set(Screen screen) {
		Minecraft.getInstance().setScreen(screen);
	}
}
