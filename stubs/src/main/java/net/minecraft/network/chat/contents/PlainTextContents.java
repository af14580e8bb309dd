// Stand-in for Minecraft's PlainTextContents (net.minecraft.network.chat.contents.PlainTextContents):
// literal text.
package net.minecraft.network.chat.contents;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;

public record PlainTextContents(String text) implements ComponentContents {
    public PlainTextContents {
        text = text == null ? "" : text;
    }

    @Override
    public void visit(Style style, BiConsumer<Style, String> out) {
        // Empty text is not passed to the consumer here, unlike Minecraft.
        if (!text.isEmpty()) out.accept(style, text);
    }
}
