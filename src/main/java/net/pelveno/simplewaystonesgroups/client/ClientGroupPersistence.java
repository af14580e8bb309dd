/*
 * Persists player group lists as one pretty-printed JSON file in the game directory's config
 * folder, keyed by the world key from WaystoneUiPreferences so each world keeps its own groups.
 * load and save both read the whole file through loadAll; save replaces only the current world's
 * entry and writes everything back through saveAll. UUIDs are stored as strings. Read, parse and
 * write errors are swallowed, so a missing or broken file reads as empty and a failed write is
 * silently lost.
 */
package net.pelveno.simplewaystonesgroups.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;

public final class ClientGroupPersistence {
	private static final String FILE_NAME = "simplewaystonesgroups_groups.json";
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * File shape: world key, then group name, then list of UUID strings.
	 */
	private static final Type MAP_TYPE = new TypeToken<Map<String, Map<String, List<String>>>>() {}.getType();

	public static Map<String, List<UUID>> load(Minecraft client) {
		String key = WaystoneUiPreferences.getCurrentWorldKey(client);
		// Without a world key there is nothing to look up, so an immutable empty map is returned.
		if (key == null) return Collections.emptyMap();
		Map<String, Map<String, List<String>>> all = loadAll();
		Map<String, List<String>> raw = all.get(key);
		if (raw == null || raw.isEmpty()) return Collections.emptyMap();
		Map<String, List<UUID>> out = new HashMap<>();
		for (Map.Entry<String, List<String>> e : raw.entrySet()) {
			List<UUID> uuids = new ArrayList<>();
			for (String s : e.getValue()) {
				try {
					// Malformed strings are skipped one by one, and the rest of the group still
					// loads.
					uuids.add(UUID.fromString(s));
				} catch (Exception ignored) {
				}
			}
			// Groups left with no valid UUIDs are dropped, so an empty group saved earlier does
			// not come back on load.
			if (!uuids.isEmpty()) {
				out.put(e.getKey(), uuids);
			}
		}
		return out;
	}

	public static void save(Minecraft client, Map<String, List<UUID>> groups) {
		String key = WaystoneUiPreferences.getCurrentWorldKey(client);
		if (key == null) return;
		// A null map stores an empty entry for this world, wiping its saved groups.
		if (groups == null) groups = Collections.emptyMap();
		Map<String, Map<String, List<String>>> all = loadAll();
		Map<String, List<String>> raw = groups.entrySet().stream()
				.collect(Collectors.toMap(
						Map.Entry::getKey,
						e -> e.getValue().stream().map(UUID::toString).toList()
				));
		all.put(key, raw);
		// Other worlds' entries survive because all holds the full file contents read just above.
		saveAll(all);
	}

	private static Path getConfigPath() {
		Path configDir = Minecraft.getInstance().gameDirectory.toPath().resolve("config");
		try {
			// Failure is ignored, so a later read or write on this path fails quietly instead.
			Files.createDirectories(configDir);
		} catch (Exception ignored) {
		}
		return configDir.resolve(FILE_NAME);
	}

	private static Map<String, Map<String, List<String>>> loadAll() {
		Path path = getConfigPath();
		if (!Files.isRegularFile(path)) {
			return new HashMap<>();
		}
		try {
			String json = Files.readString(path);
			Map<String, Map<String, List<String>>> map = GSON.fromJson(json, MAP_TYPE);
			// Gson returns null for an empty file, which is treated the same as a missing file.
			return map != null ? map : new HashMap<>();
		} catch (Exception ignored) {
			return new HashMap<>();
		}
	}

	private static void saveAll(Map<String, Map<String, List<String>>> data) {
		try {
			Files.writeString(getConfigPath(), GSON.toJson(data));
		} catch (Exception ignored) {
		}
	}
}
