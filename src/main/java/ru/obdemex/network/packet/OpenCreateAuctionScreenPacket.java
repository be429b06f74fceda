/*
 * Signals the server to open the auction creation menu for the player who sent it. The packet
 * holds no data, so encode writes nothing and decode just builds a fresh instance, while handle
 * does the work on the server thread.
 */
package ru.obdemex.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

import ru.obdemex.gui.CreateAuctionMenu;

/**
 * Пакет для открытия экрана создания аукциона
 */
public class OpenCreateAuctionScreenPacket {
    public static void encode(OpenCreateAuctionScreenPacket msg, FriendlyByteBuf buf) {
        // Пустой пакет, только сигнал
    }
    
    public static OpenCreateAuctionScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenCreateAuctionScreenPacket();
    }
    
    public static void handle(OpenCreateAuctionScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means there is no player to show the menu to, so nothing happens.
            if (player != null) {
                // The anonymous provider gives the fixed title "Создание аукциона" and builds a
                // CreateAuctionMenu from the window id and inventory that openScreen hands it, and
                // openScreen then opens the matching screen on the client.
                NetworkHooks.openScreen(player, new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return Component.m_237113_("Создание аукциона");
                    }
                    
                    @Override
                    public AbstractContainerMenu m_7208_(int windowId, Inventory playerInventory, Player player) {
                        return new CreateAuctionMenu(windowId, playerInventory);
                    }
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
