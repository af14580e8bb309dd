/*
 * Holds shared layout numbers and small static helpers for the mod's screens: horizontal panel
 * centring, bottom-row placement, left-aligned titles, hinted edit boxes and dropping text-box
 * focus on an outside click.
 */
package net.pelveno.simplewaystonesgroups.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shared layout rules for Waystones Groups modal screens.
 */
public final class ModLayoutConstants {
    public static final int BOTTOM_SAFE_MARGIN = 40;
    public static final int STANDARD_BUTTON_HEIGHT = 20;
    public static final int STANDARD_ROW_HEIGHT = 22;
    public static final int SCREEN_TITLE_TOP = 4;
    public static final int SCREEN_TITLE_TO_CONTENT_GAP = 8;
    public static final int SCREEN_TITLE_FONT_HEIGHT = 9;
    /**
     * 4 + 9 + 8 = 21, the first y below the title.
     */
    public static final int FIRST_CONTENT_Y = SCREEN_TITLE_TOP + SCREEN_TITLE_FONT_HEIGHT + SCREEN_TITLE_TO_CONTENT_GAP;
    public static final int SCREEN_TITLE_COLOR = 0xFFA0A0A0;
    public static final int SCREEN_PANEL_CONTENT_WIDTH = 240;
    public static final int SCROLLBAR_GAP = 4;
    public static final int SCROLLBAR_WIDTH = 8;
    /**
     * 240 + 4 + 8 = 252.
     */
    public static final int SCREEN_PANEL_WIDTH_WITH_SCROLLBAR = SCREEN_PANEL_CONTENT_WIDTH + SCROLLBAR_GAP + SCROLLBAR_WIDTH;

    private ModLayoutConstants() {
    }

    /**
     * Delegates to centerPanelLeft, so titles and panels using either method line up.
     */
    public static int panelLeft(int screenWidth, int panelWidth) {
        return centerPanelLeft(screenWidth, panelWidth);
    }

    public static EditBox createEditBox(Font font, int x, int y, int width, int height, Component hint) {
        // The box's own message is empty; the hint is the text it shows while empty.
        EditBox box = new EditBox(font, x, y, width, height, Component.empty());
        if (hint != null) {
            box.setHint(hint);
        }
        return box;
    }

    public static void drawScreenTitle(GuiGraphicsExtractor graphics, Font font, Component title, int screenWidth, int panelWidth) {
        int left = panelLeft(screenWidth, panelWidth);
        // Drawn at the panel's left edge rather than centred.
        graphics.text(font, title, left, SCREEN_TITLE_TOP, SCREEN_TITLE_COLOR);
    }

    public static void clearTextFieldFocusIfClickOutside(Screen screen, double mouseX, double mouseY) {
        GuiEventListener focused = screen.getFocused();
        if (focused instanceof EditBox box) {
            int x = box.getX();
            int y = box.getY();
            int w = box.getWidth();
            int h = box.getHeight();
            // The right and bottom edges are exclusive, so a click exactly at x + w counts as
            // outside.
            if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + h) {
                screen.setFocused(null);
            }
        }
    }

    /** Y for the bottom-row buttons, leaving BOTTOM_SAFE_MARGIN below them. */
    public static int bottomButtonY(int screenHeight) {
        // Example: a 240-high screen gives 240 - 40 - 20 = 180.
        return screenHeight - BOTTOM_SAFE_MARGIN - STANDARD_BUTTON_HEIGHT;
    }

    /** Horizontally center a panel of the given width. */
    public static int centerPanelLeft(int screenWidth, int panelWidth) {
        // Integer halves, so odd sizes round down. Example: 427 wide with a 252 panel gives 213 -
        // 126 = 87.
        return screenWidth / 2 - panelWidth / 2;
    }
}
