// Stand-in of the Minecraft client for running the mod without the game: reads commands, one a line,
// from standard input (or the file named as argument) and prints what happens. Commands:
//   join NAME...      join a server whose tab list holds the local player and these players
//   tick [N]          run N client ticks
//   key NAME [N]      press a key (K, ESCAPE, ENTER, BACKSPACE, ...) N times, then run a tick
//   click X Y | type TEXT | scroll X Y AMOUNT   mouse and typing on the open screen
//   screen [FILE.png] print the open screen's widgets and the texts drawn; save the picture
//   tab | nametags    print the tab-list names / each player's name tag and score line
//   wait MS           wait while running queued tasks | quit
package standin.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;

public final class ClientMain {
	/** GLFW key codes of the named keys; a letter or digit is its own character code. */
	private static final Map<String, Integer> KEYS = Map.of("ESCAPE", 256, "ENTER", 257, "TAB", 258, "BACKSPACE", 259);

	private final Minecraft minecraft;
	private final PlayerTabOverlay tabList = new PlayerTabOverlay();
	private final AvatarRenderer avatarRenderer = new AvatarRenderer();

	private ClientMain(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public static void run(String[] args, Runnable initializeClient) throws IOException {
		Path gameDir = FabricLoader.getInstance().getGameDir();
		Files.createDirectories(gameDir.resolve("config"));
		Minecraft minecraft = new Minecraft(gameDir, System.getProperty("standin.username", "Player"));
		initializeClient.run();
		System.out.println("client started in " + gameDir);
		ClientMain client = new ClientMain(minecraft);
		try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : new BufferedReader(new InputStreamReader(System.in))) {
			minecraft.runTasks();
			for (String line = in.readLine(); line != null && !line.strip().equals("quit"); line = in.readLine()) {
				String[] command = line.strip().split("\\s+", 2);
				if (command[0].isEmpty() || command[0].startsWith("#")) {
					continue;
				}
				System.out.println("> " + line.strip());
				try {
					client.command(command[0], command.length > 1 ? command[1] : "");
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
				minecraft.runTasks();
			}
		}
		minecraft.stop();
		System.out.println("client stopped");
	}

	private void command(String name, String rest) throws Exception {
		String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (name) {
			case "join" -> {
				minecraft.join(List.of(args));
				System.out.println("joined; tab list: " + minecraft.getConnection().getOnlinePlayers().stream().map(info -> info.getProfile().name()).toList());
			}
			case "tick" -> {
				int count = args.length > 0 ? Integer.parseInt(args[0]) : 1;
				for (int i = 0; i < count; i++) {
					minecraft.tick();
				}
				System.out.println("ticked " + count);
			}
			case "key" -> {
				int key = KEYS.getOrDefault(args[0].toUpperCase(), (int) args[0].toUpperCase().charAt(0));
				for (int i = args.length > 1 ? Integer.parseInt(args[1]) : 1; i > 0; i--) {
					press(key);
				}
				minecraft.tick();
				System.out.println("screen: " + current());
			}
			case "click" -> {
				double x = Double.parseDouble(args[0]);
				double y = Double.parseDouble(args[1]);
				AbstractWidget target = screen().children().stream().filter(widget -> widget.isMouseOver(x, y)).findFirst().orElse(null);
				screen().mouseClicked(x, y);
				System.out.println((target == null ? "nothing there" : "clicked " + target) + "; screen: " + current());
			}
			case "type" -> {
				for (char typed : rest.toCharArray()) {
					screen().charTyped(typed);
				}
				System.out.println("typed into " + screen().getFocused());
			}
			case "scroll" -> {
				screen().mouseScrolled(Double.parseDouble(args[0]), Double.parseDouble(args[1]), 0, Double.parseDouble(args[2]));
				System.out.println("scrolled " + args[2]);
			}
			case "screen" -> printScreen(args.length > 0 ? Path.of(args[0]) : null);
			case "tab" -> {
				for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
					System.out.println("tab " + info.getProfile().name() + ": " + styled(tabList.getNameForDisplay(info)));
				}
			}
			case "nametags" -> {
				for (Player player : minecraft.level.players()) {
					AvatarRenderState state = new AvatarRenderState();
					avatarRenderer.extractRenderState(player, state, 0.0F);
					System.out.println("nametag " + player.getScoreboardName() + ": " + styled(state.nameTag) + " | score: " + styled(state.scoreText));
				}
			}
			case "wait" -> {
				long end = System.currentTimeMillis() + Long.parseLong(args[0]);
				while (System.currentTimeMillis() < end) {
					minecraft.runTasks();
					Thread.sleep(20);
				}
				System.out.println("waited " + args[0] + " ms");
			}
			default -> System.out.println("unknown command: " + name);
		}
	}

	/** A key goes to the open screen first; one it does not take reaches the key mappings. */
	private void press(int key) {
		Screen screen = minecraft.screen;
		if (screen == null || !screen.keyPressed(key) && !(screen.getFocused() instanceof EditBox)) {
			KeyMapping.click(key);
		}
	}

	private String current() {
		return minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName();
	}

	private Screen screen() {
		if (minecraft.screen == null) {
			throw new IllegalStateException("no screen is open");
		}
		return minecraft.screen;
	}

	private void printScreen(Path file) throws IOException {
		if (minecraft.screen == null) {
			System.out.println("screen: none");
			return;
		}
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.WIDTH, Minecraft.HEIGHT);
		minecraft.screen.extractRenderState(graphics, 0, 0, 0.0F);
		System.out.println("screen: " + current() + " \"" + minecraft.screen.getTitle().getString() + "\"");
		for (AbstractWidget widget : minecraft.screen.children()) {
			System.out.println("  widget " + widget);
		}
		for (String drawn : graphics.drawn()) {
			System.out.println("  " + drawn);
		}
		if (file != null) {
			ImageIO.write(graphics.image(), "png", file.toFile());
			System.out.println("saved " + file);
		}
	}

	/** The component's text, each coloured piece followed by its colour, as {#RRGGBB}. */
	private static String styled(Component component) {
		if (component == null) {
			return "none";
		}
		StringBuilder out = new StringBuilder();
		component.visit(Style.EMPTY, (style, text) -> {
			out.append(text);
			if (style.getColor() != null && !text.isEmpty()) {
				out.append('{').append(style.getColor()).append('}');
			}
		});
		return out.toString();
	}
}
