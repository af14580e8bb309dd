// Stand-in for Waystones' WaystoneSelectionScreenBase (net.blay09.mods.waystones.client.gui.screen):
// the paged list of waystones to travel to, one button per waystone with ↑/↓ buttons that move it
// in the list, and previous/next page buttons. Choosing a waystone closes the screen, as the
// teleport would.
package net.blay09.mods.waystones.client.gui.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class WaystoneSelectionScreenBase extends Screen {
    private static final int ROW_HEIGHT = 22;
    private static final int PAGE_BUTTONS_MARGIN = 34;

    private final Collection<Waystone> waystones;
    private List<Waystone> filteredWaystones;
    private final List<Button> listButtons = new ArrayList<>();
    private int headerY;
    private int pageOffset;
    private Button btnPrevPage;
    private Button btnNextPage;

    protected WaystoneSelectionScreenBase(Collection<Waystone> waystones, Component title) {
        super(title);
        this.waystones = new ArrayList<>(waystones);
    }

    @Override
    protected void init() {
        headerY = 52;
        int pageY = height - PAGE_BUTTONS_MARGIN;
        btnPrevPage = addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            pageOffset--;
            updateList();
        }).bounds(width / 2 - 102, pageY, 100, 20).build());
        btnNextPage = addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            pageOffset++;
            updateList();
        }).bounds(width / 2 + 2, pageY, 100, 20).build());
        updateList();
    }

    private int getPerPage() {
        return Math.max(1, (height - PAGE_BUTTONS_MARGIN - 4 - headerY) / ROW_HEIGHT);
    }

    private void updateList() {
        filteredWaystones = new ArrayList<>(waystones);
        List<Waystone> shown = filteredWaystones;
        int perPage = getPerPage();
        int pages = Math.max(1, (shown.size() + perPage - 1) / perPage);
        pageOffset = Math.max(0, Math.min(pageOffset, pages - 1));
        btnPrevPage.active = pageOffset > 0;
        btnNextPage.active = pageOffset < pages - 1;

        for (Button button : listButtons) removeWidget(button);
        listButtons.clear();
        int x = width / 2 - 100;
        for (int i = 0; i < perPage && pageOffset * perPage + i < shown.size(); i++) {
            int index = pageOffset * perPage + i;
            Waystone waystone = shown.get(index);
            int y = headerY + i * ROW_HEIGHT;
            // This only closes the screen and asks the server for no teleport, unlike Waystones'
            // screen.
            listButtons.add(addRenderableWidget(Button.builder(waystone.getName(), b -> onClose())
                    .bounds(x, y, 160, 20).build()));
            Button up = addRenderableWidget(Button.builder(Component.literal("\u2191"), b -> move(waystone, -1))
                    .bounds(x + 162, y, 18, 20).build());
            up.active = index > 0;
            listButtons.add(up);
            Button down = addRenderableWidget(Button.builder(Component.literal("\u2193"), b -> move(waystone, 1))
                    .bounds(x + 182, y, 18, 20).build());
            down.active = index < shown.size() - 1;
            listButtons.add(down);
        }
    }

    /** Moves the waystone one place up or down in the player's list. */
    private void move(Waystone waystone, int by) {
        // The new order stays in this screen's own copy of the list, while Waystones also sends
        // the sorted order to the server.
        List<Waystone> list = (List<Waystone>) waystones;
        int index = list.indexOf(waystone);
        if (index + by < 0 || index + by >= list.size()) return;
        Collections.swap(list, index, index + by);
        updateList();
    }
}
