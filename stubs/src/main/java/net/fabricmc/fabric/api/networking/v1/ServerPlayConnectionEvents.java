// Stand-in for Fabric API's ServerPlayConnectionEvents (net.fabricmc.fabric.api.networking.v1).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    /** Fires when a player has joined the server and can be sent payloads. */
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> listeners.forEach(l -> l.onPlayReady(handler, sender, server)));

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }
}
