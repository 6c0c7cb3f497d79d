// Stand-in for Minecraft's LocalPlayer: chat reaching the player is printed as "[chat] <text>".
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    @Override
    public void m_213846_(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
