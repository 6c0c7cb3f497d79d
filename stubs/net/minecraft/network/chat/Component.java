// Stand-in for Minecraft's Component: a piece of chat or GUI text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component m_237113_(String text) {
        return () -> text;
    }
}
