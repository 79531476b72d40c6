// Stand-in of Minecraft's LanguageManager for running the mod without the game: English only.
package net.minecraft.client.resources.language;

public final class LanguageManager {
	public String getSelected() {
		return "en_us";
	}
}
