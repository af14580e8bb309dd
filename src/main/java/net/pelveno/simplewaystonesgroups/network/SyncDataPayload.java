/*
 * Carries a full snapshot of group data from server to client. The snapshot holds the player's own
 * groups and the shared server groups, each as a map from group name to an ordered list of
 * waystone UUIDs. write encodes the two maps back to back and read decodes them in the same order,
 * so the player map always comes first on the wire. Each map is written as a VarInt group count;
 * each group then follows as its name, a VarInt UUID count and those UUIDs.
 */
package net.pelveno.simplewaystonesgroups.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → Client: full sync of player and server groups. */
public record SyncDataPayload(
        Map<String, List<UUID>> playerGroups,
        Map<String, List<UUID>> serverGroups
) implements CustomPacketPayload {

    /** All groups as player groups, no server groups. */
    public SyncDataPayload(Map<String, List<UUID>> playerGroups) {
        // Supplying an empty map keeps serverGroups non-null for callers that only have player
        // groups.
        this(playerGroups, Map.of());
    }

    public static final Identifier IDENTIFIER = Identifier.fromNamespaceAndPath("simplewaystonesgroups", "sync_data");
    public static final CustomPacketPayload.Type<SyncDataPayload> TYPE = new CustomPacketPayload.Type<>(IDENTIFIER);
    private static final int MAX_GROUP_LEN = 256;
    /**
     * Encode limits: 256 groups per map, 256 characters per name and 2048 UUIDs per group.
     */
    private static final int MAX_GROUPS = 256;
    private static final int MAX_WAYSTONES_PER_GROUP = 2048;

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncDataPayload> CODEC = StreamCodec.ofMember(
            SyncDataPayload::write,
            SyncDataPayload::read
    );

    private static void writeMap(RegistryFriendlyByteBuf buf, Map<String, List<UUID>> groups) {
        Map<String, List<UUID>> map = groups != null ? groups : Map.of();
        // The count written uses the same cap as the break below. A 300-group map writes 256 and
        // is followed by exactly 256 groups; the map's iteration order decides which groups are
        // kept.
        buf.writeVarInt(Math.min(map.size(), MAX_GROUPS));
        int gCount = 0;
        for (Map.Entry<String, List<UUID>> e : map.entrySet()) {
            if (gCount++ >= MAX_GROUPS) break;
            buf.writeUtf(trimTo(e.getKey(), MAX_GROUP_LEN));
            List<UUID> uids = e.getValue();
            // A null list is written as a count of 0 with nothing after it. A 3000-entry list is
            // written as 2048 followed by its first 2048 UUIDs.
            buf.writeVarInt(uids != null ? Math.min(uids.size(), MAX_WAYSTONES_PER_GROUP) : 0);
            if (uids != null) {
                int n = 0;
                for (UUID u : uids) {
                    if (n++ >= MAX_WAYSTONES_PER_GROUP) break;
                    UUIDUtil.STREAM_CODEC.encode(buf, u);
                }
            }
        }
    }

    private static Map<String, List<UUID>> readMap(RegistryFriendlyByteBuf buf) {
        int groupCount = buf.readVarInt();
        // The groups are rebuilt into a HashMap, so their order is not kept across the wire; the
        // order within each UUID list is kept.
        Map<String, List<UUID>> out = new HashMap<>();
        for (int i = 0; i < groupCount; i++) {
            String groupName = buf.readUtf();
            // The same 2048 cap as the encoder, so a count written by writeMap passes through
            // unchanged.
            int n = Math.min(buf.readVarInt(), MAX_WAYSTONES_PER_GROUP);
            List<UUID> uids = new ArrayList<>();
            for (int j = 0; j < n; j++) uids.add(UUIDUtil.STREAM_CODEC.decode(buf));
            out.put(groupName, uids);
        }
        return out;
    }

    private static void write(SyncDataPayload payload, RegistryFriendlyByteBuf buf) {
        writeMap(buf, payload.playerGroups);
        // A null server map is encoded as an empty map, so read always finds two maps in the
        // buffer.
        writeMap(buf, payload.serverGroups != null ? payload.serverGroups : Map.of());
    }

    private static SyncDataPayload read(RegistryFriendlyByteBuf buf) {
        Map<String, List<UUID>> playerGroups = readMap(buf);
        Map<String, List<UUID>> serverGroups = readMap(buf);
        return new SyncDataPayload(playerGroups, serverGroups);
    }

    /**
     * Returns "" for null keys and otherwise keeps at most max characters, so writeUtf always
     * receives a string.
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
