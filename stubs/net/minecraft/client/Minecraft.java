// Stand-in for Minecraft's client: the open screen, the local player and the integrated server of the open world.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    // Set by the stand-in host when it opens a singleplayer world
    public IntegratedServer singleplayerServer;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, WIDTH, HEIGHT);
        }
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }
}
