// Stand-in of Fabric Loader for running the mod without the game: reads each fabric.mod.json on the
// classpath, applies its mixins configs with the real Mixin, then starts the stand-in client, which
// calls the client entry points once it exists.
package standin.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws Exception {
		List<URL> classpath = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classpath.add(Path.of(entry).toUri().toURL());
		}
		TransformingClassLoader loader = new TransformingClassLoader(classpath.toArray(URL[]::new), Main.class.getClassLoader());
		StandinMixinService.loader = loader;
		System.setProperty("mixin.service", StandinMixinService.class.getName());
		MixinBootstrap.init();

		List<String> entrypoints = new ArrayList<>();
		for (URL url : Collections.list(loader.findResources("fabric.mod.json"))) {
			JsonObject mod;
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mod = JsonParser.parseReader(reader).getAsJsonObject();
			}
			// Only client entry points are read, each as a bare class name; Fabric Loader also
			// runs main entry points first and accepts adapter objects.
			if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has("client")) {
				mod.getAsJsonObject("entrypoints").getAsJsonArray("client").forEach(name -> entrypoints.add(name.getAsString()));
			}
			if (mod.has("mixins")) {
				// Each element is read as a string; Fabric Loader also accepts objects with a
				// config and an environment.
				for (JsonElement config : mod.getAsJsonArray("mixins")) {
					Mixins.addConfiguration(config.getAsString());
				}
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		loader.setTransformer(StandinMixinService.createTransformer());

		Runnable initializeClient = () -> {
			for (String name : entrypoints) {
				try {
					Object entrypoint = loader.loadClass(name).getConstructor().newInstance();
					entrypoint.getClass().getMethod("onInitializeClient").invoke(entrypoint);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Could not start entry point " + name, e);
				}
			}
		};
		loader.loadClass("standin.client.ClientMain").getMethod("run", String[].class, Runnable.class)
				.invoke(null, args, initializeClient);
		System.exit(0);
	}
}
