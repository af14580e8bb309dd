// Stand-in for Minecraft's NBT Tag (net.minecraft.nbt.Tag). The stand-in host stores tags as JSON:
// a compound is an object, a list an array, a string a string.
package net.minecraft.nbt;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public interface Tag {

    JsonElement toJson();

    static Tag fromJson(JsonElement json) {
        if (json instanceof JsonObject object) {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) tag.put(e.getKey(), fromJson(e.getValue()));
            return tag;
        }
        if (json instanceof JsonArray array) {
            ListTag tag = new ListTag();
            for (JsonElement e : array) tag.add(fromJson(e));
            return tag;
        }
        if (json instanceof JsonPrimitive primitive && primitive.isString()) {
            return StringTag.valueOf(primitive.getAsString());
        }
        // Numbers and booleans throw here, though Minecraft's NBT has numeric tags.
        throw new IllegalArgumentException("Not a stored tag: " + json);
    }
}
