/*
 * Exercises the server side through a TestGame world. It covers requests sent from the client with
 * ModPackets, the sync that carries groups back into ClientGroupCache, saving under the world
 * folder and reading back at the next start, and the /swg command with its chat replies and tab
 * completion. Requests take effect when game.tick() runs, so a test sends, ticks, then compares
 * the server's WaystoneGroupData or ServerSharedGroupData with the client cache. In the cache,
 * player groups carry a player: prefix and shared groups a server: prefix.
 */
package net.pelveno.simplewaystonesgroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.minecraft.commands.CommandSourceStack;
import net.pelveno.simplewaystonesgroups.client.ClientGroupCache;
import net.pelveno.simplewaystonesgroups.client.WaystoneUiPreferences;
import net.pelveno.simplewaystonesgroups.data.ServerSharedGroupData;
import net.pelveno.simplewaystonesgroups.data.WaystoneGroupData;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's jobs, each run once through the stand-in host. */
class ServerJobsTest {

    @Test
    void syncTravelsBetweenClientAndServerAndFollowsTheConnection(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            UUID me = game.minecraft.getPlayerUuid();
            // w matches no placed waystone; the groups and the sync carry it as a plain UUID all
            // the same.
            UUID w = UUID.randomUUID();
            SimpleWaystonesGroups.getData().addWaystoneToGroup(me, "Trip", w);
            SimpleWaystonesGroups.getServerSharedGroupData().addWaystone("Hubs", w);

            // requestSync is only answered once the tick runs, which is why the cache is still
            // empty right after sending.
            ModPackets.requestSync();
            assertTrue(ClientGroupCache.getGroupNames().isEmpty(), "handled on the server thread, not at once");
            game.tick();
            assertEquals(List.of(w), ClientGroupCache.getWaystonesInGroup("player:Trip"));
            assertEquals(List.of(w), ClientGroupCache.getWaystonesInGroup("server:Hubs"));

            // Closing stops the server, after which getData returns null, and the disconnect
            // empties the cache.
            game.close();
            assertNull(SimpleWaystonesGroups.getData(), "no data once the server stopped");
            assertTrue(ClientGroupCache.getGroupNames().isEmpty(), "cache emptied on disconnect");

            // An int array lets the lambda change the count, since Java lambdas may only capture
            // effectively final locals.
            int[] syncs = {0};
            ClientGroupCache.setOnSyncReceived(() -> syncs[0]++);
            game.join();
            assertEquals(List.of(w), ClientGroupCache.getWaystonesInGroup("server:Hubs"));
            assertEquals(2, syncs[0], "the server syncs the joining player, and the client asks once joined");
        }
    }

    @Test
    void groupsAreWrittenUnderTheWorldFolderAndReadBackAtTheNextStart(@TempDir Path dir) {
        Path folder = dir.resolve("saves/Test World/data/simplewaystonesgroups");
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        try (TestGame game = new TestGame(dir)) {
            UUID me = game.minecraft.getPlayerUuid();
            // Saving right after start writes both files even though no group exists yet.
            game.server().saveEverything();
            assertTrue(Files.isRegularFile(folder.resolve("waystonesgroups_data.json")));
            assertTrue(Files.isRegularFile(folder.resolve("server_shared_groups.json")));

            // Changed after that save, so only a change that marks the data dirty reaches the disk.
            WaystoneGroupData data = SimpleWaystonesGroups.getData();
            data.addWaystoneToGroup(me, "Trip", a);
            data.addWaystoneToGroup(me, "Trip", b);
            SimpleWaystonesGroups.getServerSharedGroupData().addWaystone("Hubs", b);
            // Closing writes the changed data and join starts the server again from the same
            // folder; the read-back keeps the order a then b.
            game.close();

            game.join();
            assertEquals(Set.of("Trip"), SimpleWaystonesGroups.getData().getGroupNames(me));
            assertEquals(List.of(a, b), SimpleWaystonesGroups.getData().getWaystonesInGroup(me, "Trip"));
            ServerSharedGroupData shared = SimpleWaystonesGroups.getServerSharedGroupData();
            assertEquals(Set.of("Hubs"), shared.getGroupNames());
            assertEquals(List.of(b), shared.getWaystonesInGroup("Hubs"));
        }
    }

    @Test
    void clientRequestsChangeThePlayersGroupsAndComeBackAsSync(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            UUID me = game.minecraft.getPlayerUuid();
            UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
            // A saved choice of player:Trip lets the test see whether deleting the group resets
            // it.
            WaystoneUiPreferences.save(game.minecraft, "player:Trip", 1);

            ModPackets.sendCreateGroup("Trip");
            game.tick();
            assertEquals(Set.of("Trip"), SimpleWaystonesGroups.getData().getGroupNames(me));
            assertEquals(Set.of("Trip"), ClientGroupCache.getPlayerGroupNames());

            // All five requests go out before one tick and are applied in send order: the adds
            // give a, b, c, the reorder gives c, a, b, and removing a leaves c, b.
            for (UUID w : List.of(a, b, c)) ModPackets.sendAddWaystoneToGroup("Trip", w);
            ModPackets.sendReorderWaystones("Trip", List.of(c, a, b));
            ModPackets.sendRemoveWaystoneFromGroup("Trip", a);
            game.tick();
            assertEquals(List.of(c, b), SimpleWaystonesGroups.getData().getWaystonesInGroup(me, "Trip"));
            assertEquals(List.of(c, b), ClientGroupCache.getWaystonesInGroup("player:Trip"));
            // Changes that keep the group leave the saved choice untouched.
            assertEquals("player:Trip", WaystoneUiPreferences.load(game.minecraft).orElseThrow().group);

            ModPackets.sendDeleteGroup("Trip");
            game.tick();
            assertTrue(SimpleWaystonesGroups.getData().getGroupNames(me).isEmpty());
            assertTrue(ClientGroupCache.getPlayerGroupNames().isEmpty());
            // Deleting the group resets the saved group to ALL_GROUP_KEY but keeps visibility 1.
            WaystoneUiPreferences.Entry prefs = WaystoneUiPreferences.load(game.minecraft).orElseThrow();
            assertEquals(WaystoneUiPreferences.ALL_GROUP_KEY, prefs.group, "selection of the deleted group reset");
            assertEquals(1, prefs.visibility);
        }
    }

    @Test
    void swgCommandManagesSharedGroupsInChatAndSyncsThePlayer(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl market = game.place("Market Square", WaystoneVisibility.GLOBAL);
            WaystoneImpl home = game.place("Home", WaystoneVisibility.GLOBAL);

            // Names with spaces need quotes in the command, yet replies and the cached names show
            // them bare.
            assertEquals(List.of("Created server group My Hubs."), game.command("/swg create \"My Hubs\""));
            assertEquals(Set.of("My Hubs"), ClientGroupCache.getServerGroupNames());
            // A waystone can be named by its quoted name or by its UUID; either way the reply
            // gives name and UUID, and entries keep the order they were added in.
            assertEquals(List.of("Added Market Square (" + market.uid() + ") to server group My Hubs."),
                    game.command("/swg add \"My Hubs\" \"Market Square\""));
            assertEquals(List.of("Added Home (" + home.uid() + ") to server group My Hubs."),
                    game.command("/swg add \"My Hubs\" " + home.uid()));
            assertEquals(List.of(market.uid(), home.uid()), ClientGroupCache.getWaystonesInGroup("server:My Hubs"));
            assertEquals(List.of("Server groups: My Hubs"), game.command("/swg list"));
            assertEquals(List.of("Server group My Hubs holds 2 waystone(s):", "  " + market.uid(), "  " + home.uid()),
                    game.command("/swg list \"My Hubs\""));

            assertEquals(List.of("Renamed server group My Hubs to Hubs."), game.command("/swg rename \"My Hubs\" Hubs"));
            assertEquals(Set.of("Hubs"), ClientGroupCache.getServerGroupNames());
            // removeall empties the group but keeps it, since the list afterwards still names Hubs
            // with no waystones.
            assertEquals(List.of("Removed 2 waystone(s) from server group Hubs."), game.command("/swg removeall Hubs"));
            assertEquals(List.of(), ClientGroupCache.getWaystonesInGroup("server:Hubs"));
            assertEquals(List.of("Server group Hubs holds no waystones."), game.command("/swg list Hubs"));
            // remove, by contrast, deletes the group once its last waystone is gone.
            game.command("/swg add Hubs Home");
            assertEquals(List.of("Removed Home (" + home.uid() + ") from server group Hubs."), game.command("/swg remove Hubs Home"));
            assertEquals(Set.of(), ClientGroupCache.getServerGroupNames(), "the group goes with its last waystone");

            game.command("/swg create Spare");
            game.command("/swg create Other");
            // After Spare is deleted only Other is left, so deleteall reports 1.
            assertEquals(List.of("Deleted server group Spare."), game.command("/swg delete Spare"));
            assertEquals(Set.of("Other"), ClientGroupCache.getServerGroupNames());
            assertEquals(List.of("Deleted 1 server group(s)."), game.command("/swg deleteall"));
            assertTrue(ClientGroupCache.getServerGroupNames().isEmpty());
            assertEquals(List.of("There are no server groups."), game.command("/swg list"));

            // help is expected to give exactly 9 lines: a header, then lines each starting with
            // Server group or /swg.
            List<String> help = game.command("/swg help");
            assertEquals(9, help.size());
            assertEquals("Server group commands (/swg):", help.get(0));
            assertTrue(help.stream().allMatch(line -> line.startsWith("Server group") || line.startsWith("/swg ")), help.toString());
        }
    }

    @Test
    void swgTabCompletesGroupNamesGlobalWaystonesAndTheGroupsWaystones(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            // Market Square and Home are global, Secret has ACTIVATION visibility, and ghost is a
            // Farms member with no waystone behind it.
            game.place("Market Square", WaystoneVisibility.GLOBAL);
            WaystoneImpl home = game.place("Home", WaystoneVisibility.GLOBAL);
            game.place("Secret", WaystoneVisibility.ACTIVATION);
            game.command("/swg create \"My Hubs\"");
            game.command("/swg create Farms");
            game.command("/swg add Farms Home");
            UUID ghost = UUID.randomUUID(); // in the group but no waystone: shown by its UUID
            SimpleWaystonesGroups.getServerSharedGroupData().addWaystone("Farms", ghost);

            // Group names with spaces are suggested in quotes, here "My Hubs" before Farms.
            assertEquals(List.of("\"My Hubs\"", "Farms"), suggest(game, "swg delete "));
            // Typed prefixes match without regard to case against the unquoted name, so m finds My
            // Hubs.
            assertEquals(List.of("\"My Hubs\""), suggest(game, "swg rename m"));
            // add offers Market Square and Home but not Secret, placed with ACTIVATION; MA narrows
            // to Market Square.
            assertEquals(List.of("\"Market Square\"", "Home"), suggest(game, "swg add Farms "));
            assertEquals(List.of("\"Market Square\""), suggest(game, "swg add Farms MA"));
            // remove offers the group's members, a known waystone by name and ghost by its UUID;
            // typing the first 8 characters of Home's UUID suggests the full UUID.
            assertEquals(List.of(ghost.toString(), "Home"), suggest(game, "swg remove Farms "));
            String uid = home.uid().toString();
            assertEquals(List.of(uid), suggest(game, "swg remove Farms " + uid.substring(0, 8)));
            // A group with no waystones and a group that does not exist both yield no suggestions.
            assertEquals(List.of(), suggest(game, "swg remove \"My Hubs\" "));
            assertEquals(List.of(), suggest(game, "swg remove Nope "));
        }
    }

    /**
     * Completes input as the first online player would: the partial line is parsed with that
     * player's command source, join waits for the suggestion future, and only each suggestion's
     * text is kept.
     */
    private static List<String> suggest(TestGame game, String input) {
        CommandDispatcher<CommandSourceStack> dispatcher = game.server().getCommands().getDispatcher();
        CommandSourceStack source = game.server().getPlayerList().getPlayers().get(0).createCommandSourceStack();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(input, source)).join().getList().stream()
                .map(Suggestion::getText).toList();
    }
}
