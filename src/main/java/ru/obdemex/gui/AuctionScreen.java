/*
 * Client screen that shows a filtered, end-time-ordered view of a locally held auction list and
 * lets the player search, switch to their own auctions, or ask the server to open the creation
 * screen. The full list lives in auctions; any change to it, to the search text or to the owner
 * toggle reruns getFilteredAuctions and pushes the result into AuctionListWidget.
 * getFilteredAuctions reads searchBox, so it can only run after m_7856_ has created the search
 * box.
 */
package ru.obdemex.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.obdemex.auction.Auction;
import ru.obdemex.gui.widget.AuctionListWidget;
import ru.obdemex.network.PacketHandler;
import ru.obdemex.network.packet.OpenCreateAuctionScreenPacket;

public class AuctionScreen extends Screen {
    
    private List<Auction> auctions;
    private AuctionListWidget auctionListWidget;
    private EditBox searchBox;
    private Button myAuctionsButton;
    private boolean showingMyAuctions = false;
    
    public AuctionScreen(List<Auction> auctions) {
        super(Component.m_237113_("Аукцион"));
        // A copy is stored so later changes to the caller's list do not alter what this screen
        // filters.
        this.auctions = new ArrayList<>(auctions);
    }
    
    public void updateAuctions(List<Auction> newAuctions) {
        this.auctions = new ArrayList<>(newAuctions);
        // Before m_7856_ has built the widget, the new list is only stored, and it is applied when
        // the widget is created.
        if (this.auctionListWidget != null) {
            this.auctionListWidget.updateAuctions(getFilteredAuctions());
        }
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Поисковая строка
        this.searchBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 100, 22, 200, 20, 
            Component.m_237113_("Поиск"));
        // The search box must exist before the list widget is filled below, because
        // getFilteredAuctions reads its text.
        this.searchBox.m_94151_(this::onSearch);
        this.m_142416_(this.searchBox);
        
        // Виджет списка аукционов
        this.auctionListWidget = new AuctionListWidget(
            this, this.f_96541_, this.f_96543_, this.f_96544_, 48, this.f_96544_ - 64, 30);
        // The widget is filled once here; after that only onSearch, the toggle button and
        // updateAuctions refresh it.
        this.auctionListWidget.updateAuctions(getFilteredAuctions());
        this.m_7787_(this.auctionListWidget);
        
        // Кнопка "Создать аукцион"
        this.m_142416_(Button.m_253074_(
            Component.m_237113_("Создать аукцион"),
            button -> PacketHandler.sendToServer(new OpenCreateAuctionScreenPacket()))
            .m_252987_(this.f_96543_ / 2 - 155, this.f_96544_ - 50, 150, 20)
            .m_253136_());
        
        // Кнопка "Мои аукционы"
        this.myAuctionsButton = this.m_142416_(Button.m_253074_(
            Component.m_237113_(showingMyAuctions ? "Все аукционы" : "Мои аукционы"),
            button -> {
                // The flag flips first so both the new label and the refreshed list reflect the
                // new mode.
                showingMyAuctions = !showingMyAuctions;
                button.m_93666_(Component.m_237113_(showingMyAuctions ? "Все аукционы" : "Мои аукционы"));
                auctionListWidget.updateAuctions(getFilteredAuctions());
            })
            .m_252987_(this.f_96543_ / 2 + 5, this.f_96544_ - 50, 150, 20)
            .m_253136_());
    }
    
    private void onSearch(String query) {
        auctionListWidget.updateAuctions(getFilteredAuctions());
    }
    
    private List<Auction> getFilteredAuctions() {
        // Search is a case-insensitive substring match on the m_41611_() text; an empty query
        // keeps every auction.
        String query = searchBox.m_94155_().toLowerCase();
        // Results are ordered by getEndTime ascending, so the auction that ends soonest is listed
        // first.
        return auctions.stream()
            .filter(auction -> {
                // Фильтр по поиску
                boolean matchesSearch = query.isEmpty() || 
                    auction.getItemStack().m_41611_().getString().toLowerCase().contains(query);
                
                // Фильтр по владельцу
                boolean matchesOwner = !showingMyAuctions || 
                    auction.getSellerUuid().equals(this.f_96541_.f_91074_.m_20148_());
                
                // Both filters must pass; the owner check compares getSellerUuid with
                // f_96541_.f_91074_.m_20148_() only while showingMyAuctions is true.
                return matchesSearch && matchesOwner;
            })
            .sorted(Comparator.comparingLong(Auction::getEndTime))
            .collect(Collectors.toList());
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The drawing order sets the layering: background, then the list, then the title, then
        // whatever the superclass draws, which lands on top.
        this.m_280273_(guiGraphics);
        
        // Рендерим список аукционов
        this.auctionListWidget.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        
        // Заголовок
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
    
    @Override
    public void m_7379_() {
        super.m_7379_();
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
