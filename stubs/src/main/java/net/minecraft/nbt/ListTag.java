// Stand-in for Minecraft's ListTag (net.minecraft.nbt.ListTag): an ordered list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    /** The string at the index, or the default when out of range or not a string. */
    public String getStringOr(int index, String defaultValue) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof StringTag s) return s.value();
        return defaultValue;
    }

    @Override
    public JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (Tag tag : list) array.add(tag.toJson());
        return array;
    }
}
