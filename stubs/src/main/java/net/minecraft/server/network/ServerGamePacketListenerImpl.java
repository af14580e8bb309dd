// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): the server
// end of a player's connection; in this one-process host it holds the client end directly.
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ClientPacketListener client() {
        return client;
    }
}
