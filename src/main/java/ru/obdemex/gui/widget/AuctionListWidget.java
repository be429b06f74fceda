/*
 * Shows auctions as rows of a scrolling list, where each row is an AuctionEntry that draws the
 * item, seller, price and time left and carries its own bid and buyout buttons. updateAuctions
 * calls m_93516_ and then adds one new entry per auction, so every row and button is built afresh
 * from the list it is given. Each entry builds its buttons once at 0,0 and moves them onto its row
 * on every render. The buyout button is drawn and put among the input children only when the
 * buyout price is positive. A click either opens PlaceBidScreen or sends the auction id to the
 * server.
 */
package ru.obdemex.gui.widget;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

import ru.obdemex.auction.Auction;
import ru.obdemex.gui.AuctionScreen;
import ru.obdemex.gui.PlaceBidScreen;
import ru.obdemex.network.PacketHandler;
import ru.obdemex.network.packet.BuyoutAuctionPacket;

public class AuctionListWidget extends ContainerObjectSelectionList<AuctionListWidget.AuctionEntry> {

    private final AuctionScreen parent;

    public AuctionListWidget(AuctionScreen parent, Minecraft mc, int width, int height, int y0, int y1, int itemHeight) {
        super(mc, width, height, y0, y1, itemHeight);
        this.parent = parent;
        this.f_93394_ = false;
    }

    /**
     * Entries are added in the order of the given list, each with its own new pair of buttons, so
     * nothing from an earlier call is reused.
     */
    public void updateAuctions(List<Auction> auctions) {
        this.m_93516_();
        auctions.forEach(auction -> this.m_7085_(new AuctionEntry(auction)));
    }

    @Override
    public int m_5756_() {
        return this.f_93388_ - 8; // Adjust scrollbar position
    }

    /**
     * Both values are offsets from the same f_93388_. With it at 400, the scrollbar position is
     * 392 and rows are 384 wide.
     */
    @Override
    public int m_5759_() {
        return this.f_93388_ - 16; // Adjust row width
    }

    public class AuctionEntry extends ContainerObjectSelectionList.Entry<AuctionEntry> {

        private final Auction auction;
        private final Button bidButton;
        private final Button buyoutButton;
        private final List<GuiEventListener> children;

        /**
         * The lambdas capture this auction, so each row's buttons always act on the auction the
         * row was built from.
         */
        public AuctionEntry(Auction auction) {
            this.auction = auction;

            this.bidButton = Button.m_253074_(Component.m_237113_("Сделать ставку"), button -> {
                AuctionListWidget.this.f_93386_.m_91152_(new PlaceBidScreen(auction));
            }).m_252987_(0, 0, 90, 20).m_253136_();

            this.buyoutButton = Button.m_253074_(Component.m_237113_("Выкупить"), button -> {
                // Only the id travels to the server, which looks the auction up again and checks
                // the buyout price, the seller and the buyer's funds itself.
                PacketHandler.sendToServer(new BuyoutAuctionPacket(auction.getAuctionId()));
            }).m_252987_(0, 0, 70, 20).m_253136_();
            
            // The buyout button joins the children under the same price test that render uses, so
            // input is only routed to buttons that are actually drawn; a buyout price of 0 means
            // the row offers bidding only.
            this.children = Lists.newArrayList(bidButton);
            if (auction.getBuyoutPrice() > 0) {
                this.children.add(buyoutButton);
            }
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean isHovering, float partialTicks) {
            final int col1 = left + 2;   // Icon
            final int col2 = left + 25;  // Item Name + Seller
            final int col3 = left + 240;  // Price Info
            final int col4 = left + 380;  // Time Left
            
            // The 170 reserved at the right edge holds the 90-wide bid button, a 5 gap and the
            // 70-wide buyout button, 165 in all. The last 5 are left as margin.
            int buttonsStartX = left + width - 170;

            // Item Icon
            guiGraphics.m_280203_(auction.getItemStack(), col1, top + 5);

            // Column 2: Item Name and Seller with width limitation
            String itemName = auction.getItemStack().m_41611_().getString();
            int maxItemNameWidth = 200; // Maximum width for item name
            String displayItemName = itemName;
            
            // Truncate item name if it's too long
            if (f_93386_.f_91062_.m_92895_(itemName) > maxItemNameWidth) {
                // The limit is 200, and 6 is kept back for the "..." suffix, so m_92834_ is given
                // 194.
                displayItemName = f_93386_.f_91062_.m_92834_(itemName, maxItemNameWidth - 6) + "...";
            }
            
            guiGraphics.m_280488_(f_93386_.f_91062_, displayItemName, col2, top + 2, 0xFFFFFF);
            guiGraphics.m_280488_(f_93386_.f_91062_, "Продавец: " + auction.getSellerName(), col2, top + 12, 0xAAAAAA);
            
            // Column 3: Price Info
            String bidInfo = "Ставка: " + auction.getCurrentBid();
            // Null and empty bidder names both skip the parenthesised suffix, so an auction
            // without bids shows only the amount.
            if (auction.getHighestBidderName() != null && !auction.getHighestBidderName().isEmpty()) {
                String highestBidder = auction.getHighestBidderName();
                int maxBidderNameWidth = 130; // Width available for bid info with bidder name
                // Check if total bid info exceeds column width
                if (f_93386_.f_91062_.m_92895_(bidInfo + " (" + highestBidder + ")") > maxBidderNameWidth) {
                    // Truncate bidder name
                    int maxNameWidth = maxBidderNameWidth - f_93386_.f_91062_.m_92895_(bidInfo + " (");
                    // The room left for the name is 130 minus the measured prefix, and 3 of it is
                    // held back for "...". For example, a prefix measuring 70 leaves 57 for the
                    // trimmed name.
                    highestBidder = f_93386_.f_91062_.m_92834_(highestBidder, maxNameWidth - 3) + "...";
                }
                bidInfo += " (" + highestBidder + ")";
            }
            guiGraphics.m_280488_(f_93386_.f_91062_, bidInfo, col3, top + 7, 0xFFFFFF);
            
            if (auction.getBuyoutPrice() > 0) {
                guiGraphics.m_280488_(f_93386_.f_91062_, "Выкуп: " + auction.getBuyoutPrice(), col3, top + 17, 0xFFFFFF);
            }

            // Time Left
            long timeLeftMs = auction.getEndTime() - System.currentTimeMillis();
            String timeLeftStr = "Время: " + formatDuration(timeLeftMs);
            guiGraphics.m_280488_(f_93386_.f_91062_, timeLeftStr, col4, top + 12, 0xFFFFFF);

            // Buttons
            bidButton.m_252865_(buttonsStartX);
            // This centres the button vertically: a 30-high row and a 20-high button give top + 5.
            bidButton.m_253211_(top + (height - bidButton.m_93694_()) / 2);
            bidButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
            
            if (auction.getBuyoutPrice() > 0) {
                buyoutButton.m_252865_(buttonsStartX + bidButton.m_5711_() + 5);
                buyoutButton.m_253211_(top + (height - buyoutButton.m_93694_()) / 2);
                buyoutButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
            }
        }
        
        /**
         * Shows only the two largest nonzero units. For example, 3,725,000 ms is 1 h 2 m 5 s and
         * prints as hours and minutes. Exactly 0 prints as zero seconds, and only negative input
         * counts as expired.
         */
        private String formatDuration(long millis) {
            if (millis < 0) return "Истекло";
            long days = TimeUnit.MILLISECONDS.toDays(millis);
            long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

            if (days > 0) return String.format("%dд %dч", days, hours);
            if (hours > 0) return String.format("%dч %dм", hours, minutes);
            if (minutes > 0) return String.format("%dм %dс", minutes, seconds);
            return String.format("%dс", seconds);
        }

        @Override
        public List<? extends GuiEventListener> m_6702_() {
            return children;
        }

        @Override
        public List<? extends NarratableEntry> m_142437_() {
            // Every child is a Button, so the cast holds for both entries the list can contain.
            return children.stream().map(e -> (NarratableEntry) e).toList();
        }
    }
}
