// Stand-in for Minecraft's Style (net.minecraft.network.chat.Style): immutable text formatting;
// only the colour is modelled.
package net.minecraft.network.chat;

import java.util.Objects;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    /** The RGB colour, or null when unstyled (the renderer's default colour applies). */
    public Integer getColor() {
        return color;
    }

    public boolean isEmpty() {
        return color == null;
    }

    /** This style over a parent: fields set here win, unset ones are inherited. */
    public Style applyTo(Style parent) {
        if (this.isEmpty()) return parent;
        if (parent.isEmpty()) return this;
        return new Style(color != null ? color : parent.color);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return color == null ? "Style{}" : String.format("Style{color=#%06X}", color);
    }
}
