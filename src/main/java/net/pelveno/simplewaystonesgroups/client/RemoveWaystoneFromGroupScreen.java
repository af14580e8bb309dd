/*
 * Lists every given waystone of one group as a toggle button, one per 22 pixel row from y 21, and
 * removes the chosen ones on Done. Selection is a set of UIDs held in a field, and each toggle
 * clears the widgets and reruns init to recolour the rows. Done removes each selected UID from
 * ClientGroupCache, sends a removal packet for it, then closes through onClose. Cancel uses the
 * same onClose, which returns to the parent and refreshes it.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class RemoveWaystoneFromGroupScreen extends Screen {

    private final String groupName;
    private final List<Waystone> waystones;
    private final ManageGroupsScreen parent;
    private final Set<UUID> selected = new HashSet<>();

    private static final int ROW_H = 22;
    private static final int LIST_TOP = 21;
    private static final int PANEL_WIDTH = 240;
    private static final int BTN_PAIR_WIDTH = 200;

    public RemoveWaystoneFromGroupScreen(String groupName, List<Waystone> waystones, ManageGroupsScreen parent) {
        super(Component.translatable("gui.waystonesgroups.remove_waystone_from_group"));
        this.groupName = groupName;
        // The list is kept as given and iterated on every init, including each rerun after a
        // toggle.
        this.waystones = waystones;
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        int left = ModLayoutConstants.centerPanelLeft(this.width, PANEL_WIDTH);
        int y = LIST_TOP;
        for (Waystone w : waystones) {
            final UUID uid = w.getWaystoneUid();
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
            this.addRenderableWidget(Button.builder(labelText, b -> {
                if (selected.contains(uid)) {
                    selected.remove(uid);
                } else {
                    selected.add(uid);
                }
                // Toggling clears the widgets and reruns init() to redraw row colours; the
                // selection set is a field, so it is kept.
                clearWidgets();
                init();
            }).bounds(left, y, PANEL_WIDTH, 20).build());
            // Rows stack downward with no scrolling, one per waystone in the given order.
            y += ROW_H;
        }
        int bottomLeft = ModLayoutConstants.centerPanelLeft(this.width, BTN_PAIR_WIDTH);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> applyAndClose())
                .bounds(bottomLeft, ModLayoutConstants.bottomButtonY(this.height), 95, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> this.onClose())
                .bounds(bottomLeft + 95 + 10, ModLayoutConstants.bottomButtonY(this.height), 95, 20).build());
    }

    /**
     * With nothing selected, no packets are sent and the screen simply closes.
     */
    private void applyAndClose() {
        for (UUID uid : selected) {
            ClientGroupCache.removeFromGroupLocal(groupName, uid);
            ModPackets.sendRemoveWaystoneFromGroup(groupName, uid);
        }
        this.onClose();
    }

    @Override
    public void onClose() {
        // The parent is shown and refreshed only when both the client and the parent exist;
        // otherwise only the base close runs.
        super.onClose();
        if (this.minecraft != null && parent != null) {
            this.minecraft.gui.setScreen(parent);
            parent.refreshFromChild();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta) {
        extractTransparentBackground(graphics);
        ModLayoutConstants.drawScreenTitle(graphics, this.font, this.title, this.width, PANEL_WIDTH);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
