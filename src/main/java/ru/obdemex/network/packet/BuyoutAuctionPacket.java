/*
 * Carries a buyout request, holding only an auction id, from client to server and carries out the
 * purchase there. The handler runs on the server thread, rejects missing, non-buyable and
 * self-owned auctions, and then removes the auction before any money moves. The balance lookup and
 * the transfer complete asynchronously. The success path records the sale, hands over the item,
 * broadcasts the new list and notifies the seller and any outbid bidder. Each failure path adds
 * the same auction object back. Callbacks pass their game-side work back through execute on the
 * buyer's m_20194_().
 */
package ru.obdemex.network.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;

import ru.obdemex.ObdeMexMod;
import ru.obdemex.auction.Auction;
import ru.obdemex.network.PacketHandler;

public class BuyoutAuctionPacket {
    private final UUID auctionId;

    public BuyoutAuctionPacket(UUID auctionId) {
        this.auctionId = auctionId;
    }

    /**
     * The write here and the read in decode must stay in the same order and format, since the
     * decoder sees only the raw buffer.
     */
    public static void encode(BuyoutAuctionPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.auctionId);
    }

    public static BuyoutAuctionPacket decode(FriendlyByteBuf buf) {
        return new BuyoutAuctionPacket(buf.m_130259_());
    }

    public static void handle(BuyoutAuctionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer buyer = ctx.get().getSender();
            // Without a sending player there is no one to charge or deliver to, so the request is
            // ignored.
            if (buyer == null) return;

            // The auction is fetched by id at handling time, so a row that is stale on the client
            // is caught here rather than trusted.
            Auction auction = ObdeMexMod.getAuctionManager().getAuction(msg.auctionId);
            if (auction == null) {
                buyer.m_213846_(Component.m_237113_("Этот аукцион больше не доступен."));
                return;
            }

            // A buyout price of 0 or less marks an auction that can only be bid on; this is the
            // same test the list widget uses to hide the button.
            if (auction.getBuyoutPrice() <= 0) {
                buyer.m_213846_(Component.m_237113_("Этот предмет нельзя выкупить."));
                return;
            }

            if (buyer.m_20148_().equals(auction.getSellerUuid())) {
                buyer.m_213846_(Component.m_237113_("Вы не можете выкупить свой собственный аукцион."));
                return;
            }

            // Take the auction off the list while the payment is processed,
            // so no other buyout or bid can claim it at the same time
            ObdeMexMod.getAuctionManager().removeAuction(msg.auctionId);

            // Get buyer's balance
            ObdeMexMod.getBalance(buyer.m_20148_()).thenAccept(balance -> {
                // Equality is enough: a balance of 500 can buy out at 500.
                if (balance >= auction.getBuyoutPrice()) {
                    // Transfer money from buyer to seller
                    ObdeMexMod.transfer(
                        buyer.m_20148_(), 
                        buyer.m_7755_().getString(),
                        auction.getSellerUuid(), 
                        auction.getSellerName(), 
                        auction.getBuyoutPrice()
                    ).thenAccept(success -> {
                        // Any outcome other than a true success sends the auction back to the
                        // list, so a failed transfer leaves nothing sold.
                        if (success) {
                            // Record the sale in price statistics
                            ObdeMexMod.getAuctionManager().getPriceStatisticsManager()
                                .recordSale(auction.getItemStack(), auction.getBuyoutPrice(), System.currentTimeMillis());
                            
                            // Execute on server thread
                            buyer.m_20194_().execute(() -> {
                                // Get item name before giving to player (in case it removes the stack)
                                String itemName = auction.getItemStack().m_41611_().getString();

                                // Give item to buyer
                                if (!buyer.m_150109_().m_36054_(auction.getItemStack())) {
                                    // When the inventory add reports false, the same stack is
                                    // passed to m_36176_ and the buyer is told the item was
                                    // dropped at their feet.
                                    buyer.m_36176_(auction.getItemStack(), false);
                                    buyer.m_213846_(Component.m_237113_("Ваш инвентарь был полон, поэтому предмет был выброшен у ваших ног."));
                                }

                                // Update auction list for all clients
                                PacketHandler.sendToAllPlayers(new UpdateAuctionListPacket(ObdeMexMod.getAuctionManager().getActiveAuctions()));

                                buyer.m_213846_(Component.m_237113_("Вы выкупили " + itemName + " за " + auction.getBuyoutPrice() + " монет."));

                                // Notify seller if online
                                ServerPlayer seller = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(auction.getSellerUuid());
                                if (seller != null) {
                                    seller.m_213846_(Component.m_237113_(buyer.m_7755_().getString() + " выкупил ваш " + itemName + " за " + auction.getBuyoutPrice() + " монет."));
                                }
                                
                                // Notify highest bidder if they weren't the buyer
                                if (auction.getHighestBidderUuid() != null && !auction.getHighestBidderUuid().equals(buyer.m_20148_())) {
                                    ServerPlayer highestBidder = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(auction.getHighestBidderUuid());
                                    if (highestBidder != null) {
                                        highestBidder.m_213846_(Component.m_237113_("Аукцион на " + itemName + " был выкуплен."));
                                    }
                                }
                            });
                        } else {
                            // Transaction failed
                            buyer.m_20194_().execute(() -> {
                                // Put the auction back on the list
                                ObdeMexMod.getAuctionManager().addAuction(auction);
                                buyer.m_213846_(Component.m_237113_("Произошла ошибка во время транзакции. Проверьте логи сервера для подробностей."));
                                LogManager.getLogger().error("Buyout transaction failed for auction {}: buyer={}, seller={}, amount={}", 
                                    msg.auctionId, buyer.m_7755_().getString(), auction.getSellerName(), auction.getBuyoutPrice());
                            });
                        }
                    });
                } else {
                    // Insufficient funds
                    buyer.m_20194_().execute(() -> {
                        // Put the auction back on the list
                        ObdeMexMod.getAuctionManager().addAuction(auction);
                        // Both the required price and the balance that was read are shown, for
                        // example 500 required against 320 held.
                        buyer.m_213846_(Component.m_237113_("У вас недостаточно денег. Требуется: " + auction.getBuyoutPrice() + ", у вас: " + balance));
                    });
                }
            });
        });
        // This marks the packet handled as soon as the work is queued, before the asynchronous
        // balance and transfer finish.
        ctx.get().setPacketHandled(true);
    }
}
