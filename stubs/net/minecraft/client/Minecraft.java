// Stand-in for the Minecraft client (a host no registry serves): one player's client, with its open
// screen. Packets reach it as tasks that run at its tick; while its code runs, m_91087_ answers it.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final ThreadLocal<Minecraft> CURRENT = new ThreadLocal<>();

    public final Player f_91074_;
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Player player) {
        this.f_91074_ = player;
    }

    public static Minecraft m_91087_() {
        return CURRENT.get();
    }

    /** Shows the screen on a 640x360 GUI, or none for null. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 640, 360);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks that reached this client, then ticks its screen. */
    public void tick() {
        runAs(() -> {
            for (Runnable task; (task = tasks.poll()) != null; ) {
                task.run();
            }
            if (f_91080_ != null) f_91080_.m_86600_();
        });
    }

    /** Runs the action as this client's code. */
    public void runAs(Runnable action) {
        Minecraft previous = CURRENT.get();
        CURRENT.set(this);
        try {
            action.run();
        } finally {
            CURRENT.set(previous);
        }
    }
}
