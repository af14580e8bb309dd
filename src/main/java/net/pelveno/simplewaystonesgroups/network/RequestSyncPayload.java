/*
 * Empty client-to-server message asking the server to resend the player's group data. It has no
 * fields, so StreamCodec.unit writes no bytes and decoding yields the one shared instance. The
 * server answers it through sendSyncToPlayer with a SyncDataPayload.
 */
package net.pelveno.simplewaystonesgroups.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: request current group data. Server responds with {@link SyncDataPayload}. */
public record RequestSyncPayload() implements CustomPacketPayload {

    public static final Identifier IDENTIFIER = Identifier.fromNamespaceAndPath("simplewaystonesgroups", "request_sync");
    public static final CustomPacketPayload.Type<RequestSyncPayload> TYPE = new CustomPacketPayload.Type<>(IDENTIFIER);
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSyncPayload> CODEC = StreamCodec.unit(new RequestSyncPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
