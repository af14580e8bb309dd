/*
 * Lets the player view and change one waystone group, keeping the group's cached order in
 * ClientGroupCache and telling the server about each change through ModPackets. Reorder, remove
 * and delete change the local cache first, send the matching packet, then rebuild the visible rows
 * from the cache. A rename is held in pendingRename and only sent when Done is pressed, as a
 * create, an add for each waystone, and a delete of the old group. init locks cache syncing to
 * this group and registers a rebuild listener, and onClose releases both before returning to the
 * parent screen. The list shows only visibleRowCount rows from scrollOffset, and the wheel, a
 * track click or a thumb drag moves that window.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;

/**
 * Edit group: non-scrolling header (title + name), scrollable waystones list area, then Add, Rename, Delete group
 * and Done buttons. Add opens a screen listing waystones not yet in the group. Rename opens a popup to rename the
 * group. Done applies a pending rename and closes.
 */
public class GroupEditScreen extends Screen {

	/**
	 * Cache key of the group; ClientGroupCache.keyToName turns it into the name that is shown and
	 * sent in packets.
	 */
	private String groupName;
	private String pendingRename; // null = no pending rename; otherwise new name from rename popup
	private final Collection<Waystone> allWaystones;
	private final Screen parentScreen;
	private final Runnable onCloseCallback;
	/**
	 * When set, the Add, Rename, Delete and per-row buttons are not built, and Done only closes.
	 */
	private final boolean readOnly;

	private static final int ROW_HEIGHT = 22;
	private static final int NAME_LABEL_TOP = 21;
	private static final int NAME_LABEL_HEIGHT = 20;
	private static final int NAME_TO_LIST_GAP = 4;
	/**
	 * 21 + 20 + 4 = 45 pixels from the top, where the first waystone row starts.
	 */
	private static final int LIST_TOP = NAME_LABEL_TOP + NAME_LABEL_HEIGHT + NAME_TO_LIST_GAP;
	/**
	 * The list aims for 65% of the screen height minus LIST_TOP, and init then clamps that.
	 */
	private static final int LIST_HEIGHT_FRAC_NUM = 65;
	private static final int LIST_HEIGHT_FRAC_DEN = 100;

	/**
	 * Waystones of the group in cache order, limited to those also found in allWaystones.
	 */
	private final List<Waystone> inGroupList = new ArrayList<>();
	/**
	 * Tracks only the row widgets, so a rebuild can remove them without touching the bottom
	 * buttons.
	 */
	private final List<GuiEventListener> waystoneRowElements = new ArrayList<>();
	/**
	 * Index of the first visible row, kept between 0 and size minus visibleRowCount.
	 */
	private int scrollOffset = 0;
	private int listViewHeight;
	private int visibleRowCount;
	private int leftEdge;
	private int listWidth;
	private boolean scrollbarDragging = false;
	/**
	 * Drag distance summed since the press; the offset is worked out again from
	 * scrollbarDragStartOffset each time, not added step by step, so rounding does not build up.
	 */
	private double scrollbarAccumulatedDeltaY;
	private int scrollbarDragStartOffset;

	public GroupEditScreen(String groupName, Collection<Waystone> allWaystones, Screen parentScreen,
			Runnable onCloseCallback) {
		this(groupName, allWaystones, parentScreen, onCloseCallback, false);
	}

	public GroupEditScreen(String groupName, Collection<Waystone> allWaystones, Screen parentScreen,
			Runnable onCloseCallback, boolean readOnly) {
		super(Component.translatable("gui.waystonesgroups.edit_group"));
		// A null name is stored as an empty string, so later keyToName and cache calls never get
		// null.
		this.groupName = groupName != null ? groupName : "";
		this.allWaystones = allWaystones != null ? allWaystones : List.of();
		this.parentScreen = parentScreen;
		this.onCloseCallback = onCloseCallback;
		this.readOnly = readOnly;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	public void setPendingRename(String newName) {
		// Blank or null input clears the pending rename; other input is trimmed, for example "
		// Farm " becomes "Farm".
		this.pendingRename = (newName != null && !newName.isBlank()) ? newName.trim() : null;
	}

	@Override
	public Component getTitle() {
		// A pending rename is shown before it is saved, so the popup's result is visible at once.
		String displayName = pendingRename != null ? pendingRename : ClientGroupCache.keyToName(groupName);
		if (displayName == null || displayName.isEmpty()) {
			displayName = "(unnamed)";
		}
		if (readOnly) {
			return Component.translatable("gui.waystonesgroups.editing_group", displayName)
					.append(" ").append(Component.translatable("gui.waystonesgroups.server_group_readonly"));
		}
		return Component.translatable("gui.waystonesgroups.editing_group", displayName);
	}

	@Override
	protected void init() {
		listWidth = ModLayoutConstants.SCREEN_PANEL_WIDTH_WITH_SCROLLBAR;
		leftEdge = ModLayoutConstants.centerPanelLeft(width, listWidth);
		int centerX = width / 2;

		int btnH = 20;
		int rowGap = 4;
		int bottomRowY = ModLayoutConstants.bottomButtonY(height);
		int topRowY = bottomRowY - btnH - rowGap;
		// Keeps the list 8 pixels above the Add row and never shorter than one row.
		int maxListH = Math.max(ROW_HEIGHT, topRowY - LIST_TOP - 8);
		// Example with height 240: 240*65/100 - 45 = 111, and if maxListH allows it,
		// visibleRowCount = 111/22 = 5.
		listViewHeight = Math.min(
				Math.max(ROW_HEIGHT, height * LIST_HEIGHT_FRAC_NUM / LIST_HEIGHT_FRAC_DEN - LIST_TOP),
				maxListH);
		visibleRowCount = Math.max(1, listViewHeight / ROW_HEIGHT);

		// Lock syncing to this group and rebuild the list whenever a sync arrives.
		ClientGroupCache.setSyncLockGroup(groupName);
		ClientGroupCache.setOnSyncReceived(this::refreshWaystoneList);

		// Must run after visibleRowCount and leftEdge are set, because it clamps scrollOffset and
		// places rows with them.
		refreshWaystoneList();

		int btnGap = 4;
		int addRenameW = 65;  // Add, Rename: short labels
		int deleteGroupW = 100; // Delete group: longer label
		// 65+4+65+4+100 = 238 pixels; startX centres this row, and Done spans the same width below
		// it.
		int threeBtnTotal = addRenameW + btnGap + addRenameW + btnGap + deleteGroupW;
		int startX = centerX - threeBtnTotal / 2;

		if (!readOnly) {
			addRenderableWidget(Button.builder(Component.translatable("gui.waystonesgroups.add"), b -> openAddScreen())
					.bounds(startX, topRowY, addRenameW, btnH)
					.build());
			addRenderableWidget(Button.builder(Component.translatable("gui.waystonesgroups.rename"), b -> openRenamePopup())
					.bounds(startX + addRenameW + btnGap, topRowY, addRenameW, btnH)
					.build());
			addRenderableWidget(Button.builder(Component.translatable("gui.waystonesgroups.delete_group"), b -> deleteGroupAndClose())
					.bounds(startX + addRenameW + btnGap + addRenameW + btnGap, topRowY, deleteGroupW, btnH)
					.build());
		}
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> {
			if (readOnly) {
				onClose();
			} else {
				saveAndClose();
			}
		}).bounds(startX, bottomRowY, threeBtnTotal, btnH).build());
	}

	private void deleteGroupAndClose() {
		// The cache entry is dropped and the server is sent the display name, not the key; onClose
		// then returns to the parent.
		ClientGroupCache.deleteGroupLocal(groupName);
		ModPackets.sendDeleteGroup(ClientGroupCache.keyToName(groupName));
		onClose();
	}

	private void refreshWaystoneList() {
		List<UUID> order = ClientGroupCache.getWaystonesInGroup(groupName);
		// If two entries share a UID, the later one wins.
		Map<UUID, Waystone> byUid = new HashMap<>();
		for (Waystone w : allWaystones) {
			byUid.put(w.getWaystoneUid(), w);
		}
		inGroupList.clear();
		// UIDs in the group with no matching entry in allWaystones are skipped, so they get no
		// row.
		for (UUID uid : order) {
			Waystone w = byUid.get(uid);
			if (w != null) {
				inGroupList.add(w);
			}
		}
		// Pulls the offset back after the list shrinks, for example offset 5 with 8 items and 5
		// visible rows becomes min(5, 3) = 3.
		scrollOffset = Math.min(scrollOffset, Math.max(0, inGroupList.size() - visibleRowCount));
		clearAndBuildWaystoneRows();
	}

	private void clearAndBuildWaystoneRows() {
		// Widgets are rebuilt on each scroll or change, and only rows in the visible window are
		// ever created.
		for (GuiEventListener e : waystoneRowElements) {
			removeWidget(e);
		}
		waystoneRowElements.clear();

		// Name button is inactive; ↑ ↓ and ✕ only when not read-only
		int arrowW = 18;
		int removeW = 24;
		int contentW = 240;
		// Editable: 240 - 36 - 24 - 2 = 178, so the arrows start at leftEdge+180 and the remove
		// button ends at leftEdge+240.
		int nameW = readOnly ? (contentW - 2) : (contentW - 2 * arrowW - removeW - 2);
		int rowH = 20;

		for (int i = 0; i < visibleRowCount; i++) {
			int index = scrollOffset + i;
			if (index >= inGroupList.size()) {
				break;
			}
			Waystone w = inGroupList.get(index);
			UUID waystoneUid = w.getWaystoneUid();
			int y = LIST_TOP + i * ROW_HEIGHT;

			String name = w.getName() != null ? w.getName().getString() : "";
			if (name == null) {
				name = "";
			}
			// Cuts the name and adds "..." so it fits inside the button with 4 pixels to spare.
			if (font != null && font.width(name) > nameW - 4) {
				name = font.plainSubstrByWidth(name, nameW - 4 - font.width("...")) + "...";
			}
			Component nameText = Component.literal(name);
			// Waystones that WaystoneVisibilityHelper reports as global are drawn in yellow.
			if (WaystoneVisibilityHelper.isGlobal(w)) {
				nameText = nameText.copy().withStyle(Style.EMPTY.withColor(0xFFFF55));
			}
			Button nameBtn = Button.builder(nameText, b -> {}).bounds(leftEdge, y, nameW, rowH).build();
			// The name button is shown only as a label and takes no clicks.
			nameBtn.active = false;
			addRenderableWidget(nameBtn);
			waystoneRowElements.add(nameBtn);

			if (!readOnly) {
				int xAfterName = leftEdge + nameW + 2;
				// Shift moves the row to the first place; the whole new order is then sent and the
				// rows rebuilt.
				Button upBtn = Button.builder(Component.literal("↑"), b -> {
					if (isShiftHeld()) {
						ClientGroupCache.reorderMoveToFirst(groupName, waystoneUid);
					} else {
						ClientGroupCache.reorderMoveUp(groupName, waystoneUid);
					}
					ModPackets.sendReorderWaystones(ClientGroupCache.keyToName(groupName), ClientGroupCache.getWaystonesInGroup(groupName));
					refreshWaystoneList();
				}).bounds(xAfterName, y, arrowW, rowH).build();
				// index is the absolute list position, so only the first item loses its up arrow
				// and only the last loses its down arrow.
				upBtn.active = index > 0;
				addRenderableWidget(upBtn);
				waystoneRowElements.add(upBtn);

				Button downBtn = Button.builder(Component.literal("↓"), b -> {
					if (isShiftHeld()) {
						ClientGroupCache.reorderMoveToLast(groupName, waystoneUid);
					} else {
						ClientGroupCache.reorderMoveDown(groupName, waystoneUid);
					}
					ModPackets.sendReorderWaystones(ClientGroupCache.keyToName(groupName), ClientGroupCache.getWaystonesInGroup(groupName));
					refreshWaystoneList();
				}).bounds(xAfterName + arrowW, y, arrowW, rowH).build();
				downBtn.active = index < inGroupList.size() - 1;
				addRenderableWidget(downBtn);
				waystoneRowElements.add(downBtn);

				Button removeBtn = Button.builder(Component.literal("✕"), b -> removeWaystone(waystoneUid))
						.bounds(xAfterName + 2 * arrowW, y, removeW, rowH).build();
				addRenderableWidget(removeBtn);
				waystoneRowElements.add(removeBtn);
			}
		}
	}

	private boolean isShiftHeld() {
		if (minecraft == null) {
			return false;
		}
		// Reads the live key state of either Shift key at the moment of the click.
		long handle = minecraft.getWindow().handle();
		return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
				|| GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
	}

	private void removeWaystone(UUID waystoneUid) {
		// Same order as reordering: local cache, then the packet, then a rebuild.
		ClientGroupCache.removeFromGroupLocal(groupName, waystoneUid);
		ModPackets.sendRemoveWaystoneFromGroup(ClientGroupCache.keyToName(groupName), waystoneUid);
		refreshWaystoneList();
	}

	private void openRenamePopup() {
		if (minecraft != null) {
			// The popup starts with the pending or stored name and reports back through
			// setPendingRename; nothing is sent until Done.
			minecraft.gui.setScreen(new RenameGroupPopupScreen(
					pendingRename != null ? pendingRename : ClientGroupCache.keyToName(groupName),
					this::setPendingRename, this));
		}
	}

	private void openAddScreen() {
		List<UUID> inGroup = ClientGroupCache.getWaystonesInGroup(groupName);
		// Each contains call scans the group list, which is fine for short groups.
		List<Waystone> notInGroup = allWaystones.stream()
				.filter(w -> !inGroup.contains(w.getWaystoneUid()))
				.toList();
		// With every waystone already in the group, Add does nothing.
		if (notInGroup.isEmpty()) {
			return;
		}
		if (minecraft != null) {
			minecraft.gui.setScreen(new AddWaystoneToGroupScreen(groupName, notInGroup, this, this::refreshWaystoneList));
		}
	}

	private void saveAndClose() {
		String currentName = ClientGroupCache.keyToName(groupName);
		// Saving the same name as the current one, or having no pending rename, just closes.
		if (pendingRename != null && !pendingRename.equals(currentName)) {
			// The UIDs are read before the old group is deleted, because the delete would remove
			// them from the cache.
			List<UUID> uids = ClientGroupCache.getWaystonesInGroup(groupName);
			ModPackets.sendCreateGroup(pendingRename);
			for (UUID uid : uids) {
				ModPackets.sendAddWaystoneToGroup(pendingRename, uid);
			}
			// The old group is deleted only after the new one has been created and filled, and the
			// cache follows the same order.
			ModPackets.sendDeleteGroup(currentName);
			ClientGroupCache.createGroupLocal(pendingRename);
			for (UUID uid : uids) {
				ClientGroupCache.addToGroupLocal(pendingRename, uid);
			}
			ClientGroupCache.deleteGroupLocal(groupName);
		}
		onClose();
	}

	private void closeWithoutSave() {
		pendingRename = null;
		onClose();
	}

	@Override
	public void onClose() {
		// Release sync lock and listener when leaving edit screen.
		ClientGroupCache.setSyncLockGroup(null);
		ClientGroupCache.setOnSyncReceived(null);
		super.onClose();
		if (minecraft != null && parentScreen != null) {
			minecraft.gui.setScreen(parentScreen);
			// The callback only runs when there is a parent screen to go back to.
			if (onCloseCallback != null) {
				onCloseCallback.run();
			}
		}
	}

	private int getScrollbarBarX() {
		// The bar sits to the right of the content width, past the gap.
		return leftEdge + ModLayoutConstants.SCREEN_PANEL_CONTENT_WIDTH + ModLayoutConstants.SCROLLBAR_GAP;
	}

	private boolean isOverScrollbarTrack(double mouseX, double mouseY) {
		if (inGroupList.size() <= visibleRowCount) {
			return false;
		}
		int maxScroll = inGroupList.size() - visibleRowCount;
		if (maxScroll <= 0) {
			return false;
		}
		int barX = getScrollbarBarX();
		// The track exists only when the list overflows; with 5 rows it is 5*22-2 = 108 pixels
		// high.
		int trackH = visibleRowCount * ROW_HEIGHT - 2;
		return mouseX >= barX && mouseX <= leftEdge + listWidth
				&& mouseY >= LIST_TOP && mouseY <= LIST_TOP + trackH;
	}

	private boolean isOverScrollbarThumb(double mouseX, double mouseY) {
		if (inGroupList.size() <= visibleRowCount) {
			return false;
		}
		int maxScroll = inGroupList.size() - visibleRowCount;
		if (maxScroll <= 0) {
			return false;
		}
		int trackH = visibleRowCount * ROW_HEIGHT - 2;
		int totalH = inGroupList.size() * ROW_HEIGHT;
		// The thumb is sized to the share of the list that is visible, at least 20 pixels; with 10
		// items 108*108/220 = 53, and offset 2 of maxScroll 5 puts it at 45 + 2/5*55 = 67.
		int thumbH = Math.max(20, trackH * trackH / totalH);
		int thumbY = LIST_TOP + (int) ((double) scrollOffset / maxScroll * (trackH - thumbH));
		int barX = getScrollbarBarX();
		return mouseX >= barX && mouseX <= barX + 8 && mouseY >= thumbY && mouseY <= thumbY + thumbH;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		double mouseX = event.x();
		double mouseY = event.y();
		int button = event.button();
		if (button == 0 && isOverScrollbarTrack(mouseX, mouseY)) {
			// A press on the thumb starts a drag; a press elsewhere on the track jumps there.
			if (isOverScrollbarThumb(mouseX, mouseY)) {
				scrollbarDragging = true;
				scrollbarAccumulatedDeltaY = 0;
				scrollbarDragStartOffset = scrollOffset;
				return true;
			}
			int maxScroll = inGroupList.size() - visibleRowCount;
			int trackH = visibleRowCount * ROW_HEIGHT - 2;
			// Scaling by maxScroll+1 lets the bottom of the track reach maxScroll after clamping;
			// with trackH 108 and maxScroll 5, mouseY 99 gives 54/108*6 = 3.
			scrollOffset = (int) (((mouseY - LIST_TOP) / trackH) * (maxScroll + 1));
			scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
			clearAndBuildWaystoneRows();
			return true;
		}
		return super.mouseClicked(event, doubled);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
		if (scrollbarDragging && event.button() == 0) {
			scrollbarAccumulatedDeltaY += offsetY;
			int trackH = visibleRowCount * ROW_HEIGHT - 2;
			int totalH = Math.max(1, inGroupList.size() * ROW_HEIGHT);
			int thumbH = Math.max(20, trackH * trackH / totalH);
			double moveable = trackH - thumbH;
			// When the thumb fills the whole track there is nowhere to move, so the offset stays.
			if (moveable > 0) {
				int maxScroll = inGroupList.size() - visibleRowCount;
				double deltaRatio = scrollbarAccumulatedDeltaY / moveable;
				// Example: moved 11 pixels out of 55 free, maxScroll 5, so start + 0.2*5 = start +
				// 1.
				scrollOffset = (int) (scrollbarDragStartOffset + deltaRatio * maxScroll);
				scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
				clearAndBuildWaystoneRows();
			}
			return true;
		}
		return super.mouseDragged(event, offsetX, offsetY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0) {
			// Any left release ends the drag, wherever the mouse is.
			scrollbarDragging = false;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// Returns false without passing the event on when every item already fits.
		if (inGroupList.size() <= visibleRowCount) {
			return false;
		}
		if (mouseX >= leftEdge && mouseX <= leftEdge + listWidth
				&& mouseY >= LIST_TOP && mouseY <= LIST_TOP + listViewHeight) {
			// Wheel up has a positive amount and lowers the offset; the cast drops fractions, so
			// offset 3 with amount 0.5 becomes 2.
			scrollOffset = (int) Math.max(0, Math.min(inGroupList.size() - visibleRowCount, scrollOffset - verticalAmount));
			clearAndBuildWaystoneRows();
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		extractTransparentBackground(graphics);

		ModLayoutConstants.drawScreenTitle(graphics, font, getTitle(), width, listWidth);

		// Uses the same name choice as getTitle, shown in the header label.
		String displayName = pendingRename != null ? pendingRename : ClientGroupCache.keyToName(groupName);
		if (displayName == null || displayName.isEmpty()) {
			displayName = "(unnamed)";
		}
		int contentW = 240;
		int labelW = contentW - 2;
		int labelCenterX = leftEdge + contentW / 2;
		// Allows 8 pixels of padding, more than the row names get.
		if (font.width(displayName) > labelW - 8) {
			displayName = font.plainSubstrByWidth(displayName, labelW - 8 - font.width("...")) + "...";
		}
		// Centres text about 8 pixels tall in the 20-pixel label: 21 + 6 = 27.
		graphics.centeredText(font, Component.literal(displayName), labelCenterX, NAME_LABEL_TOP + (NAME_LABEL_HEIGHT - 8) / 2, 0xFFFFFFFF);

		if (inGroupList.size() > visibleRowCount && (inGroupList.size() - visibleRowCount) > 0) {
			int trackH = visibleRowCount * ROW_HEIGHT - 2;
			int totalH = inGroupList.size() * ROW_HEIGHT;
			int thumbH = Math.max(20, trackH * trackH / totalH);
			int maxScroll = inGroupList.size() - visibleRowCount;
			int thumbY = LIST_TOP + (maxScroll > 0 ? (int) ((double) scrollOffset / maxScroll * (trackH - thumbH)) : 0);
			int barX = getScrollbarBarX();
			// The bar is drawn before super renders the widgets, so the widgets are drawn after
			// it.
			graphics.fill(barX, LIST_TOP, barX + 8, LIST_TOP + trackH, 0xFF202020);
			graphics.fill(barX + 1, thumbY, barX + 8 - 1, thumbY + thumbH, 0xFF808080);
		}

		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	/** Lets a child screen request a refresh so the group list stays in sync. */
	void refreshFromChild() {
		// Rebuilding from the cache also pulls the scroll offset back if the group got shorter.
		refreshWaystoneList();
	}
}
