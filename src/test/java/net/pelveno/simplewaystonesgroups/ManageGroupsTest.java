/*
 * Drives the group screens through TestGame clicks, typing, scrolling and keys, and checks three
 * places after each step: the labels on the current screen, the client's ClientGroupCache and the
 * server's WaystoneGroupData. Edits show in the cache at once, while most server checks follow a
 * game.tick() that delivers the requests. Each Done or Cancel is expected to lead back to the
 * screen that opened it, down to the original waystone screen instance.
 */
package net.pelveno.simplewaystonesgroups;

import static net.blay09.mods.waystones.api.WaystoneVisibility.ACTIVATION;
import static net.blay09.mods.waystones.api.WaystoneVisibility.GLOBAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.blay09.mods.waystones.core.WaystoneImpl;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.pelveno.simplewaystonesgroups.client.AddWaystoneToGroupScreen;
import net.pelveno.simplewaystonesgroups.client.ClientGroupCache;
import net.pelveno.simplewaystonesgroups.client.GroupEditScreen;
import net.pelveno.simplewaystonesgroups.client.ManageGroupsScreen;
import net.pelveno.simplewaystonesgroups.client.ModLayoutConstants;
import net.pelveno.simplewaystonesgroups.client.NewGroupScreen;
import net.pelveno.simplewaystonesgroups.client.RemoveWaystoneFromGroupScreen;
import net.pelveno.simplewaystonesgroups.client.RenameGroupPopupScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Manage Groups and the screens it opens: New Group, Edit Group, Add Waystones, Rename. */
class ManageGroupsTest {

    /**
     * Group rows are the labels ending in ")", as in Trips (1), where the number is the group's
     * waystone count; any other label ending that way would be counted too.
     */
    private static List<String> groupRows(TestGame game) {
        return game.labels().stream().filter(l -> l.endsWith(")")).toList();
    }

    /**
     * Reads the server data for the current player by the bare group name, without the player:
     * prefix.
     */
    private static List<UUID> onServer(TestGame game, String group) {
        return SimpleWaystonesGroups.getData().getWaystonesInGroup(game.minecraft.getPlayerUuid(), group);
    }

    /**
     * Looks through the lines drawn in the last frame for one ending in that colour; the new-group
     * test uses it to see whether the name field is flagged.
     */
    private static boolean redBorder(TestGame game) {
        return game.frame.drawn.stream().anyMatch(line -> line.endsWith("#FFFF0000"));
    }

    /**
     * Opens Manage Groups from the waystone screen and clicks a group row, which must land on
     * GroupEditScreen.
     */
    private static void openGroup(TestGame game, String row) {
        game.openWaystones();
        game.click("Manage Groups");
        game.click(row);
        assertInstanceOf(GroupEditScreen.class, game.screen());
    }

    @Test
    void manageGroupsSearchesScrollsDeletesAndOpens(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", ACTIVATION);
            // Six groups, each holding Home; the list shows five rows at a time, so Farm only
            // appears after scrolling.
            for (String name : List.of("Alpha", "Beta", "Cave", "Dune", "East", "Farm")) game.playerGroup(name, home);
            game.openWaystones();
            Screen waystones = game.screen();
            game.click("Manage Groups");
            assertTrue(game.frame.drawn.stream().anyMatch(line -> line.startsWith("text \"Manage Groups\" at 87,4 #FF")), "the title is drawn opaque");
            assertEquals(List.of("Alpha (1)", "Beta (1)", "Cave (1)", "Dune (1)", "East (1)"), groupRows(game));
            // A scroll of -1 over the list moves it down one row, from Alpha to East into Beta to
            // Farm.
            game.scroll(200, 60, -1);
            assertEquals(List.of("Beta (1)", "Cave (1)", "Dune (1)", "East (1)", "Farm (1)"), groupRows(game));

            // Typing E filters without regard to case: Alpha and Farm drop out while Beta, Cave,
            // Dune and East stay.
            game.click(game.field(0), false);
            game.type("E");
            assertEquals(List.of("Beta (1)", "Cave (1)", "Dune (1)", "East (1)"), groupRows(game));
            // The ✕ in Cave's row removes it from the screen and the cache at once, and the server
            // copy is empty after the tick.
            game.click(game.inRow("Cave (1)", "✕"), false);
            assertEquals(List.of("Beta (1)", "Dune (1)", "East (1)"), groupRows(game));
            assertFalse(ClientGroupCache.getPlayerGroupNames().contains("Cave"));
            game.tick();
            assertEquals(List.of(), onServer(game, "Cave"));

            // A row opens its editor titled with the group name; Done and Cancel each go back one
            // screen, so the last Done returns the very waystone screen saved earlier.
            game.click("Dune (1)");
            assertEquals("Editing group: Dune", game.screen().getTitle().getString());
            game.click("Done");
            assertInstanceOf(ManageGroupsScreen.class, game.screen());
            game.click("New Group");
            assertInstanceOf(NewGroupScreen.class, game.screen());
            game.click("Cancel");
            game.click("Done");
            assertSame(waystones, game.screen());
        }
    }

    @Test
    void newGroupNeedsAPickAndANameThenCreates(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", ACTIVATION);
            game.place("Market", GLOBAL);
            game.openWaystones();
            game.click("Manage Groups");
            game.click("New Group");
            // Create Group stays inactive until at least one waystone is picked, and picking Home
            // restyles its label.
            assertFalse(game.widget("Create Group").active);
            game.click("Home");
            assertEquals("{#55FF55}Home{/}", GuiGraphicsExtractor.styled(game.widget("Home").getMessage()));
            assertTrue(game.widget("Create Group").active);

            // Create with an empty name keeps the screen open and flags the name field; a key
            // pressed in the still-empty field clears the flag.
            game.click("Create Group");
            assertInstanceOf(NewGroupScreen.class, game.screen());
            assertTrue(redBorder(game));
            game.click(game.field(1), false);
            game.key(org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE);
            assertFalse(redBorder(game));
            // With a name, Create returns to Manage Groups, the cache holds the group under
            // player:Trips, and the server gets it on the next tick.
            game.type("Trips");
            game.click("Create Group");
            assertInstanceOf(ManageGroupsScreen.class, game.screen());
            assertEquals(List.of("Trips (1)"), groupRows(game));
            assertEquals(List.of(home.uid()), ClientGroupCache.getWaystonesInGroup("player:Trips"));
            game.tick();
            assertEquals(List.of(home.uid()), onServer(game, "Trips"));
        }
    }

    @Test
    void editGroupMovesRemovesAndAddsWaystones(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl a = game.place("A", ACTIVATION), b = game.place("B", ACTIVATION), c = game.place("C", ACTIVATION);
            WaystoneImpl d = game.place("D", GLOBAL);
            game.playerGroup("Trips", a, b, c);
            openGroup(game, "Trips (3)");
            // The first row's ↑ and the last row's ↓ are inactive, as they would move past the
            // ends.
            assertFalse(game.inRow("A", "↑").active);
            assertFalse(game.inRow("C", "↓").active);

            // ↓ on A swaps it with B, giving B, A, C; the cache is read here by the bare name
            // Trips.
            game.click(game.inRow("A", "↓"), false);
            assertEquals(List.of(b.uid(), a.uid(), c.uid()), ClientGroupCache.getWaystonesInGroup("Trips"));
            // With true as the second argument, ↑ on C is expected to move it straight to the top,
            // giving C, B, A rather than B, C, A.
            game.click(game.inRow("C", "↑"), true);
            assertEquals(List.of(c.uid(), b.uid(), a.uid()), ClientGroupCache.getWaystonesInGroup("Trips"));
            assertEquals(List.of(c.uid(), b.uid(), a.uid()), onServer(game, "Trips"));
            // ↓ with true then sends C to the bottom (B, A, C), and a plain ↑ on A gives A, B, C;
            // the server list is compared here with no tick in between.
            game.click(game.inRow("C", "↓"), true);
            game.click(game.inRow("A", "↑"), false);
            assertEquals(List.of(a.uid(), b.uid(), c.uid()), onServer(game, "Trips"));

            // ✕ takes A out of the group and its row off the screen.
            game.click(game.inRow("A", "✕"), false);
            assertEquals(List.of(b.uid(), c.uid()), ClientGroupCache.getWaystonesInGroup("Trips"));
            assertFalse(game.labels().contains("A"));
            game.click("Add");
            assertInstanceOf(AddWaystoneToGroupScreen.class, game.screen());
            // The add screen's first three widgets are expected to be one with an empty label, A
            // styled plainly and D with a colour marker.
            assertEquals(List.of("", "A", "{#FFFF55}D{/}"), game.screen().children().stream()
                    .limit(3).map(w -> GuiGraphicsExtractor.styled(((AbstractWidget) w).getMessage())).toList());
            // Picking D and pressing Done appends it after B and C, and the server matches after a
            // tick.
            game.click("D");
            game.click("Done");
            assertInstanceOf(GroupEditScreen.class, game.screen());
            assertEquals(List.of(b.uid(), c.uid(), d.uid()), ClientGroupCache.getWaystonesInGroup("Trips"));
            game.tick();
            assertEquals(List.of(b.uid(), c.uid(), d.uid()), onServer(game, "Trips"));
        }
    }

    @Test
    void renameAppliesOnDoneAndDeleteGroupDeletes(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", ACTIVATION);
            game.playerGroup("Trips", home);
            openGroup(game, "Trips (1)");
            // The rename popup starts with the current name in its field, so typing " 2" appends
            // to it.
            game.click("Rename");
            assertInstanceOf(RenameGroupPopupScreen.class, game.screen());
            assertEquals("Trips", game.field(0).getValue());
            game.type(" 2");
            game.click("Done");
            assertEquals("Editing group: Trips 2", game.screen().getTitle().getString());
            // The popup's Done only changes the editor's title; the cache keeps Trips until the
            // editor's own Done applies the rename.
            assertEquals(Set.of("Trips"), ClientGroupCache.getPlayerGroupNames(), "renamed only on Done");

            // The editor's Done moves the waystones to player:Trips 2 in the cache, and after a
            // tick the server holds only Trips 2, with Home in it.
            game.click("Done");
            assertEquals(List.of("Trips 2 (1)"), groupRows(game));
            assertEquals(List.of(home.uid()), ClientGroupCache.getWaystonesInGroup("player:Trips 2"));
            game.tick();
            UUID player = game.minecraft.getPlayerUuid();
            assertEquals(Set.of("Trips 2"), SimpleWaystonesGroups.getData().getGroupNames(player));
            assertEquals(List.of(home.uid()), onServer(game, "Trips 2"));

            // Delete Group returns to Manage Groups with no rows and no cached names, and after a
            // tick the server has no groups.
            game.click("Trips 2 (1)");
            game.click("Delete Group");
            assertInstanceOf(ManageGroupsScreen.class, game.screen());
            assertEquals(List.of(), groupRows(game));
            assertEquals(Set.of(), ClientGroupCache.getPlayerGroupNames());
            game.tick();
            assertEquals(Set.of(), SimpleWaystonesGroups.getData().getGroupNames(player));
        }
    }

    @Test
    void removeWaystonesScreenTogglesRowsInPlaceAndRemovesThePicked(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", ACTIVATION), market = game.place("Market", GLOBAL);
            game.playerGroup("Trips", home, market);
            // The ManageGroupsScreen, built directly with null for its last two arguments, serves
            // only as the parent the Done click must return to.
            ManageGroupsScreen manage = new ManageGroupsScreen(List.of(home, market), null, null);
            game.minecraft.gui.setScreen(new RemoveWaystoneFromGroupScreen("Trips", List.of(home, market), manage));
            // Three clicks toggle Home on, off and on again; the labels must stay exactly these
            // four, so each toggle restyles the existing row instead of adding widgets.
            for (int i = 0; i < 3; i++) game.click("Home");
            assertEquals(List.of("Home", "Market", "Done", "Cancel"), game.labels(), "no widgets stacked by a toggle");
            assertEquals("{#55FF55}Home{/}", GuiGraphicsExtractor.styled(game.widget("Home").getMessage()));
            // Done returns to the parent, and after a tick the server keeps only Market, since
            // Home was left picked for removal.
            game.click("Done");
            assertSame(manage, game.screen());
            game.tick();
            assertEquals(List.of(market.uid()), onServer(game, "Trips"));
        }
    }

    /** A click on a text field's far edge is outside it; only a focused text field loses focus. */
    @Test
    void clickOutsideClearsOnlyTextFieldFocus(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            game.openWaystones();
            game.click("Manage Groups");
            Screen screen = game.screen();
            EditBox search = game.field(0);
            // The box counts its left and top edges as inside and its right and bottom edges as
            // outside: clicks at x,y and half a unit inside the far corner keep focus.
            int x = search.getX(), y = search.getY(), right = x + search.getWidth(), bottom = y + search.getHeight();
            screen.setFocused(search);
            ModLayoutConstants.clearTextFieldFocusIfClickOutside(screen, x, y);
            ModLayoutConstants.clearTextFieldFocusIfClickOutside(screen, right - 0.5, bottom - 0.5);
            assertSame(search, screen.getFocused());
            // A click exactly at x plus width, or at y plus height below, is outside and clears
            // focus.
            ModLayoutConstants.clearTextFieldFocusIfClickOutside(screen, right, y + 5);
            assertEquals(null, screen.getFocused());
            screen.setFocused(search);
            ModLayoutConstants.clearTextFieldFocusIfClickOutside(screen, x + 5, bottom);
            assertEquals(null, screen.getFocused());
            // A focused button keeps focus even for a click far outside it.
            screen.setFocused(game.widget("New Group"));
            ModLayoutConstants.clearTextFieldFocusIfClickOutside(screen, 0, 0);
            assertSame(game.widget("New Group"), screen.getFocused());
        }
    }
}
