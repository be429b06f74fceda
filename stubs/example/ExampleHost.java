// Stand-in for the host: a short example of the part that Forge and a Minecraft server with its clients
// play for this mod, and no more. It loads the mod as Forge does, starts a server on a world folder,
// ticks it 20 times a second on a server thread, and lets players act from standard input, one command
// a line; it prints each chat message a player gets and, after each command, the player's open screen.
// Start: ExampleHost [WORLD_FOLDER]   (default: world). Commands: join NAME | give NAME ITEM COUNT |
// NAME /ah | click NAME LABEL [N] | type NAME N TEXT | move NAME SLOT | close NAME | wait SECONDS | stop
package example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import ru.obdemex.ObdeMexMod;

public class ExampleHost {
    private static boolean modLoaded;

    public final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Thread thread;
    private volatile boolean running = true;

    /** Loads the mod once, as Forge does: constructs it, registers its client subscriber, fills its registry, runs setup. */
    public static synchronized void loadMod() {
        if (modLoaded) return;
        modLoaded = true;
        new ObdeMexMod();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.register(ObdeMexMod.ClientModEvents.class);
        modBus.post(new RegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    /** Starts a server on the world folder, with the mod loaded. */
    public ExampleHost(Path world) throws IOException {
        loadMod();
        Files.createDirectories(world);
        server = new MinecraftServer(world);
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        thread = new Thread(this::loop, "Server thread");
        thread.start();
    }

    private void loop() {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            try {
                server.m_5705_();
                server.m_6846_().m_11314_().forEach(player -> player.client.tick());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    /** Runs the action on the server thread and waits for its result. */
    public <T> T call(Callable<T> action) {
        CompletableFuture<T> result = new CompletableFuture<>();
        server.execute(() -> {
            try {
                result.complete(action.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.join();
    }

    public ServerPlayer player(String name) {
        return server.m_6846_().m_11314_().stream().filter(player -> player.m_7755_().getString().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    public ServerPlayer join(String name) {
        return call(() -> {
            ServerPlayer player = new ServerPlayer(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
            player.chatListener = message -> System.out.println("[" + name + "] chat: " + message);
            server.m_6846_().add(player);
            return player;
        });
    }

    public void give(String name, String item, int count) {
        call(() -> player(name).m_150109_().m_36054_(new ItemStack(Item.byId(item), count)));
    }

    /** Runs a player's chat command, such as /ah; an error goes to the player, as in Minecraft. */
    public void command(String name, String command) {
        call(() -> {
            try {
                return dispatcher.execute(command.substring(1), new CommandSourceStack(player(name)));
            } catch (CommandSyntaxException e) {
                player(name).m_213846_(Component.m_237113_(e.getMessage()));
                return 0;
            }
        });
    }

    private void asClient(String name, Consumer<Minecraft> action) {
        call(() -> {
            Minecraft client = player(name).client;
            client.runAs(() -> action.accept(client));
            return null;
        });
    }

    /** Presses the n-th button (from 1) with that label on the player's screen, list rows included. */
    public void click(String name, String label, int n) {
        asClient(name, client -> {
            List<Button> matching = buttons(client.f_91080_).stream().filter(button -> button.m_6035_().getString().equals(label)).toList();
            if (matching.size() < n) throw new IllegalArgumentException("no button \"" + label + "\" #" + n + " on " + name + "'s screen");
            matching.get(n - 1).m_5691_();
        });
    }

    /** Types the text into the n-th edit box (from 1) of the player's screen, through its filter. */
    public void type(String name, int n, String text) {
        asClient(name, client -> editBoxes(client.f_91080_).get(n - 1).m_94144_(text));
    }

    /** Shift-clicks a slot of the player's open menu. */
    public void move(String name, int slot) {
        call(() -> {
            AbstractContainerMenu menu = player(name).f_36096_;
            menu.m_7648_(player(name), slot);
            menu.m_38946_();
            return null;
        });
    }

    public void close(String name) {
        asClient(name, client -> {
            if (client.f_91080_ != null) client.f_91080_.m_7379_();
        });
    }

    public void stop() throws InterruptedException {
        call(() -> {
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
            running = false;
            return null;
        });
        thread.join();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private static List<Button> buttons(Screen screen) {
        List<Button> buttons = new ArrayList<>();
        for (GuiEventListener child : screen == null ? List.<GuiEventListener>of() : screen.m_6702_()) {
            if (child instanceof Button button) buttons.add(button);
            if (child instanceof ContainerObjectSelectionList<?> list) {
                list.m_6702_().forEach(row -> row.m_6702_().forEach(widget -> buttons.add((Button) widget)));
            }
        }
        return buttons;
    }

    private static List<EditBox> editBoxes(Screen screen) {
        return screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private static String describe(Button button) {
        return "[" + button.m_6035_().getString() + (button.f_93623_ ? "]" : " (inactive)]");
    }

    /** The player's open screen as text: its title, the strings it drew, its buttons, edit boxes and list rows. */
    public String screenText(String name) {
        return call(() -> {
            Minecraft client = player(name).client;
            Screen screen = client.f_91080_;
            if (screen == null) return "[" + name + "] no screen open\n";
            GuiGraphics graphics = new GuiGraphics();
            client.runAs(() -> screen.m_88315_(graphics, 0, 0, 0));
            StringBuilder text = new StringBuilder("[" + name + "] screen \"" + screen.m_96636_().getString() + "\"\n");
            graphics.drawn.forEach(drawn -> text.append("  ").append(drawn.text()).append('\n'));
            int boxes = 0;
            for (GuiEventListener child : screen.m_6702_()) {
                if (child instanceof Button button) text.append("  ").append(describe(button)).append('\n');
                if (child instanceof EditBox box) text.append("  box ").append(++boxes).append(": \"").append(box.m_94155_()).append("\"\n");
                if (child instanceof ContainerObjectSelectionList<?> list) {
                    for (int i = 0; i < list.m_6702_().size(); i++) {
                        text.append("  row ").append(i + 1).append(":");
                        list.m_6702_().get(i).m_6702_().forEach(widget -> text.append(' ').append(describe((Button) widget)));
                        text.append('\n');
                    }
                }
            }
            return text.toString();
        });
    }

    /** Runs one command line, lets the server run a moment, then prints the screens of the players it concerns. */
    private void run(String line) throws InterruptedException {
        String[] parts = line.split(" ", 4);
        switch (parts[0]) {
            case "join" -> join(parts[1]);
            case "give" -> give(parts[1], parts[2], Integer.parseInt(parts[3]));
            case "click" -> {
                String label = line.split(" ", 3)[2];
                Matcher numbered = Pattern.compile("(.+) (\\d+)").matcher(label);
                if (numbered.matches()) click(parts[1], numbered.group(1), Integer.parseInt(numbered.group(2)));
                else click(parts[1], label, 1);
            }
            case "type" -> type(parts[1], Integer.parseInt(parts[2]), parts.length > 3 ? parts[3] : "");
            case "move" -> move(parts[1], Integer.parseInt(parts[2]));
            case "close" -> close(parts[1]);
            case "wait" -> Thread.sleep((long) (Double.parseDouble(parts[1]) * 1000));
            default -> command(parts[0], line.substring(parts[0].length() + 1));
        }
        Thread.sleep(300);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            String name = player.m_7755_().getString();
            if (parts[0].equals("wait") || name.equals(parts[0]) || name.equals(parts[1])) System.out.print(screenText(name));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                host.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
        host.stop();
    }
}
