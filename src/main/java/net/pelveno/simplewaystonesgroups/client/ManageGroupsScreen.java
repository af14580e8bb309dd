/*
 * Shows the player's waystone groups from ClientGroupCache as a scrollable, searchable list where
 * each row has a delete button and a name button that opens the group editor. init lays out the
 * fixed widgets, registers refreshGroupEntries as the cache's sync callback and builds the first
 * rows. Only the rows in view exist as widgets: every scroll, search change, delete or sync
 * removes them and rebuilds them from scrollOffset. The scrollbar is not a widget; its track and
 * thumb geometry is recomputed from the same numbers in the hit tests, the drag handler and the
 * render pass. The sync callback is cleared when the screen is left via Done or onClose.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.blay09.mods.waystones.api.Waystone;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Standalone Manage Groups screen.
 * Done returns to the parent screen when one is given.
 */
public class ManageGroupsScreen extends Screen {

    /**
     * Never null, because a null argument becomes an empty list; child screens each get their own
     * ArrayList copy of it.
     */
    private final Collection<Waystone> waystones;
    private final Runnable onCloseCallback;
    private final Screen parentScreen; // screen to return to
    private EditBox searchBox;
    /**
     * The last search text applied to the list. init writes it back into the new search box, so
     * the filter survives a re-init.
     */
    private String searchQuery = "";
    private List<String> sortedGroupNames = new ArrayList<>();
    private List<String> filteredGroupNames = new ArrayList<>();
    /**
     * Only the per-row buttons are tracked here, so a rebuild can remove them without touching the
     * search box, New Group or Done.
     */
    private final List<GuiEventListener> groupRowElements = new ArrayList<>();
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_DELETE_BTN_W = 24;
    private static final int ROW_GAP = 2;
    /**
     * 252 is 240 of row content (24 delete + 2 gap + 214 name) plus 12 on the right, where the
     * 8-wide scrollbar sits.
     */
    private static final int LIST_WIDTH = 252; // panel width including scrollbar
    private static final double LIST_HEIGHT_FRAC = 0.75;

    /**
     * Index into filteredGroupNames of the first visible row, clamped to 0..getMaxScroll()
     * whenever it changes.
     */
    private int scrollOffset = 0;
    private int listViewHeight;
    private int visibleRowCount;
    private int listLeftEdge;

    private boolean scrollbarDragging = false;
    /**
     * Drag movement summed since the thumb was pressed; the offset is recomputed from
     * scrollbarDragStartOffset each time, so per-event rounding does not pile up.
     */
    private double scrollbarAccumulatedDeltaY;
    private int scrollbarDragStartOffset;

    private static final int TOP_ROW_HEIGHT = 20;
    private static final int TOP_GAP = 6;
    private static final int TOP_ROW_Y = 21;
    /**
     * 47 equals FIRST_CONTENT_Y (21) plus the 20-high top row plus the 6 gap, so the list starts
     * just under the search row.
     */
    private static final int LIST_TOP = 47;
    private static final int NEW_GROUP_BTN_WIDTH = 90;
    private static final int CONTENT_WIDTH = 240;
    private static final int ROW_NAME_W = 214;
    /**
     * 144 search + 6 gap + 90 button = 240, the same width as a list row.
     */
    private static final int SEARCH_WIDTH = 144;

    public ManageGroupsScreen(Collection<Waystone> waystones, Runnable onCloseCallback, Screen parentScreen) {
        super(Component.translatable("gui.waystonesgroups.manage_groups"));
        this.waystones = waystones != null ? waystones : List.of();
        this.onCloseCallback = onCloseCallback;
        this.parentScreen = parentScreen;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Refresh the list whenever a group sync arrives
        ClientGroupCache.setOnSyncReceived(this::refreshGroupEntries);

        listLeftEdge = ModLayoutConstants.centerPanelLeft(this.width, LIST_WIDTH);
        // Search box and New Group button share the top row
        int topLeft = listLeftEdge;
        int searchY = ModLayoutConstants.FIRST_CONTENT_Y;
        searchBox = ModLayoutConstants.createEditBox(
                font,
                topLeft,
                searchY,
                SEARCH_WIDTH,
                ModLayoutConstants.STANDARD_BUTTON_HEIGHT,
                Component.translatable("gui.waystonesgroups.search_groups")
        );
        // Restores the filter text into the newly created box after a re-init.
        if (searchQuery != null) searchBox.setValue(searchQuery);
        this.addRenderableWidget(searchBox);

        int newGroupX = topLeft + SEARCH_WIDTH + TOP_GAP;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.waystonesgroups.new_group"), b -> {
            if (this.minecraft != null) {
                // This screen is passed as the parent, so the new-group screen can return here.
                this.minecraft.gui.setScreen(new NewGroupScreen(new ArrayList<>(waystones), this));
            }
        }).bounds(newGroupX, searchY, NEW_GROUP_BTN_WIDTH, TOP_ROW_HEIGHT).build());

        int bottomY = ModLayoutConstants.bottomButtonY(this.height);
        int doneW = 100;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> {
            // With a parent, Done clears the sync callback, shows the parent and runs the callback
            // itself; without one it falls back to onClose, which clears the callback and runs it
            // too.
            if (this.minecraft != null && parentScreen != null) {
                ClientGroupCache.setOnSyncReceived(null);
                this.minecraft.gui.setScreen(parentScreen);
                if (onCloseCallback != null) onCloseCallback.run();
            } else {
                this.onClose();
            }
        }).bounds(ModLayoutConstants.centerPanelLeft(this.width, doneW), bottomY, doneW, 20).build());

        // Runs last because row layout reads this.width and this.height, and the rows are added
        // after the fixed widgets.
        refreshGroupEntries();
    }

    /**
     * Example: 12 filtered groups with 5 visible rows gives 7; with no more groups than rows it is
     * 0.
     */
    private int getMaxScroll() {
        return Math.max(0, filteredGroupNames.size() - visibleRowCount);
    }

    private void refreshGroupEntries() {
        // Old row buttons must be removed first, or each rebuild would stack new buttons over the
        // stale ones.
        for (GuiEventListener e : groupRowElements) this.removeWidget(e);
        groupRowElements.clear();

        Collection<String> allGroups = ClientGroupCache.getPlayerGroupNames();
        sortedGroupNames = new ArrayList<>(allGroups);
        sortedGroupNames.sort(String.CASE_INSENSITIVE_ORDER);

        // Case-insensitive substring match on the trimmed query; a blank query keeps every group
        // in sorted order.
        String q = (searchQuery == null ? "" : searchQuery).trim().toLowerCase();
        if (q.isEmpty()) {
            filteredGroupNames = new ArrayList<>(sortedGroupNames);
        } else {
            filteredGroupNames = sortedGroupNames.stream()
                    .filter(n -> n.toLowerCase().contains(q))
                    .toList();
        }

        int topY = LIST_TOP;
        int footerReserved = ModLayoutConstants.BOTTOM_SAFE_MARGIN + ModLayoutConstants.STANDARD_BUTTON_HEIGHT + 8;
        // Example for height 240: footerReserved is 40+20+8=68, maxContentHeight 240-47-68=125,
        // desired 180-47=133, so listViewHeight is 125 and visibleRowCount is 125/22=5.
        int maxContentHeight = Math.max(ModLayoutConstants.STANDARD_ROW_HEIGHT, this.height - topY - footerReserved);
        int desiredListHeight = (int) (this.height * LIST_HEIGHT_FRAC) - topY;
        listViewHeight = Math.min(Math.max(ModLayoutConstants.STANDARD_ROW_HEIGHT, desiredListHeight), maxContentHeight);
        visibleRowCount = Math.max(1, listViewHeight / ROW_HEIGHT);
        // A narrower filter or a deleted group can shrink the list, so the offset is pulled back
        // into range.
        scrollOffset = Math.min(scrollOffset, getMaxScroll());

        listLeftEdge = ModLayoutConstants.centerPanelLeft(this.width, LIST_WIDTH);

        for (int i = 0; i < visibleRowCount; i++) {
            int index = scrollOffset + i;
            // Stops early when fewer groups remain than row slots.
            if (index >= filteredGroupNames.size()) break;
            String groupName = filteredGroupNames.get(index);
            int y = topY + i * ROW_HEIGHT;
            // The buttons work on the cache key, not the display name.
            String groupKey = ClientGroupCache.playerKey(groupName);
            int count = ClientGroupCache.getWaystonesInGroup(groupKey).size();
            String label = (groupName != null && !groupName.isEmpty() ? groupName : "(unnamed)") + " (" + count + ")";
            // Labels wider than 206 pixels are cut to 214 minus the width of "..." minus 8, then
            // "..." is appended.
            if (font.width(label) > 206) label = font.plainSubstrByWidth(label, ROW_NAME_W - font.width("...") - 8) + "...";

            Button deleteBtn = Button.builder(Component.literal("✕"), b -> deleteGroup(groupKey)).bounds(listLeftEdge, y, ROW_DELETE_BTN_W, 20).build();
            this.addRenderableWidget(deleteBtn);
            groupRowElements.add(deleteBtn);

            Button nameBtn = Button.builder(Component.literal(label), b -> openGroupEdit(groupKey)).bounds(listLeftEdge + ROW_DELETE_BTN_W + ROW_GAP, y, ROW_NAME_W, 20).build();
            this.addRenderableWidget(nameBtn);
            groupRowElements.add(nameBtn);
        }
    }

    /**
     * Resolves the key to a name first; a blank key or an unknown one stops before the local cache
     * or the server is touched. The local cache is updated before the trimmed name goes to the
     * server, so the rebuilt list already lacks the group.
     */
    private void deleteGroup(String groupKeyOrName) {
        if (groupKeyOrName == null || groupKeyOrName.isBlank()) return;
        String name = ClientGroupCache.keyToName(groupKeyOrName);
        if (name == null) return;
        ClientGroupCache.deleteGroupLocal(groupKeyOrName);
        ModPackets.sendDeleteGroup(name.trim());
        refreshGroupEntries();
    }

    private void openGroupEdit(String groupKey) {
        if (this.minecraft != null) {
            // refreshGroupEntries is handed over so the editor can rebuild these rows after
            // changing a group.
            this.minecraft.gui.setScreen(new GroupEditScreen(groupKey, new ArrayList<>(waystones), this, this::refreshGroupEntries, false));
        }
    }

    /**
     * The scrollbar sits in the rightmost 8 pixels of the panel, at listLeftEdge + 244.
     */
    private int getScrollbarBarX() {
        return listLeftEdge + LIST_WIDTH - ModLayoutConstants.SCROLLBAR_WIDTH;
    }

    private boolean isOverScrollbarTrack(double mouseX, double mouseY) {
        // No track exists unless the list overflows. The track height is the visible rows times
        // 22, minus the trailing 2-pixel gap.
        if (filteredGroupNames.size() <= visibleRowCount || getMaxScroll() <= 0) return false;
        int barX = getScrollbarBarX();
        int topY = LIST_TOP;
        int trackH = visibleRowCount * ROW_HEIGHT - ROW_GAP;
        return mouseX >= barX && mouseX <= listLeftEdge + LIST_WIDTH && mouseY >= topY && mouseY <= topY + trackH;
    }

    private boolean isOverScrollbarThumb(double mouseX, double mouseY) {
        if (filteredGroupNames.size() <= visibleRowCount || getMaxScroll() <= 0) return false;
        int topY = LIST_TOP;
        int trackH = visibleRowCount * ROW_HEIGHT - ROW_GAP;
        int totalH = filteredGroupNames.size() * ROW_HEIGHT;
        // The thumb is proportional to the visible share and at least 20 high. Example: 5 visible
        // of 12 groups gives trackH 108, totalH 264, thumbH 108*108/264=44, and thumbY moves over
        // 64 pixels as the offset runs 0..7.
        int thumbH = Math.max(20, trackH * trackH / totalH);
        int thumbY = topY + (int) ((double) scrollOffset / getMaxScroll() * (trackH - thumbH));
        int barX = getScrollbarBarX();
        return mouseX >= barX && mouseX <= barX + ModLayoutConstants.SCROLLBAR_WIDTH && mouseY >= thumbY && mouseY <= thumbY + thumbH;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Runs before the scrollbar check, so a click on the list or scrollbar also drops focus
        // from the search box.
        ModLayoutConstants.clearTextFieldFocusIfClickOutside(this, mouseX, mouseY);
        if (event.button() == 0 && isOverScrollbarTrack(mouseX, mouseY)) {
            // Pressing the thumb starts a drag and records where it began; pressing the rest of
            // the track jumps instead.
            if (isOverScrollbarThumb(mouseX, mouseY)) {
                scrollbarDragging = true;
                scrollbarAccumulatedDeltaY = 0;
                scrollbarDragStartOffset = scrollOffset;
                return true;
            }
            int topY = LIST_TOP;
            int trackH = visibleRowCount * ROW_HEIGHT - ROW_GAP;
            int maxScroll = getMaxScroll();
            // The click's fraction of the track is scaled by maxScroll+1, then clamped. Example:
            // 54 pixels into a 108-pixel track with maxScroll 7 gives (int)(0.5*8)=4.
            scrollOffset = (int) ((mouseY - topY) / trackH * (maxScroll + 1));
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
            refreshGroupEntries();
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        // The offset moves by the dragged fraction of the thumb's free travel times maxScroll.
        // Example: 32 of 64 pixels with maxScroll 7 adds 3.5, truncated to 3.
        if (scrollbarDragging && event.button() == 0) {
            scrollbarAccumulatedDeltaY += offsetY;
            int trackH = visibleRowCount * ROW_HEIGHT - ROW_GAP;
            int totalH = Math.max(1, filteredGroupNames.size() * ROW_HEIGHT);
            int thumbH = Math.max(20, trackH * trackH / totalH);
            double moveable = trackH - thumbH;
            // When the thumb fills the whole track there is nothing to scroll, but the event is
            // still consumed.
            if (moveable <= 0) return true;
            int maxScroll = getMaxScroll();
            double deltaRatio = scrollbarAccumulatedDeltaY / moveable;
            scrollOffset = (int)(scrollbarDragStartOffset + deltaRatio * maxScroll);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
            refreshGroupEntries();
            return true;
        }
        return super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any left release ends a drag, wherever the pointer is.
        if (event.button() == 0) scrollbarDragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With no overflow the wheel event is not consumed and not passed to super.
        if (filteredGroupNames.size() <= visibleRowCount) return false;
        int topY = LIST_TOP;
        if (mouseX >= listLeftEdge && mouseX <= listLeftEdge + LIST_WIDTH && mouseY >= topY && mouseY <= topY + listViewHeight) {
            // Each wheel step moves one row per unit of verticalAmount; positive amounts scroll
            // toward the top.
            scrollOffset = (int) Math.max(0, Math.min(getMaxScroll(), scrollOffset - verticalAmount));
            refreshGroupEntries();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The search box is polled every frame, and the list is rebuilt only when its text differs
        // from the last applied query.
        if (searchBox != null) {
            String t = searchBox.getValue();
            if (t != null && !t.equals(searchQuery)) {
                searchQuery = t;
                refreshGroupEntries();
            }
        }
        extractTransparentBackground(graphics);
        ModLayoutConstants.drawScreenTitle(graphics, font, title, this.width, LIST_WIDTH);

        // The scrollbar is filled after super draws the widgets, so it appears on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // Scrollbar (inside right edge)
        if (filteredGroupNames.size() > visibleRowCount && getMaxScroll() > 0) {
            int topY = LIST_TOP;
            int trackH = visibleRowCount * ROW_HEIGHT - ROW_GAP;
            int totalH = filteredGroupNames.size() * ROW_HEIGHT;
            int thumbH = Math.max(20, trackH * trackH / totalH);
            int thumbY = topY + (int) ((double) scrollOffset / getMaxScroll() * (trackH - thumbH));
            int barRight = listLeftEdge + LIST_WIDTH;
            graphics.fill(barRight - ModLayoutConstants.SCROLLBAR_WIDTH, topY, barRight, topY + trackH, 0xFF202020);
            graphics.fill(barRight - ModLayoutConstants.SCROLLBAR_WIDTH + 1, thumbY, barRight - 1, thumbY + thumbH, 0xFF808080);
        }
    }

    @Override
    public void onClose() {
        // Cleared before closing, so later syncs no longer rebuild rows on this screen.
        ClientGroupCache.setOnSyncReceived(null);
        super.onClose();
        if (onCloseCallback != null) onCloseCallback.run();
    }

    /** Rebuilds the group rows; used by child screens when group data changes. */
    void refreshFromChild() {
        refreshGroupEntries();
    }
}
