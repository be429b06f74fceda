// Stand-in for Minecraft's scrolling list (a host no registry serves): keeps its rows and renders all of
// them, one itemHeight apart from y0.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> implements GuiEventListener {
    protected final Minecraft f_93386_;
    protected final int f_93388_;
    private final int y0;
    private final int itemHeight;
    protected boolean f_93394_ = true;
    private final List<E> entries = new ArrayList<>();

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width;
        this.y0 = y0;
        this.itemHeight = itemHeight;
    }

    protected void m_93516_() {
        entries.clear();
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public List<E> m_6702_() {
        return entries;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    public int m_5759_() {
        return 220;
    }

    /**
     * Draws every row, unscrolled and never hovered, unlike Minecraft, which draws only the rows
     * between y0 and y1, offset by the scroll amount, with hovering taken from the mouse.
     */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int rowWidth = m_5759_();
        int left = f_93388_ / 2 - rowWidth / 2 + 2;
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).m_6311_(guiGraphics, i, y0 + 4 + i * itemHeight, left, rowWidth - 4, itemHeight - 4, mouseX, mouseY, false, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract List<? extends GuiEventListener> m_6702_();

        public abstract List<? extends NarratableEntry> m_142437_();
    }
}
