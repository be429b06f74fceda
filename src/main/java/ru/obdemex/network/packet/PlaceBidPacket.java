/*
 * Sends a bid from a client to the server, where it is handed to the auction manager as a bid from
 * the sending player.
 */
package ru.obdemex.network.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import ru.obdemex.ObdeMexMod;

/**
 * Пакет для размещения ставки на аукционе
 */
public class PlaceBidPacket {
    private final UUID auctionId;
    private final int bidAmount;
    
    public PlaceBidPacket(UUID auctionId, int bidAmount) {
        this.auctionId = auctionId;
        this.bidAmount = bidAmount;
    }
    
    public static void encode(PlaceBidPacket msg, FriendlyByteBuf buf) {
        // decode reads the UUID first and then the int, so this write order must stay in step with
        // it.
        buf.m_130077_(msg.auctionId);
        buf.writeInt(msg.bidAmount);
    }
    
    public static PlaceBidPacket decode(FriendlyByteBuf buf) {
        return new PlaceBidPacket(
                buf.m_130259_(),
                buf.readInt()
        );
    }
    
    public static void handle(PlaceBidPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                // The amount is passed on exactly as received, and this handler checks only that a
                // sender exists.
                ObdeMexMod.getAuctionManager().placeBid(msg.auctionId, player, msg.bidAmount);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
