/*
 * Checks that the mod loads along the same path as in the game: the waystone selection screen
 * class must come from Knot's class loader, which is what lets the mixins apply. With one waystone
 * placed, the opened screen must then be the selection screen and show the mod's Group, Manage
 * Groups and Show buttons next to the waystone's own label.
 */
package net.pelveno.simplewaystonesgroups;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.client.gui.screen.WaystoneSelectionScreen;
import net.fabricmc.loader.impl.launch.knot.Knot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host loads the mod as the game does: loader, both entrypoints, mixins through Knot. */
class HostBootTest {

    @Test
    void waystoneScreenGainsTheModsButtons(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            assertSame(Knot.getLoader(), WaystoneSelectionScreen.class.getClassLoader());
            game.place("Home", WaystoneVisibility.ACTIVATION);
            assertInstanceOf(WaystoneSelectionScreen.class, game.openWaystones());
            assertTrue(game.labels().containsAll(java.util.List.of("Group: All", "Manage Groups", "Show: All types", "Home")), game.labels().toString());
        }
    }
}
