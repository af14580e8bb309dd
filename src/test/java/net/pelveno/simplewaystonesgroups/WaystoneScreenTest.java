/*
 * Drives the Waystones selection screen with TestGame clicks, then reads back the visible widget
 * labels and the drawn frame to check the mod's group filter. The Group button opens a
 * GroupSelectScreen, and picking an entry there returns to the selection screen with that group
 * applied. The Show button then cycles through waystone types within the chosen group. rows()
 * strips the fixed buttons so that the assertions see only list rows.
 */
package net.pelveno.simplewaystonesgroups;

import static net.blay09.mods.waystones.api.WaystoneVisibility.ACTIVATION;
import static net.blay09.mods.waystones.api.WaystoneVisibility.GLOBAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.blay09.mods.waystones.client.gui.screen.WaystoneSelectionScreen;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.pelveno.simplewaystonesgroups.client.GroupSelectScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's buttons on the Waystones screen and the group picker they open. */
class WaystoneScreenTest {

    /** The list rows below the paging and the mod's five buttons. */
    private static List<String> rows(TestGame game) {
        // The first five visible widgets are fixed: the two paging arrows, then the Group, Manage
        // Groups and Show buttons. Every widget after them belongs to a list row.
        List<String> labels = game.labels();
        assertEquals(List.of("<", ">"), labels.subList(0, 2));
        assertTrue(labels.get(2).startsWith("Group: ") && labels.get(3).equals("Manage Groups") && labels.get(4).startsWith("Show: "), labels.toString());
        return labels.subList(5, labels.size());
    }

    /**
     * frame.drawn records each draw call of the last tick as a line of text. A string therefore
     * counts as drawn when some line starts with text followed by that string in quotes.
     */
    private static boolean drew(TestGame game, String text) {
        return game.frame.drawn.stream().anyMatch(line -> line.startsWith("text \"" + text + "\""));
    }

    @Test
    void groupAndShowButtonsFilterTheList(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", ACTIVATION);
            game.place("Market", GLOBAL);
            WaystoneImpl spawn = game.place("Spawn", GLOBAL);
            game.playerGroup("Trips", spawn, home);
            game.openWaystones();
            // With no group chosen, each waystone row is followed by its ↑ and ↓ move buttons.
            assertEquals(List.of("Home", "↑", "↓", "Market", "↑", "↓", "Spawn", "↑", "↓"), rows(game));

            game.click("Group: All");
            assertInstanceOf(GroupSelectScreen.class, game.screen());
            game.click("Trips");
            assertInstanceOf(WaystoneSelectionScreen.class, game.screen());
            assertEquals("Group: Trips", game.labels().get(2));
            assertEquals(List.of("Spawn", "Home"), rows(game), "the group's order, no move buttons");

            // Each click advances the filter, and the label names the filter now in force. After
            // All types comes Global (only Spawn), then Activated (only Home), then all types
            // again, still in the group's order.
            game.click("Show: All types");
            assertEquals(List.of("Spawn"), rows(game));
            game.click("Show: Global");
            assertEquals(List.of("Home"), rows(game));
            game.click("Show: Activated");
            assertEquals(List.of("Spawn", "Home"), rows(game));

            // Choosing All clears the group and also resets Show to All types, which brings back
            // the full list with its move buttons.
            game.click("Group: Trips");
            game.click("All");
            assertEquals("Show: All types", game.labels().get(4));
            assertEquals(List.of("Home", "↑", "↓", "Market", "↑", "↓", "Spawn", "↑", "↓"), rows(game));
        }
    }

    @Test
    void groupPickerSearchesScrollsAndPicksFromBothColumns(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", GLOBAL);
            game.command("/swg create Hubs");
            game.command("/swg add Hubs Home");
            game.command("/swg create Camps");
            // Five player groups all hold Home. Together with the server groups Hubs and Camps,
            // this gives the picker two columns.
            for (String name : List.of("P1", "P2", "P3", "P4", "P5")) game.playerGroup(name, home);
            game.openWaystones();
            game.click("Group: All");
            assertTrue(drew(game, "Server Groups") && drew(game, "My Groups"));
            // Server groups sit in the left column at x 93, and player groups sit in the right
            // column at x 217.
            assertEquals(93, game.widget("Hubs").getX());
            assertEquals(217, game.widget("P1").getX());
            // The unlabelled first widget is the text field that field(0) returns. The right
            // column shows only three of the five player groups at once, P1 to P3.
            assertEquals(List.of("", "All", "Camps", "Hubs", "P1", "P2", "P3", "Cancel"), game.labels());
            assertTrue(game.frame.drawn.contains("fill 325,91 to 333,155 #FF202020"), "scrollbar of My Groups");

            // Scrolling down five steps over the right column (x 250) moves it only as far as it
            // can go, to P3 through P5. The server column does not move.
            game.scroll(250, 100, -5);
            assertEquals(List.of("", "All", "Camps", "Hubs", "P3", "P4", "P5", "Cancel"), game.labels());
            game.click("P5");
            assertEquals("Group: P5", game.labels().get(2));

            game.click("Group: P5");
            // The search ignores case. HUB filters both columns down to Hubs, and Cancel goes back
            // without changing the current choice.
            game.click(game.field(0), false);
            game.type("HUB");
            assertEquals(List.of("", "All", "Hubs", "Cancel"), game.labels());
            game.click("Cancel");
            assertEquals("Group: P5", game.labels().get(2));

            game.click("Group: P5");
            game.click("Hubs");
            // styled() writes out the message with its colour tags, which shows that a server
            // group's name is coloured 55FFFF on the button.
            assertEquals("Group: {#55FFFF}Hubs{/}", GuiGraphicsExtractor.styled(game.widget("Group: Hubs").getMessage()));
            assertEquals(List.of("Home"), rows(game));
            game.click("Group: Hubs");
            game.click("All");
            assertEquals("Group: All", game.labels().get(2));
        }
    }

    @Test
    void pickerWithOneKindOfGroupUsesOneWideColumn(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            game.playerGroup("Trips", game.place("Home", ACTIVATION));
            game.openWaystones();
            game.click("Group: All");
            // With only player groups, the single column starts at the left column's x of 93 and
            // is 240 wide, and no Server Groups heading is drawn.
            assertEquals(93, game.widget("Trips").getX());
            assertEquals(240, game.widget("Trips").getWidth());
            assertTrue(drew(game, "My Groups"));
            assertFalse(drew(game, "Server Groups"));
        }
    }
}
