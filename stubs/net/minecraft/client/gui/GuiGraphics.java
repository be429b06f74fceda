// Stand-in for Minecraft's renderer (a host no registry serves): it draws nothing, but records the text
// and items drawn, with their positions, so that a screen can be printed as text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Text(int x, int y, String text) { }

    public final List<Text> drawn = new ArrayList<>();

    private int draw(String text, int x, int y) {
        drawn.add(new Text(x, y, text));
        return x + text.length() * 6;
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        draw(text.getString(), x, y);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        draw(text, x, y);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return draw(text, x, y);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return draw(text, x, y);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return draw(text.getString(), x, y);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280203_(ItemStack stack, int x, int y) {
        draw("[" + stack.m_41613_() + " " + stack.m_41611_().getString() + "]", x, y);
    }
}
