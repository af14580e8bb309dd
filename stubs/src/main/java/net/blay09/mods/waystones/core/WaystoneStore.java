// Stand-in for Waystones' waystone storage (net.blay09.mods.waystones.core): the world's waystones
// and who activated them, kept as saved data of the overworld.
package net.blay09.mods.waystones.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class WaystoneStore extends SavedData {
    public static final SavedDataType<WaystoneStore> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("waystones", "waystones"), WaystoneStore::new,
            CompoundTag.CODEC.xmap(WaystoneStore::load, WaystoneStore::save), DataFixTypes.LEVEL);

    private final Map<UUID, WaystoneImpl> waystones = new LinkedHashMap<>();
    private final Map<UUID, Set<UUID>> activatedBy = new LinkedHashMap<>();

    public static WaystoneStore get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Places a new waystone, activated for the given player. */
    public WaystoneImpl place(String name, WaystoneVisibility visibility, UUID player) {
        WaystoneImpl waystone = new WaystoneImpl(UUID.randomUUID(), name, visibility);
        waystones.put(waystone.uid(), waystone);
        activatedBy.computeIfAbsent(waystone.uid(), k -> new HashSet<>()).add(player);
        setDirty();
        return waystone;
    }

    public List<Waystone> getAll() {
        return new ArrayList<>(waystones.values());
    }

    /** The waystones a player's list shows: global ones and those the player activated. */
    public List<Waystone> getWaystonesFor(UUID player) {
        List<Waystone> out = new ArrayList<>();
        for (WaystoneImpl w : waystones.values()) {
            if (w.visibility() == WaystoneVisibility.GLOBAL || activatedBy.getOrDefault(w.uid(), Set.of()).contains(player)) out.add(w);
        }
        return out;
    }

    private static WaystoneStore load(CompoundTag tag) {
        WaystoneStore store = new WaystoneStore();
        for (String key : tag.keySet()) {
            CompoundTag entry = tag.getCompoundOrEmpty(key);
            UUID uid = UUID.fromString(key);
            store.waystones.put(uid, new WaystoneImpl(uid, entry.getStringOr("name", ""),
                    WaystoneVisibility.valueOf(entry.getStringOr("visibility", "ACTIVATION"))));
            Set<UUID> players = new HashSet<>();
            ListTag list = entry.getListOrEmpty("activated_by");
            for (int i = 0; i < list.size(); i++) players.add(UUID.fromString(list.getStringOr(i, "")));
            store.activatedBy.put(uid, players);
        }
        return store;
    }

    private static CompoundTag save(WaystoneStore store) {
        CompoundTag tag = new CompoundTag();
        for (WaystoneImpl w : store.waystones.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("name", w.name());
            entry.putString("visibility", w.visibility().name());
            ListTag list = new ListTag();
            for (UUID player : store.activatedBy.getOrDefault(w.uid(), Set.of())) list.add(StringTag.valueOf(player.toString()));
            entry.put("activated_by", list);
            tag.put(w.uid().toString(), entry);
        }
        return tag;
    }
}
