// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1):
// payloads between the client and the server it is connected to.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        ClientPacketListener connection = client != null ? client.getConnection() : null;
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        byte[] bytes = PayloadTypeRegistry.serverboundPlay().encode(payload);
        // Delivered to the server within this call, unlike Fabric, which sends a packet over the
        // connection.
        ServerPlayNetworking.receive(connection.server().getPlayer(), payload.type().id(), bytes);
    }

    /** The client end of the connection hands each received payload here, on the network thread. */
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, Identifier id, byte[] bytes) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(id, bytes);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        // Runs on the calling thread, while Fabric runs play payload handlers on the client
        // thread.
        if (handler != null) handler.receive(payload, new Context(client));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
