/*
 * Keeps a per-item history of completed sale prices, stores it as pretty-printed JSON in the world
 * directory and derives pricing advice from it. recordSale appends a PriceRecord under a key built
 * by getItemKey, drops records older than 30 days, keeps at most the newest 100 and rewrites the
 * whole file. The constructor loads and prunes that file once. getRecommendedPrice turns the last
 * 30 days of records into per-unit prices and scales their median by the given stack's m_41613_()
 * value. evaluatePrice compares a proposed starting bid and buyout against that median, and all of
 * this works on the shared priceHistory map.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PriceStatisticsManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Maps a key from getItemKey to its sale records; the map is concurrent, but each list is a
     * plain ArrayList changed in place by recordSale and cleanupOldRecords, so recordSale (called from
     * the economy's threads) and getRecommendedPrice take this object's lock.
     */
    private final ConcurrentHashMap<String, List<PriceRecord>> priceHistory = new ConcurrentHashMap<>();
    private final File statisticsFile;
    
    // Максимальное количество записей для каждого предмета
    private static final int MAX_RECORDS_PER_ITEM = 100;
    // Период хранения данных в днях
    private static final long MAX_AGE_DAYS = 30L;

    /**
     * Loading runs inside the constructor, so priceHistory is already filled and pruned before any
     * other method is called; a missing file leaves it empty.
     */
    public PriceStatisticsManager(File worldDirectory) {
        this.statisticsFile = new File(worldDirectory, "obdemex_price_stats.json");
        loadStatistics();
        LOGGER.info("PriceStatisticsManager initialized. Loaded statistics for " + priceHistory.size() + " items.");
    }

    /**
     * Записывает информацию о продаже
     */
    public synchronized void recordSale(ItemStack itemStack, int finalPrice, long timestamp) {
        String itemKey = getItemKey(itemStack);
        // The record keeps the total finalPrice together with the stack's m_41613_() value as its
        // count, so getRecommendedPrice can divide back to a per-unit price.
        priceHistory.computeIfAbsent(itemKey, k -> new ArrayList<>())
                .add(new PriceRecord(finalPrice, timestamp, itemStack.m_41613_()));
        
        // Удаляем старые записи
        cleanupOldRecords(itemKey);
        
        // Ограничиваем количество записей
        List<PriceRecord> records = priceHistory.get(itemKey);
        // Trimming starts only above 100: sorting newest first and clearing from index 100 keeps
        // the 100 most recent, so 101 records lose only the single oldest, and the list stays in
        // newest-first order afterwards.
        if (records.size() > MAX_RECORDS_PER_ITEM) {
            // Сортируем по времени и оставляем только последние записи
            records.sort(Comparator.comparingLong(PriceRecord::getTimestamp).reversed());
            records.subList(MAX_RECORDS_PER_ITEM, records.size()).clear();
        }
        
        // Every sale rewrites the entire file synchronously, so the cost of each write grows with
        // the total number of stored records.
        saveStatistics();
    }

    /**
     * Возвращает рекомендуемую цену для предмета
     */
    public synchronized RecommendedPrice getRecommendedPrice(ItemStack itemStack) {
        String itemKey = getItemKey(itemStack);
        List<PriceRecord> records = priceHistory.get(itemKey);
        
        if (records == null || records.isEmpty()) {
            return null; // Нет данных для анализа
        }

        // Убираем очень старые записи (старше 30 дней)
        long cutoffTime = System.currentTimeMillis() - (MAX_AGE_DAYS * 24 * 60 * 60 * 1000);
        // Filtering again here is needed because records are pruned only on load and when the same
        // key sells again, so a list can hold entries that have aged past the 30-day window since
        // then.
        List<PriceRecord> recentRecords = records.stream()
                .filter(r -> r.getTimestamp() >= cutoffTime)
                .collect(Collectors.toList());

        if (recentRecords.isEmpty()) {
            return null;
        }

        // Расчитываем цену за штуку для каждой записи
        List<Double> pricesPerUnit = recentRecords.stream()
                .map(r -> (double) r.getPrice() / r.getCount())
                .collect(Collectors.toList());

        // Статистика
        double average = pricesPerUnit.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        // The median, not the average, drives both recommendations below; average, min and max are
        // only reported.
        double median = calculateMedian(pricesPerUnit);
        double min = pricesPerUnit.stream().mapToDouble(Double::doubleValue).min().orElse(0);
        double max = pricesPerUnit.stream().mapToDouble(Double::doubleValue).max().orElse(0);

        // Рекомендуемая цена — это медиана (более устойчива к выбросам чем среднее)
        int recommendedStartingBid = (int) Math.max(1, Math.round(median * itemStack.m_41613_() * 0.8)); // 80% от медианы
        // With a per-unit median of 4.5 and m_41613_() of 10, the starting bid is round(36) = 36
        // and the buyout is max(37, round(54)) = 54; the max with bid + 1 keeps the buyout
        // strictly above the bid when both round low, e.g. median 1 and value 1 give bid 1 and
        // buyout max(2, 1) = 2.
        int recommendedBuyout = (int) Math.max(recommendedStartingBid + 1, Math.round(median * itemStack.m_41613_() * 1.2)); // 120% от медианы

        // Each reported total is a per-unit statistic multiplied back by the current stack's
        // m_41613_() value, so the same history yields different numbers for different stacks;
        // sampleSize counts only records inside the 30-day window.
        return new RecommendedPrice(
                recommendedStartingBid,
                recommendedBuyout,
                (int) Math.round(median * itemStack.m_41613_()),
                (int) Math.round(average * itemStack.m_41613_()),
                (int) Math.round(min * itemStack.m_41613_()),
                (int) Math.round(max * itemStack.m_41613_()),
                recentRecords.size()
        );
    }

    /**
     * Оценивает цену и возвращает статус
     */
    public PriceEvaluation evaluatePrice(ItemStack itemStack, int startingBid, int buyoutPrice) {
        // A null result, meaning no records within 30 days for this key, leads to UNKNOWN with no
        // RecommendedPrice attached.
        RecommendedPrice recommended = getRecommendedPrice(itemStack);
        
        if (recommended == null) {
            return new PriceEvaluation(PriceStatus.UNKNOWN, "Недостаточно данных для оценки", null);
        }

        double startingBidPerUnit = (double) startingBid / itemStack.m_41613_();
        // The per-unit reference is taken from the rounded total median, not the raw median, so it
        // can differ slightly from the value used inside getRecommendedPrice; a total that rounds
        // to 0 counts as 1, the least price, so the deviations below never divide by zero.
        double recommendedPerUnit = (double) Math.max(1, recommended.getMedianPrice()) / itemStack.m_41613_();
        
        // Проверяем отклонение от рекомендуемой цены
        double deviation = Math.abs(startingBidPerUnit - recommendedPerUnit) / recommendedPerUnit;
        PriceStatus status;
        String message;
        // Цена с наибольшим отклонением: по ней выбираются направление и сообщение
        double checkedPerUnit = startingBidPerUnit;
        String checkedPrice = "Начальная ставка";
        int checkedRecommended = recommended.getRecommendedStartingBid();
        
        // Если есть выкупная цена, учитываем и её
        if (buyoutPrice > 0) {
            double buyoutPerUnit = (double) buyoutPrice / itemStack.m_41613_();
            double buyoutDeviation = Math.abs(buyoutPerUnit - recommendedPerUnit) / recommendedPerUnit;
            // Only the larger of the two deviations is kept, so one price far from the median is
            // enough to raise the status; a buyout of zero or less is treated as absent.
            if (buyoutDeviation > deviation) {
                deviation = buyoutDeviation;
                checkedPerUnit = buyoutPerUnit;
                checkedPrice = "Цена выкупа";
                checkedRecommended = recommended.getRecommendedBuyout();
            }
        }
        
        // Example: a median total of 45 with m_41613_() of 10 gives 4.5 per unit; a starting bid
        // of 20 is 2.0 per unit, the deviation is 2.5 / 4.5 ≈ 0.56 > 0.5, and since 2.0 < 2.25 the
        // status is TOO_LOW.
        if (deviation > 0.5) { // Более 50% отклонение
            // The direction comes from the price with the larger deviation: below half the
            // reference is TOO_LOW, anything else TOO_HIGH.
            if (checkedPerUnit < recommendedPerUnit * 0.5) {
                status = PriceStatus.TOO_LOW;
                // The message names that price and quotes its recommended value.
                message = String.format("%s слишком низкая (рекомендуется ~%d)", checkedPrice, checkedRecommended);
            } else {
                status = PriceStatus.TOO_HIGH;
                message = String.format("%s слишком высокая (рекомендуется ~%d)", checkedPrice, checkedRecommended);
            }
        } else if (deviation > 0.2) { // 20-50% отклонение
            status = PriceStatus.WARNING;
            message = String.format("Цена немного отличается от рыночной (рекомендуется ~%d)", recommended.getRecommendedStartingBid());
        } else {
            status = PriceStatus.GOOD;
            message = "Цена находится в разумных пределах";
        }

        return new PriceEvaluation(status, message, recommended);
    }

    /**
     * Sorts a copy so the caller's list keeps its order; for an even count it averages the two
     * middle values, e.g. [2, 5, 9, 4] sorts to [2, 4, 5, 9] and yields (4 + 5) / 2 = 4.5, and for
     * an odd count it takes the middle element.
     */
    private double calculateMedian(List<Double> values) {
        if (values.isEmpty()) return 0;
        
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        
        int size = sorted.size();
        if (size % 2 == 0) {
            return (sorted.get(size / 2 - 1) + sorted.get(size / 2)) / 2.0;
        } else {
            return sorted.get(size / 2);
        }
    }

    /**
     * Removes, in place, records older than 30 days before the current time; an unknown key is
     * ignored, and callers depend on the stored list being mutable.
     */
    private void cleanupOldRecords(String itemKey) {
        List<PriceRecord> records = priceHistory.get(itemKey);
        if (records == null) return;

        long cutoffTime = System.currentTimeMillis() - (MAX_AGE_DAYS * 24 * 60 * 60 * 1000);
        records.removeIf(r -> r.getTimestamp() < cutoffTime);
    }

    /**
     * Stacks with equal m_41720_() text share one history unless m_41782_() is true and m_41783_()
     * is non-null, in which case that value's hash code is appended, so differing hashes are
     * tracked under separate keys.
     */
    private String getItemKey(ItemStack itemStack) {
        // Используем ID предмета + хеш NBT для уникальной идентификации
        String key = itemStack.m_41720_().toString();
        if (itemStack.m_41782_() && itemStack.m_41783_() != null) {
            key += "_" + itemStack.m_41783_().hashCode();
        }
        return key;
    }

    private void saveStatistics() {
        try (FileWriter writer = new FileWriter(statisticsFile)) {
            // Copying into a HashMap hands Gson a plain map to serialize; the PriceRecord lists
            // inside are still the live ones.
            Map<String, List<PriceRecord>> dataToSave = new HashMap<>(priceHistory);
            GSON.toJson(dataToSave, writer);
        } catch (IOException e) {
            LOGGER.error("Could not save price statistics!", e);
        }
    }

    private void loadStatistics() {
        // A missing file is the normal first-run case and leaves the history empty.
        if (!statisticsFile.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(statisticsFile)) {
            // The TypeToken supplies the full generic type so Gson builds lists of PriceRecord
            // rather than untyped maps.
            Type type = new TypeToken<Map<String, List<PriceRecord>>>() {}.getType();
            Map<String, List<PriceRecord>> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                priceHistory.putAll(loaded);
                
                // Очищаем старые записи при загрузке
                for (String key : new ArrayList<>(priceHistory.keySet())) {
                    // Iterating a copy of the key set lets empty entries be removed during the
                    // loop, so keys whose records have all expired are gone right after startup.
                    cleanupOldRecords(key);
                    if (priceHistory.get(key).isEmpty()) {
                        priceHistory.remove(key);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not load price statistics!", e);
        }
    }

    /**
     * Запись о цене
     */
    public static class PriceRecord {
        /**
         * Gson writes and reads these fields by their names price, timestamp and count, so
         * renaming them would stop previously saved files from filling them.
         */
        private final int price;
        private final long timestamp;
        private final int count;

        public PriceRecord(int price, long timestamp, int count) {
            this.price = price;
            this.timestamp = timestamp;
            this.count = count;
        }

        public int getPrice() { return price; }
        public long getTimestamp() { return timestamp; }
        public int getCount() { return count; }
    }

    /**
     * Рекомендуемые цены
     */
    public static class RecommendedPrice {
        /**
         * All values are totals for the stack passed to getRecommendedPrice, rounded to int.
         */
        private final int recommendedStartingBid;
        private final int recommendedBuyout;
        private final int medianPrice;
        private final int averagePrice;
        private final int minPrice;
        private final int maxPrice;
        private final int sampleSize;

        public RecommendedPrice(int recommendedStartingBid, int recommendedBuyout, 
                              int medianPrice, int averagePrice, int minPrice, int maxPrice, int sampleSize) {
            this.recommendedStartingBid = recommendedStartingBid;
            this.recommendedBuyout = recommendedBuyout;
            this.medianPrice = medianPrice;
            this.averagePrice = averagePrice;
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            this.sampleSize = sampleSize;
        }

        public int getRecommendedStartingBid() { return recommendedStartingBid; }
        public int getRecommendedBuyout() { return recommendedBuyout; }
        public int getMedianPrice() { return medianPrice; }
        public int getAveragePrice() { return averagePrice; }
        public int getMinPrice() { return minPrice; }
        public int getMaxPrice() { return maxPrice; }
        public int getSampleSize() { return sampleSize; }
    }

    /**
     * Статус цены
     */
    public enum PriceStatus {
        /**
         * UNKNOWN is produced only when getRecommendedPrice returns null.
         */
        GOOD, WARNING, TOO_LOW, TOO_HIGH, UNKNOWN
    }

    /**
     * Результат оценки цены
     */
    public static class PriceEvaluation {
        private final PriceStatus status;
        private final String message;
        /**
         * Null exactly when status is UNKNOWN.
         */
        private final RecommendedPrice recommendedPrice;

        public PriceEvaluation(PriceStatus status, String message, RecommendedPrice recommendedPrice) {
            this.status = status;
            this.message = message;
            this.recommendedPrice = recommendedPrice;
        }

        public PriceStatus getStatus() { return status; }
        public String getMessage() { return message; }
        public RecommendedPrice getRecommendedPrice() { return recommendedPrice; }
    }
}
