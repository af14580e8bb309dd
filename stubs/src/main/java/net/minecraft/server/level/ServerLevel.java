// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level.ServerLevel): a dimension of the
// server, here only the holder of its saved data.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.SavedDataStorage;

public class ServerLevel {
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, SavedDataStorage dataStorage) {
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }
}
