/*
 * Keeps one world-wide map from group name to an ordered list of waystone UUIDs and persists it as
 * saved data in the overworld's storage. get loads the stored instance or creates one, and the
 * codec converts it to and from a compound tag through fromNbt and writeNbt. Every method that
 * takes a group name trims it first, so stored keys never carry surrounding spaces. Every mutator
 * that changes the map calls setDirty so the storage writes the data at the next save.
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

public class ServerSharedGroupData extends SavedData {
    private static final String DATA_NAME = "server_shared_groups";
    private static final String KEY_GROUPS = "groups";

    /**
     * Neither fromNbt nor writeNbt reads its lookup argument, so an empty registry provider is
     * enough for the codec.
     */
    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(java.util.stream.Stream.empty());
    private static final com.mojang.serialization.Codec<ServerSharedGroupData> CODEC =
        CompoundTag.CODEC.xmap(
            nbt -> fromNbt(nbt, EMPTY_LOOKUP),
            d -> {
                CompoundTag nbt = new CompoundTag();
                d.writeNbt(nbt, EMPTY_LOOKUP);
                return nbt;
            }
        );
    /**
     * The default constructor supplies a fresh instance when nothing is stored yet, and the codec
     * handles existing data.
     */
    public static final SavedDataType<ServerSharedGroupData> TYPE =
        new SavedDataType<>(
            Identifier.fromNamespaceAndPath("simplewaystonesgroups", DATA_NAME),
            ServerSharedGroupData::new,
            CODEC,
            DataFixTypes.LEVEL
        );

    // World-wide shared groups: groupName -> List<WaystoneUID>
    private final Map<String, List<UUID>> sharedGroups = new HashMap<>();

    /**
     * Marking dirty here means every new instance, including one rebuilt by fromNbt on load, is
     * written at the next save.
     */
    public ServerSharedGroupData() {
        this.setDirty();
    }

    /**
     * When the overworld is null the returned instance is not attached to any storage, so changes
     * made to it are never saved.
     */
    public static ServerSharedGroupData get(net.minecraft.server.MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) return new ServerSharedGroupData();
        SavedDataStorage storage = overworld.getDataStorage();
        return storage.computeIfAbsent(TYPE);
    }

    /**
     * Blank names are skipped. Entries that are missing or not valid UUID strings are dropped
     * silently, because a missing entry reads as "" and fails to parse. A group left with no valid
     * entries is still kept as an empty list.
     */
    public static ServerSharedGroupData fromNbt(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        ServerSharedGroupData data = new ServerSharedGroupData();
        CompoundTag groupsNbt = nbt.getCompoundOrEmpty(KEY_GROUPS);
        for (String groupName : groupsNbt.keySet()) {
            if (groupName == null || groupName.isBlank()) continue;
            ListTag list = groupsNbt.getListOrEmpty(groupName);
            List<UUID> uids = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                try { uids.add(UUID.fromString(list.getStringOr(i, ""))); } catch (Exception ignored) {}
            }
            // Trimming can map two stored keys to one name, such as "A" and " A"; the one iterated
            // later overwrites the other.
            data.sharedGroups.put(groupName.trim(), uids);
        }
        return data;
    }

    /**
     * Each group becomes a list of UUID strings under its name, so empty groups are written as
     * empty lists and survive a reload.
     */
    public void writeNbt(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        CompoundTag groupsNbt = new CompoundTag();
        for (Map.Entry<String, List<UUID>> e : sharedGroups.entrySet()) {
            ListTag list = new ListTag();
            for (UUID uid : e.getValue()) list.add(StringTag.valueOf(uid.toString()));
            groupsNbt.put(e.getKey(), list);
        }
        nbt.put(KEY_GROUPS, groupsNbt);
    }

    public Set<String> getGroupNames() { return new HashSet<>(sharedGroups.keySet()); }

    public List<UUID> getWaystonesInGroup(String groupName) {
        List<UUID> list = sharedGroups.get(groupName != null ? groupName.trim() : null);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /**
     * putIfAbsent keeps the members of an existing group, but the data is marked dirty either way.
     */
    public void createGroup(String groupName) {
        if (groupName == null || groupName.isBlank()) return;
        sharedGroups.putIfAbsent(groupName.trim(), new ArrayList<>());
        this.setDirty();
    }

    /**
     * A null name looks up the null key, which is never stored, so nothing is removed and nothing
     * is marked dirty.
     */
    public void deleteGroup(String groupName) {
        if (sharedGroups.remove(groupName != null ? groupName.trim() : null) != null) {
            this.setDirty();
        }
    }

    /**
     * The list moves to the new key, and any group already stored under the new name is replaced
     * by it. Renaming a group to its own name removes it and puts it back unchanged.
     */
    public void renameGroup(String oldName, String newName) {
        if (oldName == null || newName == null) return;
        String o = oldName.trim();
        String n = newName.trim();
        if (o.isEmpty() || n.isEmpty()) return;
        List<UUID> list = sharedGroups.remove(o);
        if (list == null) return;
        sharedGroups.put(n, list);
        this.setDirty();
    }

    /**
     * The group is created on demand, and the contains check keeps each UUID at most once per
     * group.
     */
    public void addWaystone(String groupName, UUID waystoneUid) {
        if (groupName == null || groupName.isBlank()) return;
        List<UUID> list = sharedGroups.computeIfAbsent(groupName.trim(), k -> new ArrayList<>());
        if (!list.contains(waystoneUid)) list.add(waystoneUid);
        this.setDirty();
    }

    /**
     * Removing the last member deletes the group itself. The data is marked dirty whenever the
     * group exists, even if the UUID was not in it.
     */
    public void removeWaystone(String groupName, UUID waystoneUid) {
        List<UUID> list = groupName != null ? sharedGroups.get(groupName.trim()) : null;
        if (list != null) {
            list.remove(waystoneUid);
            if (list.isEmpty()) sharedGroups.remove(groupName.trim());
            this.setDirty();
        }
    }

    /**
     * The group survives as an empty list and the old member count is returned: a group of 3
     * returns 3 and then holds none.
     */
    public int clearWaystonesInGroup(String groupName) {
        if (groupName == null || groupName.isBlank()) return 0;
        List<UUID> list = sharedGroups.get(groupName.trim());
        if (list == null) return 0;
        int count = list.size();
        sharedGroups.put(groupName.trim(), new ArrayList<>());
        this.setDirty();
        return count;
    }

    /**
     * Returns how many groups were removed and marks the data dirty only if there were any.
     */
    public int deleteAllGroups() {
        int count = sharedGroups.size();
        if (count > 0) {
            sharedGroups.clear();
            this.setDirty();
        }
        return count;
    }

    public boolean hasGroup(String groupName) {
        return groupName != null && sharedGroups.containsKey(groupName.trim());
    }
}
