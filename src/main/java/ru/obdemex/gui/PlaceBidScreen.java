/*
 * Shows an auction's item and current bid and lets the player type a whole-number bid. On confirm
 * it checks the amount against auction.getCurrentBid() locally, then either sends a PlaceBidPacket
 * with the auction id and closes, or stays open with an error message.
 */
package ru.obdemex.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.obdemex.auction.Auction;
import ru.obdemex.network.PacketHandler;
import ru.obdemex.network.packet.PlaceBidPacket;

public class PlaceBidScreen extends Screen {
    private final Auction auction;
    private EditBox bidBox;
    private Component error;

    public PlaceBidScreen(Auction auction) {
        super(Component.m_237113_("Сделать ставку"));
        this.auction = auction;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // A 200-pixel box centred by taking f_96543_ / 2 − 100 as its left edge. The digit-only
        // filter means parseInt throws only on an empty box or a value beyond int range.
        this.bidBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 100, 80, 200, 20, Component.m_237113_("Ваша ставка"));
        this.bidBox.m_94153_(s -> s.matches("[0-9]*"));
        this.m_142416_(this.bidBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Подтвердить ставку"), (btn) -> {
            try {
                int bidAmount = Integer.parseInt(bidBox.m_94155_());
                // Equal bids are rejected: with a current bid of 50, entering 50 shows the error
                // and 51 is sent.
                if (bidAmount > auction.getCurrentBid()) {
                    PacketHandler.sendToServer(new PlaceBidPacket(auction.getAuctionId(), bidAmount));
                    this.f_96541_.m_91152_(null); // Закрываем экран после отправки
                } else {
                    // The message stays until a later press replaces it; a valid bid closes the
                    // screen rather than clearing it.
                    this.error = Component.m_237113_("Ставка должна быть выше текущей.");
                }
            } catch (NumberFormatException e) {
                this.error = Component.m_237113_("Неверный формат ставки.");
            }
        }).m_252987_(this.f_96543_ / 2 - 100, 110, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
        guiGraphics.m_280137_(this.f_96547_, "Предмет: " + auction.getItemStack().m_41611_().getString(), this.f_96543_ / 2, 40, 0xFFFFFF);
        guiGraphics.m_280137_(this.f_96547_, "Текущая ставка: " + auction.getCurrentBid(), this.f_96543_ / 2, 55, 0xFFFFFF);
        // The text is drawn before super, so widgets render over it. The error is drawn last, at y
        // = 140, below the button that ends at 130.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

        if (error != null) {
            guiGraphics.m_280653_(this.f_96547_, error, this.f_96543_ / 2, 140, 0xFF5555);
        }
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
    }
}
