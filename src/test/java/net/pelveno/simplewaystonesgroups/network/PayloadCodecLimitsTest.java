/*
 * Encodes payloads into a fresh Netty-backed buffer and decodes them again to check the codecs'
 * size limits. On encode, group names are cut to 256 characters and a null name is written as
 * empty. Waystone lists are cut to 2048 ids and sync maps to 256 groups. Decode accepts longer
 * names but clamps list counts, which the tests show by writing raw bytes into the buffer.
 */
package net.pelveno.simplewaystonesgroups.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import io.netty.buffer.Unpooled;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecLimitsTest {
    /**
     * LONG has 300 characters, and CUT is its first 256, the length that encode keeps.
     */
    private static final String LONG = "n".repeat(300);
    private static final String CUT = LONG.substring(0, 256);

    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer());
    }

    /** Encodes and decodes; the decoder must read exactly what was written. */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = buffer();
        codec.encode(buf, payload);
        T out = codec.decode(buf);
        // An empty reader shows that the counts the encoder wrote match exactly what the decoder
        // consumed.
        assertFalse(buf.unwrap().isReadable(), "bytes left over");
        return out;
    }

    private static List<UUID> uuids(int n) {
        return Stream.generate(UUID::randomUUID).limit(n).toList();
    }

    @Test
    void groupNamesAreCutTo256OnEncodeOnly() {
        UUID w = UUID.randomUUID();
        assertEquals(CUT, roundTrip(CreateGroupPayload.CODEC, new CreateGroupPayload(LONG)).groupName());
        assertEquals(CUT, roundTrip(DeleteGroupPayload.CODEC, new DeleteGroupPayload(LONG)).groupName());
        assertEquals(new AddWaystoneToGroupPayload(CUT, w), roundTrip(AddWaystoneToGroupPayload.CODEC, new AddWaystoneToGroupPayload(LONG, w)));
        // A null name is written as an empty string.
        assertEquals(new AddWaystoneToGroupPayload("", w), roundTrip(AddWaystoneToGroupPayload.CODEC, new AddWaystoneToGroupPayload(null, w)));
        assertEquals(new RemoveWaystoneFromGroupPayload(CUT, w), roundTrip(RemoveWaystoneFromGroupPayload.CODEC, new RemoveWaystoneFromGroupPayload(LONG, w)));
        assertEquals(CUT, roundTrip(ReorderWaystonesPayload.CODEC, new ReorderWaystonesPayload(LONG, List.of())).groupName());

        Map<String, List<UUID>> named = new HashMap<>();
        named.put(LONG, List.of(w));
        // A null key becomes "" and a null list becomes an empty list, and the null server map
        // decodes as an empty map.
        named.put(null, null);
        SyncDataPayload sync = roundTrip(SyncDataPayload.CODEC, new SyncDataPayload(named, null));
        assertEquals(Map.of(CUT, List.of(w), "", List.of()), sync.playerGroups());
        assertEquals(Map.of(), sync.serverGroups());

        // A longer name from another sender is taken as it comes.
        RegistryFriendlyByteBuf buf = buffer();
        // Writing with writeUtf directly bypasses the cut that encode applies.
        buf.writeUtf(LONG);
        assertEquals(LONG, CreateGroupPayload.CODEC.decode(buf).groupName());
    }

    @Test
    void waystoneListsStopAt2048AndSyncMapsAt256Groups() {
        // 3000 ids exceed the 2048 cap, so only the first 2048 arrive, in their original order.
        List<UUID> ids = uuids(3000);
        assertEquals(ids.subList(0, 2048), roundTrip(ReorderWaystonesPayload.CODEC, new ReorderWaystonesPayload("G", ids)).orderedIds());

        Map<String, List<UUID>> many = IntStream.range(0, 300).boxed()
                .collect(Collectors.toMap(i -> "g" + i, i -> List.of()));
        SyncDataPayload sync = roundTrip(SyncDataPayload.CODEC, new SyncDataPayload(Map.of("Big", ids), many));
        assertEquals(ids.subList(0, 2048), sync.playerGroups().get("Big"));
        assertEquals(256, sync.serverGroups().size());

        // Decode clamps a larger count and leaves the rest unread (intended).
        RegistryFriendlyByteBuf buf = buffer();
        buf.writeUtf("G");
        // The buffer declares 2049 ids and holds 2049 ids. Decode reads 2048 of them and leaves
        // one UUID, 16 bytes, in the buffer.
        buf.writeVarInt(2049);
        uuids(2049).forEach(id -> UUIDUtil.STREAM_CODEC.encode(buf, id));
        assertEquals(2048, ReorderWaystonesPayload.CODEC.decode(buf).orderedIds().size());
        assertEquals(16, buf.unwrap().readableBytes());
    }
}
