// Stand-in for Minecraft (a host no registry serves): the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, YELLOW, GREEN, RED
}
