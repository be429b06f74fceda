/*
 * Tests the price statistics alone, with a manager built on a temporary world directory. It checks
 * how recorded sales become advice for a stack, which records are kept or dropped by age, count
 * and item tag, and how a proposed starting bid and buyout are rated against the median.
 */
package ru.obdemex.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class PriceStatisticsManagerTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @TempDir
    Path world;

    private static ItemStack stack(String item, int count) {
        return new ItemStack(Item.byId(item), count);
    }

    /**
     * Puts the seven figures in a fixed order so a whole recommendation is checked in one
     * assertion.
     */
    private static List<Integer> figures(PriceStatisticsManager.RecommendedPrice price) {
        return List.of(price.getRecommendedStartingBid(), price.getRecommendedBuyout(), price.getMedianPrice(),
                price.getAveragePrice(), price.getMinPrice(), price.getMaxPrice(), price.getSampleSize());
    }

    @Test
    void recommendsFromTheMedianPerUnitPriceScaledToTheStack() {
        PriceStatisticsManager stats = new PriceStatisticsManager(world.toFile());
        long now = System.currentTimeMillis();
        stats.recordSale(stack("diamond", 10), 100, now);
        stats.recordSale(stack("diamond", 5), 100, now);
        stats.recordSale(stack("diamond", 1), 50, now);
        // Besides the median, the expected figures are 80% and 120% of 45 (36 and 54), the
        // per-unit mean (10+20+50+4)/4 = 21 times 3 = 63, and the per-unit extremes 4 and 50 times
        // 3 (12 and 150).
        stats.recordSale(stack("diamond", 2), 8, now);
        // per unit 10, 20, 50, 4: the median of an even count is (10 + 20) / 2 = 15, for 3 items 45
        assertEquals(List.of(36, 54, 45, 63, 12, 150, 4), figures(stats.getRecommendedPrice(stack("diamond", 3))));
        stats.recordSale(stack("diamond", 1), 30, now);
        // per unit 4, 10, 20, 30, 50: the middle one
        assertEquals(20, stats.getRecommendedPrice(stack("diamond", 1)).getMedianPrice());
        stats.recordSale(stack("dirt", 1), 1, now);
        // a buyout that rounds to the starting bid is kept one above it
        assertEquals(List.of(1, 2), figures(stats.getRecommendedPrice(stack("dirt", 1))).subList(0, 2));
    }

    @Test
    void keepsThirtyDaysAndTheNewestHundredPerItemAndTagsApart() throws IOException {
        long now = System.currentTimeMillis();
        // Diamond records 31 days old at 500 and 29 days old at 10, and an emerald record 40 days
        // old; only the 29-day record survives loading, so the diamond max is 10 from one sale and
        // the emerald has none.
        Files.writeString(world.resolve("obdemex_price_stats.json"), "{\"minecraft:diamond\": ["
                + "{\"price\": 500, \"timestamp\": " + (now - 31 * DAY) + ", \"count\": 1},"
                + "{\"price\": 10, \"timestamp\": " + (now - 29 * DAY) + ", \"count\": 1}],"
                + "\"minecraft:emerald\": [{\"price\": 7, \"timestamp\": " + (now - 40 * DAY) + ", \"count\": 1}]}");
        PriceStatisticsManager stats = new PriceStatisticsManager(world.toFile());
        assertEquals(List.of(10, 1), List.of(stats.getRecommendedPrice(stack("diamond", 1)).getMaxPrice(),
                stats.getRecommendedPrice(stack("diamond", 1)).getSampleSize()));
        assertNull(stats.getRecommendedPrice(stack("emerald", 1)));
        // A sale recorded with a 31-day-old timestamp is dropped too, not only old records read
        // from the file.
        stats.recordSale(stack("emerald", 1), 7, now - 31 * DAY);
        assertNull(stats.getRecommendedPrice(stack("emerald", 1)));

        // The single 1000 sale is older than the hundred 10 sales after it, so keeping the newest
        // hundred drops it: max 10 over 100 sales.
        stats.recordSale(stack("gold_ingot", 1), 1000, now - 1000);
        for (int i = 0; i < 100; i++) {
            stats.recordSale(stack("gold_ingot", 1), 10, now - 999 + i);
        }
        assertEquals(List.of(10, 100), List.of(stats.getRecommendedPrice(stack("gold_ingot", 1)).getMaxPrice(),
                stats.getRecommendedPrice(stack("gold_ingot", 1)).getSampleSize()));

        // The same item with a name tag is kept apart from the plain gold ingots, so it has no
        // data.
        ItemStack named = stack("gold_ingot", 1);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", "Золото");
        named.m_41751_(tag);
        assertNull(stats.getRecommendedPrice(named));
    }

    @Test
    void evaluatesPricesAgainstTheMedian() {
        PriceStatisticsManager stats = new PriceStatisticsManager(world.toFile());
        stats.recordSale(stack("diamond", 1), 10, System.currentTimeMillis());
        ItemStack diamond = stack("diamond", 1);
        // An item with no sales is UNKNOWN and carries no recommendation.
        assertEquals(PriceStatisticsManager.PriceStatus.UNKNOWN, stats.evaluatePrice(stack("emerald", 1), 10, 0).getStatus());
        assertNull(stats.evaluatePrice(stack("emerald", 1), 10, 0).getRecommendedPrice());
        // Against a median of 10: 12 (120%) is GOOD, 13 (130%) WARNING, 4 (40%) TOO_LOW and 16
        // (160%) TOO_HIGH.
        assertEquals(PriceStatisticsManager.PriceStatus.GOOD, stats.evaluatePrice(diamond, 12, 0).getStatus());
        assertEquals(PriceStatisticsManager.PriceStatus.WARNING, stats.evaluatePrice(diamond, 13, 0).getStatus());
        assertEquals(PriceStatisticsManager.PriceStatus.TOO_LOW, stats.evaluatePrice(diamond, 4, 0).getStatus());
        assertEquals(PriceStatisticsManager.PriceStatus.TOO_HIGH, stats.evaluatePrice(diamond, 16, 0).getStatus());
        // A good starting bid of 10 with a buyout of 30 still rates TOO_HIGH, and the message
        // points at 12, that is 120% of the median.
        PriceStatisticsManager.PriceEvaluation farBuyout = stats.evaluatePrice(diamond, 10, 30);
        assertEquals(PriceStatisticsManager.PriceStatus.TOO_HIGH, farBuyout.getStatus());
        assertEquals("Цена выкупа слишком высокая (рекомендуется ~12)", farBuyout.getMessage());
    }
}
