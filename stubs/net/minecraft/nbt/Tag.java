// Stand-in for Minecraft (a host no registry serves): a value that a CompoundTag can hold.
package net.minecraft.nbt;

public interface Tag {
}
