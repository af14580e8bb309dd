/*
 * Carries a group name and an ordered list of waystone UUIDs from client to server, giving the new
 * order of that group. The codec writes the name cut to 256 characters, then a VarInt count, then
 * that many UUIDs, and the decoder reads the same layout. Both sides cap the list at 2048 entries,
 * so an oversized list is shortened rather than rejected.
 */
package net.pelveno.simplewaystonesgroups.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: set the order of waystones in a group. */
public record ReorderWaystonesPayload(String groupName, List<UUID> orderedIds) implements CustomPacketPayload {

    public static final Identifier IDENTIFIER = Identifier.fromNamespaceAndPath("simplewaystonesgroups", "reorder_waystones");
    public static final CustomPacketPayload.Type<ReorderWaystonesPayload> TYPE = new CustomPacketPayload.Type<>(IDENTIFIER);
    private static final int MAX_GROUP_LEN = 256;
    private static final int MAX_WAYSTONES = 2048;

    public static final StreamCodec<RegistryFriendlyByteBuf, ReorderWaystonesPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeUtf(trimTo(payload.groupName, MAX_GROUP_LEN));
                // A null list is encoded as a count of 0 with no UUIDs after it.
                List<UUID> ids = payload.orderedIds != null ? payload.orderedIds : List.of();
                // The count must match the number of UUIDs that follow. For 3000 ids, it writes
                // 2048, and the loop below stops after 2048, keeping the stream aligned.
                buf.writeVarInt(Math.min(ids.size(), MAX_WAYSTONES));
                int n = 0;
                for (UUID id : ids) {
                    // n is compared and then incremented, so exactly MAX_WAYSTONES UUIDs get
                    // through before the break.
                    if (n++ >= MAX_WAYSTONES) break;
                    UUIDUtil.STREAM_CODEC.encode(buf, id);
                }
            },
            buf -> {
                String groupName = buf.readUtf();
                // Clamping bounds the loop and the list size; the encoder above never writes a
                // count greater than 2048.
                int count = Math.min(buf.readVarInt(), MAX_WAYSTONES);
                List<UUID> ids = new ArrayList<>();
                for (int i = 0; i < count; i++) ids.add(UUIDUtil.STREAM_CODEC.decode(buf));
                return new ReorderWaystonesPayload(groupName, ids);
            }
    );

    private static String trimTo(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
