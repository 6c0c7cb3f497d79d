// Stand-in for the game's client main: not the game, but a host that loads the mod as FML does and drives it
// from commands on standard input (see README.md).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Main {
    public static final IEventBus MOD_BUS = new IEventBus();

    private Main() {
    }

    /**
     * Unlike the game's main, which parses launch options, this takes the game folder as its one
     * argument and then runs commands from standard input.
     */
    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
            try {
                command(line);
            } catch (RuntimeException error) {
                System.out.println("Could not run " + line + ": " + error);
            }
        }
    }

    public static void start(Path gameDir) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        Path items = FMLPaths.GAMEDIR.get().resolve("items.txt");
        if (Files.exists(items)) {
            for (String id : Files.readAllLines(items)) {
                if (!id.isBlank()) {
                    // Only the ids listed in items.txt become items, each a plain Item; the game
                    // fills this registry with its own items.
                    Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation(id.trim()), new Item());
                }
            }
        }
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        Enumeration<URL> tomls = Main.class.getClassLoader().getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            Path root = Path.of(tomls.nextElement().toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, Main.class.getClassLoader());
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    if (type.isAnnotationPresent(Mod.class)) {
                        mods.add(type);
                    } else if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                        subscribers.add(type);
                    }
                }
            }
        }
        for (Class<?> mod : mods) {
            mod.getConstructor().newInstance();
        }
        for (Class<?> type : subscribers) {
            // All mods share one MOD_BUS here, whereas FML gives each mod its own bus.
            boolean modBus = type.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
            (modBus ? MOD_BUS : MinecraftForge.EVENT_BUS).register(type);
        }
        // Only RegisterKeyMappingsEvent is posted; FML also sends its setup and other lifecycle
        // events.
        MOD_BUS.post(new RegisterKeyMappingsEvent());
    }

    public static void command(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        Minecraft minecraft = Minecraft.m_91087_();
        Screen screen = minecraft.f_91080_;
        switch (words[0]) {
            case "open" -> {
                minecraft.singleplayerServer = new IntegratedServer(FMLPaths.GAMEDIR.get().resolve("world"));
                minecraft.f_91074_ = new LocalPlayer();
                // Forge posts PlayerLoggedInEvent on the server with the server's player; here it
                // carries the client's LocalPlayer.
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(minecraft.f_91074_));
            }
            case "key" -> {
                KeyMapping.click(Character.toUpperCase(words[1].charAt(0)));
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
            }
            case "screen" -> print(screen);
            case "type" -> ((EditBox) screen.m_6702_().get(Integer.parseInt(words[1]))).m_94144_(words.length > 2 ? words[2] : "");
            case "click" -> ((Button) screen.m_6702_().get(Integer.parseInt(words[1]))).m_5691_();
            default -> System.out.println("Commands: open, key K, screen, type N TEXT, click N, quit");
        }
    }

    private static void print(Screen screen) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0);
        System.out.println("== " + screen.m_96636_().getString() + " ==");
        graphics.text().forEach(text -> System.out.println("  " + text));
        List<AbstractWidget> widgets = screen.m_6702_();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            String label = widget.m_6035_().getString();
            if (widget.f_93624_) {
                System.out.println("[" + i + "] " + (widget instanceof EditBox box ? "box " + label + ": " + box.m_94155_() : "button " + label));
            }
        }
    }
}
