// Stand-in for Minecraft's IntegratedServer: the server of the singleplayer world that the client has open.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path world) {
        super(world);
    }
}
