package dev.drarilix.tiertagger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.services.TierListServer;

/**
 * Runs the mod as its users do: the stand-in loader and client in a child JVM, in a game directory
 * of its own, pointed at the stand-in tier-list services. Returns what the client printed.
 */
final class StandinClient {
	private StandinClient() {
	}

	static String run(Path gameDir, TierListServer services, String... commands) throws IOException, InterruptedException {
		Path ipc = Files.createDirectories(gameDir.resolve("ipc"));
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classpath,
				"-Dstandin.gameDir=" + gameDir.toAbsolutePath(),
				"-Dabsolute-tier-tagger.api.base=" + (services == null ? "http://127.0.0.1:9" : services.baseUrl()),
				"standin.loader.Main")
				.directory(gameDir.toFile())
				.redirectErrorStream(true);
		builder.environment().put("XDG_RUNTIME_DIR", ipc.toAbsolutePath().toString());
		Process process = builder.start();
		process.getOutputStream().write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
		assertTrue(output.contains("client stopped"), output);
		return output;
	}

	static TierListServer services() throws IOException {
		return TierListServer.start(Path.of("stubs/players.json"), 0);
	}

	static JsonObject config(Path gameDir) throws IOException {
		return JsonParser.parseString(Files.readString(gameDir.resolve("config/absolute-tier-tagger.json"))).getAsJsonObject();
	}

	static void writeConfig(Path gameDir, String json) throws IOException {
		Files.createDirectories(gameDir.resolve("config"));
		Files.writeString(gameDir.resolve("config/absolute-tier-tagger.json"), json);
	}

	/** What each run of a command printed, in order: the lines between its echo and the next command. */
	static List<List<String>> outputs(String output, String command) {
		List<List<String>> found = new ArrayList<>();
		for (String block : output.split("\n> ")) {
			if (block.startsWith(command + "\n")) {
				found.add(block.lines().skip(1).toList());
			}
		}
		assertTrue(!found.isEmpty(), "no command " + command + " in\n" + output);
		return found;
	}

	/** The screen each key press or click left open, in order. */
	static List<String> screens(String output) {
		return output.lines().filter(line -> line.startsWith("screen: ") || line.startsWith("clicked "))
				.map(line -> line.substring(line.lastIndexOf("screen: ") + 8).split(" ")[0]).toList();
	}
}
