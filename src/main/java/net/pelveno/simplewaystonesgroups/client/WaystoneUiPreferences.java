package net.pelveno.simplewaystonesgroups.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

/**
 * Persists the user's last selected group and visibility option per world
 * (singleplayer world or multiplayer server).
 */
public final class WaystoneUiPreferences {

    private static final String FILE_NAME = "simplewaystonesgroups_ui.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The file holds a single JSON object that maps a world key to an Entry.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Entry>>() {}.getType();

    /** Sentinel for "All" group selection (not a real group name). */
    public static final String ALL_GROUP_KEY = "gui.waystonesgroups.all";

    public static final class Entry {
        public String group;
        public int visibility;

        /**
         * No-arg constructor gives defaults of All and visibility 0; Gson uses it for fields
         * missing from the file.
         */
        public Entry() {
            this.group = ALL_GROUP_KEY;
            this.visibility = 0;
        }

        public Entry(String group, int visibility) {
            this.group = group;
            this.visibility = visibility;
        }
    }

    /**
     * Returns a stable key for the current world/server, or null if not in a world.
     */
    public static String getCurrentWorldKey(Minecraft client) {
        if (client == null || client.level == null) {
            return null;
        }
        if (client.getCurrentServer() != null) {
            String addr = client.getCurrentServer().ip;
            // Server keys use the lower-cased address, so entries match whatever the address
            // capitalisation.
            return addr == null ? null : "server:" + addr.toLowerCase();
        }
        IntegratedServer server = client.getSingleplayerServer();
        if (server != null) {
            String name = server.getWorldData().getLevelName();
            // A blank or null level name falls back to one shared singleplayer key.
            return name != null && !name.isBlank() ? "sp:" + name : "sp:default";
        }
        return null;
    }

    private static Path getConfigPath() {
        // The config folder is created if missing; on failure the error is ignored and the later
        // write fails quietly.
        Path configDir = Minecraft.getInstance().gameDirectory.toPath().resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException ignored) {
        }
        return configDir.resolve(FILE_NAME);
    }

    private static Map<String, Entry> loadAll() {
        Path path = getConfigPath();
        if (!Files.isRegularFile(path)) {
            return new HashMap<>();
        }
        try {
            String json = Files.readString(path);
            Map<String, Entry> map = GSON.fromJson(json, MAP_TYPE);
            return map != null ? map : new HashMap<>();
        } catch (Exception ignored) {
            return new HashMap<>();
        }
    }

    private static void saveAll(Map<String, Entry> prefs) {
        try {
            Files.writeString(getConfigPath(), GSON.toJson(prefs));
        } catch (IOException ignored) {
        }
    }

    /**
     * Loads saved preferences for the current world. Returns empty if no world
     * or no saved entry.
     */
    public static Optional<Entry> load(Minecraft client) {
        String key = getCurrentWorldKey(client);
        if (key == null) {
            return Optional.empty();
        }
        Entry e = loadAll().get(key);
        return e != null ? Optional.of(e) : Optional.empty();
    }

    /**
     * Saves group and visibility for the current world. No-op if not in a world.
     */
    public static void save(Minecraft client, String group, int visibility) {
        String key = getCurrentWorldKey(client);
        if (key == null) {
            return;
        }
        // The whole file is read, changed and written again, so entries for other worlds are kept.
        Map<String, Entry> prefs = loadAll();
        // Null group becomes All; visibility is clamped to 0..2, so e.g. 5 is stored as 2.
        prefs.put(key, new Entry(group != null ? group : ALL_GROUP_KEY, Math.max(0, Math.min(2, visibility))));
        saveAll(prefs);
    }

    /**
     * If the saved group for the current world is not in the given set of group names,
     * resets the saved group to All (keeps visibility). No-op if not in a world,
     * no saved entry, or saved group is All or still present.
     */
    public static void clearGroupIfNoLongerPresent(Minecraft client, Set<String> presentGroupNames) {
        if (client == null || presentGroupNames == null) {
            return;
        }
        String key = getCurrentWorldKey(client);
        if (key == null) {
            return;
        }
        Optional<Entry> opt = load(client);
        if (opt.isEmpty()) {
            return;
        }
        Entry e = opt.get();
        // A null, blank or All group is never reset.
        if (e.group == null || e.group.isBlank() || ALL_GROUP_KEY.equals(e.group)) {
            return;
        }
        if (presentGroupNames.contains(e.group)) {
            return;
        }
        // Reloads the file instead of reusing the map from load() so every other entry is written
        // back unchanged.
        Map<String, Entry> prefs = loadAll();
        prefs.put(key, new Entry(ALL_GROUP_KEY, e.visibility));
        saveAll(prefs);
    }
}
