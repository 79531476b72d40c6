// Stand-in of Minecraft's Language for running the mod without the game: English strings from
// every assets/<namespace>/lang/en_us.json in the classpath folders.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

/**
 * Loads every en_us.json found under assets on the classpath once, at the first getInstance, and
 * fills %s and %N$s placeholders; unlike Minecraft's translations, %% stays as written instead of
 * becoming one percent sign.
 */
public final class Language {
	private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
	private static Language instance;

	private final Map<String, String> strings = new HashMap<>();

	private Language() {
		try {
			Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
			while (roots.hasMoreElements()) {
				try (Stream<Path> namespaces = Files.list(Path.of(roots.nextElement().toURI()))) {
					for (Path file : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
						try (Reader reader = Files.newBufferedReader(file)) {
							JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
							json.entrySet().forEach(entry -> strings.put(entry.getKey(), entry.getValue().getAsString()));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not read the language files", e);
		}
	}

	public static synchronized Language getInstance() {
		if (instance == null) {
			instance = new Language();
		}
		return instance;
	}

	/** The string for a key with each %s (or %N$s) filled from the arguments; the key itself when unknown. */
	public String format(String key, Object... args) {
		String pattern = strings.getOrDefault(key, key);
		Matcher matcher = ARGUMENT.matcher(pattern);
		StringBuilder out = new StringBuilder();
		int next = 0;
		while (matcher.find()) {
			int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
			Object arg = index < args.length ? args[index] : "";
			String text = arg instanceof Component component ? component.getString() : String.valueOf(arg);
			matcher.appendReplacement(out, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(out);
		return out.toString();
	}
}
