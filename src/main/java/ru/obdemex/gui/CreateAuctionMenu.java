/*
 * Menu behind CreateAuctionScreen: slot 0 holds the item to sell, slots 1-27 the player's inventory
 * and 28-36 the hotbar, at the positions the screen draws them. An item left in slot 0 goes back to
 * the player when the menu closes; CreateAuctionPacket empties the slot first, so a created auction
 * gives nothing back.
 */
package ru.obdemex.gui;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import ru.obdemex.ObdeMexMod;

public class CreateAuctionMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, ObdeMexMod.MODID);

    public static final RegistryObject<MenuType<CreateAuctionMenu>> CREATE_AUCTION_MENU = MENUS.register("create_auction",
            () -> IForgeMenuType.create((windowId, playerInventory, data) -> new CreateAuctionMenu(windowId, playerInventory)));

    private final Container auctionContainer = new SimpleContainer(1);

    public CreateAuctionMenu(int windowId, Inventory playerInventory) {
        super(CREATE_AUCTION_MENU.get(), windowId);
        this.m_38897_(new Slot(auctionContainer, 0, 91, 20));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 158 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 216));
        }
    }

    public ItemStack getAuctionItem() {
        return this.m_38853_(0).m_7993_();
    }

    // Shift-click: the auction slot empties into the inventory, any other slot moves into the auction slot
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.m_38853_(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved = index == 0 ? this.m_38903_(stack, 1, this.f_38839_.size(), true) : this.m_38903_(stack, 0, 1, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        this.m_150411_(player, auctionContainer);
    }
}
