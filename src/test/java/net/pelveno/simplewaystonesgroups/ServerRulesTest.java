/*
 * Checks the server-side group rules by driving a TestGame. Packets sent through ModPackets and
 * commands typed through game.command only take effect after game.tick() runs the queued work, so
 * each batch of sends is followed by a tick before any assertion. The first test watches the
 * player's WaystoneGroupData and the client cache, and counts sync replies through a callback. The
 * second runs failing /swg commands, checks each chat reply, and confirms that
 * ServerSharedGroupData is left unchanged. The third checks how WaystoneServerHelper turns a text
 * token into a global waystone UUID.
 */
package net.pelveno.simplewaystonesgroups;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.pelveno.simplewaystonesgroups.client.ClientGroupCache;
import net.pelveno.simplewaystonesgroups.data.ServerSharedGroupData;
import net.pelveno.simplewaystonesgroups.data.WaystoneGroupData;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.pelveno.simplewaystonesgroups.server.WaystoneServerHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the server's jobs rest on, run through the stand-in host. */
class ServerRulesTest {

    @Test
    void requestNamesAreTrimmedAndBlankOnesDroppedWithoutReply(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            UUID me = game.minecraft.getPlayerUuid();
            UUID a = UUID.randomUUID(), b = UUID.randomUUID();
            // A one-element array lets the lambda below count the replies, because a local that a
            // lambda captures must be effectively final.
            int[] syncs = {0};
            ClientGroupCache.setOnSyncReceived(() -> syncs[0]++);

            ModPackets.sendCreateGroup("  Trip ");
            ModPackets.sendAddWaystoneToGroup("Trip  ", a);
            ModPackets.sendAddWaystoneToGroup(" Trip", b);
            ModPackets.sendRemoveWaystoneFromGroup(" Trip ", b);
            // Nothing is applied before this tick. The four sends above give four sync replies,
            // one for each accepted request.
            game.tick();
            WaystoneGroupData data = SimpleWaystonesGroups.getData();
            assertEquals(Set.of("Trip"), data.getGroupNames(me));
            assertEquals(List.of(a), data.getWaystonesInGroup(me, "Trip"));
            assertEquals(4, syncs[0]);

            // The server rejects all six of these: a name that is blank after trimming, a null
            // name, or a reorder with no ids. The count stays at 4, which shows that no reply was
            // sent, and the client snapshot still holds Trip with a.
            ModPackets.sendCreateGroup("   ");
            ModPackets.sendCreateGroup(null);
            ModPackets.sendAddWaystoneToGroup(" ", b);
            ModPackets.sendRemoveWaystoneFromGroup("", a);
            ModPackets.sendDeleteGroup(" ");
            ModPackets.sendReorderWaystones("Trip", List.of());
            game.tick();
            assertEquals(4, syncs[0], "blank names and empty orders get no reply");
            assertEquals(Map.of("Trip", List.of(a)), ClientGroupCache.getSnapshot());

            // Calling the data layer directly skips the trimming, so " Trip " names no group here.
            // The packet path below trims the name to Trip and deletes the group.
            data.deleteGroup(me, " Trip "); // the data layer matches the name as given (intended)
            assertEquals(Set.of("Trip"), data.getGroupNames(me));
            ModPackets.sendDeleteGroup(" Trip ");
            game.tick();
            assertEquals(Set.of(), data.getGroupNames(me));
        }
    }

    @Test
    void swgReportsEachFailureAndChangesNothing(@TempDir Path dir) throws Exception {
        try (TestGame game = new TestGame(dir)) {
            // Secret has activation visibility, so the lookups that accept only global waystones
            // cannot find it, which gives "No global waystone matches Secret.".
            game.place("Secret", WaystoneVisibility.ACTIVATION);
            WaystoneImpl home = game.place("Home", WaystoneVisibility.GLOBAL);
            game.command("/swg create Hubs");
            game.command("/swg create Farms");
            game.command("/swg add Hubs Home");
            // The duplicate and not-in-group messages name the waystone with its UUID in brackets,
            // so this prefix is built from home.uid().
            String inHubs = "Home (" + home.uid() + ") is";

            // Quoted arguments keep their spaces. "  " and " Hubs " show that create trims the
            // name before its empty and duplicate checks. "rename Hubs HUBS" shows that the
            // same-name check ignores case. Map.ofEntries iterates in no fixed order, which does
            // not matter here because every command fails and leaves the state as it was.
            Map<String, String> failures = Map.ofEntries(
                    Map.entry("/swg create \"  \"", "The group name must not be empty."),
                    Map.entry("/swg create \" Hubs \"", "Server group Hubs already exists."),
                    Map.entry("/swg delete \"\"", "The group name must not be empty."),
                    Map.entry("/swg delete Nope", "Server group Nope does not exist."),
                    Map.entry("/swg rename Nope Other", "Server group Nope does not exist."),
                    Map.entry("/swg rename Hubs \" \"", "The new group name must not be empty."),
                    Map.entry("/swg rename Hubs HUBS", "Server group Hubs already has that name."),
                    Map.entry("/swg rename Hubs Farms", "A server group named Farms already exists."),
                    Map.entry("/swg add Hubs Secret", "No global waystone matches Secret."),
                    Map.entry("/swg add Nope Home", "Server group Nope does not exist."),
                    Map.entry("/swg add Hubs Home", inHubs + " already in server group Hubs."),
                    Map.entry("/swg remove Hubs Nowhere", "No global waystone matches Nowhere."),
                    Map.entry("/swg remove Nope Home", "Server group Nope does not exist."),
                    Map.entry("/swg remove Farms Home", inHubs + " not in server group Farms."),
                    Map.entry("/swg list Nope", "Server group Nope does not exist."),
                    Map.entry("/swg removeall Nope", "Server group Nope does not exist."));
            failures.forEach((command, message) -> assertEquals(List.of(message), game.command(command), command));
            // This is a command source for the first player, lowered to permission level 0, so it
            // has no operator rights.
            CommandSourceStack player = game.server().getPlayerList().getPlayers().get(0).createCommandSourceStack().withPermission(0);
            // These four subcommands reject a level-0 source while parsing. The chat therefore
            // shows the parser's "Incorrect argument for command" rather than one of the mod's own
            // messages.
            for (String command : List.of("/swg delete Hubs", "/swg rename Hubs Other", "/swg removeall Hubs", "/swg deleteall")) {
                game.chat.clear();
                game.server().getCommands().performPrefixedCommand(player, command);
                game.tick();
                assertEquals(List.of("Incorrect argument for command"), game.chat, command + " needs operator rights");
            }
            // The dispatcher returns the command's int result, and a permission failure would have
            // thrown instead. The 0 therefore shows that add gets past parsing at level 0 but
            // fails on the duplicate.
            assertEquals(0, game.server().getCommands().getDispatcher().execute("swg add Hubs Home", player), "adding it again fails");

            // After all the failures, the shared groups still hold exactly the setup: Hubs with
            // Home, and Farms empty.
            ServerSharedGroupData shared = SimpleWaystonesGroups.getServerSharedGroupData();
            assertEquals(Set.of("Hubs", "Farms"), shared.getGroupNames());
            assertEquals(List.of(home.uid()), shared.getWaystonesInGroup("Hubs"));
            assertEquals(List.of(), shared.getWaystonesInGroup("Farms"));
        }
    }

    @Test
    void waystoneIsResolvedByGlobalUuidThenExactNameThenAnyCaseThenSubstring(@TempDir Path dir) {
        try (TestGame game = new TestGame(dir)) {
            MinecraftServer server = game.server();
            UUID hubble = game.place("Hubble", WaystoneVisibility.GLOBAL).uid();
            UUID lower = game.place("hub", WaystoneVisibility.GLOBAL).uid();
            // " Hub " is padded, yet both "Hub" and "  Hub " resolve to it. This shows that the
            // exact-name step compares the names trimmed on both sides, and that it runs before
            // the any-case step, which would also match "hub".
            UUID exact = game.place(" Hub ", WaystoneVisibility.GLOBAL).uid();
            UUID secret = game.place("Secret", WaystoneVisibility.ACTIVATION).uid();
            // A global waystone whose name is a fresh UUID string cannot be found by that name. A
            // token that parses as a UUID is looked up only by id, and this id matches no
            // waystone.
            String uuidName = UUID.randomUUID().toString();
            game.place(uuidName, WaystoneVisibility.GLOBAL);

            // "UBB" matches only Hubble, as a case-insensitive substring. Secret's id and Secret's
            // name both give empty, because only global waystones count. " " gives empty, because
            // a blank token matches nothing.
            Map<String, Optional<UUID>> expected = Map.of(
                    "Hub", Optional.of(exact),
                    "  Hub ", Optional.of(exact),
                    "HUB", Optional.of(lower),
                    "UBB", Optional.of(hubble),
                    hubble.toString(), Optional.of(hubble),
                    secret.toString(), Optional.empty(),
                    "Secret", Optional.empty(),
                    uuidName, Optional.empty(),
                    " ", Optional.empty(),
                    "Nowhere", Optional.empty());
            expected.forEach((token, uid) ->
                    assertEquals(uid, WaystoneServerHelper.resolveToEveryoneWaystoneUuid(server, token), token));
        }
    }
}
