/*
 * Lets the player put up the item held in the menu for auction. m_7856_ lays out three duration
 * buttons, a starting-bid box, a buyout box and two action buttons relative to f_97735_/f_97736_,
 * then asks the server for a price recommendation. A recommendation passed to setRecommendedPrice
 * is kept in recommendedPrice, and m_181908_ asks again whenever a different item appears and
 * recomputes priceEvaluation from the starting-bid text. m_88315_ only reads the shared fields
 * recommendedPrice, priceEvaluation and error to draw hints and messages, while the create button
 * checks the input and sends a CreateAuctionPacket with both amounts and selectedDurationHours.
 */
package ru.obdemex.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.obdemex.auction.PriceStatisticsManager;
import ru.obdemex.network.PacketHandler;
import ru.obdemex.network.packet.CreateAuctionPacket;
import ru.obdemex.network.packet.RequestPriceRecommendationPacket;

public class CreateAuctionScreen extends AbstractContainerScreen<CreateAuctionMenu> {

    /**
     * Assigned in m_7856_, so both boxes stay null until then, and m_181908_ checks for that
     * before touching them.
     */
    private EditBox startingBidBox;
    private EditBox buyoutBox;

    /**
     * Last validation message from the create button; it is cleared at the start of each press and
     * drawn at f_97736_ + 195 when non-null.
     */
    private Component error;
    
    // Выбор длительности аукциона
    private int selectedDurationHours = 24; // По умолчанию 24 часа
    /**
     * Filled in m_7856_ in the order 12, 24, 48. updateDurationButtons finds the selected button
     * by matching its label text, so the labels and selectedDurationHours must keep the same
     * "<hours>ч" form.
     */
    private final List<Button> durationButtons = new ArrayList<>();

    // Рекомендации по цене
    private PriceStatisticsManager.RecommendedPrice recommendedPrice;
    /**
     * Null whenever there is no item or no recommendation; rebuilt from the starting-bid text by
     * updatePriceEvaluation.
     */
    private PriceStatisticsManager.PriceEvaluation priceEvaluation;
    /**
     * The last stack sent in a RequestPriceRecommendationPacket, compared against the menu item so
     * that one request goes out per new item.
     */
    private ItemStack lastRequestedItem = ItemStack.f_41583_;

    public CreateAuctionScreen(CreateAuctionMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);

        // Размер окна 200x300
        this.f_97726_ = 200;
        // The 300-pixel height covers the controls, the three inventory rows drawn from f_97736_ +
        // 158 and the hotbar that ends at f_97736_ + 232.
        this.f_97727_ = 300;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Кнопки длительности аукциона - размещаем горизонтально
        int buttonY = f_97736_ + 55; // Позиция для кнопок длительности
        int[] durations = {12, 24, 48};
        int buttonWidth = 50;
        // Three 50-pixel buttons with two 5-pixel gaps give 150 + 10 = 160; centring them in the
        // 200-pixel window gives an offset of (200 − 160) / 2 = 20, so the buttons start at +20,
        // +75 and +130.
        int totalButtonsWidth = (buttonWidth * durations.length) + 5 * (durations.length - 1);
        int buttonsX = f_97735_ + (this.f_97726_ - totalButtonsWidth) / 2;

        for (int i = 0; i < durations.length; i++) {
            // Copied into a final local so that each lambda captures its own duration and not the
            // loop index.
            final int duration = durations[i];
            Button button = Button.m_253074_(Component.m_237113_(duration + "ч"), (btn) -> {
                selectedDurationHours = duration;
                updateDurationButtons();
            }).m_252987_(buttonsX + i * (buttonWidth + 5), buttonY, buttonWidth, 20).m_253136_();
            durationButtons.add(button);
            this.m_142416_(button);
        }
        // Called once here so the default 24-hour button is already marked before any click.
        updateDurationButtons();

        // Основные поля ввода - размещаем их в одну строку горизонтально
        int fieldWidth = (this.f_97726_ - 24) / 2; // Две колонки с отступами
        int fieldsY = f_97736_ + 95; // Позиция полей ввода

        // Начальная ставка (левая колонка)
        this.startingBidBox = new EditBox(this.f_96547_, f_97735_ + 8, fieldsY, fieldWidth, 20, Component.m_237113_("Начальная ставка"));
        // Only digits can be typed, so a minus sign never reaches parseInt. An empty box or a
        // value above Integer.MAX_VALUE still throws NumberFormatException when parsed.
        this.startingBidBox.m_94153_(s -> s.matches("[0-9]*"));
        this.m_142416_(this.startingBidBox);

        // Выкуп (правая колонка)
        this.buyoutBox = new EditBox(this.f_96547_, f_97735_ + 16 + fieldWidth, fieldsY, fieldWidth, 20, Component.m_237113_("Цена выкупа"));
        this.buyoutBox.m_94153_(s -> s.matches("[0-9]*"));
        this.m_142416_(this.buyoutBox);

        // Кнопка "Использовать рекомендуемые значения"
        this.m_142416_(Button.m_253074_(Component.m_237113_("Использовать рекомендуемые"), (btn) -> {
            // Does nothing until a recommendation is set. After both boxes are filled, the
            // evaluation is recomputed at once instead of waiting for m_181908_.
            if (recommendedPrice != null) {
                startingBidBox.m_94144_(String.valueOf(recommendedPrice.getRecommendedStartingBid()));
                buyoutBox.m_94144_(String.valueOf(recommendedPrice.getRecommendedBuyout()));
                updatePriceEvaluation();
            }
        }).m_252987_(f_97735_ + 8, f_97736_ + 125, this.f_97726_ - 16, 20).m_253136_());

        // Кнопка "Создать аукцион"
        this.m_142416_(Button.m_253074_(Component.m_237113_("Создать аукцион"), (btn) -> {
            // Cleared first, so a message from an earlier press is replaced by this press's
            // outcome and disappears entirely when the packet is sent.
            this.error = null;
            ItemStack itemToSell = this.m_6262_().getAuctionItem();
            if (itemToSell.m_41619_()) {
                this.error = Component.m_237113_("Пожалуйста, поместите предмет для продажи.");
                return;
            }

            try {
                // An empty starting-bid box reaches parseInt and throws, which lands in the catch
                // and shows the number-format message.
                int startingBid = Integer.parseInt(startingBidBox.m_94155_());
                // An empty buyout box becomes 0, which the check below treats as no buyout.
                int buyoutPrice = buyoutBox.m_94155_().isEmpty() ? 0 : Integer.parseInt(buyoutBox.m_94155_());

                if (startingBid <= 0) {
                    this.error = Component.m_237113_("Начальная ставка должна быть положительной.");
                    return;
                }
                // A buyout equal to the starting bid is rejected too: with a starting bid of 100,
                // a buyout of 100 shows the error and 101 passes. A buyout of 0 skips this check.
                if (buyoutPrice > 0 && buyoutPrice <= startingBid) {
                    this.error = Component.m_237113_("Цена выкупа должна быть больше начальной ставки.");
                    return;
                }

                // Используем выбранную длительность
                PacketHandler.sendToServer(new CreateAuctionPacket(startingBid, buyoutPrice, selectedDurationHours));
            } catch (NumberFormatException e) {
                this.error = Component.m_237113_("Неверный формат числа.");
            }
        }).m_252987_(f_97735_ + 8, f_97736_ + 150, this.f_97726_ - 16, 20).m_253136_());

        // Запрашиваем рекомендации при открытии
        requestPriceRecommendation();
    }
    
    /**
     * Entry point for a recommendation coming from outside the screen. Recomputing here lets the
     * status line show on the next draw without waiting for m_181908_.
     */
    public void setRecommendedPrice(PriceStatisticsManager.RecommendedPrice price) {
        this.recommendedPrice = price;
        updatePriceEvaluation();
    }
    
    private void requestPriceRecommendation() {
        ItemStack itemToSell = this.m_6262_().getAuctionItem();
        // Sends only when m_41619_ is false and the stack differs per m_41728_ from
        // lastRequestedItem. Taking the item out and putting the same one back sends nothing,
        // because lastRequestedItem is never reset.
        if (!itemToSell.m_41619_() && !ItemStack.m_41728_(itemToSell, lastRequestedItem)) {
            lastRequestedItem = itemToSell.m_41777_();
            PacketHandler.sendToServer(new RequestPriceRecommendationPacket(itemToSell));
        }
    }
    
    private void updatePriceEvaluation() {
        ItemStack itemToSell = this.m_6262_().getAuctionItem();
        // Without an item or a recommendation there is nothing to compare against, so any earlier
        // evaluation is dropped.
        if (itemToSell.m_41619_() || recommendedPrice == null) {
            this.priceEvaluation = null;
            return;
        }
        
        try {
            int currentStartingBid = startingBidBox.m_94155_().isEmpty() ? 0 : Integer.parseInt(startingBidBox.m_94155_());
            if (currentStartingBid > 0) {
                // Оцениваем цену за единицу
                double pricePerUnit = (double) Math.max(1, recommendedPrice.getMedianPrice()) / itemToSell.m_41613_();
                double currentPricePerUnit = (double) currentStartingBid / itemToSell.m_41613_();
                
                double deviation = Math.abs(currentPricePerUnit - pricePerUnit) / pricePerUnit;
                
                PriceStatisticsManager.PriceStatus status;
                if (deviation > 0.5) { // Более 50% отклонение
                    // Once deviation exceeds 0.5, a price below half the per-unit median is the
                    // only way to be under it, so this comparison separates low from high.
                    status = currentPricePerUnit < pricePerUnit * 0.5 ? 
                        PriceStatisticsManager.PriceStatus.TOO_LOW : 
                        PriceStatisticsManager.PriceStatus.TOO_HIGH;
                } else if (deviation > 0.2) { // Более 20% отклонение
                    status = PriceStatisticsManager.PriceStatus.WARNING;
                } else {
                    status = PriceStatisticsManager.PriceStatus.GOOD;
                }
                
                // Only a non-GOOD status shows the recommended starting-bid and buyout range; a
                // GOOD status shows the fixed text.
                String message = status == PriceStatisticsManager.PriceStatus.GOOD ? 
                    "Цена в норме" : 
                    String.format("Рекомендуется: %d-%d", 
                        recommendedPrice.getRecommendedStartingBid(),
                        recommendedPrice.getRecommendedBuyout());
                
                this.priceEvaluation = new PriceStatisticsManager.PriceEvaluation(status, message, recommendedPrice);
            } else {
                // An empty or zero starting bid has nothing to evaluate
                this.priceEvaluation = null;
            }
        } catch (NumberFormatException e) {
            // Reached only when the starting-bid text is a digit string too long for an int.
            this.priceEvaluation = null;
        }
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        // Проверяем, изменился ли предмет для обновления рекомендаций
        requestPriceRecommendation();
        // Обновляем оценку цены при изменении ставки
        if (startingBidBox != null && buyoutBox != null) {
            // The null check above guards calls made before m_7856_ has created the boxes. The
            // evaluation is recomputed on every call, so typing in the starting-bid box shows up
            // without a separate listener.
            updatePriceEvaluation();
        }
    }

    private void updateDurationButtons() {
        for (Button btn : this.durationButtons) {
            // Добавляем "ч" к длительности для сравнения с текстом кнопки
            String durationText = String.valueOf(selectedDurationHours) + "ч";
            // The field is set to false only on the button whose label matches the selection.
            // Selecting 48 gives "48ч", which leaves the 12ч and 24ч buttons true.
            btn.f_93623_ = !btn.m_6035_().getString().equals(durationText);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        // Затемнённый фон экрана
        this.m_280273_(guiGraphics);
        
        // Фон главного окна
        guiGraphics.m_280509_(f_97735_, f_97736_, f_97735_ + this.f_97726_, f_97736_ + this.f_97727_, 0xCC232B3B); // Полупрозрачный темный
        // The opaque fill is inset by 2 pixels, which leaves a 2-pixel translucent border from the
        // first fill.
        guiGraphics.m_280509_(f_97735_ + 2, f_97736_ + 2, f_97735_ + this.f_97726_ - 2, f_97736_ + this.f_97727_ - 2, 0xFF232B3B); // Непрозрачный темный

        // Слот для предмета
        guiGraphics.m_280509_(f_97735_ + 90, f_97736_ + 19, f_97735_ + 90 + 18, f_97736_ + 19 + 18, 0x80000000);
        // The item slot frame is 18×18 at +90,+19, with a 16×16 inner fill one pixel in.
        guiGraphics.m_280509_(f_97735_ + 90 + 1, f_97736_ + 19 + 1, f_97735_ + 90 + 17, f_97736_ + 19 + 17, 0xFF3C3C3C);

        // Инвентарь игрока - размещаем в нижней части интерфейса
        int inventoryTopY = f_97736_ + 158;
        
        // Разделительная линия между элементами управления и инвентарем
        guiGraphics.m_280509_(f_97735_ + 4, inventoryTopY - 2, f_97735_ + this.f_97726_ - 4, inventoryTopY, 0xFF1A1A1A);

        // Слоты инвентаря - 3 стандартных ряда по 9 слотов
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Cells are 16 pixels wide on an 18-pixel pitch, so column 8 starts at +152 and
                // ends at +168; the rows fall at +158, +176 and +194.
                int slotX = f_97735_ + 8 + col * 18;
                int slotY = inventoryTopY + row * 18;
                guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, 0x80000000); // Полупрозрачный черный
                guiGraphics.m_280509_(slotX + 1, slotY + 1, slotX + 16 - 1, slotY + 16 - 1, 0xFF2A2A2A); // Светлее черный
            }
        }

        // Панель с хотбаром (быстрыми слотами) - размещаем ниже основного инвентаря
        int hotbarY = f_97736_ + 216;
        // The hotbar row at +216 sits 4 pixels below the third row, which ends at +212.
        for (int col = 0; col < 9; col++) {
            int slotX = f_97735_ + 8 + col * 18;
            guiGraphics.m_280509_(slotX, hotbarY, slotX + 16, hotbarY + 16, 0x80000000); // Полупрозрачный черный
            guiGraphics.m_280509_(slotX + 1, hotbarY + 1, slotX + 16 - 1, hotbarY + 16 - 1, 0xFF2A2A2A); // Светлее черный
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        super.m_88315_(guiGraphics, pMouseX, pMouseY, pPartialTick);
        this.m_280072_(guiGraphics, pMouseX, pMouseY);

        // Заголовок - белый текст с тенью
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, f_97735_ + this.f_97726_ / 2, f_97736_ + 8, 0xFFFFFF);

        // Метка длительности
        guiGraphics.m_280137_(this.f_96547_, "Длительность", f_97735_ + this.f_97726_ / 2, f_97736_ + 45, 0xB0B8C7);

        // Метки полей ввода
        int fieldWidth = (this.f_97726_ - 24) / 2;
        // The labels use the same column positions as the boxes in m_7856_, 10 pixels above them
        // at +85, so a layout change there needs the same change here.
        guiGraphics.m_280056_(this.f_96547_, "Начальная ставка", f_97735_ + 8, f_97736_ + 85, 0xB0B8C7, false);
        guiGraphics.m_280056_(this.f_96547_, "Цена выкупа", f_97735_ + 16 + fieldWidth, f_97736_ + 85, 0xB0B8C7, false);
        
        // Отображение рекомендаций и оценки цены
        if (recommendedPrice != null) {
            int recommendationsY = f_97736_ + 118;
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Рекомендуется: " + 
                recommendedPrice.getRecommendedStartingBid() + " / " + 
                recommendedPrice.getRecommendedBuyout()).m_130940_(ChatFormatting.GRAY),
                f_97735_ + 8, recommendationsY, 0xB0B8C7, false);
                
            // Показываем статистику, если она влезает по ширине
            recommendationsY += 9;
            String statsText = String.format("Средняя: %d | Мин: %d | Макс: %d (%d продаж)", 
                recommendedPrice.getAveragePrice(),
                recommendedPrice.getMinPrice(),
                recommendedPrice.getMaxPrice(),
                recommendedPrice.getSampleSize());
            
            // The full statistics line is drawn only if its width fits in 200 − 16 = 184 pixels;
            // otherwise the shorter average-and-count form is drawn.
            if (this.f_96547_.m_92895_(statsText) <= this.f_97726_ - 16) {
                guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(statsText).m_130940_(ChatFormatting.DARK_GRAY),
                    f_97735_ + 8, recommendationsY, 0x808080, false);
            } else {
                // Короткий вариант
                statsText = String.format("Средняя: %d (%d продаж)", 
                    recommendedPrice.getAveragePrice(), recommendedPrice.getSampleSize());
                guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(statsText).m_130940_(ChatFormatting.DARK_GRAY),
                    f_97735_ + 8, recommendationsY, 0x808080, false);
            }
        } else {
            // Если рекомендаций нет, но предмет выбран
            ItemStack currentItem = this.m_6262_().getAuctionItem();
            // The no-data hint appears whenever an item is present but no recommendation has been
            // set, including before the first one arrives.
            if (!currentItem.m_41619_()) {
                guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Нет данных о ценах").m_130940_(ChatFormatting.YELLOW),
                    f_97735_ + 8, f_97736_ + 118, 0xFFAA00, false);
            }
        }
        
        // Оценка цены и статус
        if (priceEvaluation != null) {
            int evaluationY = f_97736_ + 175;
            // The hex colour and the ChatFormatting below are picked from the same status; default
            // covers any other PriceStatus value.
            int color = switch (priceEvaluation.getStatus()) {
                case GOOD -> 0x55FF55; // Зеленый для хорошей цены
                case WARNING -> 0xFFAA00; // Желтый для предупреждения
                case TOO_LOW, TOO_HIGH -> 0xFF5555; // Красный для плохой цены
                default -> 0xB0B8C7;
            };
            
            String evalText = priceEvaluation.getMessage();
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(evalText).m_130940_(
                priceEvaluation.getStatus() == PriceStatisticsManager.PriceStatus.GOOD ? ChatFormatting.GREEN :
                priceEvaluation.getStatus() == PriceStatisticsManager.PriceStatus.WARNING ? ChatFormatting.YELLOW :
                ChatFormatting.RED
            ), f_97735_ + this.f_97726_ / 2, evaluationY, color);
        }

        // Отображение ошибки, если она есть, красным цветом
        if (error != null) {
            guiGraphics.m_280653_(this.f_96547_, error, f_97735_ + this.f_97726_ / 2, f_97736_ + 195, 0xFF5555);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY) {
        // Пустой метод, чтобы не рисовать "Инвентарь" и другие стандартные надписи
    }
}
