// Stand-in for Minecraft's StringTag (net.minecraft.nbt.StringTag).
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public record StringTag(String value) implements Tag {

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    /**
     * toJson is a stub-only helper.
     */
    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }
}
