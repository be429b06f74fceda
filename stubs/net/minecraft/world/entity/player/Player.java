// Stand-in for Minecraft (a host no registry serves): a player with an inventory, an open menu and the
// stacks it dropped.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class Player {
    private final MinecraftServer server;
    private final UUID uuid;
    private final String name;
    private final Inventory inventory = new Inventory();
    public final List<ItemStack> dropped = new CopyOnWriteArrayList<>();
    public AbstractContainerMenu f_36096_;

    public Player(MinecraftServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public MinecraftServer m_20194_() {
        return server;
    }

    public void m_36176_(ItemStack stack, boolean randomly) {
        dropped.add(stack.m_41777_());
    }

    public void m_6915_() {
        // Minecraft sets the open menu back to the player's inventory menu here; this stub leaves
        // it null.
        f_36096_ = null;
    }
}
