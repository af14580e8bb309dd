/*
 * Builds the screen for creating a group: the player picks waystones from a searchable, scrollable
 * list of toggle buttons, types a name and confirms. The waystones are copied once at
 * construction. Each frame the search text is compared with the last query seen, and a change
 * refilters and sorts the list, resets the scroll and rebuilds only the visible row buttons. The
 * selection is a set of waystone UIDs that outlives every rebuild, and the create button is active
 * only while that set is non-empty. On confirm, the group and each selected waystone go to
 * ClientGroupCache and out through ModPackets, then the parent screen is shown and refreshed.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.blay09.mods.waystones.api.Waystone;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class NewGroupScreen extends Screen {

    private final List<Waystone> waystones;
    private final ManageGroupsScreen parent;

    private EditBox searchBox;
    private EditBox nameBox;
    /**
     * Set when Create is pressed with a blank name, which draws an error border around the name
     * box; any key or typed character while the name box has focus clears it.
     */
    private boolean nameFieldError = false;
    /**
     * Holds UIDs rather than list indexes, so a selection survives refiltering, re-sorting and
     * scrolling.
     */
    private final Set<UUID> selected = new HashSet<>();
    private List<Waystone> filteredWaystones = new ArrayList<>();
    /**
     * Starts empty, so an empty search box is not seen as a change on the first frame; init fills
     * the list itself.
     */
    private String lastSearchQuery = "";
    private Button createButton;

    private static final int ROW_H = 22;
    private static final int SEARCH_TOP = 21;
    private static final int SEARCH_HEIGHT = 20;
    private static final int SEARCH_TO_LIST_GAP = 4;
    /**
     * Works out to 21 + 20 + 4 = 45, the y of the first row.
     */
    private static final int LIST_TOP = SEARCH_TOP + SEARCH_HEIGHT + SEARCH_TO_LIST_GAP;

    private static final int NAME_FIELD_HEIGHT = 20;
    private static final int NAME_TO_BUTTON_GAP = 4;
    /**
     * Height kept free below the list for the name field and the bottom buttons; the list gets
     * height - 45 - 88.
     */
    private static final int BOTTOM_BUTTONS_MARGIN = 88;

    private static final int CONTENT_WIDTH = 240;
    /**
     * The extra 12 pixels hold the scrollbar: a 4 pixel gap plus the 8 pixel bar.
     */
    private static final int LIST_TOTAL_WIDTH = CONTENT_WIDTH + 12;
    private int listViewHeight;
    private int visibleRowCount;
    private int scrollOffset = 0;
    private int leftEdge;
    private int listWidth;
    /**
     * Only the row buttons added by buildWaystoneRows are listed here, so a rebuild removes them
     * without touching the search box, name box or bottom buttons.
     */
    private final List<GuiEventListener> rowElements = new ArrayList<>();

    private boolean scrollbarDragging = false;
    /**
     * Drag movement is summed from the drag start and applied to the offset saved then, instead of
     * per event, so truncating to whole rows does not lose movement across many small events.
     */
    private double scrollbarAccumulatedDeltaY;
    private int scrollbarDragStartOffset;

    public NewGroupScreen(Collection<Waystone> waystones, ManageGroupsScreen parent) {
        super(Component.translatable("gui.waystonesgroups.new_group"));
        // A null collection gives an empty list; the copy keeps later changes to the caller's
        // collection out of this screen.
        this.waystones = waystones != null ? new ArrayList<>(waystones) : new ArrayList<>();
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        leftEdge = ModLayoutConstants.centerPanelLeft(this.width, LIST_TOTAL_WIDTH);
        listWidth = LIST_TOTAL_WIDTH;
        // For example a height of 240 gives 240 - 45 - 88 = 107, so 4 rows of 22 fit; at least one
        // row is always kept.
        listViewHeight = Math.max(ROW_H, this.height - LIST_TOP - BOTTOM_BUTTONS_MARGIN);
        visibleRowCount = Math.max(1, listViewHeight / ROW_H);

        searchBox = ModLayoutConstants.createEditBox(this.font, leftEdge, SEARCH_TOP, CONTENT_WIDTH, SEARCH_HEIGHT,
                Component.translatable("gui.waystonesgroups.search_waystones"));
        this.addRenderableWidget(searchBox);

        int nameFieldY = ModLayoutConstants.bottomButtonY(this.height) - NAME_FIELD_HEIGHT - NAME_TO_BUTTON_GAP;
        nameBox = ModLayoutConstants.createEditBox(this.font, leftEdge, nameFieldY, CONTENT_WIDTH, NAME_FIELD_HEIGHT,
                Component.translatable("gui.waystonesgroups.enter_group_name"));
        this.addRenderableWidget(nameBox);

        updateFilteredWaystones();
        // init runs again when the window is resized, so the kept offset is clamped to the new
        // limit; with 10 waystones and 4 visible rows the largest offset is 6.
        scrollOffset = Math.min(scrollOffset, Math.max(0, filteredWaystones.size() - visibleRowCount));
        buildWaystoneRows();
        int btnW = 100;
        int btnGap = 10;
        int bottomTotal = btnW * 2 + btnGap;
        int bottomLeft = ModLayoutConstants.centerPanelLeft(this.width, bottomTotal);
        createButton = Button.builder(Component.translatable("gui.waystonesgroups.create_group"), b -> createAndClose())
                .bounds(bottomLeft, ModLayoutConstants.bottomButtonY(this.height), btnW, 20).build();
        this.addRenderableWidget(createButton);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> {
            if (this.minecraft != null) {
                this.minecraft.gui.setScreen(parent);
            }
        }).bounds(bottomLeft + btnW + btnGap, ModLayoutConstants.bottomButtonY(this.height), btnW, 20).build());
        // Sets the button state before the first frame, so it starts disabled when nothing is
        // selected.
        updateCreateButtonActive();

        this.setInitialFocus(nameBox);
    }

    private void updateCreateButtonActive() {
        if (createButton != null) {
            createButton.active = !selected.isEmpty();
        }
    }

    private void updateFilteredWaystones() {
        // Before init the search box is null and the query counts as empty; trimming and
        // lowercasing with Locale.ROOT make the match case-insensitive and ignore surrounding
        // spaces.
        String q = searchBox != null ? searchBox.getValue().trim().toLowerCase(Locale.ROOT) : "";
        if (q.isEmpty()) {
            filteredWaystones = waystones != null ? new ArrayList<>(waystones) : new ArrayList<>();
        } else {
            filteredWaystones = waystones == null
                    ? new ArrayList<>()
                    : waystones.stream()
                            .filter(w -> w.getName().getString().toLowerCase(Locale.ROOT).contains(q))
                            .collect(Collectors.toList());
        }
        // The sort runs in both branches, so rows are always ordered by lowercase name; it sorts
        // the new list, never the stored waystones.
        filteredWaystones.sort(Comparator.comparing(w -> w.getName().getString().toLowerCase(Locale.ROOT)));
    }

    /**
     * Replaces the row buttons with one per waystone from scrollOffset up to scrollOffset +
     * visibleRowCount - 1. For example offset 3 with 4 rows and 5 waystones gives end = min(7, 5)
     * = 5, so indexes 3 and 4 are drawn at y 45 and 67.
     */
    private void buildWaystoneRows() {
        for (GuiEventListener e : rowElements) {
            this.removeWidget(e);
        }
        rowElements.clear();

        int end = Math.min(scrollOffset + visibleRowCount, filteredWaystones.size());
        for (int i = scrollOffset; i < end; i++) {
            Waystone w = filteredWaystones.get(i);
            final UUID uid = w.getWaystoneUid();
            int rowIndex = i - scrollOffset;
            int y = LIST_TOP + rowIndex * ROW_H;
            boolean isSelected = selected.contains(uid);
            String label = w.getName().getString();
            MutableComponent labelText = Component.literal(label);
            // The selected colour takes precedence; the global colour shows only on unselected
            // rows.
            if (isSelected) {
                labelText = labelText.withStyle(Style.EMPTY.withColor(0x55FF55));
            } else if (WaystoneVisibilityHelper.isGlobal(w)) {
                labelText = labelText.withStyle(Style.EMPTY.withColor(0xFFFF55));
            }
            // A click flips the UID in the set, then rebuilds the rows so the label colour follows
            // and refreshes the create button.
            Button btn = Button.builder(labelText, b -> {
                if (selected.contains(uid)) {
                    selected.remove(uid);
                } else {
                    selected.add(uid);
                }
                buildWaystoneRows();
                updateCreateButtonActive();
            }).bounds(leftEdge, y, CONTENT_WIDTH, 20).build();
            this.addRenderableWidget(btn);
            rowElements.add(btn);
        }
    }

    private void createAndClose() {
        // Both guards return without closing; a blank name only raises the error border.
        if (selected.isEmpty()) {
            return;
        }
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) {
            nameFieldError = true;
            return;
        }
        nameFieldError = false;
        // The group is created locally and on the server before any waystone is added to it.
        ClientGroupCache.createGroupLocal(name);
        ModPackets.sendCreateGroup(name);
        for (UUID uid : selected) {
            ClientGroupCache.addToGroupLocal(name, uid);
            ModPackets.sendAddWaystoneToGroup(name, uid);
        }
        if (this.minecraft != null) {
            // The parent is shown first and then told to refresh, so it reloads with the new group
            // in the cache.
            this.minecraft.gui.setScreen(parent);
            parent.refreshFromChild();
        }
    }

    private static final int SCROLLBAR_WIDTH = 8;

    private int getScrollbarBarX() {
        // The scrollbar sits right of the row buttons, inside the 12 extra pixels of
        // LIST_TOTAL_WIDTH.
        return leftEdge + CONTENT_WIDTH + 4; // 4px gap from buttons
    }

    private boolean isOverScrollbarTrack(double mouseX, double mouseY) {
        if (filteredWaystones.size() <= visibleRowCount) return false;
        int maxScroll = filteredWaystones.size() - visibleRowCount;
        if (maxScroll <= 0) return false;
        int barX = getScrollbarBarX();
        // The track spans the visible rows less 2 pixels; 4 rows give 4 * 22 - 2 = 86.
        int trackH = visibleRowCount * ROW_H - 2;
        return mouseX >= barX && mouseX <= barX + SCROLLBAR_WIDTH
                && mouseY >= LIST_TOP && mouseY <= LIST_TOP + trackH;
    }

    private boolean isOverScrollbarThumb(double mouseX, double mouseY) {
        if (filteredWaystones.size() <= visibleRowCount) return false;
        int maxScroll = filteredWaystones.size() - visibleRowCount;
        if (maxScroll <= 0) return false;
        int trackH = visibleRowCount * ROW_H - 2;
        int totalH = filteredWaystones.size() * ROW_H;
        // Thumb height is the track scaled by the visible share of the list, at least 20. With an
        // 86 pixel track and 10 waystones (220 pixels) it is 7396 / 220 = 33, and at offset 3 of 6
        // the thumb top is 45 + 0.5 * 53 = 71.
        int thumbH = Math.max(20, trackH * trackH / totalH);
        int thumbY = LIST_TOP + (int) ((double) scrollOffset / maxScroll * (trackH - thumbH));
        int barX = getScrollbarBarX();
        return mouseX >= barX && mouseX <= barX + SCROLLBAR_WIDTH
                && mouseY >= thumbY && mouseY <= thumbY + thumbH;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mouseX = event.x();
        double mouseY = event.y();
        ModLayoutConstants.clearTextFieldFocusIfClickOutside(this, mouseX, mouseY);
        int button = event.button();
        // Only the left button works the scrollbar: a press on the thumb starts a drag from the
        // current offset, and a press elsewhere on the track jumps there.
        if (button == 0 && isOverScrollbarTrack(mouseX, mouseY)) {
            if (isOverScrollbarThumb(mouseX, mouseY)) {
                scrollbarDragging = true;
                scrollbarAccumulatedDeltaY = 0;
                scrollbarDragStartOffset = scrollOffset;
                return true;
            }
            int maxScroll = filteredWaystones.size() - visibleRowCount;
            int trackH = visibleRowCount * ROW_H - 2;
            // Jumps by the click's share of the track, scaled to maxScroll + 1 steps and clamped;
            // 43 pixels down an 86 pixel track with maxScroll 6 gives 0.5 * 7 = 3.5, so offset 3.
            scrollOffset = (int) ((mouseY - LIST_TOP) / trackH * (maxScroll + 1));
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
            buildWaystoneRows();
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        if (scrollbarDragging && event.button() == 0) {
            scrollbarAccumulatedDeltaY += offsetY;
            int trackH = visibleRowCount * ROW_H - 2;
            // At least 1, so the thumb height never divides by zero when the filtered list is
            // empty.
            int totalH = Math.max(1, filteredWaystones.size() * ROW_H);
            int thumbH = Math.max(20, trackH * trackH / totalH);
            double moveable = trackH - thumbH;
            // When the thumb fills the track there is nothing to move, but the event is still
            // consumed while dragging.
            if (moveable > 0) {
                int maxScroll = filteredWaystones.size() - visibleRowCount;
                double deltaRatio = scrollbarAccumulatedDeltaY / moveable;
                // Thumb movement maps to rows by its share of the free track; with 53 free pixels
                // and maxScroll 6, a drag of 26.5 pixels adds 3 rows to the starting offset.
                scrollOffset = (int) (scrollbarDragStartOffset + deltaRatio * maxScroll);
                scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
                buildWaystoneRows();
            }
            return true;
        }
        return super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            // Any left-button release ends a drag, even one released away from the scrollbar.
            scrollbarDragging = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When every row fits, scrolling is refused outright and not passed on.
        if (filteredWaystones.size() <= visibleRowCount) {
            return false;
        }
        if (mouseX >= leftEdge && mouseX <= leftEdge + listWidth
                && mouseY >= LIST_TOP && mouseY <= LIST_TOP + listViewHeight) {
            // A positive wheel amount scrolls up by lowering the offset; the result is clamped to
            // 0..maxScroll and truncated, so an amount of 0.5 from offset 3 gives 2.
            scrollOffset = (int) Math.max(0,
                    Math.min(filteredWaystones.size() - visibleRowCount, scrollOffset - verticalAmount));
            buildWaystoneRows();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.getFocused() == nameBox) {
            nameFieldError = false;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.getFocused() == nameBox) {
            nameFieldError = false;
        }
        return super.charTyped(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta) {
        // The search box is polled each frame; a changed query refilters, returns to the top and
        // rebuilds the rows.
        if (searchBox != null) {
            String q = searchBox.getValue();
            if (q != null && !q.equals(lastSearchQuery)) {
                lastSearchQuery = q;
                updateFilteredWaystones();
                scrollOffset = 0;
                buildWaystoneRows();
            }
        }
        // Background and title go first so the widgets drawn by super sit above them; the error
        // border and scrollbar are drawn last, on top.
        extractTransparentBackground(graphics);
        ModLayoutConstants.drawScreenTitle(graphics, this.font, this.title, this.width, LIST_TOTAL_WIDTH);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        if (nameFieldError && nameBox != null) {
            int x = nameBox.getX();
            int y = nameBox.getY();
            int w = nameBox.getWidth();
            int h = nameBox.getHeight();
            // Four 1 pixel fills make a frame just outside the name box: top, bottom, left and
            // right.
            graphics.fill(x - 1, y - 1, x + w + 1, y, 0xFFFF0000);
            graphics.fill(x - 1, y + h, x + w + 1, y + h + 1, 0xFFFF0000);
            graphics.fill(x - 1, y - 1, x, y + h + 1, 0xFFFF0000);
            graphics.fill(x + w, y - 1, x + w + 1, y + h + 1, 0xFFFF0000);
        }
        // Draw visible scrollbar so user knows the list can be scrolled
        if (filteredWaystones.size() > visibleRowCount) {
            int trackH = visibleRowCount * ROW_H - 2;
            int totalH = filteredWaystones.size() * ROW_H;
            int thumbH = Math.max(20, trackH * trackH / totalH);
            int maxScroll = filteredWaystones.size() - visibleRowCount;
            int thumbY = LIST_TOP + (maxScroll > 0 ? (int) ((double) scrollOffset / maxScroll * (trackH - thumbH)) : 0);
            int barX = getScrollbarBarX();
            // The track is drawn first, then the thumb inset by 1 pixel on each side.
            graphics.fill(barX, LIST_TOP, barX + SCROLLBAR_WIDTH, LIST_TOP + trackH, 0xFF202020);
            graphics.fill(barX + 1, thumbY, barX + SCROLLBAR_WIDTH - 1, thumbY + thumbH, 0xFF808080);
        }
    }
}
