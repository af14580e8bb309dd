// Stand-in for Fabric Loader's KnotClassLoader: defines the game's and mods' classes itself,
// passing each through Mixin's transformer; platform and tooling classes come from the parent.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClassLoader extends ClassLoader {
    private static final String[] PARENT_PREFIXES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "org.slf4j.", "com.google.gson.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "net.fabricmc.loader.impl.launch.",
    };

    static {
        registerAsParallelCapable();
    }

    KnotClassLoader(ClassLoader parent) {
        super("knot", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_PREFIXES) {
            if (name.startsWith(prefix)) {
                return getParent().loadClass(name);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = getRawClassBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        IMixinTransformer transformer = MixinServiceKnot.getTransformer();
        if (transformer == null) {
            throw new IllegalStateException("Knot has no Mixin transformer yet; call Knot.init() first: " + name);
        }
        // Mixin errors propagate: a class is never defined without its mixins.
        bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    boolean isClassLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** Untransformed bytes of a class (binary or internal name), or null if the parent has none. */
    byte[] getRawClassBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
