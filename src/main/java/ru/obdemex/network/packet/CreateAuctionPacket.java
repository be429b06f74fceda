/*
 * Turns the item in a player's open CreateAuctionMenu into a new auction on the server. Only the
 * prices and duration travel in the packet; the item is read from the server's own menu. The
 * handler validates all input before anything changes, then stores a copy of the stack, empties
 * the slot, syncs the menu and closes it.
 */
package ru.obdemex.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import ru.obdemex.ObdeMexMod;
import ru.obdemex.auction.Auction;
import ru.obdemex.gui.CreateAuctionMenu;

public class CreateAuctionPacket {
    private final int startingBid;
    private final int buyoutPrice;
    private final int durationHours;

    public CreateAuctionPacket(int startingBid, int buyoutPrice, int durationHours) {
        this.startingBid = startingBid;
        this.buyoutPrice = buyoutPrice;
        this.durationHours = durationHours;
    }

    public static void encode(CreateAuctionPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.startingBid);
        buf.writeInt(msg.buyoutPrice);
        buf.writeInt(msg.durationHours);
    }

    public static CreateAuctionPacket decode(FriendlyByteBuf buf) {
        return new CreateAuctionPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }

    /**
     * The rules are: an item must be present, the starting bid must be above 0, and any buyout
     * must exceed the starting bid. A start of 100 with a buyout of 100 is rejected, while a
     * buyout of 0 means no buyout.
     */
    public static void handle(CreateAuctionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            // Get the menu the player currently has open
            if (!(player.f_36096_ instanceof CreateAuctionMenu menu)) {
                return;
            }

            ItemStack itemStack = menu.getAuctionItem();

            if (itemStack.m_41619_()) {
                player.m_213846_(Component.m_237113_("Вы должны поместить предмет в слот для создания аукциона."));
                return;
            }

            if (msg.startingBid <= 0) {
                player.m_213846_(Component.m_237113_("Начальная ставка должна быть положительным числом."));
                return;
            }

            if (msg.buyoutPrice > 0 && msg.buyoutPrice <= msg.startingBid) {
                player.m_213846_(Component.m_237113_("Цена выкупа должна быть выше начальной ставки."));
                return;
            }

            if (msg.durationHours != 12 && msg.durationHours != 24 && msg.durationHours != 48) {
                player.m_213846_(Component.m_237113_("Длительность аукциона должна быть 12, 24 или 48 часов."));
                return;
            }

            // 24 hours gives 86,400,000 ms. The 1000L makes the last multiplication long.
            long durationMillis = msg.durationHours * 60 * 60 * 1000L;
            long endTime = System.currentTimeMillis() + durationMillis;

            Auction auction = new Auction(
                    itemStack.m_41777_(), // Clone the stack
                    player.m_20148_(),
                    player.m_7755_().getString(),
                    msg.startingBid,
                    msg.buyoutPrice,
                    endTime
            );

            // Add auction to manager
            ObdeMexMod.getAuctionManager().addAuction(auction);

            // Clear the slot
            menu.m_38853_(0).m_5852_(ItemStack.f_41583_);
            player.f_36096_.m_38946_(); // Sync slots

            player.m_213846_(Component.m_237113_("Вы создали аукцион на " + itemStack.m_41611_().getString()));
            player.m_6915_(); // Close menu
        });
        ctx.get().setPacketHandled(true);
    }
}
