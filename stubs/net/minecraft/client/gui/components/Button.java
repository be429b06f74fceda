// Stand-in for Minecraft's button (a host no registry serves): a press runs its OnPress while it is active.
// Nothing is drawn here, so its position is not kept.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public class Button implements GuiEventListener, NarratableEntry {
    public boolean f_93623_ = true;
    private Component message;
    private final OnPress onPress;
    private final int width;
    private final int height;

    private Button(Component message, OnPress onPress, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.width = width;
        this.height = height;
    }

    public interface OnPress {
        void m_93750_(Button button);
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /**
     * Skips OnPress when f_93623_ is false, unlike Minecraft, whose onPress does not check it;
     * there, mouse and key handling do.
     */
    public void m_5691_() {
        if (f_93623_) onPress.m_93750_(this);
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component m_6035_() {
        return message;
    }

    /**
     * Ignores x, as m_253211_ ignores y; Minecraft moves the button.
     */
    public void m_252865_(int x) {
    }

    public void m_253211_(int y) {
    }

    public int m_5711_() {
        return width;
    }

    public int m_93694_() {
        return height;
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(message, onPress, width, height);
        }
    }
}
