// Stand-in for Minecraft's GuiGraphicsExtractor (net.minecraft.client.gui.GuiGraphicsExtractor):
// a recording render target; each draw call appends one line to `drawn` instead of pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    /** Text in a colour whose alpha byte is zero is not drawn, as in the game. */
    public void text(Font font, Component text, int x, int y, int color) {
        if ((color >>> 24) == 0) return;
        drawn.add(String.format("text \"%s\" at %d,%d #%08X", styled(text), x, y, color));
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** A filled rectangle; corners are normalised so x1 <= x2 and y1 <= y2. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d #%08X",
                Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    /** The text with colour spans, e.g. "Group: {#55FFFF}Name{/}"; uncoloured text stays plain. */
    public static String styled(Component c) {
        StringBuilder sb = new StringBuilder();
        Integer[] open = {null};
        c.visitStyled((style, text) -> {
            Integer color = style.getColor();
            if (open[0] != null && !open[0].equals(color)) sb.append("{/}");
            if (color != null && !color.equals(open[0])) sb.append(String.format("{#%06X}", color));
            open[0] = color;
            sb.append(text);
        });
        if (open[0] != null) sb.append("{/}");
        return sb.toString();
    }
}
