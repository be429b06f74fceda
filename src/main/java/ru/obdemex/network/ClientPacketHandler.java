/*
 * Applies three server-to-client packets on the client. Opening the auction screen always replaces
 * the current screen. The price and list updates act only when f_91080_ is already a
 * CreateAuctionScreen or an AuctionScreen, and a packet that arrives while some other screen is
 * showing is dropped.
 */
package ru.obdemex.network;

import net.minecraft.client.Minecraft;

import ru.obdemex.gui.AuctionScreen;
import ru.obdemex.gui.CreateAuctionScreen;
import ru.obdemex.network.packet.OpenAuctionScreenPacket;
import ru.obdemex.network.packet.PriceRecommendationPacket;
import ru.obdemex.network.packet.UpdateAuctionListPacket;

public class ClientPacketHandler {

    public static void handleOpenAuctionScreen(OpenAuctionScreenPacket msg) {
        Minecraft.m_91087_().m_91152_(new AuctionScreen(msg.getAuctions()));
    }

    public static void handlePriceRecommendation(PriceRecommendationPacket msg) {
        if (Minecraft.m_91087_().f_91080_ instanceof CreateAuctionScreen screen) {
            screen.setRecommendedPrice(msg.getRecommendedPrice());
        }
    }

    public static void handleUpdateAuctionList(UpdateAuctionListPacket msg) {
        if (Minecraft.m_91087_().f_91080_ instanceof AuctionScreen screen) {
            screen.updateAuctions(msg.getAuctions());
        }
    }
}
