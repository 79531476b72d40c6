/*
 * Supplies kit icons from two sources. One is image files in the logo folders, which are scaled to
 * 8x8 and registered as dynamic textures keyed by canonical kit id. The other is resource-pack
 * textures under textures/kit/. render prefers the folder logo, then the pack texture, and
 * otherwise draws nothing. nametagIcon points at a sprite in the kits atlas only when the pack
 * texture exists. reload clears all state and rescans, and registration finishes later on the
 * render thread.
 */
package dev.drarilix.tiertagger.api;

import com.mojang.blaze3d.platform.NativeImage;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.AbsoluteTierTaggerShared;

import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.objects.AtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Source kit logos from folders on disk. Drop {@code Axe.png}, {@code sword.png}, etc into {@code KitLogos/} in the
 * working or game directory, or {@code config/absolute-tier-tagger/KitLogos/}; they become menu icons automatically,
 * keyed by filename through the same alias table the HTTP APIs use. Nametag icons come from the resource pack.
 */
public final class KitIconManager {
	/**
	 * Both the drawn width and height and the size every folder logo is scaled to.
	 */
	public static final int ICON_SIZE = 8;

	private static final Identifier ATLAS = Identifier.fromNamespaceAndPath(AbsoluteTierTaggerShared.MOD_ID, "kits");
	/**
	 * Canonical kit id to registered texture id. It is written by render-thread tasks and read by
	 * render.
	 */
	private final Map<String, Identifier> dynamic = new ConcurrentHashMap<>();
	/**
	 * Caches hits and misses per canonical kit. Only reload clears it, so resource changes show up
	 * here only after a reload.
	 */
	private final Map<String, Optional<Component>> nametagIcons = new ConcurrentHashMap<>();
	/** Kits already queued for registration since the last reload, so the first folder wins. */
	private final Set<String> queued = ConcurrentHashMap.newKeySet();

	public void reload() {
		// Clearing queued lets every folder compete again on this rescan.
		dynamic.clear();
		nametagIcons.clear();
		queued.clear();
		// Folder order is priority: working dir, then game dir, then config dir. The first file
		// that claims a kit wins, and if two paths are the same folder, queued stops double
		// registration.
		for (Path folder : logoFolders()) {
			loadFolder(folder);
		}
	}

	public Optional<Component> nametagIcon(String kitId) {
		String canonical = KitIds.canonical(kitId);
		// A blank id gets no icon and is not cached.
		if (canonical.isBlank()) {
			return Optional.empty();
		}
		// cache the result either way so a kit without a logo doesn't re-stat the resource on every
		// nametag, every frame
		return nametagIcons.computeIfAbsent(canonical, key -> hasPackTexture(key)
				? Optional.of(Component.object(new AtlasSprite(ATLAS, spriteId(key))))
				: Optional.empty());
	}

	public void render(GuiGraphicsExtractor graphics, String kitId, int x, int y) {
		String canonical = KitIds.canonical(kitId);
		Identifier dynamicTexture = dynamic.get(canonical);
		if (dynamicTexture != null) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, dynamicTexture, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
			return;
		}
		if (hasPackTexture(canonical)) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, packTexture(canonical), x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
		}
	}

	public int width() {
		return ICON_SIZE;
	}

	private void loadFolder(Path folder) {
		if (!Files.isDirectory(folder)) {
			return;
		}
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
			for (Path file : stream) {
				String name = file.getFileName().toString();
				String lower = name.toLowerCase(Locale.ROOT);
				// The extension check ignores case, so "Axe.PNG" counts; any other file is
				// skipped.
				if (!(lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
					continue;
				}
				// The base name keeps its case, and canonical normalizes it: "Nether Pot.png"
				// becomes "nether_pot" and then "nethpot".
				String base = name.substring(0, name.lastIndexOf('.'));
				String canonical = KitIds.canonical(base);
				// add returns false once a kit is claimed, so later files for it are skipped.
				// Inside one folder, the directory listing order decides the winner.
				if (!canonical.isBlank() && queued.add(canonical)) {
					registerFile(canonical, file);
				}
			}
		} catch (Exception e) {
			// A listing error ends this folder's scan; files already queued still register.
			AbsoluteTierTagger.LOGGER.debug("Could not read kit logos from {}", folder, e);
		}
	}

	private void registerFile(String kitId, Path file) {
		// uploading the GPU texture must happen on the render thread
		Minecraft client = AbsoluteTierTagger.client();
		// Decoding runs inside the queued task, so dynamic gains the entry only once it runs. A
		// file that fails to decode keeps its kit queued, which stops other folders from supplying
		// it until the next reload.
		client.execute(() -> {
			try {
				NativeImage image;
				try (InputStream in = Files.newInputStream(file)) {
					image = NativeImage.read(in);
				}
				NativeImage scaled = scale(image, ICON_SIZE);
				// scale returns the source itself when it is already 8x8, so the original is
				// closed only when a new image replaced it; the kept image goes to the
				// DynamicTexture.
				if (scaled != image) {
					image.close();
				}
				// This lives under kitlogo/, apart from the pack's textures/kit/ path.
				Identifier id = Identifier.fromNamespaceAndPath(AbsoluteTierTaggerShared.MOD_ID, "kitlogo/" + kitId);
				DynamicTexture texture = new DynamicTexture(() -> "kitlogo-" + kitId, scaled);
				Minecraft.getInstance().getTextureManager().register(id, texture);
				dynamic.put(kitId, id);
			} catch (Exception e) {
				AbsoluteTierTagger.LOGGER.debug("Could not decode kit logo {}", file, e);
			}
		});
	}

	/**
	 * Nearest-neighbour sampling: each target pixel takes the source pixel at x*width/size. For a
	 * 32-wide source, target x=3 reads source x=12. The min clamp keeps indices inside the source.
	 */
	private static NativeImage scale(NativeImage source, int size) {
		if (source.getWidth() == size && source.getHeight() == size) {
			return source;
		}
		NativeImage scaled = new NativeImage(size, size, true);
		for (int y = 0; y < size; y++) {
			int srcY = Math.min(source.getHeight() - 1, y * source.getHeight() / size);
			for (int x = 0; x < size; x++) {
				int srcX = Math.min(source.getWidth() - 1, x * source.getWidth() / size);
				scaled.setPixel(x, y, source.getPixel(srcX, srcY));
			}
		}
		return scaled;
	}

	private static boolean hasPackTexture(String canonical) {
		// the client may not exist yet
		Minecraft client = Minecraft.getInstance();
		// If this runs before the client exists, nametagIcon caches a miss for that kit until
		// reload.
		if (client == null) {
			return false;
		}
		try {
			return client.getResourceManager().getResource(packTexture(canonical)).isPresent();
		} catch (Exception ignored) {
			return false;
		}
	}

	private static Identifier packTexture(String canonical) {
		return Identifier.fromNamespaceAndPath(AbsoluteTierTaggerShared.MOD_ID, "textures/kit/" + canonical + ".png");
	}

	/**
	 * The atlas sprite id has no textures/ prefix and no .png, unlike packTexture.
	 */
	private static Identifier spriteId(String canonical) {
		return Identifier.fromNamespaceAndPath(AbsoluteTierTaggerShared.MOD_ID, "kit/" + canonical);
	}

	private static List<Path> logoFolders() {
		List<Path> folders = new ArrayList<>();
		// A relative path, resolved against the process working directory.
		folders.add(Path.of("KitLogos"));
		folders.add(FabricLoader.getInstance().getGameDir().resolve("KitLogos"));
		folders.add(FabricLoader.getInstance().getConfigDir().resolve(AbsoluteTierTaggerShared.MOD_ID).resolve("KitLogos"));
		return folders;
	}
}
