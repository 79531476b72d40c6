// Stand-in of Minecraft's AbstractTexture for running the mod without the game.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public abstract class AbstractTexture {
	/** The texture's pixels, for the stand-in's drawing. */
	public abstract NativeImage getPixels();
}
