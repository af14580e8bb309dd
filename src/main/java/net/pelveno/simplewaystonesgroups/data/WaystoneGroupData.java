/*
 * Stores waystone groups per player, as player UUID to group name to an ordered list of waystone
 * UUIDs, and persists them as saved data in the overworld's storage. get, the codec and the
 * fromNbt and writeNbt pair work as in the shared-group data, but under their own identifier. Only
 * createGroup, addWaystoneToGroup and setWaystonesOrder trim the group name. The lookups and
 * removals match the name exactly as given, so callers must pass the trimmed form that was stored.
 * Every mutator that changes the map calls setDirty so the storage writes the data.
 */
package net.pelveno.simplewaystonesgroups.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

public class WaystoneGroupData extends SavedData {
    private static final String DATA_NAME = "waystonesgroups_data";
    private static final String KEY_PLAYER_GROUPS = "player_groups";

    /**
     * The lookup is unused by fromNbt and writeNbt, so an empty provider satisfies the codec.
     */
    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(java.util.stream.Stream.empty());
    private static final com.mojang.serialization.Codec<WaystoneGroupData> CODEC =
        CompoundTag.CODEC.xmap(
            nbt -> fromNbt(nbt, EMPTY_LOOKUP),
            d -> {
                CompoundTag nbt = new CompoundTag();
                d.writeNbt(nbt, EMPTY_LOOKUP);
                return nbt;
            }
        );
    public static final SavedDataType<WaystoneGroupData> TYPE =
        new SavedDataType<>(
            Identifier.fromNamespaceAndPath("simplewaystonesgroups", DATA_NAME),
            WaystoneGroupData::new,
            CODEC,
            DataFixTypes.LEVEL
        );

    // Data layout: playerUUID -> groupName -> List<WaystoneUID>
    private final Map<UUID, Map<String, List<UUID>>> playerGroups = new HashMap<>();

    /**
     * Marking dirty here means every instance, including one built on load, is written at the next
     * save.
     */
    public WaystoneGroupData() {
        this.setDirty();
    }

    /**
     * With no overworld, the returned instance is detached from storage and its changes are never
     * persisted.
     */
    public static WaystoneGroupData get(net.minecraft.server.MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) return new WaystoneGroupData();
        SavedDataStorage storage = overworld.getDataStorage();
        return storage.computeIfAbsent(TYPE);
    }

    /**
     * Group names are taken as stored, without trimming.
     */
    public static WaystoneGroupData fromNbt(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        WaystoneGroupData data = new WaystoneGroupData();
        CompoundTag groupsNbt = nbt.getCompoundOrEmpty(KEY_PLAYER_GROUPS);
        for (String playerKey : groupsNbt.keySet()) {
            try {
                // A player key that is not a valid UUID throws here, and the outer catch skips
                // that player's whole entry.
                UUID playerUuid = UUID.fromString(playerKey);
                CompoundTag perPlayer = groupsNbt.getCompoundOrEmpty(playerKey);
                Map<String, List<UUID>> groups = new HashMap<>();
                for (String groupName : perPlayer.keySet()) {
                    var list = perPlayer.getListOrEmpty(groupName);
                    List<UUID> uids = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            uids.add(UUID.fromString(list.getStringOr(i, "")));
                        } catch (Exception ignored) {}
                    }
                    // Groups whose entries all fail to parse are dropped on load; a group saved
                    // empty, as createGroup makes it, is kept.
                    if (!uids.isEmpty() || list.isEmpty()) groups.put(groupName, uids);
                }
                // A player whose groups were all dropped is still stored, with an empty map.
                data.playerGroups.put(playerUuid, groups);
            } catch (Exception ignored) {}
        }
        return data;
    }

    /**
     * Writes one compound per player, keyed by the UUID string, holding each group as a list of
     * UUID strings.
     */
    public void writeNbt(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        CompoundTag groupsNbt = new CompoundTag();
        for (Map.Entry<UUID, Map<String, List<UUID>>> e : playerGroups.entrySet()) {
            CompoundTag perPlayer = new CompoundTag();
            for (Map.Entry<String, List<UUID>> ge : e.getValue().entrySet()) {
                ListTag list = new ListTag();
                for (UUID uid : ge.getValue()) list.add(StringTag.valueOf(uid.toString()));
                perPlayer.put(ge.getKey(), list);
            }
            groupsNbt.put(e.getKey().toString(), perPlayer);
        }
        nbt.put(KEY_PLAYER_GROUPS, groupsNbt);
    }

    public Set<String> getGroupNames(UUID playerUuid) {
        Map<String, List<UUID>> m = playerGroups.get(playerUuid);
        return m == null ? Collections.emptySet() : new HashSet<>(m.keySet());
    }

    /**
     * The lookup is not trimmed: asking for " Home" finds nothing when the group was stored as
     * "Home". Callers get a copy of the list.
     */
    public List<UUID> getWaystonesInGroup(UUID playerUuid, String groupName) {
        Map<String, List<UUID>> m = playerGroups.get(playerUuid);
        if (m == null) return Collections.emptyList();
        List<UUID> list = m.get(groupName);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /**
     * Creates the player's map on demand and keeps the members of an existing group.
     */
    public void createGroup(UUID playerUuid, String groupName) {
        if (groupName == null || groupName.isBlank()) return;
        playerGroups.computeIfAbsent(playerUuid, k -> new HashMap<>())
                .putIfAbsent(groupName.trim(), new ArrayList<>());
        this.setDirty();
    }

    /**
     * Marks the data dirty whenever the player has groups, even if the named group was absent. A
     * player left with no groups is pruned.
     */
    public void deleteGroup(UUID playerUuid, String groupName) {
        Map<String, List<UUID>> m = playerGroups.get(playerUuid);
        if (m != null) {
            m.remove(groupName);
            if (m.isEmpty()) playerGroups.remove(playerUuid);
            this.setDirty();
        }
    }

    /**
     * Trims the name and creates the player map and group as needed. Duplicate UUIDs are not
     * added.
     */
    public void addWaystoneToGroup(UUID playerUuid, String groupName, UUID waystoneUid) {
        if (groupName == null || groupName.isBlank()) return;
        List<UUID> list = playerGroups.computeIfAbsent(playerUuid, k -> new HashMap<>())
                .computeIfAbsent(groupName.trim(), k -> new ArrayList<>());
        if (!list.contains(waystoneUid)) list.add(waystoneUid);
        this.setDirty();
    }

    /**
     * Emptying a group deletes it, and deleting a player's last group removes the player entry
     * too.
     */
    public void removeWaystoneFromGroup(UUID playerUuid, String groupName, UUID waystoneUid) {
        Map<String, List<UUID>> m = playerGroups.get(playerUuid);
        if (m == null) return;
        List<UUID> list = m.get(groupName);
        if (list != null) {
            list.remove(waystoneUid);
            if (list.isEmpty()) m.remove(groupName);
            if (m.isEmpty()) playerGroups.remove(playerUuid);
            this.setDirty();
        }
    }

    /**
     * The new order is accepted only with the same size and the same set of UUIDs. For current
     * [A,B,C], [C,A,B] is stored, while [A,A,B] is rejected because {A,B} differs from {A,B,C}. A
     * copy of orderedIds is stored.
     */
    public void setWaystonesOrder(UUID playerUuid, String groupName, List<UUID> orderedIds) {
        if (groupName == null || groupName.isBlank() || orderedIds == null) return;
        Map<String, List<UUID>> m = playerGroups.get(playerUuid);
        if (m == null) return; // nothing to order
        List<UUID> current = m.get(groupName.trim());
        if (current == null || current.size() != orderedIds.size()) return; // safety: sizes must match
        // verify same elements
        if (!new HashSet<>(current).equals(new HashSet<>(orderedIds))) return;
        m.put(groupName.trim(), new ArrayList<>(orderedIds));
        this.setDirty();
    }

    /**
     * Relies on getWaystonesInGroup, so the group name must match the stored key exactly.
     */
    public boolean isWaystoneInGroup(UUID playerUuid, String groupName, UUID waystoneUid) {
        return getWaystonesInGroup(playerUuid, groupName).contains(waystoneUid);
    }
}
