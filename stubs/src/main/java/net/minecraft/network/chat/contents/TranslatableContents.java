// Stand-in for Minecraft's TranslatableContents (net.minecraft.network.chat.contents.TranslatableContents):
// a language key plus format arguments, resolved through Language when visited.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    // %s, %1$s, %% ; anything else after '%' (or a trailing '%') is a format error.
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] args;

    /**
     * This stub has no fallback argument; Minecraft's contents also take a fallback text that is
     * shown when the key is missing.
     */
    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public void visit(Style style, BiConsumer<Style, String> out) {
        // The pattern is looked up and decomposed again on every visit; Minecraft caches the
        // decomposed parts per language.
        String pattern = Language.getInstance().getOrDefault(key);
        List<Object> parts = decompose(pattern);
        if (parts == null) {
            // Malformed pattern: shown raw, as the game does.
            if (!pattern.isEmpty()) out.accept(style, pattern);
            return;
        }
        for (Object part : parts) {
            if (part instanceof String text) {
                if (!text.isEmpty()) out.accept(style, text);
            } else if (args[(Integer) part] instanceof Component c) {
                c.visitStyled((s, text) -> out.accept(s.applyTo(style), text));
            } else {
                String text = String.valueOf(args[(Integer) part]);
                if (!text.isEmpty()) out.accept(style, text);
            }
        }
    }

    /** Literal strings and argument indices in order, or null on a format error. */
    private List<Object> decompose(String pattern) {
        List<Object> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(pattern);
        int pos = 0;
        int next = 0;
        while (m.find(pos)) {
            parts.add(pattern.substring(pos, m.start()));
            String type = m.group(2);
            if (type.equals("%") && m.group(1) == null) {
                parts.add("%");
            } else if (type.equals("s")) {
                String explicit = m.group(1);
                if (explicit != null && explicit.length() > 9) return null;
                int index = explicit != null ? Integer.parseInt(explicit) - 1 : next++;
                if (index < 0 || index >= args.length) return null;
                parts.add(index);
            } else {
                return null;
            }
            pos = m.end();
        }
        parts.add(pattern.substring(pos));
        return parts;
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
