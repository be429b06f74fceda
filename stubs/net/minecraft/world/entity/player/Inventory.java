// Stand-in for Minecraft (a host no registry serves): a player's 36 slots, 0-8 the hotbar, 9-35 the rest.
package net.minecraft.world.entity.player;

import java.util.stream.IntStream;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }

    /** Adds what fits; the stack keeps the rest, and the answer is false when some is left. */
    public boolean m_36054_(ItemStack stack) {
        AbstractContainerMenu.insert(stack, IntStream.range(0, 36).mapToObj(i -> new Slot(this, i, 0, 0)).toList());
        return stack.m_41619_();
    }
}
