// Stand-in for Minecraft (a host no registry serves): an item, one instance per id, named after its id
// ("minecraft:diamond_sword" reads "Diamond Sword").
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public class Item {
    private static final Map<String, Item> ITEMS = new ConcurrentHashMap<>();
    public static final Item AIR = byId("air");

    private final String id;
    private final String name;

    private Item(String id) {
        this.id = id;
        StringBuilder name = new StringBuilder();
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        this.name = name.toString();
    }

    /** The item with this id; an id without a namespace is a minecraft one. */
    public static Item byId(String id) {
        return ITEMS.computeIfAbsent(id.contains(":") ? id : "minecraft:" + id, Item::new);
    }

    public Component m_41466_() {
        return Component.m_237113_(name);
    }

    @Override
    public String toString() {
        return id;
    }
}
