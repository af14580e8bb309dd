// Stand-in for Minecraft's ComponentContents (net.minecraft.network.chat.ComponentContents): what
// a component node says, apart from its style and siblings.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface ComponentContents {
    /** Stand-in helper: emits this node's text segments, each with its effective style. */
    void visit(Style style, BiConsumer<Style, String> out);
}
