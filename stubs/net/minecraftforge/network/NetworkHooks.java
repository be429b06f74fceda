// Stand-in for Forge (a host no registry serves): opens a menu on the server and its screen on the
// player's client, closing any menu that was open.
package net.minecraftforge.network;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    private static final AtomicInteger WINDOW_IDS = new AtomicInteger();

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        if (player.f_36096_ != null) player.m_6915_();
        int windowId = WINDOW_IDS.incrementAndGet();
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        player.f_36096_ = menu;
        Component title = provider.m_5446_();
        player.client.execute(() -> menu.remote = MenuScreens.m_96201_(menu.m_6772_(), Minecraft.m_91087_(), windowId, title));
    }
}
