// Stand-in for Minecraft (a host no registry serves): a widget the narrator can read.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
