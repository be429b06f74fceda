/*
 * Asks the server for a price recommendation for an item and answers the sender with a
 * PriceRecommendationPacket. The stack travels as the compound tag filled by m_41739_ and is
 * rebuilt with ItemStack.m_41712_ on the server.
 */
package ru.obdemex.network.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import ru.obdemex.ObdeMexMod;
import ru.obdemex.auction.PriceStatisticsManager;
import ru.obdemex.network.PacketHandler;

/**
 * Пакет запроса рекомендаций цены
 */
public class RequestPriceRecommendationPacket {
    private final ItemStack itemStack;
    
    public RequestPriceRecommendationPacket(ItemStack itemStack) {
        this.itemStack = itemStack;
    }
    
    public static void encode(RequestPriceRecommendationPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.itemStack.m_41739_(new CompoundTag()));
    }
    
    public static RequestPriceRecommendationPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // If no tag arrives, ItemStack.f_41583_ is used in its place.
        ItemStack itemStack = tag != null ? ItemStack.m_41712_(tag) : ItemStack.f_41583_;
        return new RequestPriceRecommendationPacket(itemStack);
    }
    
    public static void handle(RequestPriceRecommendationPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The lookup runs only when there is a sending player and m_41619_ is false for the
            // stack, and otherwise no reply is sent at all.
            if (player != null && !msg.itemStack.m_41619_()) {
                PriceStatisticsManager statsManager = ObdeMexMod.getAuctionManager().getPriceStatisticsManager();
                PriceStatisticsManager.RecommendedPrice recommended = 
                        statsManager.getRecommendedPrice(msg.itemStack);
                // Whatever the statistics manager returns is forwarded, null included, since the
                // reply packet encodes null as an absent recommendation.
                PacketHandler.sendToPlayer(new PriceRecommendationPacket(recommended), player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
