// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public abstract class Player {
    public abstract void m_213846_(Component message);
}
