// Stand-in for Minecraft (a host no registry serves): the screen registered for each kind of menu.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new ConcurrentHashMap<>();

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U m_96214_(M menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /** Builds the client's copy of a menu the server opened, shows its screen and returns the copy. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> M m_96201_(MenuType<M> type, Minecraft minecraft, int windowId, Component title) {
        Inventory inventory = minecraft.f_91074_.m_150109_();
        M menu = type.create(windowId, inventory, new FriendlyByteBuf());
        minecraft.m_91152_(((ScreenConstructor<M, ?>) SCREENS.get(type)).m_96214_(menu, inventory, title));
        return menu;
    }
}
