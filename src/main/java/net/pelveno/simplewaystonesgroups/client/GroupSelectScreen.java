/*
 * Shows a picker that splits group keys into two scrollable columns: keys prefixed "server:" go on
 * the left and keys prefixed "player:" on the right, with a search box, an All button and a Cancel
 * button around them. Choosing an entry passes its key, or ALL_KEY, to onSelect, then goes back to
 * the parent screen, or closes the screen when there is none. init() alone lays out and rebuilds
 * the widgets from the current search text and the two scroll offsets. The search polling in tick,
 * clicks and drags on a scrollbar, and wheel scrolling only change an offset and then call init()
 * again. Rendering and the hit tests read the positions and counts that init() last computed.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class GroupSelectScreen extends Screen {
    /**
     * Copied in the constructor. Each entry is a prefixed key, and entries that are null or have
     * neither prefix are never shown.
     */
    private final List<String> options;
    private final String current;
    private final Consumer<String> onSelect;
    private final Screen parentScreen;

    /**
     * Used both as the translation key for the All button's label and as the value passed to
     * onSelect when that button is pressed.
     */
    private static final String ALL_KEY = "gui.waystonesgroups.all";
    /**
     * Vertical pitch of one list row: a 20-pixel button (SEARCH_HEIGHT) plus 2 pixels of spacing.
     */
    private static final int ROW_H = 22;
    private static final int SEARCH_HEIGHT = 20;
    /**
     * Together with HEADER_FIELD_GAP this reserves 22 pixels above the rows for the column
     * headers.
     */
    private static final int HEADER_LABEL_HEIGHT = 20;
    private static final int HEADER_FIELD_GAP = 2;
    // Content widths account for scrollbar
    private static final int SEARCH_WIDTH = 240;
    private static final int GAP = 8;
    private static final int COLUMN_WITH_SCROLLBAR = 116;  // 8 scrollbar + 4 gap + 104 content
    private static final int COLUMN_CONTENT_W = 104;
    private static final int TOTAL_TWO_COLUMNS = 240;

    /**
     * Set from the unfiltered options, so a column and its header stay on screen even when the
     * search matches none of its groups.
     */
    private boolean hasServerGroups;
    private boolean hasPlayerGroups;
    private int serverColumnTotalW;  // 116 if two columns, 240 if single
    private int playerColumnTotalW;
    /**
     * Kept across init() calls so the typed text survives each rebuild; the other buttons are
     * recreated every time.
     */
    private EditBox searchBox;
    /**
     * The last search text tick() saw; any difference from it triggers a rebuild.
     */
    private String lastSearchQuery = "";
    private Button allButton;
    private Button cancelButton;
    private final List<AbstractWidget> serverButtons = new ArrayList<>();
    private final List<AbstractWidget> playerButtons = new ArrayList<>();

    /**
     * Screen y of the first row and the pixel height available for rows, recomputed by init() and
     * read by the hit tests and the scroll handlers.
     */
    private int listTop;
    private int listHeight;
    private int leftColLeft;
    private int rightColLeft;
    /**
     * Current search results for each column. The scroll offsets index into these lists, not into
     * options.
     */
    private List<String> filteredServer = new ArrayList<>();
    private List<String> filteredPlayer = new ArrayList<>();
    private int visibleCountServer;
    private int visibleCountPlayer;
    /**
     * Index of the first visible row in each filtered list, kept within 0..size-visibleCount by
     * init() and by every scroll handler.
     */
    private int scrollOffsetServer = 0;
    private int scrollOffsetPlayer = 0;
    /**
     * A left click on a thumb sets at most one of these; a left release clears both.
     */
    private boolean serverScrollbarDragging = false;
    private boolean playerScrollbarDragging = false;
    /**
     * Drag distance since the thumb was pressed, and the offset at that moment. Both columns share
     * them because a single press sets only one drag flag.
     */
    private double scrollbarAccumulatedDeltaY;
    private int scrollbarDragStartOffset;

    /**
     * The options list is copied, so later changes to the caller's list do not reach this screen.
     */
    public GroupSelectScreen(List<String> options, String current, Consumer<String> onSelect, Screen parentScreen) {
        super(Component.translatable("gui.waystonesgroups.select_group"));
        this.options = new ArrayList<>(options);
        this.current = current;
        this.onSelect = onSelect;
        this.parentScreen = parentScreen;
    }

    /** Select group sub-screen: do not pause single-player world. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Keeps only keys with the "server:" prefix, in their original order, and skips null entries.
     */
    private List<String> serverOptions() {
        return options.stream()
                .filter(opt -> opt != null && opt.startsWith("server:"))
                .collect(Collectors.toList());
    }

    /**
     * Same as serverOptions, but keeps keys with the "player:" prefix.
     */
    private List<String> playerOptions() {
        return options.stream()
                .filter(opt -> opt != null && opt.startsWith("player:"))
                .collect(Collectors.toList());
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        List<String> serverOpts = serverOptions();
        List<String> playerOpts = playerOptions();
        hasServerGroups = !serverOpts.isEmpty();
        hasPlayerGroups = !playerOpts.isEmpty();
        // Each column is 116 pixels wide when both kinds exist and the full 240 when it is alone.
        // A column with no groups gets 0.
        serverColumnTotalW = (hasServerGroups && hasPlayerGroups) ? COLUMN_WITH_SCROLLBAR : (hasServerGroups ? TOTAL_TWO_COLUMNS : 0);
        playerColumnTotalW = (hasPlayerGroups && hasServerGroups) ? COLUMN_WITH_SCROLLBAR : (hasPlayerGroups ? TOTAL_TWO_COLUMNS : 0);
        // With both columns, the 240-pixel pair is centred: the left column starts at centerX-120
        // and the right one 124 pixels later (116 plus the 8 gap), so it ends at centerX+120.
        if (hasServerGroups && hasPlayerGroups) {
            leftColLeft = centerX - (TOTAL_TWO_COLUMNS / 2);
            rightColLeft = leftColLeft + COLUMN_WITH_SCROLLBAR + GAP;
        } else if (hasServerGroups) {
            leftColLeft = ModLayoutConstants.centerPanelLeft(this.width, TOTAL_TWO_COLUMNS);
            rightColLeft = 0;
        } else if (hasPlayerGroups) {
            leftColLeft = 0;
            rightColLeft = ModLayoutConstants.centerPanelLeft(this.width, TOTAL_TWO_COLUMNS);
        } else {
            leftColLeft = 0;
            rightColLeft = 0;
        }

        int searchY = ModLayoutConstants.FIRST_CONTENT_Y;
        if (this.searchBox == null) {
            this.searchBox = ModLayoutConstants.createEditBox(this.font, ModLayoutConstants.centerPanelLeft(this.width, SEARCH_WIDTH), searchY, SEARCH_WIDTH, SEARCH_HEIGHT,
                    Component.translatable("gui.waystonesgroups.search_groups"));
        }
        this.searchBox.setX(ModLayoutConstants.centerPanelLeft(this.width, SEARCH_WIDTH));
        this.searchBox.setY(searchY);
        this.searchBox.setWidth(SEARCH_WIDTH);
        boolean hasAnyGroups = hasServerGroups || hasPlayerGroups;
        // Disabled when no groups exist at all, since there is nothing to filter.
        this.searchBox.active = hasAnyGroups;
        // Added only when absent, for example after the framework has cleared the widget list. The
        // direct init() calls from this class would otherwise register it a second time.
        if (!this.children().contains(this.searchBox)) {
            this.addRenderableWidget(this.searchBox);
        }

        int allBtnY = searchY + SEARCH_HEIGHT + 4;
        int allBtnW = SEARCH_WIDTH;
        // Removed before it is recreated, so repeated init() calls do not stack duplicate buttons.
        if (allButton != null) this.removeWidget(allButton);
        allButton = Button.builder(Component.translatable("gui.waystonesgroups.all"), b -> selectAndClose(ALL_KEY))
                .bounds(ModLayoutConstants.centerPanelLeft(this.width, allBtnW), allBtnY, allBtnW, SEARCH_HEIGHT).build();
        this.addRenderableWidget(allButton);

        // Rows start below the All button. When any group exists, 22 more pixels are reserved for
        // headers, giving listTop = searchY + 70 (24 for the search row, 24 for the All row, 22
        // for headers).
        listTop = allBtnY + SEARCH_HEIGHT + 4 + ((hasServerGroups || hasPlayerGroups) ? HEADER_LABEL_HEIGHT + HEADER_FIELD_GAP : 0);
        // Fills the space down to 8 pixels above the Cancel button, but never less than one row,
        // so even very short windows leave room for one row.
        listHeight = Math.max(ROW_H, ModLayoutConstants.bottomButtonY(this.height) - listTop - 8);

        // Matching is case-insensitive and uses the display name from ClientGroupCache, not the
        // raw key, with surrounding spaces ignored. An empty query keeps every option.
        String q = searchBox.getValue() == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        filteredServer = q.isEmpty()
                ? new ArrayList<>(serverOpts)
                : serverOpts.stream()
                        .filter(serverKey -> ClientGroupCache.keyToName(serverKey).toLowerCase(Locale.ROOT).contains(q))
                        .collect(Collectors.toList());
        filteredPlayer = q.isEmpty()
                ? new ArrayList<>(playerOpts)
                : playerOpts.stream()
                        .filter(playerKey -> ClientGroupCache.keyToName(playerKey).toLowerCase(Locale.ROOT).contains(q))
                        .collect(Collectors.toList());

        // Rows shown are capped by both the list size and the number of 22-pixel rows that fit.
        // For example, listHeight 150 fits 6 rows, so 10 matches show 6 and allow a maximum offset
        // of 4. An empty result gives 0.
        visibleCountServer = hasServerGroups && !filteredServer.isEmpty() ? Math.max(1, Math.min(filteredServer.size(), listHeight / ROW_H)) : 0;
        visibleCountPlayer = filteredPlayer.isEmpty() ? 0 : Math.max(1, Math.min(filteredPlayer.size(), listHeight / ROW_H));
        // Keeps the offset valid after the filter shrinks the list or the window gets shorter.
        // With 3 matches and 6 visible rows the offset drops to 0.
        scrollOffsetServer = Math.min(scrollOffsetServer, Math.max(0, filteredServer.size() - visibleCountServer));
        scrollOffsetPlayer = Math.min(scrollOffsetPlayer, Math.max(0, filteredPlayer.size() - visibleCountPlayer));

        // When a column scrolls, its buttons give up 12 pixels (8 for the scrollbar, 4 for the
        // gap) so the bar at the column's right edge does not cover them.
        int playerContentW = hasPlayerGroups ? (playerColumnTotalW - (needsScrollPlayer() ? 12 : 0)) : 0;
        // Old row buttons are unregistered before the list is cleared; otherwise they would stay
        // drawn and clickable.
        for (AbstractWidget w : serverButtons) this.removeWidget(w);
        serverButtons.clear();
        if (hasServerGroups) {
            int serverContentW = serverColumnTotalW - (needsScrollServer() ? 12 : 0);
            for (int i = 0; i < visibleCountServer; i++) {
                // Row i shows filtered entry scrollOffset + i, placed i rows below listTop
                // whatever the offset is.
                int idx = scrollOffsetServer + i;
                if (idx >= filteredServer.size()) break;
                String key = filteredServer.get(idx);
                int y = listTop + i * ROW_H;
                // Falls back to the raw prefixed key when the cache returns no name.
                String displayName = ClientGroupCache.keyToName(key);
                // Colour server groups aqua so they are visually distinct from player groups.
                Component label = Component.literal(displayName != null ? displayName : key)
                        .withStyle(Style.EMPTY.withColor(0x55FFFF));
                // Each button captures its own key, so each row selects its own group.
                Button btn = Button.builder(label, b -> selectAndClose(key))
                        .bounds(leftColLeft, y, serverContentW, SEARCH_HEIGHT).build();
                this.addRenderableWidget(btn);
                serverButtons.add(btn);
            }
        }
        for (AbstractWidget w : playerButtons) this.removeWidget(w);
        playerButtons.clear();
        if (hasPlayerGroups) {
            for (int i = 0; i < visibleCountPlayer; i++) {
                int idx = scrollOffsetPlayer + i;
                if (idx >= filteredPlayer.size()) break;
                String key = filteredPlayer.get(idx);
                int y = listTop + i * ROW_H;
                String displayName = ClientGroupCache.keyToName(key);
                Button btn = Button.builder(Component.literal(displayName != null ? displayName : key), b -> selectAndClose(key))
                        .bounds(rightColLeft, y, playerContentW, SEARCH_HEIGHT).build();
                this.addRenderableWidget(btn);
                playerButtons.add(btn);
            }
        }

        if (cancelButton != null) this.removeWidget(cancelButton);
        int cancelBtnW = 100;
        // Leaves the same way a selection does, but never calls onSelect.
        cancelButton = Button.builder(Component.translatable("gui.cancel"), b -> {
            if (this.minecraft != null && this.parentScreen != null) {
                this.minecraft.gui.setScreen(this.parentScreen);
            } else if (this.minecraft != null) {
                this.minecraft.gui.setScreen(null);
            }
        }).bounds(ModLayoutConstants.centerPanelLeft(this.width, cancelBtnW), ModLayoutConstants.bottomButtonY(this.height),
                cancelBtnW, SEARCH_HEIGHT).build();
        this.addRenderableWidget(cancelButton);
    }

    /**
     * Reports the choice first, then shows the parent screen, or closes this screen when there is
     * no parent. The screen is left as it is while minecraft is unset.
     */
    private void selectAndClose(String opt) {
        onSelect.accept(opt);
        if (this.minecraft != null && this.parentScreen != null) {
            this.minecraft.gui.setScreen(this.parentScreen);
        } else if (this.minecraft != null) {
            this.minecraft.gui.setScreen(null);
        }
    }

    /**
     * True when the whole filtered list is taller than the row area, e.g. 7 rows × 22 = 154 > 150.
     */
    private boolean needsScrollServer() {
        return filteredServer.size() * ROW_H > listHeight;
    }

    private boolean needsScrollPlayer() {
        return filteredPlayer.size() * ROW_H > listHeight;
    }

    /**
     * Largest valid first-row index, or 0 when everything fits.
     */
    private int getMaxScrollServer() {
        return Math.max(0, filteredServer.size() - visibleCountServer);
    }

    private int getMaxScrollPlayer() {
        return Math.max(0, filteredPlayer.size() - visibleCountPlayer);
    }

    /**
     * Hit test for the 8-pixel bar at the column's right edge. It runs from listTop to the bottom
     * of the last visible button: visibleCount*22 - 2, since that last button is 20 pixels tall.
     * It returns false when the column cannot scroll.
     */
    private boolean isOverScrollbarTrack(double mouseX, double mouseY, int colLeft, int maxScroll, int listSize, int visibleCount, int columnTotalW) {
        if (maxScroll <= 0) return false;
        int barX = colLeft + columnTotalW - 8;
        int trackH = visibleCount * ROW_H - 2;
        return mouseX >= barX && mouseX <= colLeft + columnTotalW && mouseY >= listTop && mouseY <= listTop + trackH;
    }

    /**
     * The thumb is as tall as the visible share of the track, but at least 20 pixels. Its top
     * moves evenly from listTop to the track bottom minus its height. Example: 6 of 10 rows
     * visible gives a 130-pixel track and a 130*130/220 = 76-pixel thumb, so offset 2 of 4 puts it
     * 27 pixels down.
     */
    private boolean isOverScrollbarThumb(double mouseX, double mouseY, int colLeft, int scrollOffset, int maxScroll, int listSize, int visibleCount, int columnTotalW) {
        if (maxScroll <= 0) return false;
        int trackH = visibleCount * ROW_H - 2;
        int totalH = listSize * ROW_H;
        int thumbH = Math.max(SEARCH_HEIGHT, trackH * trackH / Math.max(1, totalH));
        int thumbY = listTop + (int)((double)scrollOffset / maxScroll * (trackH - thumbH));
        int barX = colLeft + columnTotalW - 8;
        return mouseX >= barX && mouseX <= barX + 8 && mouseY >= thumbY && mouseY <= thumbY + thumbH;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Runs before anything else, so any click away from the search box drops its focus,
        // including clicks the scrollbars consume.
        ModLayoutConstants.clearTextFieldFocusIfClickOutside(this, mouseX, mouseY);
        // Only the left button drives the scrollbars; other buttons go straight to the default
        // handling.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubled);
        }
        int maxServer = getMaxScrollServer();
        int maxPlayer = getMaxScrollPlayer();
        // The server column is tested first. A hit on either scrollbar returns true, so the click
        // is not passed on to the widgets.
        if (hasServerGroups && isOverScrollbarTrack(mouseX, mouseY, leftColLeft, maxServer, filteredServer.size(), visibleCountServer, serverColumnTotalW)) {
            if (isOverScrollbarThumb(mouseX, mouseY, leftColLeft, scrollOffsetServer, maxServer, filteredServer.size(), visibleCountServer, serverColumnTotalW)) {
                serverScrollbarDragging = true;
                scrollbarAccumulatedDeltaY = 0;
                // Later drag movement is measured from the offset at press time instead of being
                // applied step by step.
                scrollbarDragStartOffset = scrollOffsetServer;
            } else {
                // A click on the track jumps in proportion to where it lands. Clicking 65 pixels
                // down a 130-pixel track with maxScroll 4 gives 65/130*5 = 2.5, truncated to 2.
                // The +1 lets the bottom of the track reach maxScroll before the clamp.
                int trackH = visibleCountServer * ROW_H - 2;
                scrollOffsetServer = (int)((mouseY - listTop) / trackH * (maxServer + 1));
                scrollOffsetServer = Math.max(0, Math.min(maxServer, scrollOffsetServer));
                // Rebuilds so the buttons show the new offset.
                init();
            }
            return true;
        }
        if (hasPlayerGroups && isOverScrollbarTrack(mouseX, mouseY, rightColLeft, maxPlayer, filteredPlayer.size(), visibleCountPlayer, playerColumnTotalW)) {
            if (isOverScrollbarThumb(mouseX, mouseY, rightColLeft, scrollOffsetPlayer, maxPlayer, filteredPlayer.size(), visibleCountPlayer, playerColumnTotalW)) {
                playerScrollbarDragging = true;
                scrollbarAccumulatedDeltaY = 0;
                scrollbarDragStartOffset = scrollOffsetPlayer;
            } else {
                int trackH = visibleCountPlayer * ROW_H - 2;
                scrollOffsetPlayer = (int)((mouseY - listTop) / trackH * (maxPlayer + 1));
                scrollOffsetPlayer = Math.max(0, Math.min(maxPlayer, scrollOffsetPlayer));
                init();
            }
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        if (event.button() == 0 && serverScrollbarDragging) {
            // offsetY is the movement of this event alone. Summing it means truncating each step
            // does not lose small movements.
            scrollbarAccumulatedDeltaY += offsetY;
            int trackH = visibleCountServer * ROW_H - 2;
            int totalH = Math.max(1, filteredServer.size() * ROW_H);
            int thumbH = Math.max(SEARCH_HEIGHT, trackH * trackH / totalH);
            double moveable = trackH - thumbH;
            if (moveable > 0) {
                int maxScroll = getMaxScrollServer();
                scrollOffsetServer = (int)(scrollbarDragStartOffset + scrollbarAccumulatedDeltaY / moveable * maxScroll);
                scrollOffsetServer = Math.max(0, Math.min(maxScroll, scrollOffsetServer));
                init();
            }
            return true;
        }
        if (event.button() == 0 && playerScrollbarDragging) {
            scrollbarAccumulatedDeltaY += offsetY;
            int trackH = visibleCountPlayer * ROW_H - 2;
            int totalH = Math.max(1, filteredPlayer.size() * ROW_H);
            int thumbH = Math.max(SEARCH_HEIGHT, trackH * trackH / totalH);
            double moveable = trackH - thumbH;
            if (moveable > 0) {
                int maxScroll = getMaxScrollPlayer();
                scrollOffsetPlayer = (int)(scrollbarDragStartOffset + scrollbarAccumulatedDeltaY / moveable * maxScroll);
                scrollOffsetPlayer = Math.max(0, Math.min(maxScroll, scrollOffsetPlayer));
                init();
            }
            return true;
        }
        return super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends any drag on a left release, wherever the pointer is.
        if (event.button() == 0) {
            serverScrollbarDragging = false;
            playerScrollbarDragging = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void tick() {
        super.tick();
        if (searchBox != null) {
            String q = searchBox.getValue();
            if (q != null && !q.equals(lastSearchQuery)) {
                lastSearchQuery = q;
                scrollOffsetServer = 0;
                scrollOffsetPlayer = 0;
                this.init();
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Wheel scrolling works only inside the row area and over a column that overflows; the
        // server column is checked first.
        if (mouseY >= listTop && mouseY <= listTop + listHeight) {
            if (hasServerGroups && mouseX >= leftColLeft && mouseX <= leftColLeft + serverColumnTotalW && needsScrollServer()) {
                // A positive verticalAmount (wheel up) lowers the offset: at offset 3, one notch
                // up gives 2, clamped to 0..maxScroll.
                scrollOffsetServer = (int) Math.max(0, Math.min(getMaxScrollServer(), scrollOffsetServer - verticalAmount));
                this.init();
                return true;
            }
            if (hasPlayerGroups && mouseX >= rightColLeft && mouseX <= rightColLeft + playerColumnTotalW && needsScrollPlayer()) {
                scrollOffsetPlayer = (int) Math.max(0, Math.min(getMaxScrollPlayer(), scrollOffsetPlayer - verticalAmount));
                this.init();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Centres the text over a column and draws it 6 pixels below top. Text wider than the column
     * minus 10 is cut short and given a trailing "...".
     */
    private void drawHeaderLabel(GuiGraphicsExtractor graphics, int left, int top, int fieldWidth, Component text) {
        int centerX = left + fieldWidth / 2;
        String label = text.getString();
        int maxW = fieldWidth - 10;
        if (this.font.width(label) > maxW) {
            label = this.font.plainSubstrByWidth(label, maxW - this.font.width("...")) + "...";
        }
        graphics.centeredText(this.font, Component.literal(label), centerX, top + 6, 0xFFFFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        this.extractTransparentBackground(graphics);
        ModLayoutConstants.drawScreenTitle(graphics, this.font, this.title, this.width, TOTAL_TWO_COLUMNS);
        // Headers sit in the 22 pixels that init() reserved above listTop.
        int headerY = listTop - HEADER_LABEL_HEIGHT - HEADER_FIELD_GAP;
        if (hasServerGroups) {
            drawHeaderLabel(graphics, leftColLeft, headerY, serverColumnTotalW, Component.translatable("gui.waystonesgroups.server_groups"));
        }
        if (hasPlayerGroups) {
            drawHeaderLabel(graphics, rightColLeft, headerY, playerColumnTotalW, Component.translatable("gui.waystonesgroups.my_groups"));
        }
        // Uses the same sizes as the hit tests: a dark 8-pixel track and a lighter thumb inset by
        // 1 pixel on each side.
        if (hasServerGroups && needsScrollServer() && getMaxScrollServer() > 0) {
            int trackH = visibleCountServer * ROW_H - 2;
            int totalH = filteredServer.size() * ROW_H;
            int thumbH = Math.max(SEARCH_HEIGHT, trackH * trackH / totalH);
            int thumbY = listTop + (int)((double) scrollOffsetServer / getMaxScrollServer() * (trackH - thumbH));
            int barX = leftColLeft + serverColumnTotalW - 8;
            graphics.fill(barX, listTop, leftColLeft + serverColumnTotalW, listTop + trackH, 0xFF202020);
            graphics.fill(barX + 1, thumbY, leftColLeft + serverColumnTotalW - 1, thumbY + thumbH, 0xFF808080);
        }
        if (hasPlayerGroups && needsScrollPlayer() && getMaxScrollPlayer() > 0) {
            int trackH = visibleCountPlayer * ROW_H - 2;
            int totalH = filteredPlayer.size() * ROW_H;
            int thumbH = Math.max(SEARCH_HEIGHT, trackH * trackH / totalH);
            int thumbY = listTop + (int)((double) scrollOffsetPlayer / getMaxScrollPlayer() * (trackH - thumbH));
            int barX = rightColLeft + playerColumnTotalW - 8;
            graphics.fill(barX, listTop, rightColLeft + playerColumnTotalW, listTop + trackH, 0xFF202020);
            graphics.fill(barX + 1, thumbY, rightColLeft + playerColumnTotalW - 1, thumbY + thumbH, 0xFF808080);
        }
        // The base call comes after the headers and scrollbars drawn above; the registered widgets
        // are handled there.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
