// Stand-in for Minecraft's Component (net.minecraft.network.chat.Component): a tree of text
// contents, each node with a style and child components (siblings) appended after it.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }

    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The resolved text of this component and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visitStyled((style, text) -> sb.append(text));
        return sb.toString();
    }

    /** A shallow copy: same contents, style and sibling objects, in a new mutable node. */
    default MutableComponent copy() {
        MutableComponent c = new MutableComponent(getContents()).setStyle(getStyle());
        getSiblings().forEach(c::append);
        return c;
    }

    /** Stand-in helper: visits each text segment in order with its effective style. */
    default void visitStyled(BiConsumer<Style, String> out) {
        Style style = getStyle();
        getContents().visit(style, out);
        for (Component sibling : getSiblings()) {
            sibling.visitStyled((s, text) -> out.accept(s.applyTo(style), text));
        }
    }
}
