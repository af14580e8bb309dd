// Stand-in for Minecraft's Font (net.minecraft.client.gui.Font): a monospaced font where every
// character is 6 px wide and a line is 9 px high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Each code point counts 6 px here; the game measures each glyph.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest prefix of the text whose width is at most maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        if (chars >= text.codePointCount(0, text.length())) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
