// Stand-in of Minecraft's Resource for running the mod without the game: a file that can be opened.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface Resource {
	InputStream open() throws IOException;
}
