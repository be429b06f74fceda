/*
 * Holds one auction listing: the item offered, the seller, the starting and buyout prices, an end
 * time, and the current highest bid and bidder. Prices and the seller are fixed at creation, and
 * only the current bid and highest bidder change, through the two setters. toNBT and fromNBT
 * convert a listing to a CompoundTag and back, and AuctionNBT stores a tag as text and parses it
 * again when asked.
 */
package ru.obdemex.auction;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

public class Auction {
    /**
     * Not final because fromNBT replaces the random id with the stored one.
     */
    private UUID auctionId;
    private final ItemStack itemStack;
    private final UUID sellerUuid;
    private final String sellerName;
    private final int startingBid;
    private final int buyoutPrice;
    private final long endTime;
    /**
     * Starts equal to startingBid, so a listing with no bids reports its opening price.
     */
    private int currentBid;
    /**
     * Null means no bids yet, and the matching name is then the empty string rather than null.
     */
    private UUID highestBidderUuid;
    private String highestBidderName;

    /**
     * Each call draws a new random auctionId, so code that restores a saved listing must overwrite
     * it, as fromNBT does.
     */
    public Auction(ItemStack itemStack, UUID sellerUuid, String sellerName, int startingBid, int buyoutPrice, long endTime) {
        this.auctionId = UUID.randomUUID();
        this.itemStack = itemStack.m_41777_();
        this.sellerUuid = sellerUuid;
        this.sellerName = sellerName;
        this.startingBid = startingBid;
        this.buyoutPrice = buyoutPrice;
        this.endTime = endTime;
        this.currentBid = startingBid;
        this.highestBidderUuid = null;
        this.highestBidderName = "";
    }

    public UUID getAuctionId() {
        return auctionId;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public UUID getSellerUuid() {
        return sellerUuid;
    }

    public String getSellerName() {
        return sellerName;
    }

    public int getStartingBid() {
        return startingBid;
    }

    public int getBuyoutPrice() {
        return buyoutPrice;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCurrentBid() {
        return currentBid;
    }

    @Nullable
    public UUID getHighestBidderUuid() {
        return highestBidderUuid;
    }

    public String getHighestBidderName() {
        return highestBidderName;
    }

    /**
     * No comparison with the current bid or buyout price is made here; the caller decides whether
     * a bid is accepted.
     */
    public void setCurrentBid(int currentBid) {
        this.currentBid = currentBid;
    }

    /**
     * Sets the UUID and name together so the pair always describes the same bidder.
     */
    public void setHighestBidder(UUID uuid, String name) {
        this.highestBidderUuid = uuid;
        this.highestBidderName = name;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("auctionId", auctionId);
        tag.m_128365_("itemStack", itemStack.m_41739_(new CompoundTag()));
        tag.m_128362_("sellerUuid", sellerUuid);
        tag.m_128359_("sellerName", sellerName);
        tag.m_128405_("startingBid", startingBid);
        tag.m_128405_("buyoutPrice", buyoutPrice);
        tag.m_128356_("endTime", endTime);
        tag.m_128405_("currentBid", currentBid);
        
        // Bidder keys are written only after someone has bid, so their absence in a tag means
        // there is no bidder.
        if (highestBidderUuid != null) {
            tag.m_128362_("highestBidderUuid", highestBidderUuid);
            tag.m_128359_("highestBidderName", highestBidderName);
        }
        return tag;
    }

    public static Auction fromNBT(CompoundTag tag) {
        // Rebuilds the listing through the constructor, then restores what the constructor doesn't
        // take: the stored id and current bid, which would otherwise be a fresh random id and the
        // starting bid.
        ItemStack stack = ItemStack.m_41712_(tag.m_128469_("itemStack"));
        UUID sellerUuid = tag.m_128342_("sellerUuid");
        String sellerName = tag.m_128461_("sellerName");
        int startingBid = tag.m_128451_("startingBid");
        int buyoutPrice = tag.m_128451_("buyoutPrice");
        long endTime = tag.m_128454_("endTime");

        Auction auction = new Auction(stack, sellerUuid, sellerName, startingBid, buyoutPrice, endTime);
        auction.auctionId = tag.m_128342_("auctionId");
        auction.setCurrentBid(tag.m_128451_("currentBid"));

        // Without the bidder keys the constructor's null UUID and empty name stay, matching a
        // listing saved with no bids.
        if (tag.m_128403_("highestBidderUuid")) {
            auction.setHighestBidder(tag.m_128342_("highestBidderUuid"), tag.m_128461_("highestBidderName"));
        }

        return auction;
    }

    /**
     * Keeps a tag as its string form; getTag parses that string into a new CompoundTag on every
     * call.
     */
    public static class AuctionNBT {
        private final String nbt;

        public AuctionNBT(CompoundTag nbt) {
            this.nbt = nbt.toString();
        }

        public CompoundTag getTag() {
            try {
                return TagParser.m_129359_(nbt);
            } catch (CommandSyntaxException e) {
                e.printStackTrace();
                return new CompoundTag();
            }
        }
    }
}
