// Stand-in of Minecraft's client for running the mod without the game: the current screen, a task
// queue run on the client thread, ticks, and a server with a tab list and players.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 270;
	private static Minecraft instance;

	public final Font font = new Font();
	public LocalPlayer player;
	public ClientLevel level;
	public Screen screen;
	private ClientPacketListener connection;
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final ResourceManager resourceManager;
	private final TextureManager textureManager;
	private final LanguageManager languageManager = new LanguageManager();
	private final String username;

	public Minecraft(Path gameDir, String username) {
		this.resourceManager = new ResourceManager(gameDir.resolve("resourcepacks"));
		this.textureManager = new TextureManager(resourceManager);
		this.username = username;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	/** Queues a task for the client thread. */
	public void execute(Runnable task) {
		// Always queues, so a task runs only at the next runTasks or tick. This holds even when
		// called on the client thread, where the game's client runs the task at once.
		tasks.add(task);
	}

	public void runTasks() {
		for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
			task.run();
		}
	}

	public void tick() {
		runTasks();
		if (player != null) {
			player.tickCount++;
		}
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(WIDTH, HEIGHT);
		}
	}

	/** Joins a server whose tab list and world hold the local player and these players. */
	public void join(List<String> names) {
		player = new LocalPlayer(profile(username));
		List<Player> players = new ArrayList<>(List.of(player));
		List<PlayerInfo> tabList = new ArrayList<>(List.of(new PlayerInfo(player.getGameProfile())));
		for (String name : names) {
			Player other = new Player(profile(name));
			players.add(other);
			tabList.add(new PlayerInfo(other.getGameProfile()));
		}
		level = new ClientLevel(players);
		connection = new ClientPacketListener(tabList);
	}

	public void stop() {
		ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public LanguageManager getLanguageManager() {
		return languageManager;
	}

	/** An offline-mode profile, as a server without sign-in gives. */
	private static GameProfile profile(String name) {
		return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
	}
}
