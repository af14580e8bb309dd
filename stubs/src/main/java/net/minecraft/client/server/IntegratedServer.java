// Stand-in for Minecraft's IntegratedServer (net.minecraft.client.server.IntegratedServer): the
// singleplayer server inside the client.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer extends MinecraftServer {

    public IntegratedServer(Path worldFolder, WorldData worldData) {
        super(worldFolder, worldData);
    }
}
