// Stand-in of Minecraft's ResourceManager for running the mod without the game: answers from each
// folder pack under the game directory's resourcepacks/ (in name order), then from the classpath.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ResourceManager {
	private final Path packsDir;

	public ResourceManager(Path packsDir) {
		this.packsDir = packsDir;
	}

	public Optional<Resource> getResource(Identifier id) {
		String path = "assets/" + id.namespace() + "/" + id.path();
		for (Path pack : packs()) {
			Path file = pack.resolve(path);
			if (Files.isRegularFile(file)) {
				return Optional.of(() -> Files.newInputStream(file));
			}
		}
		URL url = ResourceManager.class.getClassLoader().getResource(path);
		return url == null ? Optional.empty() : Optional.of(url::openStream);
	}

	private List<Path> packs() {
		if (!Files.isDirectory(packsDir)) {
			return List.of();
		}
		try (Stream<Path> folders = Files.list(packsDir)) {
			return folders.filter(Files::isDirectory).sorted().toList();
		} catch (IOException e) {
			return List.of();
		}
	}
}
