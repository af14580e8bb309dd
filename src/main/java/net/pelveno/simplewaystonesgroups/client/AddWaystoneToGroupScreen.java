/*
 * A client screen where the player picks several waystones from a searchable list, sorted by name,
 * and adds them to one named group. Only the visible rows exist as buttons, and they are rebuilt
 * from filteredWaystones whenever the scroll offset, the selection or the search text changes. The
 * search text is checked on each render frame. A hand-drawn scrollbar supports clicking the track,
 * dragging the thumb and scrolling the wheel, and each of these clamps scrollOffset to
 * 0..size-visibleRowCount. Done applies the picks to the client cache and sends one packet per
 * waystone. Closing returns to the parent screen and runs the refresh callback.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.ArrayList;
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
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class AddWaystoneToGroupScreen extends Screen {

	private final String groupName;
	private final List<Waystone> waystones;
	private final Screen parentScreen;
	private final Runnable onReturnRefresh;
	/**
	 * Picks are stored by UUID rather than by row, so they survive filtering, scrolling and
	 * rebuilding the rows.
	 */
	private final Set<UUID> selected = new HashSet<>();
	private EditBox searchBox;
	private String lastSearchQuery = "";
	private List<Waystone> filteredWaystones = new ArrayList<>();
	private static final int ROW_H = 22;
	private static final int SEARCH_TOP = 21;
	private static final int SEARCH_HEIGHT = 20;
	/**
	 * Works out to 21+20+4 = 45 px from the top of the screen.
	 */
	private static final int LIST_TOP = SEARCH_TOP + SEARCH_HEIGHT + 4;
	private static final int LIST_CONTENT_WIDTH = 240;
	/**
	 * The 12 extra pixels hold a 4 px gap plus the 8 px scrollbar, giving 252 px in total.
	 */
	private static final int LIST_TOTAL_WIDTH = LIST_CONTENT_WIDTH + 12;
	private static final int BOTTOM_BUTTONS_MARGIN = 48 + 32;
	private int scrollOffset = 0;
	private int listViewHeight;
	private int visibleRowCount;
	private int leftEdge;
	private final List<GuiEventListener> rowElements = new ArrayList<>();
	private boolean scrollbarDragging = false;
	private double scrollbarAccumulatedDeltaY;
	private int scrollbarDragStartOffset;

	public AddWaystoneToGroupScreen(String groupName, List<Waystone> waystones, Screen parentScreen, Runnable onReturnRefresh) {
		super(Component.translatable("gui.waystonesgroups.add_waystone_to_group"));
		this.groupName = groupName;
		this.waystones = waystones;
		this.parentScreen = parentScreen;
		this.onReturnRefresh = onReturnRefresh;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	protected void init() {
		leftEdge = ModLayoutConstants.centerPanelLeft(width, LIST_TOTAL_WIDTH);
		// The list is always at least one row tall. For example, a height of 240 gives 240-45-80 =
		// 115 px, and 115/22 gives 5 visible rows.
		listViewHeight = Math.max(ROW_H, height - LIST_TOP - BOTTOM_BUTTONS_MARGIN);
		visibleRowCount = Math.max(1, listViewHeight / ROW_H);
		searchBox = ModLayoutConstants.createEditBox(font, leftEdge, SEARCH_TOP, LIST_TOTAL_WIDTH, SEARCH_HEIGHT, Component.translatable("gui.waystonesgroups.search_waystones"));
		addRenderableWidget(searchBox);
		updateFilteredWaystones();
		// scrollOffset is a field that persists across repeated calls to init, so it is clamped
		// again in case fewer rows now fit.
		scrollOffset = Math.min(scrollOffset, Math.max(0, filteredWaystones.size() - visibleRowCount));
		buildWaystoneRows();
		int doneW = 95;
		int btnGap = 10;
		int bottomTotal = doneW + btnGap + doneW;
		int bottomLeft = ModLayoutConstants.centerPanelLeft(width, bottomTotal);
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> applyAndClose())
			.bounds(bottomLeft, ModLayoutConstants.bottomButtonY(height), doneW, 20)
			.build());
		addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
			.bounds(bottomLeft + doneW + btnGap, ModLayoutConstants.bottomButtonY(height), doneW, 20)
			.build());
	}

	private void updateFilteredWaystones() {
		// Trimming the query and lowercasing it with Locale.ROOT, as the names are, makes the
		// match a case-insensitive substring search.
		String q = searchBox != null ? searchBox.getValue().trim().toLowerCase(Locale.ROOT) : "";
		if (q.isEmpty()) {
			filteredWaystones = waystones != null ? new ArrayList<>(waystones) : new ArrayList<>();
		} else {
			filteredWaystones = waystones == null ? new ArrayList<>() : waystones.stream()
				.filter(w -> w.getName().getString().toLowerCase(Locale.ROOT).contains(q))
				.collect(Collectors.toList());
		}
		// Both branches build a new list, so this sort by lowercase name never reorders the
		// caller's waystones list.
		filteredWaystones.sort(Comparator.comparing(w -> w.getName().getString().toLowerCase(Locale.ROOT)));
	}

	private void buildWaystoneRows() {
		// The old row buttons are removed before new ones are added, otherwise every rebuild would
		// stack another set of widgets.
		for (GuiEventListener e : rowElements) {
			removeWidget(e);
		}
		rowElements.clear();
		int end = Math.min(scrollOffset + visibleRowCount, filteredWaystones.size());
		for (int i = scrollOffset; i < end; i++) {
			Waystone w = filteredWaystones.get(i);
			UUID uid = w.getWaystoneUid();
			int rowIndex = i - scrollOffset;
			int y = LIST_TOP + rowIndex * ROW_H;
			boolean isSelected = selected.contains(uid);
			String label = w.getName().getString();
			MutableComponent labelText = Component.literal(label);
			// Green for a selected waystone takes priority over yellow for a global one.
			if (isSelected) {
				labelText = labelText.withStyle(Style.EMPTY.withColor(0x55FF55));
			} else if (WaystoneVisibilityHelper.isGlobal(w)) {
				labelText = labelText.withStyle(Style.EMPTY.withColor(0xFFFF55));
			}
			// Clicking a row toggles its UUID and rebuilds the rows so the label colour updates at
			// once.
			Button btn = Button.builder(labelText, b -> {
				if (selected.contains(uid)) {
					selected.remove(uid);
				} else {
					selected.add(uid);
				}
				buildWaystoneRows();
			}).bounds(leftEdge, y, LIST_CONTENT_WIDTH, 20).build();
			addRenderableWidget(btn);
			rowElements.add(btn);
		}
	}

	private void applyAndClose() {
		// Picks that the current search hides are still applied. The local cache gets groupName
		// unchanged, while the packet gets it converted through keyToName.
		for (UUID uid : selected) {
			ClientGroupCache.addToGroupLocal(groupName, uid);
			ModPackets.sendAddWaystoneToGroup(ClientGroupCache.keyToName(groupName), uid);
		}
		onClose();
	}

	@Override
	public void onClose() {
		super.onClose();
		// The refresh callback runs only when a parent screen is present to return to.
		if (minecraft != null && parentScreen != null) {
			minecraft.gui.setScreen(parentScreen);
			if (onReturnRefresh != null) {
				onReturnRefresh.run();
			}
		}
	}

	private int getScrollbarBarX() {
		return leftEdge + LIST_CONTENT_WIDTH + 4;
	}

	private boolean isOverScrollbarTrack(double mouseX, double mouseY) {
		if (filteredWaystones.size() <= visibleRowCount) return false;
		int maxScroll = filteredWaystones.size() - visibleRowCount;
		if (maxScroll <= 0) return false;
		int barX = getScrollbarBarX();
		// With 5 visible rows this gives 5*22-2 = 108 px.
		int trackH = visibleRowCount * ROW_H - 2;
		return mouseX >= barX && mouseX <= barX + 8
			&& mouseY >= LIST_TOP && mouseY <= LIST_TOP + trackH;
	}

	private boolean isOverScrollbarThumb(double mouseX, double mouseY) {
		if (filteredWaystones.size() <= visibleRowCount) return false;
		int maxScroll = filteredWaystones.size() - visibleRowCount;
		if (maxScroll <= 0) return false;
		int trackH = visibleRowCount * ROW_H - 2;
		int totalH = filteredWaystones.size() * ROW_H;
		// The thumb size is in proportion to the visible share of the list, with a minimum of 20
		// px. For example, with 20 waystones: 108*108/440 = 26 px, and at offset 15 of maxScroll
		// 15 the thumb sits at 45+82 = 127.
		int thumbH = Math.max(20, trackH * trackH / totalH);
		int thumbY = LIST_TOP + (int) ((double) scrollOffset / maxScroll * (trackH - thumbH));
		int barX = getScrollbarBarX();
		return mouseX >= barX && mouseX <= barX + 8
			&& mouseY >= thumbY && mouseY <= thumbY + thumbH;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		double mouseX = event.x();
		double mouseY = event.y();
		ModLayoutConstants.clearTextFieldFocusIfClickOutside(this, mouseX, mouseY);
		int button = event.button();
		// Pressing on the thumb starts a drag from the current offset. Pressing elsewhere on the
		// track jumps straight to that spot.
		if (button == 0 && isOverScrollbarTrack(mouseX, mouseY)) {
			if (isOverScrollbarThumb(mouseX, mouseY)) {
				scrollbarDragging = true;
				scrollbarAccumulatedDeltaY = 0;
				scrollbarDragStartOffset = scrollOffset;
				return true;
			}
			int maxScroll = filteredWaystones.size() - visibleRowCount;
			int trackH = visibleRowCount * ROW_H - 2;
			// The click position is mapped to a share of maxScroll+1 steps. For example, clicking
			// at y=99 gives (54/108)*16 = 8.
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
			// The whole drag distance since the press is summed and applied to the start offset,
			// so small per-event moves are not lost when the result is truncated. For example, a
			// 41 px drag on an 82 px moveable range moves 0.5*15 = 7.5 steps, so the offset rises
			// by 7.
			scrollbarAccumulatedDeltaY += offsetY;
			int trackH = visibleRowCount * ROW_H - 2;
			// Guarding the total height against zero prevents a division by zero when the filtered
			// list is empty.
			int totalH = Math.max(1, filteredWaystones.size() * ROW_H);
			int thumbH = Math.max(20, trackH * trackH / totalH);
			double moveable = trackH - thumbH;
			if (moveable > 0) {
				int maxScroll = filteredWaystones.size() - visibleRowCount;
				double deltaRatio = scrollbarAccumulatedDeltaY / moveable;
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
			// Any left-button release ends a thumb drag, wherever the pointer is.
			scrollbarDragging = false;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// When everything fits there is nothing to scroll, so the event is reported as unhandled
		// without passing it to super.
		if (filteredWaystones.size() <= visibleRowCount) return false;
		if (mouseX >= leftEdge && mouseX <= leftEdge + LIST_TOTAL_WIDTH && mouseY >= LIST_TOP && mouseY <= LIST_TOP + listViewHeight) {
			// Positive verticalAmount (wheel up) moves toward the top, and the cast truncates a
			// fractional amount toward zero.
			scrollOffset = (int) Math.max(0, Math.min(filteredWaystones.size() - visibleRowCount, scrollOffset - verticalAmount));
			buildWaystoneRows();
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		if (searchBox != null) {
			String q = searchBox.getValue();
			// A changed query resets scroll to 0, because the old offset may be past the end of
			// the new, shorter list.
			if (q != null && !q.equals(lastSearchQuery)) {
				lastSearchQuery = q;
				updateFilteredWaystones();
				scrollOffset = 0;
				buildWaystoneRows();
			}
		}
		extractTransparentBackground(graphics);
		ModLayoutConstants.drawScreenTitle(graphics, font, title, width, LIST_TOTAL_WIDTH);
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		if (filteredWaystones.size() > visibleRowCount && filteredWaystones.size() - visibleRowCount > 0) {
			int trackH = visibleRowCount * ROW_H - 2;
			int totalH = filteredWaystones.size() * ROW_H;
			int thumbH = Math.max(20, trackH * trackH / totalH);
			int maxScroll = filteredWaystones.size() - visibleRowCount;
			int thumbY = LIST_TOP + (maxScroll > 0 ? (int) ((double) scrollOffset / maxScroll * (trackH - thumbH)) : 0);
			int barX = getScrollbarBarX();
			// The track and thumb use the same geometry as isOverScrollbarThumb, so clicks line up
			// with what is drawn. The thumb is inset by 1 px on each side.
			graphics.fill(barX, LIST_TOP, barX + 8, LIST_TOP + trackH, 0xFF202020);
			graphics.fill(barX + 1, thumbY, barX + 8 - 1, thumbY + thumbH, 0xFF808080);
		}
	}
}
