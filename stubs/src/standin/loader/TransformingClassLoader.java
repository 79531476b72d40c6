// Stand-in of Fabric Loader's class loading for running the mod without the game: loads every class
// but the JDK's, ASM's, Mixin's and this loader's own from the classpath itself (child first) and
// passes it through the Mixin transformer.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends URLClassLoader {
	private static final List<String> PARENT_FIRST = List.of(
			"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.objectweb.asm.", "org.spongepowered.", "standin.loader.");

	static {
		registerAsParallelCapable();
	}

	private volatile IMixinTransformer transformer;

	TransformingClassLoader(URL[] classpath, ClassLoader parent) {
		super("standin", classpath, parent);
	}

	void setTransformer(IMixinTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (PARENT_FIRST.stream().anyMatch(name::startsWith)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				byte[] bytes = classBytes(name);
				if (bytes == null) {
					return super.loadClass(name, resolve);
				}
				if (transformer != null) {
					bytes = transformer.transformClassBytes(name, name, bytes);
				}
				loaded = defineClass(name, bytes, 0, bytes.length);
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}

	/** The untransformed bytes of a class on this loader's own classpath, or null. */
	byte[] classBytes(String name) throws ClassNotFoundException {
		URL url = findResource(name.replace('.', '/') + ".class");
		if (url == null) {
			return null;
		}
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
