// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level.ServerPlayer): a player as the
// server sees it, with its connection to the client.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {
    private final MinecraftServer server;
    private final UUID uuid;
    private final String name;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Sends a chat line to this player's client. */
    public void sendSystemMessage(Component message) {
        connection.client().receiveChat(message);
    }

    /** The only player is the owner of a singleplayer world with commands allowed: operator level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, 4);
    }
}
