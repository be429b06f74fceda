/*
 * Writes auction lists and price advice into a FriendlyByteBuf and reads them back, for both
 * packets that carry auction lists and for the recommendation packet. It checks that every field
 * comes back unchanged, including absent values: an auction with no highest bidder, and no
 * recommendation at all.
 */
package ru.obdemex.network.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import ru.obdemex.auction.Auction;
import ru.obdemex.auction.PriceStatisticsManager;

class PacketRoundTripTest {
    /**
     * Item, tag and bidder id are compared as strings because the tag and bidder id can be null
     * and List.of rejects null elements.
     */
    private static List<Object> fields(Auction auction) {
        return List.of(auction.getAuctionId(), auction.getItemStack().toString(), String.valueOf(auction.getItemStack().m_41783_()),
                auction.getSellerUuid(), auction.getSellerName(), auction.getStartingBid(), auction.getBuyoutPrice(),
                auction.getEndTime(), auction.getCurrentBid(), String.valueOf(auction.getHighestBidderUuid()), auction.getHighestBidderName());
    }

    @Test
    void auctionListsKeepEveryAuctionField() {
        ItemStack sword = new ItemStack(Item.byId("diamond_sword"), 1);
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Damage", 12);
        sword.m_41751_(tag);
        // A tagged sword with a bid, a leader and a buyout beside an emerald with none of these
        // covers each field both set and unset.
        Auction withBid = new Auction(sword, UUID.randomUUID(), "alice", 100, 250, 1_797_000_000_123L);
        withBid.setCurrentBid(180);
        withBid.setHighestBidder(UUID.randomUUID(), "bob");
        Auction withoutBid = new Auction(new ItemStack(Item.byId("emerald"), 7), UUID.randomUUID(), "carol", 5, 0, 42L);

        FriendlyByteBuf open = new FriendlyByteBuf();
        OpenAuctionScreenPacket.encode(new OpenAuctionScreenPacket(List.of(withBid, withoutBid)), open);
        List<Auction> opened = OpenAuctionScreenPacket.decode(open).getAuctions();
        FriendlyByteBuf update = new FriendlyByteBuf();
        UpdateAuctionListPacket.encode(new UpdateAuctionListPacket(List.of(withBid, withoutBid)), update);
        List<Auction> updated = UpdateAuctionListPacket.decode(update).getAuctions();

        for (List<Auction> decoded : List.of(opened, updated)) {
            assertEquals(List.of(fields(withBid), fields(withoutBid)), List.of(fields(decoded.get(0)), fields(decoded.get(1))));
        }
        // Checks that the missing bidder decodes as null itself, not merely as something that
        // prints the same.
        assertNull(opened.get(1).getHighestBidderUuid());
    }

    @Test
    void priceRecommendationKeepsEachFigureAndItsAbsence() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // Seven distinct values, so two swapped fields would change the list.
        PriceRecommendationPacket.encode(new PriceRecommendationPacket(new PriceStatisticsManager.RecommendedPrice(1, 2, 3, 4, 5, 6, 7)), buf);
        PriceStatisticsManager.RecommendedPrice price = PriceRecommendationPacket.decode(buf).getRecommendedPrice();
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), List.of(price.getRecommendedStartingBid(), price.getRecommendedBuyout(),
                price.getMedianPrice(), price.getAveragePrice(), price.getMinPrice(), price.getMaxPrice(), price.getSampleSize()));
        FriendlyByteBuf empty = new FriendlyByteBuf();
        // A packet with no recommendation must decode back to null, not to a recommendation of
        // zeros.
        PriceRecommendationPacket.encode(new PriceRecommendationPacket(null), empty);
        assertNull(PriceRecommendationPacket.decode(empty).getRecommendedPrice());
    }
}
