/*
 * Tests the per-world JSON files the client keeps under config/ in the temporary game folder.
 * simplewaystonesgroups_ui.json holds the picked group and visibility mode, and
 * simplewaystonesgroups_groups.json holds the local group lists; each is an object keyed by "sp:"
 * plus the singleplayer world name. Each test drives a TestGame through clicks, world starts and
 * closes, then reads the files back with the json helper. It compares parsed trees, so key order
 * and spacing play no part.
 */
package net.pelveno.simplewaystonesgroups;

import static net.blay09.mods.waystones.api.WaystoneVisibility.ACTIVATION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.pelveno.simplewaystonesgroups.client.ClientGroupCache;
import net.pelveno.simplewaystonesgroups.client.ClientGroupPersistence;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local files under config/: the last group and filter choice, and the groups, per world. */
class ClientFilesTest {
    /**
     * Group value expected when nothing is picked: in a world where only the filter was clicked,
     * or after the picked group was deleted on the server.
     */
    private static final String ALL = "gui.waystonesgroups.all";

    /**
     * Parses one file from dir/config; callers then take one world's entry with Gson's get, which
     * returns null for a missing key, so a missing world fails the assertEquals rather than
     * throwing.
     */
    private static JsonObject json(Path dir, String file) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(file))).getAsJsonObject();
    }

    /**
     * Builds the expected entry text, e.g. ui("player:Trips", 1) gives
     * {"group":"player:Trips","visibility":1}; the group is pasted in without escaping, so it
     * suits only names without quotes or backslashes.
     */
    private static String ui(String group, int visibility) {
        return "{\"group\":\"" + group + "\",\"visibility\":" + visibility + "}";
    }

    /**
     * Picks a group and clicks the filter once in Test World, then only clicks the filter in a
     * second world, and expects each world's own entry in both files.
     */
    @Test
    void choicesAndGroupsAreKeptPerWorld(@TempDir Path dir) throws IOException {
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", ACTIVATION);
            game.playerGroup("Trips", home);
            game.openWaystones();
            // The group button opens the choice of groups, and clicking Trips picks it; the single
            // filter click that follows is what the test expects to be stored as visibility 1.
            game.click("Group: All");
            game.click("Trips");
            game.click("Show: All types");
            game.close();
            // Starting another world switches the key the files are written under to sp:Other
            // World; that world never picks a group, so its entry keeps ALL and its groups object
            // stays empty.
            game.minecraft.startSingleplayer("Other World");
            game.tick();
            game.openWaystones();
            game.click("Show: All types");
            game.click("Show: Global");

            JsonObject ui = json(dir, "simplewaystonesgroups_ui.json");
            // The UI file stores the player: prefix, while the groups file below keys the same
            // group by its bare name Trips.
            assertEquals(JsonParser.parseString(ui("player:Trips", 1)), ui.get("sp:Test World"));
            assertEquals(JsonParser.parseString(ui(ALL, 2)), ui.get("sp:Other World"));
            JsonObject groups = json(dir, "simplewaystonesgroups_groups.json");
            assertEquals(JsonParser.parseString("{\"Trips\":[\"" + home.uid() + "\"]}"), groups.get("sp:Test World"));
            assertEquals(new JsonObject(), groups.get("sp:Other World"));

            // Rejoining Test World must load the local groups file into the cache before any
            // server sync, which the snapshot check shows before the tick runs.
            game.close();
            game.minecraft.startSingleplayer("Test World");
            assertEquals(Map.of("Trips", List.of(home.uid())), ClientGroupCache.getSnapshot(), "local copy before the sync");
            game.tick();
            game.openWaystones();
            // The reopened screen restores both saved choices: the group, and the filter label
            // Show: Global, which is shown for the stored value 1 left by the single click in the
            // first session.
            assertTrue(game.labels().containsAll(List.of("Group: Trips", "Show: Global")), game.labels().toString());
        }
    }

    /** The mend: clear() on disconnect drops the save callback, so joining must set it again. */
    @Test
    void groupsAreStillSavedAfterARejoin(@TempDir Path dir) throws IOException {
        // Closing runs the disconnect path and join starts the world again, so the local add below
        // can only reach the file if joining set the save callback once more.
        try (TestGame game = new TestGame(dir)) {
            WaystoneImpl home = game.place("Home", ACTIVATION);
            game.close();
            game.join();
            // addToGroupLocal writes straight to the groups file, so the read on the next line
            // already expects Trips under the current world's key.
            ClientGroupCache.addToGroupLocal("Trips", home.uid());
            assertEquals(JsonParser.parseString("{\"Trips\":[\"" + home.uid() + "\"]}"),
                    json(dir, "simplewaystonesgroups_groups.json").get("sp:Test World"));
        }
    }

    /** A saved bare name resolves to the player group, the mode is clamped; a vanished group falls back to All. */
    @Test
    void savedGroupIsResolvedAndResetWhenItVanishes(@TempDir Path dir) throws IOException {
        try (TestGame game = new TestGame(dir)) {
            game.playerGroup("Trips", game.place("Home", ACTIVATION));
            game.place("Market", net.blay09.mods.waystones.api.WaystoneVisibility.GLOBAL);
            // Writes a bare group name and an out-of-range mode before the screen opens; the
            // expected labels show Trips picked and the filter shown as Show: Activated.
            Files.writeString(dir.resolve("config/simplewaystonesgroups_ui.json"), "{\"sp:Test World\":" + ui("Trips", 5) + "}");
            game.openWaystones();
            assertEquals(List.of("Group: Trips", "Manage Groups", "Show: Activated", "Home"), game.labels().subList(2, 6));

            // Two clicks walk the filter from Activated through All types; the rewrite stores the
            // prefixed name player:Trips and visibility 1.
            game.click("Show: Activated");
            game.click("Show: All types");
            assertEquals(JsonParser.parseString(ui("player:Trips", 1)), json(dir, "simplewaystonesgroups_ui.json").get("sp:Test World"));

            // Deleting Trips on the server and syncing removes it on the client, which must reset
            // the saved group to ALL while visibility stays 1.
            SimpleWaystonesGroups.getData().deleteGroup(game.minecraft.getPlayerUuid(), "Trips");
            game.sync();
            assertEquals(JsonParser.parseString(ui(ALL, 1)), json(dir, "simplewaystonesgroups_ui.json").get("sp:Test World"));
            game.click("Show: Global");
            // After the reset the labels from index 2 on are expected to be exactly these, ending
            // with the ↑ and ↓ buttons.
            assertEquals(List.of("Group: All", "Manage Groups", "Show: Activated", "Home", "↑", "↓"), game.labels().subList(2, game.labels().size()));
        }
    }

    @Test
    void localGroupsSkipBadEntriesAndSurviveABrokenFile(@TempDir Path dir) throws IOException {
        try (TestGame game = new TestGame(dir)) {
            Path file = dir.resolve("config/simplewaystonesgroups_groups.json");
            UUID a = UUID.randomUUID(), b = UUID.randomUUID();
            // The Test World entry mixes a non-UUID string, a valid UUID and a group holding only
            // junk; load keeps just a under Trips and drops Junk entirely.
            Files.writeString(file, "{\"sp:Test World\":{\"Trips\":[\"nope\",\"" + a + "\"],\"Junk\":[\"x\"]},\"sp:Other\":{\"Keep\":[\"" + b + "\"]}}");
            assertEquals(Map.of("Trips", List.of(a)), ClientGroupPersistence.load(game.minecraft));
            // Saving after that load must rewrite only this world's key, so sp:Other with its Keep
            // group must still be in the file.
            ClientGroupCache.addToGroupLocal("New", a);
            assertTrue(json(dir, file.getFileName().toString()).has("sp:Other"), "other worlds are kept");

            // With unparseable syntax load returns an empty map instead of failing; the cache
            // still holds a under New from the earlier add, so after adding b the saved New array
            // has 2 entries.
            Files.writeString(file, "{broken");
            assertEquals(Map.of(), ClientGroupPersistence.load(game.minecraft));
            ClientGroupCache.addToGroupLocal("New", b);
            assertEquals(2, json(dir, file.getFileName().toString()).getAsJsonObject("sp:Test World").getAsJsonArray("New").size());

            // With the world closed there is no world key: save leaves the file without Gone and
            // load returns an empty map.
            game.close();
            ClientGroupPersistence.save(game.minecraft, Map.of("Gone", List.of(a)));
            assertFalse(Files.readString(file).contains("Gone"), "no world, nothing saved");
            assertEquals(Map.of(), ClientGroupPersistence.load(game.minecraft));
        }
    }
}
