// Stand-in for Waystones' WaystonesAPI (net.blay09.mods.waystones.api.WaystonesAPI).
package net.blay09.mods.waystones.api;

import java.util.List;

import net.blay09.mods.waystones.core.WaystoneStore;
import net.minecraft.server.MinecraftServer;

public final class WaystonesAPI {

    private WaystonesAPI() {
    }

    /** Every waystone of the server's world, whatever its visibility. */
    public static List<Waystone> getAllWaystones(MinecraftServer server) {
        return WaystoneStore.get(server).getAll();
    }
}
