// Stand-in for Fabric Loader's Knot launcher: boots the real Mixin with our service and
// hands out the class loader that applies mixins at class load.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
    private static KnotClassLoader loader;
    private static boolean initialized;

    private Knot() {
    }

    /** Boots Mixin once and returns the Knot class loader; later calls return the same loader. */
    public static synchronized ClassLoader init() {
        if (initialized) {
            return loader;
        }
        // The service asks the loader which classes are already loaded while Mixin boots.
        loader = new KnotClassLoader(Knot.class.getClassLoader());
        System.setProperty("mixin.service", MixinServiceKnot.class.getName());
        MixinBootstrap.init();
        for (JsonObject mod : readModJsons()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        if (MixinServiceKnot.getTransformer() == null) {
            throw new IllegalStateException("Mixin did not offer a transformer factory to MixinServiceKnot");
        }
        initialized = true;
        return loader;
    }

    public static KnotClassLoader getLoader() {
        return loader;
    }

    /** Every fabric.mod.json on the class path; Gson comes from the parent, so Knot-loaded code reads them too. */
    public static List<JsonObject> readModJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = Knot.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream();
                        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return mods;
    }

    // MixinEnvironment.gotoPhase is package-private; Fabric's Knot calls it the same way.
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mixin failed to enter phase " + phase, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to phase " + phase, e);
        }
    }
}
