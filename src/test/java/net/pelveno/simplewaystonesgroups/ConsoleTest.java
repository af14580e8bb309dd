/*
 * Runs the game from a text script fed to Main line by line and checks the printed log: inputs are
 * echoed with a "> " prefix, chat lines start with [chat], screen dumps the open screen's widgets,
 * and the last line reports the stop. The script places a waystone, creates a server group by
 * command, then walks the screens by widget index to create the player group Trips. The test
 * finally looks for Trips in the world's saved data file.
 */
package net.pelveno.simplewaystonesgroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: a script piped into the console plays the game with the mod loaded. */
class ConsoleTest {

    @Test
    void aPipedScriptCreatesAGroupThroughTheScreens(@TempDir Path dir) throws IOException {
        // Each click number picks a widget by index on the screen open at that moment, so a change
        // in any screen's widget order changes what this script does.
        String script = """
                place Home
                /swg create Hubs
                open
                click 3
                click 1
                click 2
                click 1
                type Trips
                click 2
                screen
                """;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Main(new Minecraft(dir.toFile()), "World", new PrintStream(bytes, true, StandardCharsets.UTF_8))
                .run(new BufferedReader(new StringReader(script)));
        List<String> out = bytes.toString(StandardCharsets.UTF_8).lines().toList();

        assertTrue(out.contains("[chat] Created server group {#55FFFF}Hubs{/}."), out.toString());
        assertTrue(out.contains("> type Trips"), out.toString());
        int screen = out.indexOf("Screen: Manage Groups (ManageGroupsScreen)");
        assertTrue(screen > 0, out.toString());
        // A widget line gives index, type, label, position, size and state; Trips (1) is the row
        // of the new group holding one waystone.
        assertTrue(out.subList(screen, out.size()).contains("  [4] Button \"Trips (1)\" at 113,47 214x20 active visible"), out.toString());
        assertEquals("Saved and stopped", out.get(out.size() - 1));
        assertTrue(Files.readString(dir.resolve("saves/World/data/simplewaystonesgroups/waystonesgroups_data.json")).contains("Trips"));
    }
}
