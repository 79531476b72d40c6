// Stand-in of Fabric API's KeyMappingHelper for running the mod without the game.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private KeyMappingHelper() {
	}

	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		KeyMapping.register(mapping);
		return mapping;
	}
}
