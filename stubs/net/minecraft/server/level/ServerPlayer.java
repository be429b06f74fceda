// Stand-in for Minecraft (a host no registry serves): a player on the server, joined to a client of its
// own; it keeps every chat message it was sent.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public Consumer<String> chatListener = message -> { };
    public final Minecraft client = new Minecraft(this);

    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        super(server, uuid, name);
    }

    public void m_213846_(Component message) {
        messages.add(message.getString());
        chatListener.accept(message.getString());
    }

    /** Ends the open menu on the server and closes the screen on the player's client. */
    @Override
    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        super.m_6915_();
        client.execute(() -> client.m_91152_(null));
    }
}
