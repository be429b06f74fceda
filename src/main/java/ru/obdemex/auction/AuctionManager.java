/*
 * Runs a server-side auction house: auctions live in a concurrent map keyed by auction ID, each
 * change is written to a JSON file in the world folder, and tick settles expired auctions once a
 * second. Bids and settlements check balances through ObdeMexMod's asynchronous calls, then return
 * to the server thread via server.execute before messaging players or handing out items. Items
 * owed to players who cannot be found are stored as NBT tags in a second JSON file and delivered
 * on a later tick once the player is found. The constructor loads both files, so saved state is in
 * place before the first tick.
 */
package ru.obdemex.auction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.obdemex.ObdeMexMod;
import ru.obdemex.network.PacketHandler;
import ru.obdemex.network.packet.UpdateAuctionListPacket;

/**
 * Управляет всей логикой аукционов: создание, управление ставками,
 * завершение и сохранение состояния.
 */
public class AuctionManager {
    
    /**
     * Pretty printing makes both save files multi-line JSON; this one instance serves every save
     * and load.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Keyed by each auction's own ID, so a put with an existing ID replaces the earlier auction.
     */
    private final ConcurrentHashMap<UUID, Auction> activeAuctions = new ConcurrentHashMap<>();
    // Предметы (с сообщением) для игроков не в сети; выдаются, когда игрок снова в сети
    private final ConcurrentHashMap<UUID, List<Auction.AuctionNBT>> undeliveredItems = new ConcurrentHashMap<>();
    /**
     * Both files sit in the world-folder path resolved in the constructor and are rewritten in
     * full on each save.
     */
    private final File savedAuctionsFile;
    private final File undeliveredItemsFile;
    private final MinecraftServer server;
    private final PriceStatisticsManager priceStatisticsManager;

    
    public AuctionManager(MinecraftServer server) {
        this.server = server;
        // The same directory is resolved three times, so auctions, undelivered items and price
        // statistics all share it.
        this.savedAuctionsFile = new File(server.m_129843_(LevelResource.f_78182_).toFile(), "obdemex.json");
        this.undeliveredItemsFile = new File(server.m_129843_(LevelResource.f_78182_).toFile(), "obdemex_undelivered.json");
        this.priceStatisticsManager = new PriceStatisticsManager(server.m_129843_(LevelResource.f_78182_).toFile());
        // Loading must come after the file fields are set, since both loaders read them.
        loadAuctions();
        loadUndeliveredItems();
        LOGGER.info("AuctionManager initialized. Loaded " + activeAuctions.size() + " auctions.");
    }

    public PriceStatisticsManager getPriceStatisticsManager() {
        return priceStatisticsManager;
    }
    
    /**
     * Добавляет новый аукцион в список активных.
     * @param auction Новый аукцион.
     */
    public void addAuction(Auction auction) {
        // A duplicate ID overwrites the stored auction without any warning.
        activeAuctions.put(auction.getAuctionId(), auction);
        LOGGER.info("Auction created: " + auction.getAuctionId() + " by " + auction.getSellerName() + " for item " + auction.getItemStack().m_41611_().getString());
        saveAuctions(); // Сохранять состояние после каждого изменения
    }
    
    /**
     * Получает аукцион по его ID.
     * @param auctionId ID аукциона.
     * @return Объект Auction или null, если аукцион не найден.
     */
    public Auction getAuction(UUID auctionId) {
        return activeAuctions.get(auctionId);
    }
    
    /**
     * Возвращает копию списка всех активных аукционов.
     * @return Список активных аукционов.
     */
    public List<Auction> getActiveAuctions() {
        // The copy lets callers iterate or send the list without seeing later additions or
        // removals, but the Auction objects themselves are shared, so later bids still change
        // them.
        return new ArrayList<>(activeAuctions.values());
    }
    
    /**
     * Удаляет аукцион с заданным ID из списка активных.
     * @param auctionId ID аукциона для удаления.
     */
    public void removeAuction(UUID auctionId) {
        // The save runs only when an entry was actually removed, so an unknown or already removed
        // ID writes nothing.
        if (activeAuctions.remove(auctionId) != null) {
            LOGGER.info("Auction removed: " + auctionId);
            saveAuctions();
        }
    }

    /**
     * Размещает ставку от игрока на указанный аукцион.
     * @param auctionId ID аукциона.
     * @param bidder Игрок, делающий ставку.
     * @param bidAmount Сумма ставки.
     */
    public void placeBid(UUID auctionId, ServerPlayer bidder, int bidAmount) {
        // Three synchronous checks come first: the auction must exist, the bidder must not be the
        // seller, and the bid must be strictly higher, e.g. with a current bid of 100 a bid of 100
        // is refused and 101 passes.
        Auction auction = getAuction(auctionId);
        if (auction == null) {
            bidder.m_213846_(Component.m_237113_("Этот аукцион уже завершен."));
            return;
        }

        if (auction.getSellerUuid().equals(bidder.m_20148_())) {
            bidder.m_213846_(Component.m_237113_("Вы не можете делать ставки на свой аукцион."));
            return;
        }

        if (bidAmount <= auction.getCurrentBid()) {
            bidder.m_213846_(Component.m_237113_("Ваша ставка должна быть выше текущей ставки " + auction.getCurrentBid() + "."));
            return;
        }
        
        // Проверка баланса (асинхронная операция); ответ обрабатывается на главном потоке
        ObdeMexMod.getBalance(bidder.m_20148_()).thenAcceptAsync(balance -> {
            // Пока проверялся баланс, аукцион могли завершить или перебить более высокой ставкой
            if (getAuction(auctionId) == null) {
                // The checks are repeated inside the callback because the balance answer can
                // arrive after other bids or the end of the auction; the seller check is not
                // repeated, since neither UUID changes.
                bidder.m_213846_(Component.m_237113_("Этот аукцион уже завершен."));
                return;
            }
            // Compares against the captured auction object, which still receives other bids, so a
            // bid of 150 made after someone else reached 200 is refused here.
            if (bidAmount <= auction.getCurrentBid()) {
                bidder.m_213846_(Component.m_237113_("Ваша ставка должна быть выше текущей ставки " + auction.getCurrentBid() + "."));
                return;
            }
            // Only the balance at bid time is checked and no money is held, which is why
            // handleExpiredAuction checks the winner's balance again.
            if (balance >= bidAmount) {
                // Сохраняем данные предыдущего лидера перед обновлением
                UUID previousBidderUuid = auction.getHighestBidderUuid();
                String previousBidderName = auction.getHighestBidderName();

                // The previous leader was read before these setters; reading it afterwards would
                // send the outbid notice to the new bidder.
                auction.setCurrentBid(bidAmount);
                auction.setHighestBidder(bidder.m_20148_(), bidder.m_7755_().getString());
                
                LOGGER.info("Bid placed on auction " + auction.getAuctionId() + " by " + bidder.m_7755_().getString() + " for " + bidAmount);
                saveAuctions(); // Сохранить состояние
                
                // Уведомления (синхронные операции на главном потоке)
                server.execute(() -> {
                    // The item name is taken from the auction's stack when this task runs on the
                    // server thread.
                    String itemName = auction.getItemStack().m_41611_().getString();
                    
                    // 1. Уведомить нового лидера
                    bidder.m_213846_(Component.m_237113_("Вы теперь лидирующий участник торгов за " + itemName + " со ставкой " + bidAmount + "."));
                    
                    // 2. Уведомить продавца о новой ставке
                    ServerPlayer seller = server.m_6846_().m_11259_(auction.getSellerUuid());
                    // Seller and previous leader are looked up by UUID and skipped when the lookup
                    // returns null, so offline players get no message and nothing is queued for
                    // them.
                    if (seller != null) {
                        seller.m_213846_(Component.m_237113_(bidder.m_7755_().getString() + " сделал новую ставку в размере " + bidAmount + " на ваш " + itemName + "."));
                    }

                    // 3. Уведомить предыдущего лидера, если он был
                    if (previousBidderUuid != null) {
                        ServerPlayer previousBidder = server.m_6846_().m_11259_(previousBidderUuid);
                        if (previousBidder != null) {
                             previousBidder.m_213846_(Component.m_237113_("Вашу ставку на " + itemName + " перебили. Новая ставка составляет " + bidAmount + "."));
                        }
                    }
                });

            } else {
                // Выполняем на главном потоке для безопасного взаимодействия с игроком
                server.execute(() -> bidder.m_213846_(Component.m_237113_("У вас недостаточно денег для этой ставки.")));
            }
        }, server::execute);
    }

    /**
     * Тик менеджера. Проверяет завершенные аукционы.
     */
    public void tick() {
        // Проверяем аукционы не каждый тик, а раз в секунду (20 тиков)
        if (server.m_129921_() % 20 != 0) {
            return;
        }

        // Выдаем предметы игрокам, которые снова в сети
        for (UUID playerUuid : undeliveredItems.keySet()) {
            // remove hands back the player's whole list and drops the key, so each queued item is
            // delivered once.
            if (server.m_6846_().m_11259_(playerUuid) != null) {
                for (Auction.AuctionNBT holder : undeliveredItems.remove(playerUuid)) {
                    CompoundTag item = holder.getTag();
                    // Each stored tag carries both the item and its text: the stack is rebuilt
                    // from the tag, and the string under "message" is formatted with the item name
                    // in giveItemToPlayer.
                    giveItemToPlayer(playerUuid, ItemStack.m_41712_(item), item.m_128461_("message"));
                }
                // Saved once per player, after that player's whole list has been handed out.
                saveUndeliveredItems();
            }
        }

        // End times are compared with wall-clock milliseconds rather than ticks, so auctions whose
        // end passed while the server was stopped settle on the first checked tick after loading.
        long currentTime = System.currentTimeMillis();
        
        // Expired auctions are first collected into a list, then settled and removed one by one.
        List<Auction> expiredAuctions = activeAuctions.values().stream()
            .filter(auction -> {
                return currentTime >= auction.getEndTime();
            })
            .collect(Collectors.toList());

        if (!expiredAuctions.isEmpty()) {
            LOGGER.info("Processing " + expiredAuctions.size() + " expired auctions.");
            for (Auction expiredAuction : expiredAuctions) {
                handleExpiredAuction(expiredAuction);
                // handleExpiredAuction only starts the balance and transfer calls; removal does
                // not wait for them to complete.
                removeAuction(expiredAuction.getAuctionId());
            }
        }
    }
    
    /**
     * Обрабатывает логику для завершенного аукциона (передача денег, выдача предмета).
     * @param auction Завершенный аукцион.
     */
    private void handleExpiredAuction(Auction auction) {
        // Сценарий 1: Аукцион завершился без единой ставки.
        if (auction.getHighestBidderUuid() == null) {
            // With no bidder no money moves: the item goes back to the seller, or is queued if the
            // seller is offline.
            LOGGER.info("Auction " + auction.getAuctionId() + " expired with no bids. Returning item to seller " + auction.getSellerName());
            returnItemToPlayer(auction.getSellerUuid(), auction.getItemStack(), "Ваш аукцион на %s истек без ставок. Предмет был возвращен вам.");
            return;
        }
        
        // Сценарий 2: Аукцион завершился успешно. Победитель определен.
        UUID winnerUuid = auction.getHighestBidderUuid();
        // Winner and price are read before the asynchronous balance call, so the callback works
        // with these fixed values.
        int finalPrice = auction.getCurrentBid();
        
        LOGGER.info("Auction " + auction.getAuctionId() + " won by " + auction.getHighestBidderName() + " for " + finalPrice);
        
        // Проверяем, может ли победитель заплатить, перед совершением транзакции
        ObdeMexMod.getBalance(winnerUuid).thenAccept(winnerBalance -> {
            // A balance equal to the price is enough, e.g. a balance of 500 against a final price
            // of 500 passes.
            if (winnerBalance >= finalPrice) {
                // Победитель может заплатить. Совершаем транзакцию.
                ServerPlayer winnerPlayer = server.m_6846_().m_11259_(winnerUuid);
                // winnerName is null when the winner is offline and is passed to transfer as it
                // is.
                String winnerName = winnerPlayer != null ? winnerPlayer.m_7755_().getString() : null;
                
                ObdeMexMod.transfer(winnerUuid, winnerName, auction.getSellerUuid(), auction.getSellerName(), finalPrice)
                    .thenAccept(success -> {
                        if (success) {
                            // УСПЕХ! Деньги переведены.
                            this.priceStatisticsManager.recordSale(auction.getItemStack(), finalPrice, System.currentTimeMillis());
                            LOGGER.info("Transaction successful for auction " + auction.getAuctionId() + ". Transferring item to winner.");
                            server.execute(() -> { // Выдача предмета и сообщения - на главном потоке
                                notifyPlayer(auction.getSellerUuid(), "Ваш аукцион на %s был продан " + auction.getHighestBidderName() + " за " + finalPrice + " монет.", auction.getItemStack());
                                giveItemToPlayer(winnerUuid, auction.getItemStack(), "Вы выиграли аукцион на %s за " + finalPrice + " монет! Предмет был добавлен в ваш инвентарь.");
                                // Every player receives the active list taken when this task runs.
                                PacketHandler.sendToAllPlayers(new UpdateAuctionListPacket(getActiveAuctions())); // Обновляем список на клиенте
                            });
                        } else {
                            // ОШИБКА! Транзакция не удалась. Возвращаем предмет продавцу.
                            LOGGER.error("Transaction FAILED for auction " + auction.getAuctionId() + ". Returning item to seller.");
                            server.execute(() -> {
                                // When the transfer reports failure, the winner is told, the
                                // seller gets the item back and no sale is recorded in the
                                // statistics.
                                notifyPlayer(winnerUuid, "Ваша выигрышная ставка на %s не удалась из-за ошибки транзакции.", auction.getItemStack());
                                returnItemToPlayer(auction.getSellerUuid(), auction.getItemStack(), "Ваш аукцион на %s не удалось завершить. Предмет был возвращен.");
                            });
                        }
                    });
            } else {
                // Победитель не может заплатить. Возвращаем предмет продавцу.
                LOGGER.warn("Winner " + auction.getHighestBidderName() + " could not afford final bid for auction " + auction.getAuctionId() + ". Returning item to seller.");
                 // The winner who cannot pay is told the price, and the item returns to the seller
                 // as in the failed transfer case.
                 server.execute(() -> {
                    notifyPlayer(winnerUuid, "Вы выиграли аукцион на %s, но у вас недостаточно монет (" + finalPrice + ").", auction.getItemStack());
                    returnItemToPlayer(auction.getSellerUuid(), auction.getItemStack(), "Победитель вашего аукциона на %s не смог оплатить итоговую цену. Предмет был возвращен.");
                 });
            }
        });
    }

    /**
     * Returns use the same delivery path, so an offline seller's returned item is queued just like
     * a win.
     */
    private void returnItemToPlayer(UUID playerUuid, ItemStack stack, String message) {
        giveItemToPlayer(playerUuid, stack, message);
    }

    private void giveItemToPlayer(UUID playerUuid, ItemStack stack, String message) {
        ServerPlayer player = server.m_6846_().m_11259_(playerUuid);
        if (player != null) {
            // message is a format string whose %s receives the item's name.
            player.m_213846_(Component.m_237113_(String.format(message, stack.m_41611_().getString())));
            // When the stack does not fit in the inventory, it is dropped at the player instead
            // and an extra notice is sent.
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
                player.m_213846_(Component.m_237113_("Ваш инвентарь был полон, поэтому предмет был выброшен у ваших ног."));
            }
        } else {
            LOGGER.info("Player with UUID " + playerUuid + " is offline. Item " + stack.m_41611_().getString() + " will be given when they are online.");
            // The stack is written into a fresh tag, and the unformatted message is stored beside
            // it under "message", so formatting happens at delivery time in tick.
            CompoundTag item = stack.m_41739_(new CompoundTag());
            item.m_128359_("message", message);
            // computeIfAbsent creates the player's list on first use, so several items for one
            // player queue in the order they arrive.
            undeliveredItems.computeIfAbsent(playerUuid, k -> new ArrayList<>()).add(new Auction.AuctionNBT(item));
            saveUndeliveredItems();
        }
    }
    
    /**
     * Unlike giveItemToPlayer, nothing is queued here, so offline players miss the message.
     */
    private void notifyPlayer(UUID playerUuid, String message, ItemStack stack) {
        ServerPlayer player = server.m_6846_().m_11259_(playerUuid);
        if (player != null) {
            player.m_213846_(Component.m_237113_(String.format(message, stack.m_41611_().getString())));
        }
    }
    
    /**
     * Сохраняет текущие активные аукционы в JSON файл.
     */
    public void saveAuctions() {
        // Opening the FileWriter empties the file before the stream runs, and the file is then
        // refilled with the current map; an empty map writes an empty JSON array.
        try (FileWriter writer = new FileWriter(savedAuctionsFile)) {
            // Упаковываем CompoundTag в специальную обертку, чтобы Gson мог ее сериализовать
            List<Auction.AuctionNBT> holders = activeAuctions.values().stream()
                .map(Auction::toNBT)
                .map(Auction.AuctionNBT::new)
                .collect(Collectors.toList());
            GSON.toJson(holders, writer);
        } catch (IOException e) {
            LOGGER.error("Could not save auctions to file!", e);
        }
    }
    
    private void saveUndeliveredItems() {
        try (FileWriter writer = new FileWriter(undeliveredItemsFile)) {
            // The whole UUID-to-list map is written each time, so an empty map writes an empty
            // JSON object.
            GSON.toJson(undeliveredItems, writer);
        } catch (IOException e) {
            LOGGER.error("Could not save undelivered items to file!", e);
        }
    }

    private void loadUndeliveredItems() {
        if (!undeliveredItemsFile.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(undeliveredItemsFile)) {
            Type mapType = new TypeToken<Map<UUID, List<Auction.AuctionNBT>>>() {}.getType();
            // Gson returns null for an empty file, and that case is skipped; loaded entries are
            // merged into the map rather than replacing it.
            Map<UUID, List<Auction.AuctionNBT>> loaded = GSON.fromJson(reader, mapType);
            if (loaded != null) {
                undeliveredItems.putAll(loaded);
            }
        } catch (IOException e) {
            LOGGER.error("Could not load undelivered items from file!", e);
        }
    }

    /**
     * Загружает аукционы из JSON файла.
     */
    private void loadAuctions() {
        // A missing file means nothing loads and the map stays empty.
        if (!savedAuctionsFile.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(savedAuctionsFile)) {
            Type listType = new TypeToken<List<Auction.AuctionNBT>>() {}.getType();
            List<Auction.AuctionNBT> holders = GSON.fromJson(reader, listType);
            if (holders != null) {
                for (Auction.AuctionNBT holder : holders) {
                    // Each auction is keyed by the ID read back from its tag, the same key
                    // addAuction uses.
                    Auction auction = Auction.fromNBT(holder.getTag());
                    activeAuctions.put(auction.getAuctionId(), auction);
                }
            }
        } catch (IOException e) {
            // An IOException is only logged and does not stop construction.
            LOGGER.error("Could not load auctions from file!", e);
        }
    }
}
