/*
 * Carries a group name and a waystone UUID from client to server, asking that the waystone be
 * added to that group. The codec writes the name first, cut to at most 256 characters, and then
 * the UUID. Decoding reads the two back in that same order, so the encode and decode lambdas must
 * always change together.
 */
package net.pelveno.simplewaystonesgroups.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: add a waystone to a group. */
public record AddWaystoneToGroupPayload(String groupName, UUID waystoneUid) implements CustomPacketPayload {

    /**
     * Client and server must register this same identifier for the payload to be routed to the
     * receiver that ModPackets installs.
     */
    public static final Identifier IDENTIFIER = Identifier.fromNamespaceAndPath("simplewaystonesgroups", "add_to_group");
    public static final CustomPacketPayload.Type<AddWaystoneToGroupPayload> TYPE = new CustomPacketPayload.Type<>(IDENTIFIER);
    private static final int MAX_LEN = 256;

    public static final StreamCodec<RegistryFriendlyByteBuf, AddWaystoneToGroupPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                // A null name is sent as an empty string, and a 300-character name is sent as its
                // first 256 characters.
                buf.writeUtf(trimTo(payload.groupName, MAX_LEN));
                UUIDUtil.STREAM_CODEC.encode(buf, payload.waystoneUid);
            },
            buf -> new AddWaystoneToGroupPayload(buf.readUtf(), UUIDUtil.STREAM_CODEC.decode(buf))
    );

    /**
     * Returns "" for null so that writeUtf never receives null, and otherwise keeps only the first
     * max characters.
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
