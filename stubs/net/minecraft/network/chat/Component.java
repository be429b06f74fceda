// Stand-in for Minecraft (a host no registry serves): a piece of chat or screen text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}
