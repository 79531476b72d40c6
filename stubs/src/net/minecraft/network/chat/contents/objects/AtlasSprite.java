// Stand-in of Minecraft's AtlasSprite object for running the mod without the game: a sprite of an
// atlas, shown in plain text as [sprite path].
package net.minecraft.network.chat.contents.objects;

import net.minecraft.resources.Identifier;

public record AtlasSprite(Identifier atlas, Identifier sprite) implements ObjectInfo {
	@Override
	public String description() {
		return "[" + sprite.path() + "]";
	}
}
