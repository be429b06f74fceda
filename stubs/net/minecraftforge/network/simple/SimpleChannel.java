// Stand-in for Forge's packet channel (a host no registry serves): each message is encoded into a
// FriendlyByteBuf when sent and decoded on the receiving side, where its handler runs: on a player's
// client at its next tick, or on the server thread with the sending player as the sender.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final Map<Class<?>, Codec<?>> codecs = new ConcurrentHashMap<>();

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        codecs.put(type, new Codec<>(encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    private <M> Runnable delivery(M message, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encoder().accept(message, buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        return () -> codec.handler().accept(codec.decoder().apply(buf), () -> context);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        target.players().forEach(player -> player.client.execute(delivery(message, null)));
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = (ServerPlayer) Minecraft.m_91087_().f_91074_;
        sender.m_20194_().execute(delivery(message, sender));
    }
}
