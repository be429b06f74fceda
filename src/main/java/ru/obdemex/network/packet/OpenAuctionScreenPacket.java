/*
 * Carries a list of auctions from the server to the client so the client can open the auction
 * screen. encode turns each Auction into NBT with toNBT, gathers the results under the "auctions"
 * key of one compound tag and writes that tag. decode rebuilds each entry with Auction.fromNBT in
 * list order. handle passes the rebuilt packet to ClientPacketHandler.handleOpenAuctionScreen.
 */
package ru.obdemex.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import ru.obdemex.auction.Auction;
import ru.obdemex.network.ClientPacketHandler;

/**
 * Пакет для открытия экрана аукциона
 */
public class OpenAuctionScreenPacket {
    private final List<Auction> auctions;
    
    public OpenAuctionScreenPacket(List<Auction> auctions) {
        this.auctions = auctions;
    }
    
    public List<Auction> getAuctions() {
        return auctions;
    }
    
    public static void encode(OpenAuctionScreenPacket msg, FriendlyByteBuf buf) {
        ListTag listTag = new ListTag();
        for (Auction auction : msg.auctions) {
            listTag.add(auction.toNBT());
        }
        CompoundTag compoundTag = new CompoundTag();
        compoundTag.m_128365_("auctions", listTag);
        buf.m_130079_(compoundTag);
    }
    
    public static OpenAuctionScreenPacket decode(FriendlyByteBuf buf) {
        CompoundTag compoundTag = buf.m_130260_();
        List<Auction> auctions = new ArrayList<>();
        
        // A null tag leaves the list empty, so the client still gets a packet, just with no
        // auctions.
        if (compoundTag != null) {
            ListTag listTag = compoundTag.m_128437_("auctions", 10);
            for (int i = 0; i < listTag.size(); i++) {
                auctions.add(Auction.fromNBT(listTag.m_128728_(i)));
            }
        }
        
        return new OpenAuctionScreenPacket(auctions);
    }
    
    public static void handle(OpenAuctionScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested suppliers keep ClientPacketHandler from being touched unless this runs on the
        // client, and enqueueWork moves the call off the network thread onto the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleOpenAuctionScreen(msg)));
        ctx.get().setPacketHandled(true);
    }
}
