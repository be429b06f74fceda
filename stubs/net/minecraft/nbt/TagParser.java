// Stand-in for Minecraft (a host no registry serves): reads a CompoundTag back from its text form.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        try {
            return (CompoundTag) read(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            throw new CommandSyntaxException("Invalid tag: " + text);
        }
    }

    private static Object read(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(entry -> tag.put(entry.getKey(), read(entry.getValue())));
            return tag;
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (!array.isEmpty() && array.get(0).isJsonPrimitive()) {
                int[] ints = new int[array.size()];
                for (int i = 0; i < ints.length; i++) ints[i] = array.get(i).getAsInt();
                return ints;
            }
            ListTag list = new ListTag();
            array.forEach(element -> list.add((Tag) read(element)));
            return list;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        // Every number comes back as a long, unlike Minecraft's parser, which tells int, long and
        // the other number types apart by suffix.
        return value.isNumber() ? (Object) value.getAsLong() : value.getAsString();
    }
}
