// Stand-in for Minecraft's SavedDataStorage (net.minecraft.world.level.storage): a level's saved
// data, kept in memory and written as data/<namespace>/<path>.json under the world folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(SavedDataStorage.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public SavedDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(SavedDataType<?> type) {
        // Data is stored as pretty-printed JSON here, while Minecraft stores saved data as
        // compressed NBT .dat files.
        return dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    /** The loaded data of the type; else the saved file read through its codec; else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            data = read(type);
            if (data == null) {
                data = type.constructor().get();
            }
            cache.put(type, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path path = file(type);
        if (!Files.isRegularFile(path)) return null;
        try {
            // The type's data fix type is ignored, while Minecraft runs old data through its data
            // fixers before decoding.
            return type.codec().decode(Tag.fromJson(JsonParser.parseString(Files.readString(path))));
        } catch (Exception e) {
            LOGGER.error("Error loading saved data: {}", type.id(), e);
            return null;
        }
    }

    /** Writes every dirty entry and marks it clean. */
    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        // Each write runs in turn on the calling thread, while Minecraft writes in the background
        // and this method waits for it.
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            SavedDataType<SavedData> type = (SavedDataType<SavedData>) e.getKey();
            try {
                Path path = file(type);
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(type.codec().encode(e.getValue()).toJson()));
                e.getValue().setDirty(false);
            } catch (IOException ex) {
                LOGGER.error("Could not save data {}", type.id(), ex);
            }
        }
    }
}
