// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components.EditBox): a one-line text
// field; the cursor always sits at the end (typing appends, Backspace deletes the last char).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    /**
     * Fixed here; the game lets setMaxLength change it.
     */
    private final int maxLength = 32;
    private String value = "";
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text, cut to the maximum length (32 chars). */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    private boolean canConsumeInput() {
        // The game tests an editable flag here, not active.
        return isFocused() && active && visible;
    }

    /** Appends a typed character when there is room; control characters and '§' are refused. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        int c = event.codepoint();
        if (!canConsumeInput() || c < 32 || c == 127 || c == 0xA7) return false;
        String typed = new String(Character.toChars(c));
        if (value.length() + typed.length() <= maxLength) value += typed;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput() || event.key() != KEY_BACKSPACE) return false;
        if (!value.isEmpty()) value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
        return true;
    }
}
