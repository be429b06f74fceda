// Stand-in for Minecraft (a host no registry serves): a widget a screen holds.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
