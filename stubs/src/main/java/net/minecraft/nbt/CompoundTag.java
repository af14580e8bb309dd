// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt.CompoundTag): named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/**
 * This stub models only string, list and compound tags, and toJson is a stub helper with no
 * Minecraft counterpart.
 */
public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag, tag -> {
        if (tag instanceof CompoundTag compound) return compound;
        throw new IllegalArgumentException("Not a compound tag: " + tag);
    });

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public String getStringOr(String key, String defaultValue) {
        return tags.get(key) instanceof StringTag s ? s.value() : defaultValue;
    }

    @Override
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Tag> e : tags.entrySet()) object.add(e.getKey(), e.getValue().toJson());
        return object;
    }
}
