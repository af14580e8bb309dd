// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): the client end
// of the connection; in this one-process host it holds the server end directly.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void connect(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    public ServerGamePacketListenerImpl server() {
        return server;
    }

    public void receive(Identifier id, byte[] bytes) {
        ClientPlayNetworking.receive(minecraft, id, bytes);
    }

    public void receiveChat(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }

    /** Sends a chat command; the server runs it on its thread as the player. */
    public void sendCommand(String command) {
        ServerPlayer player = server.getPlayer();
        player.getServer().execute(() -> player.getServer().getCommands()
                .performPrefixedCommand(player.createCommandSourceStack(), command));
    }
}
