/*
 * Owns the single network channel for the auction packets and binds each packet class to its
 * encoder, decoder and handler. register must run before any send helper is used. Ids come from
 * the order of the registerMessage calls, so both sides have to register the same classes in the
 * same order for an id to mean the same packet at each end. The three send helpers wrap Forge's
 * targeting: one player, every connected player, or the server.
 */
package ru.obdemex.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import ru.obdemex.ObdeMexMod;
import ru.obdemex.network.packet.BuyoutAuctionPacket;
import ru.obdemex.network.packet.CreateAuctionPacket;
import ru.obdemex.network.packet.OpenAuctionScreenPacket;
import ru.obdemex.network.packet.OpenCreateAuctionScreenPacket;
import ru.obdemex.network.packet.PlaceBidPacket;
import ru.obdemex.network.packet.PriceRecommendationPacket;
import ru.obdemex.network.packet.RequestPriceRecommendationPacket;
import ru.obdemex.network.packet.UpdateAuctionListPacket;

public class PacketHandler {
    /**
     * Both sides accept the other only when its version string equals this one, so changing it
     * stops clients and servers with different values from connecting on this channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(ObdeMexMod.MODID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Ids run from 0 for OpenAuctionScreenPacket to 7 for UpdateAuctionListPacket. Inserting
        // or reordering a registration shifts every later id.
        int id = 0;
        INSTANCE.registerMessage(id++,
                OpenAuctionScreenPacket.class,
                OpenAuctionScreenPacket::encode,
                OpenAuctionScreenPacket::decode,
                OpenAuctionScreenPacket::handle);

        INSTANCE.registerMessage(id++,
                CreateAuctionPacket.class,
                CreateAuctionPacket::encode,
                CreateAuctionPacket::decode,
                CreateAuctionPacket::handle);

        INSTANCE.registerMessage(id++,
                OpenCreateAuctionScreenPacket.class,
                OpenCreateAuctionScreenPacket::encode,
                OpenCreateAuctionScreenPacket::decode,
                OpenCreateAuctionScreenPacket::handle);

        INSTANCE.registerMessage(id++,
                BuyoutAuctionPacket.class,
                BuyoutAuctionPacket::encode,
                BuyoutAuctionPacket::decode,
                BuyoutAuctionPacket::handle);
                
        INSTANCE.registerMessage(id++,
                PlaceBidPacket.class,
                PlaceBidPacket::encode,
                PlaceBidPacket::decode,
                PlaceBidPacket::handle);
                
        INSTANCE.registerMessage(id++,
                RequestPriceRecommendationPacket.class,
                RequestPriceRecommendationPacket::encode,
                RequestPriceRecommendationPacket::decode,
                RequestPriceRecommendationPacket::handle);
                
        INSTANCE.registerMessage(id++,
                PriceRecommendationPacket.class,
                PriceRecommendationPacket::encode,
                PriceRecommendationPacket::decode,
                PriceRecommendationPacket::handle);
                
        INSTANCE.registerMessage(id++,
                UpdateAuctionListPacket.class,
                UpdateAuctionListPacket::encode,
                UpdateAuctionListPacket::decode,
                UpdateAuctionListPacket::handle);
    }


    /**
     * Player-bound packets such as OpenAuctionScreenPacket are sent through this and the next
     * helper. Calling either one on the client side is not meaningful.
     */
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static <MSG> void sendToAllPlayers(MSG message) {
        INSTANCE.send(PacketDistributor.ALL.noArg(), message);
    }

    public static <MSG> void sendToServer(MSG message) {
        INSTANCE.sendToServer(message);
    }
}
