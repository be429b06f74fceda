/*
 * Connects an auction mod to the Forge event buses and to an external economy HTTP service. A
 * static initializer reads the service address and key before any instance exists, and the
 * constructor then hooks setup, menu registration and server events. One static AuctionManager is
 * created when the server starts, ticked at the end of each server tick and told to save on
 * shutdown. getBalance and transfer make HTTP calls off the calling thread and turn every failure
 * into 0 or false rather than an exception, resolving player names through getUsername.
 */
package ru.obdemex;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.obdemex.auction.AuctionManager;
import ru.obdemex.gui.CreateAuctionMenu;
import ru.obdemex.gui.CreateAuctionScreen;
import ru.obdemex.network.PacketHandler;
import ru.obdemex.network.packet.OpenAuctionScreenPacket;

@Mod(ObdeMexMod.MODID)
public class ObdeMexMod {
    public static final String MODID = "obdemex";
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Not final so the static initializer can replace it; every request sends it as the X-Api-Key
     * header.
     */
    public static String API_SECRET = "default_secret";
    /**
     * Request paths that start with a slash are appended directly, so a base ending in a slash
     * would give a double slash.
     */
    public static String API_URL = "https://economy.example";
    /**
     * One Gson shared by all async requests, which works because Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();
    /**
     * Null until the first ServerStartedEvent; the handlers below check for that before using it.
     */
    private static AuctionManager auctionManager;

    // Loads the economy API address and key from the config file, keeping the defaults if it is missing
    static {
        // The relative path resolves against the process working directory; a missing file throws
        // here and leaves both defaults in place.
        try (FileInputStream in = new FileInputStream("config/shauctionsmod.properties")) {
            Properties props = new Properties();
            props.load(in);
            // Each key falls back to its own default, so a file that sets only one of them still
            // loads.
            API_SECRET = props.getProperty("api_secret", "default_secret");
            API_URL = props.getProperty("api_url", "https://economy.example");
        } catch (Exception e) {
            // The error is logged and not rethrown, so the class still loads and runs with the
            // defaults.
            LOGGER.error("Could not load secret key for ObdeMexMod: " + e);
        }
    }

    public ObdeMexMod() {
        // Setup goes on the mod bus, and this instance goes on the Forge bus so its
        // @SubscribeEvent methods receive server events; the menu register must be attached during
        // construction for its entries to be registered.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::commonSetup);
        CreateAuctionMenu.MENUS.register(modEventBus);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, so packet
        // registration happens outside the concurrent phase.
        event.enqueueWork(() -> {
            PacketHandler.register();
            LOGGER.info("ObdeMex mod initialized!");
        });
    }

    /**
     * A static listener on the mod bus for the client dist only, so the screen class is touched
     * only on a physical client.
     */
    @Mod.EventBusSubscriber(modid = ObdeMexMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(() -> {
                // Pairs the create-auction menu type with CreateAuctionScreen's constructor,
                // deferred through enqueueWork like commonSetup.
                MenuScreens.m_96206_(
                        CreateAuctionMenu.CREATE_AUCTION_MENU.get(),
                        CreateAuctionScreen::new
                );
            });
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Each server start builds a new manager that replaces any earlier one held in the static
        // field.
        auctionManager = new AuctionManager(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Guards against a server that stops before ServerStartedEvent has fired.
        if (auctionManager != null) {
            auctionManager.saveAuctions();
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both START and END phases, so filtering on END makes tick() run
        // once per server tick.
        if (event.phase == TickEvent.Phase.END && auctionManager != null) {
            auctionManager.tick();
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher = event.getDispatcher();
        // Registers a bare /ah command with no arguments that sends the caller the current active
        // auctions in a single packet.
        dispatcher.register(
                net.minecraft.commands.Commands.m_82127_("ah")
                        .executes(context -> {
                            // Only the player who ran the command receives the packet; returning 1
                            // reports success to Brigadier.
                            ServerPlayer player = context.getSource().m_81375_();
                            PacketHandler.sendToPlayer(new OpenAuctionScreenPacket(getAuctionManager().getActiveAuctions()), player);
                            return 1;
                        })
        );
    }

    /**
     * Returns null before the first server start.
     */
    public static AuctionManager getAuctionManager() {
        return auctionManager;
    }

    /**
     * Resolves the player's name, looks it up on the economy service and reads its game_balance
     * field. Each failure, from an offline player to a bad status or a missing field, completes
     * with 0 rather than exceptionally, so 0 also stands for "unknown". The work runs on the
     * common ForkJoinPool, so callers must chain on the future.
     */
    public static CompletableFuture<Integer> getBalance(java.util.UUID playerUUID) {
        return CompletableFuture.supplyAsync(() -> {
            // getUsername runs outside the try below, so anything it throws reaches the
            // exceptionally handler instead.
            String username = getUsername(playerUUID);
            if (username == null) return 0;
            try {
                // The name is URL-encoded into the path; for example, a space in a name becomes a
                // plus sign.
                URL url = new URL(API_URL + "/api/user/byname/" + java.net.URLEncoder.encode(username, java.nio.charset.StandardCharsets.UTF_8.toString()));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Two-second limits on connecting and on each read keep an unresponsive service
                // from holding a pool thread indefinitely.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setRequestProperty("X-Api-Key", API_SECRET);
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // returns 0.
                if (conn.getResponseCode() != 200) {
                    LOGGER.error("Failed to get balance for {}. HTTP Error Code: {}", username, conn.getResponseCode());
                    return 0;
                }
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) response.append(responseLine.trim());
                    JsonObject responseJson = gson.fromJson(response.toString(), JsonObject.class);
                    // An absent or JSON-null game_balance falls through to the final return 0;
                    // getAsInt throws on a non-numeric value, and the catch turns that into 0 as
                    // well.
                    if (responseJson.has("game_balance")) {
                        JsonElement gameBalanceElement = responseJson.get("game_balance");
                        if (gameBalanceElement != null && !gameBalanceElement.isJsonNull()) {
                            return gameBalanceElement.getAsInt();
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Could not get balance for " + username, e);
            }
            return 0;
        }).exceptionally(e -> {
            LOGGER.error("Could not get balance for " + playerUUID, e);
            return 0;
        });
    }

    /**
     * Short form that resolves both names from players who are online now.
     */
    public static CompletableFuture<Boolean> transfer(java.util.UUID fromPlayer, java.util.UUID toPlayer, int amount) {
        return transfer(fromPlayer, null, toPlayer, null, amount);
    }

    /**
     * A non-null override replaces the getUsername lookup, which lets a caller name a player who
     * is offline; the UUID is then used only in logs. The future completes with true only on HTTP
     * 200, and missing names, any other status or any exception all give false, so true is the
     * only sign the service accepted the transfer.
     */
    public static CompletableFuture<Boolean> transfer(java.util.UUID fromPlayer, String fromUsernameOverride, 
                                                     java.util.UUID toPlayer, String toUsernameOverride, int amount) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String fromUsername = fromUsernameOverride != null ? fromUsernameOverride : getUsername(fromPlayer);
                String toUsername = toUsernameOverride != null ? toUsernameOverride : getUsername(toPlayer);
                
                // Both names are required because the request body identifies accounts by
                // username, not UUID.
                if (fromUsername == null || toUsername == null) {
                    LOGGER.error("Cannot transfer: fromUsername={}, toUsername={}, fromUUID={}, toUUID={}", 
                        fromUsername, toUsername, fromPlayer, toPlayer);
                    return false;
                }
                
                URL url = new URL(API_URL + "/api/economy/transfer");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // setDoOutput must be on before getOutputStream so the connection can carry a POST
                // body.
                conn.setDoOutput(true);
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("X-Api-Key", API_SECRET);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("from_username", fromUsername);
                jsonObject.addProperty("to_username", toUsername);
                // The amount goes out exactly as passed in, and the service's reply alone decides
                // the result.
                jsonObject.addProperty("amount", amount);
                String json = gson.toJson(jsonObject);
                // Closing the stream completes the body before getResponseCode sends the request
                // and waits for the reply.
                try (java.io.OutputStream os = conn.getOutputStream()) {
                    byte[] input = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
                int responseCode = conn.getResponseCode();
                if (responseCode != 200) {
                    String errorResponse = "";
                    try {
                        // The error body is read only when one exists and only for logging; a
                        // failure while reading it is logged and the result is still false.
                        if (conn.getErrorStream() != null) {
                            errorResponse = new String(conn.getErrorStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                        }
                    } catch (Exception e) {
                        LOGGER.error("Could not read error stream", e);
                    }
                    LOGGER.error("Failed to transfer balance. HTTP Error Code: {}. Response: {}", responseCode, errorResponse);
                    LOGGER.error("Transfer details: from={}, to={}, amount={}", fromUsername, toUsername, amount);
                    return false;
                }
                return true;
            } catch (Exception e) {
                LOGGER.error("Could not transfer balance", e);
                return false;
            }
        }).exceptionally(e -> {
            LOGGER.error("Could not transfer balance", e);
            return false;
        });
    }

    // Returns null when the server isn't running or the player is offline
    private static String getUsername(java.util.UUID playerUUID) {
        // Gets the server from ServerLifecycleHooks, so callers on pool threads need no server
        // reference passed in.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer player = server.m_6846_().m_11259_(playerUUID);
            if (player != null) {
                // The getString() text of this component is the account name that both HTTP calls
                // send.
                return player.m_7755_().getString();
            }
        }
        return null;
    }
}
