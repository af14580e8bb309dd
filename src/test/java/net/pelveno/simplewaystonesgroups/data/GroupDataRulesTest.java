/*
 * Checks WaystoneGroupData and ServerSharedGroupData without a running game. The first test builds
 * player groups directly and checks that setWaystonesOrder accepts only an exact reordering of a
 * group. The second writes JSON files into a simplewaystonesgroups folder and loads them through
 * SavedDataStorage to see which entries survive.
 */
package net.pelveno.simplewaystonesgroups.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.level.storage.SavedDataStorage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupDataRulesTest {

    @Test
    void reorderIsTakenOnlyWhenItIsAPermutationOfTheGroup() {
        WaystoneGroupData data = new WaystoneGroupData();
        UUID player = UUID.randomUUID();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        // Adding to a group that does not exist creates it, as getGroupNames shows below.
        data.addWaystoneToGroup(player, "G", a);
        data.addWaystoneToGroup(player, "G", b);

        // The rejected lists contain a duplicate, a foreign id, a missing id or an extra id, so
        // none of them is a permutation of [a, b].
        for (List<UUID> rejected : List.of(List.of(a, a), List.of(a, c), List.of(a), List.of(a, b, c), List.of(b, a, b))) {
            data.setWaystonesOrder(player, "G", rejected);
            assertEquals(List.of(a, b), data.getWaystonesInGroup(player, "G"), rejected.toString());
        }
        // A group the player does not have and a player with no groups are both ignored, and
        // neither call creates anything.
        data.setWaystonesOrder(player, "Other", List.of(b, a));
        data.setWaystonesOrder(UUID.randomUUID(), "G", List.of(b, a));
        assertEquals(Set.of("G"), data.getGroupNames(player));
        assertEquals(List.of(a, b), data.getWaystonesInGroup(player, "G"));

        List<UUID> order = new ArrayList<>(List.of(b, a));
        // The group name is trimmed here too, so " G " reorders G.
        data.setWaystonesOrder(player, " G ", order);
        order.clear(); // the stored order is a copy
        assertEquals(List.of(b, a), data.getWaystonesInGroup(player, "G"));
    }

    @Test
    void loadSkipsBadEntriesAndKeepsTheRest(@TempDir Path dir) throws IOException {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), player = UUID.randomUUID(), other = UUID.randomUUID();
        Path folder = Files.createDirectories(dir.resolve("simplewaystonesgroups"));
        // Entries with an unparsable player key, unparsable waystone ids or nothing valid left are
        // dropped one by one, and the rest of the file still loads.
        Files.writeString(folder.resolve("waystonesgroups_data.json"), """
                {"player_groups": {
                  "not-a-uuid": {"Lost": ["%1$s"]},
                  "%3$s": {"Trip": ["%1$s", "garbage", "%2$s"], "Broken": ["x"], "Empty": []},
                  "%4$s": {"Broken": [""]}}}""".formatted(a, b, player, other));
        // In the server groups, the blank name is dropped, " Padded " is trimmed to Padded and
        // keeps only its valid id, and Empty stays.
        Files.writeString(folder.resolve("server_shared_groups.json"), """
                {"groups": {"  ": ["%1$s"], " Padded ": ["%1$s", "bad"], "Empty": []}}""".formatted(a));

        SavedDataStorage storage = new SavedDataStorage(dir);
        WaystoneGroupData data = storage.computeIfAbsent(WaystoneGroupData.TYPE);
        assertEquals(Set.of("Trip", "Empty"), data.getGroupNames(player), "a group saved empty stays; one left empty by bad entries goes");
        assertEquals(List.of(a, b), data.getWaystonesInGroup(player, "Trip"));
        assertEquals(Set.of(), data.getGroupNames(other));

        ServerSharedGroupData shared = storage.computeIfAbsent(ServerSharedGroupData.TYPE);
        assertEquals(Set.of("Padded", "Empty"), shared.getGroupNames());
        assertEquals(List.of(a), shared.getWaystonesInGroup("Padded"));
        assertEquals(List.of(), shared.getWaystonesInGroup("Empty"));
    }
}
