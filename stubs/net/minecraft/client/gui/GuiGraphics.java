// Stand-in for Minecraft's GuiGraphics: collects the text drawn, so that the host can print a screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final List<String> text = new ArrayList<>();

    public int m_280488_(Font font, String value, int x, int y, int color) {
        text.add(value);
        return x + value.length() * 6;
    }

    public void m_280137_(Font font, String value, int x, int y, int color) {
        text.add(value);
    }

    public List<String> text() {
        return text;
    }
}
