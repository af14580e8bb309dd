/*
 * Carries a group name and a waystone UUID from client to server, asking that the waystone be
 * taken out of that group. The wire layout matches the add payload: the name, cut to 256
 * characters, followed by the UUID. Decoding reads the fields in that order. The server receiver
 * trims the name, skips blank names and replies with a fresh sync.
 */
package net.pelveno.simplewaystonesgroups.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: remove a waystone from a group. */
public record RemoveWaystoneFromGroupPayload(String groupName, UUID waystoneUid) implements CustomPacketPayload {

    public static final Identifier IDENTIFIER = Identifier.fromNamespaceAndPath("simplewaystonesgroups", "remove_from_group");
    public static final CustomPacketPayload.Type<RemoveWaystoneFromGroupPayload> TYPE = new CustomPacketPayload.Type<>(IDENTIFIER);
    private static final int MAX_LEN = 256;

    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveWaystoneFromGroupPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                // The name must be written before the UUID because the decoder reads the string
                // first.
                buf.writeUtf(trimTo(payload.groupName, MAX_LEN));
                UUIDUtil.STREAM_CODEC.encode(buf, payload.waystoneUid);
            },
            buf -> new RemoveWaystoneFromGroupPayload(buf.readUtf(), UUIDUtil.STREAM_CODEC.decode(buf))
    );

    /**
     * Null becomes "" and names longer than max keep their first max characters.
     */
    private static String trimTo(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
