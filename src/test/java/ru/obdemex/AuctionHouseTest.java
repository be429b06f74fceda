/*
 * Runs the auction mod end to end. Each test starts a fresh host on a temporary world with two
 * players joined. It drives the host through the /ah command, screen clicks, typed boxes and raw
 * packets, then checks screens, chat messages, inventories and the balances held by a local
 * economy HTTP server. One economy server serves the whole class: its balances are reset before
 * each test, and the mod reads its address and key from a properties file written once beforehand.
 * Packets and economy calls finish after the call that starts them, so their effects are checked
 * through await, which polls until a condition holds or ten seconds pass.
 */
package ru.obdemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.EconomyServer;
import example.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import ru.obdemex.auction.Auction;
import ru.obdemex.auction.PriceStatisticsManager;
import ru.obdemex.network.PacketHandler;
import ru.obdemex.network.packet.CreateAuctionPacket;
import ru.obdemex.network.packet.PlaceBidPacket;

/** The jobs, through the mod as the example host loads and drives it, paying through the economy stand-in. */
class AuctionHouseTest {
    /**
     * Milliseconds in an hour, for end times, which are absolute wall-clock milliseconds.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * Static and started once for the class, so every test shares it and only its balances map is
     * reset per test.
     */
    private static EconomyServer economy;

    @TempDir
    Path world;
    private ExampleHost host;

    @BeforeAll
    static void startEconomy() throws IOException {
        // Started on port 0, so its real port is read back through port() for the config line
        // below; its key must equal the api_secret written there.
        economy = new EconomyServer(0, "test-key", Map.of());
        // Written under the working directory before any host is created, because each host loads
        // the mod, which takes its economy address and secret from this file.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/shauctionsmod.properties"),
                "api_url=http://127.0.0.1:" + economy.port() + "\napi_secret=test-key\n");
    }

    @BeforeEach
    void startServer() throws IOException {
        // Cleared and refilled so transfers made by an earlier test never carry over; every test
        // starts from 1000, 500 and 1000 coins.
        economy.balances.clear();
        economy.balances.putAll(Map.of("alice", 1000, "bob", 500, "carol", 1000));
        // A new host per test on the @TempDir world, which JUnit makes fresh for each test, so no
        // auctions or statistics leak between tests; carol joins only in tests that need a third
        // player.
        host = new ExampleHost(world);
        host.join("alice");
        host.join("bob");
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        // Runs after every test, failed ones included; the restart test replaces host, so here it
        // stops the second host.
        host.stop();
    }

    /**
     * Polls every 20 ms and fails the test with "timed out" after 10 s instead of hanging; an
     * interrupt becomes an unchecked exception so callers need not declare it.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void awaitText(String name, String text) {
        // Serves as a barrier: the next click or typing step runs only once the expected screen is
        // showing.
        await(() -> host.screenText(name).contains(text));
    }

    private void awaitTold(String name, String message) {
        await(() -> host.player(name).messages.contains(message));
    }

    private static List<Auction> auctions() {
        // Reads the mod's live list directly, bypassing any screen.
        return ObdeMexMod.getAuctionManager().getActiveAuctions();
    }

    private Auction addAuction(String seller, String item, int count, int startingBid, int buyout, long endsIn, String winner) {
        // The end time is now plus endsIn, so a negative endsIn gives an auction that is already
        // over when added. A winner only sets the highest bidder and leaves the current bid at the
        // starting bid, which is why the restart test shows a bid of 100 with bob leading.
        Auction auction = new Auction(new ItemStack(Item.byId(item), count), host.player(seller).m_20148_(), seller,
                startingBid, buyout, System.currentTimeMillis() + endsIn);
        if (winner != null) auction.setHighestBidder(host.player(winner).m_20148_(), winner);
        // The lambda returns null because host.call expects a value and adding an auction has none
        // to give.
        host.call(() -> {
            ObdeMexMod.getAuctionManager().addAuction(auction);
            return null;
        });
        return auction;
    }

    private int count(String name, String item) {
        // Sums the counts of every slot holding the item, so a stack split across slots adds up;
        // it reads through host.call, as addAuction writes.
        return host.call(() -> {
            Inventory inventory = host.player(name).m_150109_();
            int total = 0;
            for (int i = 0; i < inventory.m_6643_(); i++) {
                if (inventory.m_8020_(i).m_41720_() == Item.byId(item)) total += inventory.m_8020_(i).m_41613_();
            }
            return total;
        });
    }

    private void openList(String name) {
        // Waits for a button that only the list screen shows, so the next click lands on the list.
        host.command(name, "/ah");
        awaitText(name, "[Мои аукционы]");
    }

    private void openCreate(String name) {
        openList(name);
        host.click(name, "Создать аукцион", 1);
        // Waits for the duration label of the create screen before anything is typed.
        awaitText(name, "Длительность");
    }

    /** Opens the create screen and shift-clicks the first hotbar stack into the auction slot. */
    private void openCreateWithFirstHotbarItem(String name) {
        openCreate(name);
        // Index 28 is the first hotbar slot of CreateAuctionMenu, after the auction slot 0 and the
        // 27 inventory slots, so moving it sends that stack into slot 0.
        host.move(name, 28);
    }

    /**
     * Does not wait for the outcome after confirming, so each caller awaits the message or bid it
     * expects.
     */
    private void bid(String name, int amount) {
        host.click(name, "Сделать ставку", 1);
        awaitText(name, "Текущая ставка");
        host.type(name, 1, String.valueOf(amount));
        host.click(name, "Подтвердить ставку", 1);
    }

    private void send(String name, Object packet) {
        host.call(() -> {
            // Sends the packet as the player's client would, skipping every check the screens
            // make, so the server's own checks can be tested.
            host.player(name).client.runAs(() -> PacketHandler.sendToServer(packet));
            return null;
        });
    }

    @Test
    void ahListsActiveAuctionsSoonestEndingFirst() {
        // Added out of order, ending in 48, 12 and 24 hours, so the expected order Diamond, Gold
        // Ingot, Emerald can only come from sorting by end time.
        addAuction("bob", "emerald", 1, 10, 0, 48 * HOUR, null);
        addAuction("bob", "diamond", 1, 10, 20, 12 * HOUR, null);
        addAuction("bob", "gold_ingot", 1, 10, 0, 24 * HOUR, null);
        openList("alice");
        String screen = host.screenText("alice");
        assertTrue(screen.indexOf("Diamond") < screen.indexOf("Gold Ingot") && screen.indexOf("Gold Ingot") < screen.indexOf("Emerald"), screen);
        // Only the diamond has a buyout price, so only its row gets the second button.
        assertTrue(screen.contains("row 1: [Сделать ставку] [Выкупить]\n  row 2: [Сделать ставку]\n"), screen);
    }

    @Test
    void searchAndMyAuctionsFilterTheList() {
        addAuction("alice", "diamond_sword", 1, 10, 0, 12 * HOUR, null);
        addAuction("bob", "diamond", 1, 10, 0, 24 * HOUR, null);
        addAuction("bob", "emerald", 1, 10, 0, 24 * HOUR, null);
        openList("alice");
        // Typed in capitals, the search still finds both diamond items and drops the emerald, so
        // matching ignores case.
        host.type("alice", 1, "DIAM");
        String found = host.screenText("alice");
        assertTrue(found.contains("Diamond Sword") && found.contains("Продавец: bob") && !found.contains("Emerald"), found);
        // The toggle keeps only the viewer's own auction and relabels itself to switch back.
        host.click("alice", "Мои аукционы", 1);
        String mine = host.screenText("alice");
        assertTrue(mine.contains("Diamond Sword") && !mine.contains("Продавец: bob") && mine.contains("[Все аукционы]"), mine);
    }

    @Test
    void createsAnAuctionFromTheMenuItem() {
        // The five diamonds are the stack the next call moves from the first hotbar slot into the
        // auction slot.
        host.give("alice", "diamond", 5);
        openCreateWithFirstHotbarItem("alice");
        host.type("alice", 1, "100");
        host.type("alice", 2, "150");
        host.click("alice", "48ч", 1);
        host.click("alice", "Создать аукцион", 1);
        await(() -> auctions().size() == 1);
        Auction auction = auctions().get(0);
        assertEquals(List.of(100, 150, 5, "alice"), List.of(auction.getStartingBid(), auction.getBuyoutPrice(),
                auction.getItemStack().m_41613_(), auction.getSellerName()));
        // Rounded to whole hours so the time spent since creation does not matter: 48 hours less a
        // few seconds still rounds to 48.
        assertEquals(48, Math.round((auction.getEndTime() - System.currentTimeMillis()) / (double) HOUR));
        awaitTold("alice", "Вы создали аукцион на Diamond");
        awaitText("alice", "no screen open");
        // No diamonds came back when the screen closed, so the stack went into the auction and not
        // back to the player.
        assertEquals(0, count("alice", "diamond"));
        openList("bob");
        assertTrue(host.screenText("bob").contains("Продавец: alice"));
    }

    @Test
    void createScreenRefusesBadInputAndClosingReturnsTheItem() {
        openCreate("alice");
        // The screen refuses each attempt itself, in the order shown: an empty slot, a value that
        // does not parse, a starting bid of 0, then a buyout equal to the starting bid.
        host.click("alice", "Создать аукцион", 1);
        awaitText("alice", "Пожалуйста, поместите предмет для продажи.");
        host.give("alice", "diamond", 1);
        host.move("alice", 28);
        host.type("alice", 1, "12a");
        host.click("alice", "Создать аукцион", 1);
        awaitText("alice", "Неверный формат числа.");
        host.type("alice", 1, "0");
        host.click("alice", "Создать аукцион", 1);
        awaitText("alice", "Начальная ставка должна быть положительной.");
        host.type("alice", 1, "100");
        host.type("alice", 2, "100");
        host.click("alice", "Создать аукцион", 1);
        awaitText("alice", "Цена выкупа должна быть больше начальной ставки.");
        // No auction exists and the diamond is missing from the inventory because it still sits in
        // the auction slot; closing the menu hands it back.
        assertTrue(auctions().isEmpty());
        assertEquals(0, count("alice", "diamond"));
        host.close("alice");
        await(() -> count("alice", "diamond") == 1);
    }

    @Test
    void serverRefusesAuctionsTheScreenWouldNotSend() {
        openCreate("alice");
        // The server repeats the same three checks with its own messages: an empty slot, a zero
        // starting bid and a buyout equal to the starting bid.
        send("alice", new CreateAuctionPacket(100, 0, 24));
        awaitTold("alice", "Вы должны поместить предмет в слот для создания аукциона.");
        host.give("alice", "diamond", 1);
        host.move("alice", 28);
        send("alice", new CreateAuctionPacket(0, 0, 24));
        awaitTold("alice", "Начальная ставка должна быть положительным числом.");
        send("alice", new CreateAuctionPacket(100, 100, 24));
        awaitTold("alice", "Цена выкупа должна быть выше начальной ставки.");
        assertTrue(auctions().isEmpty());
    }

    @Test
    void createScreenGivesPriceAdviceFromPastSales() {
        PriceStatisticsManager stats = ObdeMexMod.getAuctionManager().getPriceStatisticsManager();
        // Two sales of 10 diamonds at 400 and 600 give 40 and 60 per unit, a median of 50; for the
        // 2-diamond stack used below that is 100, advised as 80 to start and 120 to buy out.
        stats.recordSale(new ItemStack(Item.byId("diamond"), 10), 400, System.currentTimeMillis());
        stats.recordSale(new ItemStack(Item.byId("diamond"), 10), 600, System.currentTimeMillis());
        host.give("alice", "emerald", 1);
        host.give("alice", "diamond", 2);
        openCreateWithFirstHotbarItem("alice");
        // The emerald came first in the hotbar, so it is the item shown, and it has no price data.
        awaitText("alice", "[1 Emerald]");
        assertTrue(host.screenText("alice").contains("Нет данных о ценах"));
        // Slot 0 sends the emerald back to the inventory, then slot 29, the second hotbar slot,
        // brings in the diamonds, and the advice follows the new item.
        host.move("alice", 0);
        host.move("alice", 29);
        awaitText("alice", "Рекомендуется: 80 / 120");
        assertTrue(host.screenText("alice").contains("Средняя: 100 (2 продаж)"));
        host.click("alice", "Использовать рекомендуемые", 1);
        String filled = host.screenText("alice");
        assertTrue(filled.contains("box 1: \"80\"") && filled.contains("box 2: \"120\"") && filled.contains("Цена в норме"), filled);
        // A starting bid of 300 is far outside 80 to 120, so the screen replaces the normal-price
        // status with the range.
        host.type("alice", 1, "300");
        awaitText("alice", "Рекомендуется: 80-120");
    }

    @Test
    void bidMakesTheBidderLeaderAndTellsSellerAndOutbidPlayer() {
        Auction auction = addAuction("alice", "diamond", 1, 100, 0, 24 * HOUR, null);
        openList("bob");
        bid("bob", 150);
        await(() -> auction.getCurrentBid() == 150);
        assertEquals("bob", auction.getHighestBidderName());
        awaitTold("alice", "bob сделал новую ставку в размере 150 на ваш Diamond.");
        // The third player's 200 outbids the 150, and the player who bid 150 is told the new
        // amount.
        host.join("carol");
        openList("carol");
        bid("carol", 200);
        awaitTold("bob", "Вашу ставку на Diamond перебили. Новая ставка составляет 200.");
        assertEquals("carol", auction.getHighestBidderName());
    }

    /**
     * Bids through an economy that holds the balance answer until meanwhile has run; it sends a space now
     * and then, so the mod's read timeout keeps waiting.
     */
    private void bidWithLateBalanceAnswer(String name, Auction auction, int amount, Runnable meanwhile) throws Exception {
        // asked opens once the mod's balance request arrives; answer holds the reply until the
        // test releases it.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Bound to loopback on port 0 so the system picks a free port, read back below for the
        // URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send a chunked body of unknown length, so it can keep
            // writing until the answer is released.
            exchange.sendResponseHeaders(200, 0);
            asked.countDown();
            try (OutputStream out = exchange.getResponseBody()) {
                // A space every 200 ms keeps the read timeout from expiring; leading whitespace
                // before the JSON object still parses.
                while (!answer.await(200, TimeUnit.MILLISECONDS)) {
                    out.write(' ');
                    out.flush();
                }
                out.write("{\"game_balance\": 500}".getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        slow.start();
        // Swapped only until the request arrives and restored in finally, so meanwhile and later
        // tests talk to the normal economy.
        String economyUrl = ObdeMexMod.API_URL;
        ObdeMexMod.API_URL = "http://127.0.0.1:" + slow.getAddress().getPort();
        try {
            send(name, new PlaceBidPacket(auction.getAuctionId(), amount));
            assertTrue(asked.await(10, TimeUnit.SECONDS));
        } finally {
            ObdeMexMod.API_URL = economyUrl;
        }
        // Runs while the first bid still waits; the released answer reports 500, enough for the
        // bid, so any refusal comes from a later check.
        meanwhile.run();
        answer.countDown();
        slow.stop(1);
    }

    @Test
    void aBidIsCheckedAgainWhenItsBalanceAnswerComesAfterAHigherBidOrTheEnd() throws Exception {
        host.join("carol");
        Auction auction = addAuction("alice", "diamond", 1, 100, 0, 24 * HOUR, null);
        // The 150 waits on its balance while the 200 goes through the normal economy and lands
        // first; 150 is then below 200 and refused, so carol stays leader.
        bidWithLateBalanceAnswer("bob", auction, 150, () -> {
            send("carol", new PlaceBidPacket(auction.getAuctionId(), 200));
            await(() -> auction.getCurrentBid() == 200);
        });
        awaitTold("bob", "Ваша ставка должна быть выше текущей ставки 200.");
        assertEquals(List.of(200, "carol"), List.of(auction.getCurrentBid(), auction.getHighestBidderName()));

        // Ends one second after it is added; meanwhile waits until it has left the active list, so
        // the late answer meets a finished auction and no bidder is recorded.
        Auction ending = addAuction("alice", "emerald", 1, 10, 0, 1000, null);
        bidWithLateBalanceAnswer("bob", ending, 20, () -> await(() -> !auctions().contains(ending)));
        awaitTold("bob", "Этот аукцион уже завершен.");
        assertNull(ending.getHighestBidderUuid());
    }

    @Test
    void bidsAreRefusedOnOwnAuctionBelowCurrentBidAndWithoutMoney() {
        Auction auction = addAuction("alice", "diamond", 1, 100, 0, 24 * HOUR, null);
        openList("alice");
        // Refused by the server, since the seller is bidding on her own auction.
        bid("alice", 150);
        awaitTold("alice", "Вы не можете делать ставки на свой аукцион.");
        openList("bob");
        // 100 only equals the current bid, so the screen refuses it before sending.
        bid("bob", 100);
        awaitText("bob", "Ставка должна быть выше текущей.");
        host.join("carol");
        openList("carol");
        bid("carol", 200);
        await(() -> auction.getCurrentBid() == 200);
        // The bid screen still holds the older current bid of 100, so 150 passes its check and
        // only the server, now at 200, refuses it.
        host.type("bob", 1, "150");
        host.click("bob", "Подтвердить ставку", 1);
        awaitTold("bob", "Ваша ставка должна быть выше текущей ставки 200.");
        openList("bob");
        // 600 exceeds bob's 500 coins.
        bid("bob", 600);
        awaitTold("bob", "У вас недостаточно денег для этой ставки.");
        assertEquals("carol", auction.getHighestBidderName());
    }

    @Test
    void buyoutPaysTheSellerGivesTheItemAndUpdatesEveryList() {
        addAuction("alice", "diamond", 3, 100, 300, 24 * HOUR, null);
        // The seller keeps her list open so the test can later check that her screen drops the
        // sold auction without reopening it.
        openList("alice");
        openList("bob");
        host.click("bob", "Выкупить", 1);
        await(() -> count("bob", "diamond") == 3);
        // Seller 1000 + 300 = 1300, buyer 500 - 300 = 200.
        assertEquals(Map.of("alice", 1300, "bob", 200), Map.of("alice", economy.balances.get("alice"), "bob", economy.balances.get("bob")));
        awaitTold("alice", "bob выкупил ваш Diamond за 300 монет.");
        awaitTold("bob", "Вы выкупили Diamond за 300 монет.");
        await(() -> !host.screenText("alice").contains("Выкуп: 300"));
        assertTrue(auctions().isEmpty());
    }

    @Test
    void buyoutDropsIntoAFullInventoryAndIsRefusedOnOwnAuctionOrWithoutMoney() {
        Auction auction = addAuction("alice", "diamond", 3, 100, 300, 24 * HOUR, null);
        openList("alice");
        host.click("alice", "Выкупить", 1);
        awaitTold("alice", "Вы не можете выкупить свой собственный аукцион.");
        // At 200 coins the 300 buyout is unaffordable, and the auction must stay listed after the
        // refusal.
        economy.balances.put("bob", 200);
        openList("bob");
        host.click("bob", "Выкупить", 1);
        awaitTold("bob", "У вас недостаточно денег. Требуется: 300, у вас: 200");
        await(() -> auctions().contains(auction));
        economy.balances.put("bob", 500);
        // 36 stacks of 64 stone fill the 36 inventory slots, so the three diamonds have nowhere to
        // go and are dropped at the buyer's feet.
        host.give("bob", "stone", 64 * 36);
        host.click("bob", "Выкупить", 1);
        awaitTold("bob", "Ваш инвентарь был полон, поэтому предмет был выброшен у ваших ног.");
        ItemStack dropped = host.player("bob").dropped.get(0);
        assertEquals("3 minecraft:diamond", dropped.toString());
    }

    @Test
    void economyErrorsRefuseTheDeal() {
        Auction auction = addAuction("alice", "diamond", 1, 100, 300, 24 * HOUR, null);
        openList("bob");
        String secret = ObdeMexMod.API_SECRET;
        // With a wrong key the balance query fails and the bid is refused as if money were short;
        // the key is restored in finally so the buyout below and later tests are unaffected.
        ObdeMexMod.API_SECRET = "wrong-key";
        try {
            bid("bob", 150);
            awaitTold("bob", "У вас недостаточно денег для этой ставки.");
        } finally {
            ObdeMexMod.API_SECRET = secret;
        }
        // With no seller account the buyout transaction fails: the auction stays listed, and the
        // buyer gets no diamonds and keeps 500.
        economy.balances.remove("alice");
        openList("bob");
        host.click("bob", "Выкупить", 1);
        awaitTold("bob", "Произошла ошибка во время транзакции. Проверьте логи сервера для подробностей.");
        await(() -> auctions().contains(auction));
        assertEquals(List.of(0, 500), List.of(count("bob", "diamond"), economy.balances.get("bob")));
    }

    @Test
    void expiredAuctionsReturnOrDeliverTheItemAndMoveTheMoney() {
        host.join("carol");
        // 50 coins cannot cover the 900 that the gold ingot auction will ask of this winner.
        economy.balances.put("carol", 50);
        // An endsIn of -1 adds all three already expired: one with no bids, one won at its 200
        // starting bid, one won by a player who cannot pay.
        addAuction("alice", "emerald", 1, 10, 0, -1, null);
        addAuction("alice", "diamond", 2, 200, 0, -1, "bob");
        addAuction("alice", "gold_ingot", 1, 900, 0, -1, "carol");
        awaitTold("alice", "Ваш аукцион на Emerald истек без ставок. Предмет был возвращен вам.");
        awaitTold("alice", "Ваш аукцион на Diamond был продан bob за 200 монет.");
        awaitTold("carol", "Вы выиграли аукцион на Gold Ingot, но у вас недостаточно монет (900).");
        // The unpaid gold ingot goes back to its seller.
        await(() -> count("alice", "gold_ingot") == 1);
        assertEquals(List.of(1, 2, 0), List.of(count("alice", "emerald"), count("bob", "diamond"), count("carol", "gold_ingot")));
        // alice 1000 + 200 = 1200, bob 500 - 200 = 300, carol still 50.
        assertEquals(List.of(1200, 300, 50), List.of(economy.balances.get("alice"), economy.balances.get("bob"), economy.balances.get("carol")));
        PriceStatisticsManager stats = ObdeMexMod.getAuctionManager().getPriceStatisticsManager();
        // Only the paid sale is recorded: 200 for 2 diamonds is the median for a stack of 2, while
        // the unpaid gold ingot leaves no statistics.
        assertEquals(200, stats.getRecommendedPrice(new ItemStack(Item.byId("diamond"), 2)).getMedianPrice());
        assertNull(stats.getRecommendedPrice(new ItemStack(Item.byId("gold_ingot"), 1)));
        assertTrue(auctions().isEmpty());
    }

    @Test
    void auctionsAndPriceStatisticsSurviveARestart() throws Exception {
        // bob leads without a new bid, so after the restart the list must still show 100 with bob.
        Auction auction = addAuction("alice", "diamond", 2, 100, 250, 24 * HOUR, "bob");
        ObdeMexMod.getAuctionManager().getPriceStatisticsManager().recordSale(new ItemStack(Item.byId("emerald"), 4), 80, System.currentTimeMillis());
        host.join("carol");
        Auction offline = addAuction("carol", "emerald", 1, 10, 0, 1000, null);
        // The one-second auction then expires while its seller is taken out through host.server;
        // the item only comes back when she joins the restarted host.
        host.call(() -> host.server.m_6846_().m_11314_().remove(host.player("carol")));
        await(() -> !auctions().contains(offline));
        host.stop();
        // The new host uses the same world directory, so everything checked below was loaded from
        // it.
        host = new ExampleHost(world);
        ServerPlayer bob = host.join("bob");
        host.join("carol");
        awaitTold("carol", "Ваш аукцион на Emerald истек без ставок. Предмет был возвращен вам.");
        assertEquals(1, count("carol", "emerald"));
        Auction loaded = auctions().get(0);
        // The loaded bidder id equals bob's id in the new host, so a player keeps the same id
        // across restarts.
        assertEquals(List.of(auction.getAuctionId(), auction.getSellerUuid(), auction.getEndTime(), bob.m_20148_(), "bob", "2 minecraft:diamond"),
                List.of(loaded.getAuctionId(), loaded.getSellerUuid(), loaded.getEndTime(), loaded.getHighestBidderUuid(),
                        loaded.getHighestBidderName(), loaded.getItemStack().toString()));
        openList("bob");
        assertTrue(host.screenText("bob").contains("Ставка: 100 (bob)"));
        assertNotNull(ObdeMexMod.getAuctionManager().getPriceStatisticsManager().getRecommendedPrice(new ItemStack(Item.byId("emerald"), 4)));
        assertFalse(auctions().isEmpty());
    }
}
