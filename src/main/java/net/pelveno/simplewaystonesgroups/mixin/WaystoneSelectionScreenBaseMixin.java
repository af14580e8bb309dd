/*
 * Adds group and visibility filtering to the waystone selection screen. At the end of init it
 * restores the saved group and visibility mode, builds three buttons (group picker, manage groups,
 * visibility cycle) and re-runs updateList. Inside updateList one hook narrows and reorders
 * filteredWaystones for the current group and mode. A second hook, at its return, re-adds the
 * buttons to the screen's children and hides or shows the move buttons. The selected group and
 * mode live in instance fields, are saved through WaystoneUiPreferences whenever a button or reset
 * changes them, and all three hooks first check that the screen is a waystone-only screen.
 */
package net.pelveno.simplewaystonesgroups.mixin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.client.gui.screen.WaystoneSelectionScreenBase;
import net.pelveno.simplewaystonesgroups.client.ClientGroupCache;
import net.pelveno.simplewaystonesgroups.client.GroupSelectScreen;
import net.pelveno.simplewaystonesgroups.client.ManageGroupsScreen;
import net.pelveno.simplewaystonesgroups.client.WaystoneUiPreferences;
import net.pelveno.simplewaystonesgroups.client.WaystoneVisibilityHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WaystoneSelectionScreenBase.class)
public abstract class WaystoneSelectionScreenBaseMixin {

	/**
	 * The list the filter hook clears and refills with the narrowed, reordered waystones.
	 */
	@Shadow(remap = false)
	private List<Waystone> filteredWaystones;
	/**
	 * The full waystone collection; a copy of it is handed to ManageGroupsScreen.
	 */
	@Shadow(remap = false)
	@Final
	private Collection<Waystone> waystones;
	/**
	 * Top bound used by the size-based check for move buttons.
	 */
	@Shadow(remap = false)
	private int headerY;
	/**
	 * The paging buttons count as ours so they are never hidden, and the previous-page button's Y
	 * is the lower bound for the move-button check.
	 */
	@Shadow(remap = false)
	private Button btnPrevPage;
	@Shadow(remap = false)
	private Button btnNextPage;

	@Unique
	private Button simplewaystonesgroups$groupButton;
	@Unique
	private Button simplewaystonesgroups$visibilityButton;
	@Unique
	private Button simplewaystonesgroups$manageGroupsBtn;
	/**
	 * Holds either the ALL constant, which is compared by equals and shown as "All", or a group
	 * key from ClientGroupCache.
	 */
	@Unique
	private String simplewaystonesgroups$selectedGroup = WAYSTONESGROUPS_ALL;
	/**
	 * 0 shows all types, 1 only global waystones and 2 only those visible upon activation; a click
	 * cycles 0, 1, 2, 0.
	 */
	@Unique
	private int simplewaystonesgroups$visibilityMode = 0;
	/**
	 * Rebuilt on every init: ALL first, then server group keys, then player group keys, each
	 * sorted case-insensitively.
	 */
	@Unique
	private List<String> simplewaystonesgroups$groupOptions = new ArrayList<>();

	@Unique
	private static final String WAYSTONESGROUPS_ALL = "gui.waystonesgroups.all";
	@Unique
	private static final int WAYSTONESGROUPS_BTN_W = 100;
	@Unique
	private static final int WAYSTONESGROUPS_BTN_GAP = 4;
	@Unique
	private static final int WAYSTONESGROUPS_BTN_H = 20;
	/**
	 * The top row sits at y 4; ROW2_Y 28 is 4 plus the 20 px button height plus a 4 px gap.
	 */
	@Unique
	private static final int WAYSTONESGROUPS_TOP = 4;
	@Unique
	private static final int ROW2_Y = 28;
	/**
	 * Two 100 px buttons plus the 4 px gap: 100 + 4 + 100 = 204.
	 */
	@Unique
	private static final int TOP_ROW_BLOCK_W = 204;
	/**
	 * Arrow labels that mark a button as a move/reorder control; they are compared against the
	 * trimmed label text.
	 */
	@Unique
	private static final Set<String> WAYSTONESGROUPS_MOVE_BUTTON_SYMBOLS = Set.of("\u2191", "\u2193", "\u25b2",
			"\u25bc", "\u2190", "\u2192", "\u25c0", "\u25b6");
	/**
	 * Colour applied to the selected group's name on the group button when it is a server group.
	 */
	@Unique
	private static final int SERVER_GROUP_COLOR = 0x55FFFF;

	/**
	 * True only on waystone list screens. Excludes sharestone screens and
	 * screens whose translatable title key mentions portstone.
	 */
	@Unique
	private boolean simplewaystonesgroups$isWaystoneOnlyScreen() {
		// Uses the runtime class name, so subclasses of the base screen are checked by their own
		// name; a name containing both "sharestone" and "waystone" is rejected because the
		// sharestone test runs first.
		String name = this.getClass().getSimpleName().toLowerCase();
		if (name.contains("sharestone")) {
			return false;
		}
		if (!name.contains("waystone")) {
			return false;
		}
		Component title = ((Screen) (Object) this).getTitle();
		if (title.getContents() instanceof TranslatableContents t
				&& t.getKey().toLowerCase().contains("portstone")) {
			return false;
		}
		return true;
	}

	/** Re-runs {@code updateList} through the invoker. */
	@Unique
	private void simplewaystonesgroups$callUpdateList() {
		simplewaystonesgroups$invokeUpdateList();
	}

	/**
	 * Exposes the target's updateList; remap is off because the method belongs to the waystones
	 * mod rather than to Minecraft.
	 */
	@Invoker(value = "updateList", remap = false)
	abstract void simplewaystonesgroups$invokeUpdateList();

	@Unique
	private String simplewaystonesgroups$groupDisplayName(String groupKey) {
		if (WAYSTONESGROUPS_ALL.equals(groupKey)) {
			return "All";
		}
		// A key the cache cannot name, such as a group removed since it was saved, is shown as the
		// raw key.
		String name = ClientGroupCache.keyToName(groupKey);
		return name != null ? name : groupKey;
	}

	@Unique
	private Component simplewaystonesgroups$groupButtonText() {
		String display = simplewaystonesgroups$groupDisplayName(simplewaystonesgroups$selectedGroup);
		// Only a server group gets the coloured name; player groups and All use plain text.
		if (!WAYSTONESGROUPS_ALL.equals(simplewaystonesgroups$selectedGroup)
				&& ClientGroupCache.isServerGroup(simplewaystonesgroups$selectedGroup)) {
			return Component.literal("Group: ")
					.append(Component.literal(display)
							.withStyle(Style.EMPTY.withColor(SERVER_GROUP_COLOR)));
		}
		return Component.literal("Group: " + display);
	}

	@Unique
	private static Component simplewaystonesgroups$visibilityText(int mode) {
		// Any mode outside 1 and 2 falls back to the all-types label.
		MutableComponent value = switch (mode) {
		case 1 -> Component.translatable("gui.waystonesgroups.visibility.everyone");
		case 2 -> Component.translatable("gui.waystonesgroups.visibility.activation");
		default -> Component.translatable("gui.waystonesgroups.visibility.all_types");
		};
		return Component.translatable("gui.waystonesgroups.visibility.label").append(" ").append(value);
	}

	@Unique
	private Button simplewaystonesgroups$buildVisibilityButton(WaystoneSelectionScreenBase self) {
		// Left edge matches the top row, so this button spans both top buttons.
		int visibilityX = self.width / 2 - TOP_ROW_BLOCK_W / 2;
		// Advances the mode modulo 3, saves it together with the current group, relabels this
		// button and re-runs updateList so the filter hook applies the new mode.
		return Button.builder(simplewaystonesgroups$visibilityText(simplewaystonesgroups$visibilityMode), b -> {
			simplewaystonesgroups$visibilityMode = (simplewaystonesgroups$visibilityMode + 1) % 3;
			WaystoneUiPreferences.save(Minecraft.getInstance(),
					simplewaystonesgroups$selectedGroup, simplewaystonesgroups$visibilityMode);
			if (simplewaystonesgroups$visibilityButton != null) {
				simplewaystonesgroups$visibilityButton
						.setMessage(simplewaystonesgroups$visibilityText(simplewaystonesgroups$visibilityMode));
			}
			simplewaystonesgroups$callUpdateList();
		})
				.bounds(visibilityX, ROW2_Y,
						TOP_ROW_BLOCK_W,
						WAYSTONESGROUPS_BTN_H)
				.build();
	}

	@Unique
	private <T extends GuiEventListener & Renderable & NarratableEntry> T simplewaystonesgroups$addRenderableWidget(
			T child) {
		// Casts through Object to the Screen accessor so the protected addRenderableWidget can be
		// called on this screen.
		return ((ScreenAccessorMixin) (Object) this).invokeAddRenderableWidget(child);
	}

	@Unique
	private void simplewaystonesgroups$refreshGroupOptions() {
		// Starts from a new list each time, so groups added or removed in ManageGroupsScreen show
		// up on the next init.
		simplewaystonesgroups$groupOptions = new ArrayList<>();
		simplewaystonesgroups$groupOptions.add(WAYSTONESGROUPS_ALL);
		List<String> serverNames = new ArrayList<>(ClientGroupCache.getServerGroupNames());
		serverNames.sort(String.CASE_INSENSITIVE_ORDER);
		for (String name : serverNames) {
			simplewaystonesgroups$groupOptions.add(ClientGroupCache.serverKey(name));
		}
		List<String> playerNames = new ArrayList<>(ClientGroupCache.getPlayerGroupNames());
		playerNames.sort(String.CASE_INSENSITIVE_ORDER);
		for (String name : playerNames) {
			simplewaystonesgroups$groupOptions.add(ClientGroupCache.playerKey(name));
		}
	}

	@Unique
	private void simplewaystonesgroups$loadUiPrefs() {
		Set<String> validKeys = ClientGroupCache.getValidSelectionKeys();
		// A saved key that is a current selection key is used as is. A bare name without a prefix
		// is matched against the group names: server-only resolves to the server key, any player
		// match (even if a server group shares the name) resolves to the player key, and no match
		// leaves the selection unchanged.
		WaystoneUiPreferences.load(Minecraft.getInstance()).ifPresent(entry -> {
			String key = entry.group;
			if (key != null && validKeys.contains(key)) {
				simplewaystonesgroups$selectedGroup = key;
			} else if (key != null && !key.isEmpty() && !WAYSTONESGROUPS_ALL.equals(key)
					&& !key.startsWith("server:") && !key.startsWith("player:")) {
				boolean serverHas = ClientGroupCache.getServerGroupNames().contains(key);
				boolean playerHas = ClientGroupCache.getPlayerGroupNames().contains(key);
				if (serverHas && !playerHas) {
					simplewaystonesgroups$selectedGroup = ClientGroupCache.serverKey(key);
				} else if (playerHas) {
					simplewaystonesgroups$selectedGroup = ClientGroupCache.playerKey(key);
				}
			}
			// Clamps the saved mode into 0..2, so 5 becomes 2 and -1 becomes 0.
			simplewaystonesgroups$visibilityMode = Math.max(0,
					Math.min(2, entry.visibility));
		});
	}

	@Unique
	private void simplewaystonesgroups$reattachOurButtons() {
		// Each button is added only if it is missing from children, which keeps repeated
		// updateList runs from adding duplicates.
		List<? extends GuiEventListener> ch = ((Screen) (Object) this).children();
		simplewaystonesgroups$syncOurButtonLabels();
		if (simplewaystonesgroups$groupButton != null && !ch.contains(simplewaystonesgroups$groupButton)) {
			simplewaystonesgroups$addRenderableWidget(simplewaystonesgroups$groupButton);
		}
		if (simplewaystonesgroups$manageGroupsBtn != null && !ch.contains(simplewaystonesgroups$manageGroupsBtn)) {
			simplewaystonesgroups$addRenderableWidget(simplewaystonesgroups$manageGroupsBtn);
		}
		if (simplewaystonesgroups$visibilityButton != null && !ch.contains(simplewaystonesgroups$visibilityButton)) {
			simplewaystonesgroups$addRenderableWidget(simplewaystonesgroups$visibilityButton);
		}
	}

	@Unique
	private void simplewaystonesgroups$syncOurButtonLabels() {
		if (simplewaystonesgroups$groupButton != null) {
			simplewaystonesgroups$groupButton.setMessage(simplewaystonesgroups$groupButtonText());
		}
		if (simplewaystonesgroups$visibilityButton != null) {
			simplewaystonesgroups$visibilityButton
					.setMessage(simplewaystonesgroups$visibilityText(simplewaystonesgroups$visibilityMode));
		}
	}

	@Unique
	void simplewaystonesgroups$setSelectedGroup(String group) {
		// Saves and relabels but does not refresh the list; callers that need the filter reapplied
		// call updateList themselves.
		simplewaystonesgroups$selectedGroup = group;
		WaystoneUiPreferences.save(Minecraft.getInstance(), simplewaystonesgroups$selectedGroup,
				simplewaystonesgroups$visibilityMode);
		if (simplewaystonesgroups$groupButton != null) {
			simplewaystonesgroups$groupButton.setMessage(simplewaystonesgroups$groupButtonText());
		}
	}

	// MARK: - init injection

	@Inject(method = "init", at = @At("TAIL"))
	private void simplewaystonesgroups$init(CallbackInfo ci) {
		// init also runs on other screens that share this base class, and they are left untouched.
		if (!simplewaystonesgroups$isWaystoneOnlyScreen()) {
			return;
		}

		WaystoneSelectionScreenBase self = (WaystoneSelectionScreenBase) (Object) this;
		simplewaystonesgroups$refreshGroupOptions();
		simplewaystonesgroups$loadUiPrefs();

		// If the button already exists, re-add it to new children and refresh labels. init also
		// runs again on resize, so the kept buttons are first moved to the new width.
		if (simplewaystonesgroups$groupButton != null) {
			// Same left edge as on first build: width 400 gives 400/2 - 102 = 98, so manage sits
			// at 98 + 104 = 202 and the visibility button spans 98 to 302. Y positions are kept.
			int left = self.width / 2 - TOP_ROW_BLOCK_W / 2;
			simplewaystonesgroups$groupButton.setX(left);
			simplewaystonesgroups$manageGroupsBtn.setX(left + WAYSTONESGROUPS_BTN_W + WAYSTONESGROUPS_BTN_GAP);
			simplewaystonesgroups$visibilityButton.setX(left);
			simplewaystonesgroups$reattachOurButtons();
			simplewaystonesgroups$callUpdateList();
			return;
		}

		// Centres the two 100 px buttons and the gap; width 400 gives startX 98.
		int startX = self.width / 2
				- (WAYSTONESGROUPS_BTN_W + WAYSTONESGROUPS_BTN_GAP
						+ WAYSTONESGROUPS_BTN_W) / 2;
		int manageGroupsX = startX + WAYSTONESGROUPS_BTN_W + WAYSTONESGROUPS_BTN_GAP;

		Screen waystoneScreen = (Screen) (Object) this;

		simplewaystonesgroups$groupButton = Button
				.builder(simplewaystonesgroups$groupButtonText(), b -> {
					// The picker gets a copy, so later refreshes of groupOptions do not change the
					// list it shows.
					List<String> opts = new ArrayList<>(simplewaystonesgroups$groupOptions);
					// On a pick, the callback stores and saves the new key, then re-runs
					// updateList so the list is filtered by it.
					Minecraft.getInstance().gui.setScreen(new GroupSelectScreen(opts, simplewaystonesgroups$selectedGroup,
							sel -> {
								simplewaystonesgroups$setSelectedGroup(sel);
								simplewaystonesgroups$callUpdateList();
							}, waystoneScreen));
				})
				.bounds(startX, WAYSTONESGROUPS_TOP,
						WAYSTONESGROUPS_BTN_W, WAYSTONESGROUPS_BTN_H)
				.build();

		// Gets a copy of every waystone and a callback that re-runs updateList to reapply the
		// filter.
		simplewaystonesgroups$manageGroupsBtn = Button.builder(
				Component.translatable("gui.waystonesgroups.manage_groups"),
				b -> Minecraft.getInstance().gui.setScreen(new ManageGroupsScreen(
						new ArrayList<>(waystones), () -> simplewaystonesgroups$callUpdateList(), waystoneScreen)))
				.bounds(manageGroupsX, WAYSTONESGROUPS_TOP,
						WAYSTONESGROUPS_BTN_W, WAYSTONESGROUPS_BTN_H)
				.build();

		simplewaystonesgroups$visibilityButton = simplewaystonesgroups$buildVisibilityButton(self);

		simplewaystonesgroups$addRenderableWidget(simplewaystonesgroups$groupButton);
		simplewaystonesgroups$addRenderableWidget(simplewaystonesgroups$manageGroupsBtn);
		simplewaystonesgroups$addRenderableWidget(simplewaystonesgroups$visibilityButton);

		// Apply the current filter.
		simplewaystonesgroups$callUpdateList();
	}

	// MARK: - updateList injections

	@Unique
	private boolean simplewaystonesgroups$isOurButton(Button b) {
		// Identity checks only; null fields never match a real button.
		return b == simplewaystonesgroups$groupButton || b == simplewaystonesgroups$visibilityButton
				|| b == simplewaystonesgroups$manageGroupsBtn || b == btnPrevPage || b == btnNextPage;
	}

	/** Controls that move/reorder waystones in the list — hidden while filtering by a group. */
	@Unique
	private boolean simplewaystonesgroups$isMovePositionButton(Button b) {
		// Label symbols are checked first. After that, any button of at most 24×22 between headerY
		// and the previous-page button counts, for example a 20×20 button at headerY + 10.
		if (simplewaystonesgroups$isOurButton(b)) {
			return false;
		}
		String msg = b.getMessage().getString();
		if (msg != null && WAYSTONESGROUPS_MOVE_BUTTON_SYMBOLS.contains(msg.trim())) {
			return true;
		}
		if (b.getWidth() <= 24 && b.getHeight() <= 22
				&& b.getY() >= headerY
				&& (btnPrevPage == null || b.getY() < btnPrevPage.getY())) {
			return true;
		}
		return false;
	}

	/**
	 * Runs after updateList finishes, restores our buttons, then hides move buttons while a
	 * specific group is selected and shows them again under All; other buttons keep their state.
	 */
	@Inject(method = "updateList", at = @At("RETURN"), remap = false)
	private void simplewaystonesgroups$reAddButtonsAfterUpdate(CallbackInfo ci) {
		if (!simplewaystonesgroups$isWaystoneOnlyScreen()) {
			return;
		}
		simplewaystonesgroups$reattachOurButtons();

		boolean groupSelected = !WAYSTONESGROUPS_ALL.equals(simplewaystonesgroups$selectedGroup);
		for (GuiEventListener e : ((Screen) (Object) this).children()) {
			if (e instanceof Button bw) {
				if (groupSelected && simplewaystonesgroups$isMovePositionButton(bw)) {
					bw.visible = false;
				} else if (!groupSelected && simplewaystonesgroups$isMovePositionButton(bw)) {
					bw.visible = true;
				}
			}
		}
	}

	/**
	 * Runs inside updateList just after its access to filteredWaystones, and rewrites that list
	 * before the method goes on.
	 */
	@Inject(method = "updateList",
			at = @At(value = "FIELD",
					target = "Lnet/blay09/mods/waystones/client/gui/screen/WaystoneSelectionScreenBase;filteredWaystones:Ljava/util/List;",
					shift = At.Shift.AFTER),
			remap = false)
	private void simplewaystonesgroups$filterByGroupAndVisibility(CallbackInfo ci) {
		if (!simplewaystonesgroups$isWaystoneOnlyScreen()) {
			return;
		}

		String groupFilter = simplewaystonesgroups$selectedGroup;
		// A selection whose group no longer exists is reset to ALL, and the reset is saved.
		if (!WAYSTONESGROUPS_ALL.equals(groupFilter)
				&& !ClientGroupCache.getValidSelectionKeys().contains(groupFilter)) {
			simplewaystonesgroups$setSelectedGroup(WAYSTONESGROUPS_ALL);
			groupFilter = WAYSTONESGROUPS_ALL;
		}
		final String filterValue = groupFilter;
		final int visMode = simplewaystonesgroups$visibilityMode;

		boolean noGroupFilter = WAYSTONESGROUPS_ALL.equals(filterValue);
		boolean noVisFilter = visMode == 0;
		// With neither filter active, the list is left exactly as updateList built it.
		if (noGroupFilter && noVisFilter) {
			return;
		}

		// A waystone is dropped if it is outside the selected group, or fails the check for the
		// current mode: not global for mode 1, not visible upon activation for mode 2.
		List<Waystone> list = new ArrayList<>(filteredWaystones);
		list.removeIf(w -> {
			if (!noGroupFilter && !ClientGroupCache.isInGroup(w.getWaystoneUid(), filterValue)) {
				return true;
			}
			if (visMode == 1
					&& !WaystoneVisibilityHelper.isGlobal(w)) {
				return true;
			}
			if (visMode == 2
					&& !WaystoneVisibilityHelper.isVisibleUponActivation(w)) {
				return true;
			}
			return false;
		});

		// Orders by the group's stored order. A waystone missing from that order gets
		// Integer.MAX_VALUE and goes last, and because List.sort is stable such waystones keep
		// their previous relative order.
		if (!noGroupFilter) {
			List<UUID> groupOrder = ClientGroupCache.getWaystonesInGroup(filterValue);
			Map<UUID, Integer> orderIndex = new HashMap<>();
			for (int i = 0; i < groupOrder.size(); i++) {
				orderIndex.put(groupOrder.get(i), i);
			}
			list.sort(Comparator.comparingInt(w ->
					orderIndex.getOrDefault(w.getWaystoneUid(), Integer.MAX_VALUE)));
		}

		// Writes the result back into the same list object instead of replacing the field.
		filteredWaystones.clear();
		filteredWaystones.addAll(list);
	}
}
