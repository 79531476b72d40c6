// Stand-in of Minecraft's TextureManager for running the mod without the game: keeps registered
// textures and loads any other through the resource manager.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TextureManager {
	private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();
	private final ResourceManager resources;

	public TextureManager(ResourceManager resources) {
		this.resources = resources;
	}

	public void register(Identifier id, AbstractTexture texture) {
		textures.put(id, texture);
	}

	/** The texture under this id, or null when it is neither registered nor a readable resource. */
	public AbstractTexture getTexture(Identifier id) {
		AbstractTexture texture = textures.get(id);
		if (texture != null) {
			return texture;
		}
		Resource resource = resources.getResource(id).orElse(null);
		if (resource == null) {
			return null;
		}
		try (InputStream in = resource.open()) {
			texture = new DynamicTexture(id::toString, NativeImage.read(in));
		} catch (Exception e) {
			return null;
		}
		textures.put(id, texture);
		return texture;
	}
}
