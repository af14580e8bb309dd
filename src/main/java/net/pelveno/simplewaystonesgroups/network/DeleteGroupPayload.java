/*
 * Carries a single group name from client to server, asking that the group with that name be
 * deleted. Only the name is encoded, cut to at most 256 characters, and it is read back as one
 * string. The server matches the name only after trimming it, and it drops blank names without
 * replying.
 */
package net.pelveno.simplewaystonesgroups.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: delete a group by name. */
public record DeleteGroupPayload(String groupName) implements CustomPacketPayload {

    public static final Identifier IDENTIFIER = Identifier.fromNamespaceAndPath("simplewaystonesgroups", "delete_group");
    public static final CustomPacketPayload.Type<DeleteGroupPayload> TYPE = new CustomPacketPayload.Type<>(IDENTIFIER);
    private static final int MAX_LEN = 256;

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteGroupPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeUtf(trimTo(payload.groupName, MAX_LEN)),
            buf -> new DeleteGroupPayload(buf.readUtf())
    );

    /**
     * Maps null to "" and keeps the first max characters of longer names, so the encoder never
     * writes more than 256.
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
