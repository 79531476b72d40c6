// Stand-in of Minecraft's KeyMapping for running the mod without the game: counts the presses of
// its key until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {
	private static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

	private final int key;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.key = key;
	}

	public static void register(KeyMapping mapping) {
		REGISTERED.add(mapping);
	}

	/** A press of a key: every registered mapping on that key counts one more click. */
	public static void click(int key) {
		for (KeyMapping mapping : REGISTERED) {
			if (mapping.key == key) {
				mapping.clickCount++;
			}
		}
	}

	public boolean consumeClick() {
		if (clickCount == 0) {
			return false;
		}
		clickCount--;
		return true;
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
