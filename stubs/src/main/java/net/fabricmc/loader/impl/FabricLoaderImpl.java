// Stand-in for Fabric Loader's FabricLoaderImpl: runs the mods' "main" and "client" entrypoints
// from fabric.mod.json. Loaded through Knot, so the entrypoint classes get their mixins.
package net.fabricmc.loader.impl;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.launch.knot.Knot;

public final class FabricLoaderImpl {
    private static boolean entrypointsInvoked;

    private FabricLoaderImpl() {
    }

    /** Runs every mod's main, then client entrypoints; only the first call per JVM does anything. */
    public static synchronized void invokeEntrypoints() {
        if (entrypointsInvoked) {
            return;
        }
        entrypointsInvoked = true;
        List<JsonObject> mods = Knot.readModJsons();
        for (String name : entrypoints(mods, "main")) {
            ((ModInitializer) instantiate(name)).onInitialize();
        }
        for (String name : entrypoints(mods, "client")) {
            ((ClientModInitializer) instantiate(name)).onInitializeClient();
        }
    }

    private static List<String> entrypoints(List<JsonObject> mods, String key) {
        List<String> names = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(key)) {
                for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                    names.add(name.getAsString());
                }
            }
        }
        return names;
    }

    private static Object instantiate(String name) {
        try {
            // Only a class name with a no-argument constructor works here; Fabric Loader also
            // accepts field and method references.
            return Class.forName(name, true, FabricLoaderImpl.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + name, e);
        }
    }
}
