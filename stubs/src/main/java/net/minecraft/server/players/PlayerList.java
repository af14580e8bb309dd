// Stand-in for Minecraft's PlayerList (net.minecraft.server.players.PlayerList): the players on a
// server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Connects the player to the client end, adds it and fires JOIN. */
    public void placeNewPlayer(ServerPlayer player, ClientPacketListener client) {
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(player, client);
        client.connect(handler);
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server);
    }

    /**
     * Only drops the player from the list; Minecraft's remove also saves the player and tells
     * other clients that it left.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
