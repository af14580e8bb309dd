// Stand-in for Fabric Loader's KnotClient entry point: boots Knot, then starts the game's
// client main class through the Knot class loader.
package net.fabricmc.loader.impl.launch.knot;

import java.lang.reflect.InvocationTargetException;

public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader loader = Knot.init();
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> main = Class.forName("net.minecraft.client.main.Main", true, loader);
        try {
            main.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
