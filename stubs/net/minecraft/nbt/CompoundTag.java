// Stand-in for Minecraft (a host no registry serves): named values. Its text form is JSON written by
// Gson, with keys sorted as Minecraft sorts them; TagParser reads it back. A UUID is kept as four ints.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new TreeMap<>();

    void put(String key, Object value) {
        values.put(key, value);
    }

    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public void m_128365_(String key, Tag tag) {
        put(key, tag);
    }

    public void m_128359_(String key, String value) {
        put(key, value);
    }

    public void m_128405_(String key, int value) {
        put(key, value);
    }

    public void m_128356_(String key, long value) {
        put(key, value);
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof int[] ints && ints.length == 4;
    }

    public UUID m_128342_(String key) {
        int[] ints = (int[]) values.get(key);
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number value ? value.intValue() : 0;
    }

    public long m_128454_(String key) {
        return values.get(key) instanceof Number value ? value.longValue() : 0L;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /**
     * The type argument is ignored here; Minecraft returns an empty list when the stored list
     * holds elements of a different tag type than the one asked for.
     */
    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public CompoundTag m_6426_() {
        try {
            // The copy goes through the JSON text, so an int stored with m_128405_ comes back as a
            // long, unlike Minecraft's copy, which keeps each tag's type.
            return TagParser.m_129359_(toString());
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> json.add(key, toJson(value)));
        return json;
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof CompoundTag tag) return tag.toJson();
        JsonArray array = new JsonArray();
        if (value instanceof ListTag list) list.forEach(tag -> array.add(toJson(tag)));
        else if (value instanceof int[] ints) for (int i : ints) array.add(i);
        else return value instanceof Number number ? new JsonPrimitive(number) : new JsonPrimitive((String) value);
        return array;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
