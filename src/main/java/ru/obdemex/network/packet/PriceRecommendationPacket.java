/*
 * Returns price statistics for one item from the server to the client, or reports that there are
 * none. encode writes a presence flag and, when a recommendation exists, seven ints. decode reads
 * the flag and, if it is set, rebuilds a RecommendedPrice from those ints in the same order.
 * handle then hands the packet to ClientPacketHandler on the client.
 */
package ru.obdemex.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import ru.obdemex.auction.PriceStatisticsManager;
import ru.obdemex.network.ClientPacketHandler;

/**
 * Пакет рекомендаций цены от сервера
 */
public class PriceRecommendationPacket {
    private final PriceStatisticsManager.RecommendedPrice recommendedPrice;
    
    public PriceRecommendationPacket(PriceStatisticsManager.RecommendedPrice recommendedPrice) {
        this.recommendedPrice = recommendedPrice;
    }
    
    public PriceStatisticsManager.RecommendedPrice getRecommendedPrice() {
        return recommendedPrice;
    }
    
    public static void encode(PriceRecommendationPacket msg, FriendlyByteBuf buf) {
        // A null recommendation is sent as a lone false flag, and decode turns that back into a
        // packet whose recommendation is null, so callers of getRecommendedPrice must expect null.
        if (msg.recommendedPrice != null) {
            buf.writeBoolean(true);
            // The seven values go out in constructor order: starting bid, buyout, median, average,
            // min, max, sample size. Changing the order of any write without the matching read
            // shifts every later field.
            buf.writeInt(msg.recommendedPrice.getRecommendedStartingBid());
            buf.writeInt(msg.recommendedPrice.getRecommendedBuyout());
            buf.writeInt(msg.recommendedPrice.getMedianPrice());
            buf.writeInt(msg.recommendedPrice.getAveragePrice());
            buf.writeInt(msg.recommendedPrice.getMinPrice());
            buf.writeInt(msg.recommendedPrice.getMaxPrice());
            buf.writeInt(msg.recommendedPrice.getSampleSize());
        } else {
            buf.writeBoolean(false);
        }
    }
    
    public static PriceRecommendationPacket decode(FriendlyByteBuf buf) {
        if (buf.readBoolean()) {
            int recommendedStartingBid = buf.readInt();
            int recommendedBuyout = buf.readInt();
            int medianPrice = buf.readInt();
            int averagePrice = buf.readInt();
            int minPrice = buf.readInt();
            int maxPrice = buf.readInt();
            int sampleSize = buf.readInt();
            
            PriceStatisticsManager.RecommendedPrice recommended = 
                    new PriceStatisticsManager.RecommendedPrice(
                            recommendedStartingBid, recommendedBuyout,
                            medianPrice, averagePrice,
                            minPrice, maxPrice, sampleSize);
            return new PriceRecommendationPacket(recommended);
        }
        return new PriceRecommendationPacket(null);
    }
    
    public static void handle(PriceRecommendationPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handlePriceRecommendation(msg)));
        ctx.get().setPacketHandled(true);
    }
}
