/*
 * Builds the /swg Brigadier command tree for managing server-wide named groups of waystones stored
 * in ServerSharedGroupData. Each executor checks and trims its text input, fetches the data
 * through the source's server and checks whether the group exists. It then changes the data and
 * reports back through translatable messages with colored group and waystone names. After every
 * successful change, a sync packet goes to each online player; list and help only read. Suggestion
 * providers read the same data to offer group and waystone names, quoting any entry that contains
 * a space.
 */
package net.pelveno.simplewaystonesgroups.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.pelveno.simplewaystonesgroups.data.ServerSharedGroupData;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.pelveno.simplewaystonesgroups.server.WaystoneServerHelper;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Command /swg – serverweite geteilte Gruppen (ServerSharedGroupData).
 * Nach jeder Änderung werden alle Spieler über ModPackets synchronisiert.
 */
public class SharedGroupsCommand {

    /** Farbe für Waystone-Namen in Command-Ausgaben (0xFFFF55). */
    private static final int COLOR_WAYSTONE = 0xFFFF55;
    /** Farbe für Gruppennamen in Command-Ausgaben (0x55FFFF). */
    private static final int COLOR_SERVER_GROUP = 0x55FFFF;

    /**
     * A null name becomes an empty literal, so the translatable messages never receive a null
     * argument.
     */
    private static Component styledWaystone(String name) {
        return Component.literal(name != null ? name : "")
                .withStyle(Style.EMPTY.withColor(COLOR_WAYSTONE));
    }

    /**
     * Used for every group name in feedback so groups stand out from waystones. A null name
     * renders as empty text.
     */
    private static Component styledGroup(String name) {
        return Component.literal(name != null ? name : "")
                .withStyle(Style.EMPTY.withColor(COLOR_SERVER_GROUP));
    }

    /** Joins group names for display in summary; each group name is styled (COLOR_SERVER_GROUP). */
    private static Component joinStyledGroups(List<String> names) {
        // Null or empty input yields an empty component rather than a dangling separator.
        if (names == null || names.isEmpty()) return Component.empty();
        // The first name seeds a mutable copy with no separator, and each later name is prefixed
        // with a comma and space. For example, ["Farm", "Mine", "Base"] renders as Farm, Mine,
        // Base, with only the names colored.
        MutableComponent out = styledGroup(names.get(0)).copy();
        for (int i = 1; i < names.size(); i++) {
            out.append(Component.literal(", ")).append(styledGroup(names.get(i)));
        }
        return out;
    }

    /**
     * Registriert /swg beim Commands-System.
     */
    public static void register() {
        // The tree is added through the Fabric callback, so it is registered whenever the server
        // builds its dispatcher. Of the three callback arguments, only the dispatcher is used.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> register(dispatcher));
    }

    /**
     * Every text argument uses StringArgumentType.string(), which takes a single word or a quoted
     * string; this is why the suggestion providers quote names that contain spaces. Nodes guarded
     * by permission level 2 are hidden from and rejected for other sources, while create, add,
     * remove, list and help are open to everyone. In the remove branch, the waystone suggestions
     * read the group name already parsed from the context. The list command has two executes: with
     * no name it lists groups, and with a name it lists that group's members.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("swg")
                    .requires(source -> true) // erlaubt für alle; delete, rename, deleteall und removeall nur für Operatoren
                    .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.string())
                            .executes(ctx -> executeCreate(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                    .then(Commands.literal("delete")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.string())
                            .suggests((ctx, builder) -> suggestSharedGroupNames(ctx.getSource(), builder))
                            .executes(ctx -> executeDelete(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                    .then(Commands.literal("rename")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("old_name", StringArgumentType.string())
                            .suggests((ctx, builder) -> suggestSharedGroupNames(ctx.getSource(), builder))
                            .then(Commands.argument("new_name", StringArgumentType.string())
                                .executes(ctx -> executeRename(ctx.getSource(), StringArgumentType.getString(ctx, "old_name"), StringArgumentType.getString(ctx, "new_name"))))))
                    .then(Commands.literal("add")
                        .then(Commands.argument("name", StringArgumentType.string())
                            .suggests((ctx, builder) -> suggestSharedGroupNames(ctx.getSource(), builder))
                            .then(Commands.argument("waystone", StringArgumentType.string())
                                .suggests((ctx, builder) -> suggestEveryoneWaystones(ctx.getSource(), builder))
                                .executes(ctx -> executeAdd(ctx.getSource(), StringArgumentType.getString(ctx, "name"), StringArgumentType.getString(ctx, "waystone"))))))
                    .then(Commands.literal("remove")
                        .then(Commands.argument("name", StringArgumentType.string())
                            .suggests((ctx, builder) -> suggestSharedGroupNames(ctx.getSource(), builder))
                            .then(Commands.argument("waystone", StringArgumentType.string())
                                .suggests((ctx, builder) -> suggestWaystonesInGroup(ctx.getSource(), builder, ctx.getArgument("name", String.class)))
                                .executes(ctx -> executeRemove(ctx.getSource(), StringArgumentType.getString(ctx, "name"), StringArgumentType.getString(ctx, "waystone"))))))
                    .then(Commands.literal("list")
                        .executes(ctx -> executeList(ctx.getSource(), null))
                        .then(Commands.argument("name", StringArgumentType.string())
                            .suggests((ctx, builder) -> suggestSharedGroupNames(ctx.getSource(), builder))
                            .executes(ctx -> executeList(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                    .then(Commands.literal("deleteall")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> executeDeleteAll(ctx.getSource())))
                    .then(Commands.literal("removeall")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.string())
                            .suggests((ctx, builder) -> suggestSharedGroupNames(ctx.getSource(), builder))
                            .executes(ctx -> executeRemoveAll(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                    .then(Commands.literal("help")
                        .executes(ctx -> executeHelp(ctx.getSource())))
        );
    }

    /**
     * This returns null when the source has no server. Every caller turns that into the no_data
     * failure instead of dereferencing it.
     */
    private static ServerSharedGroupData getData(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        return server == null ? null : ServerSharedGroupData.get(server);
    }

    /**
     * The blank check runs before trimming, so whitespace-only input is rejected, and the trimmed
     * name is used both for the duplicate check and for creation; " Farm " creates Farm. The
     * result is 1 on success and 0 on any failure, which becomes the command's result value.
     */
    private static int executeCreate(CommandSourceStack source, String name) {
        if (name == null || name.isBlank()) {
            source.sendFailure(Component.translatable("command.swg.error.empty_name"));
            return 0;
        }
        String trimmed = name.trim();
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        if (data.hasGroup(trimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.group_exists", styledGroup(trimmed)));
            return 0;
        }
        data.createGroup(trimmed);
        // The second argument, true, also broadcasts the feedback to other operators, so changes
        // to shared groups are visible beyond the caller.
        source.sendSuccess(() -> Component.translatable("command.swg.created", styledGroup(trimmed)), true);
        // The sync happens only after the data has actually changed. Every failure branch above
        // returns before reaching it.
        syncAllPlayers(source);
        return 1;
    }

    /**
     * Only operators can reach this executor. It uses the same check order as create: blank name,
     * missing data, then a missing group, each giving a failure and 0.
     */
    private static int executeDelete(CommandSourceStack source, String name) {
        if (name == null || name.isBlank()) {
            source.sendFailure(Component.translatable("command.swg.error.empty_name"));
            return 0;
        }
        String trimmed = name.trim();
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        if (!data.hasGroup(trimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.group_not_found", styledGroup(trimmed)));
            return 0;
        }
        data.deleteGroup(trimmed);
        source.sendSuccess(() -> Component.translatable("command.swg.deleted", styledGroup(trimmed)), true);
        syncAllPlayers(source);
        return 1;
    }

    /**
     * Both names must be non-blank before anything else is checked. Then the old group must exist,
     * the new name must differ from the old one ignoring case, and the new name must not already
     * be a group.
     */
    private static int executeRename(CommandSourceStack source, String oldName, String newName) {
        if (oldName == null || oldName.isBlank()) {
            source.sendFailure(Component.translatable("command.swg.error.empty_name"));
            return 0;
        }
        if (newName == null || newName.isBlank()) {
            source.sendFailure(Component.translatable("command.swg.error.empty_new_name"));
            return 0;
        }
        String oldTrimmed = oldName.trim();
        String newTrimmed = newName.trim();
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        if (!data.hasGroup(oldTrimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.group_not_found", styledGroup(oldTrimmed)));
            return 0;
        }
        // This comparison ignores case, so renaming Farm to farm fails with rename_same_name
        // rather than reaching the existence check for the new name.
        if (newTrimmed.equalsIgnoreCase(oldTrimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.rename_same_name", styledGroup(oldTrimmed)));
            return 0;
        }
        if (data.hasGroup(newTrimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.rename_new_exists", styledGroup(newTrimmed)));
            return 0;
        }
        // Both names are passed trimmed, matching how create stores them.
        data.renameGroup(oldTrimmed, newTrimmed);
        source.sendSuccess(() -> Component.translatable("command.swg.renamed", styledGroup(oldTrimmed), styledGroup(newTrimmed)), true);
        syncAllPlayers(source);
        return 1;
    }

    /**
     * Here the waystone is resolved before the group name is trimmed or the data fetched. An
     * unresolvable waystone therefore fails first, even when the group also does not exist.
     */
    private static int executeAdd(CommandSourceStack source, String name, String waystoneInput) {
        if (name == null || name.isBlank()) {
            source.sendFailure(Component.translatable("command.swg.error.empty_name"));
            return 0;
        }
        // An empty Optional means the input could not be turned into a waystone UUID. A single
        // error key covers that case, and the message shows the trimmed input, or empty text for
        // null.
        Optional<UUID> resolved = WaystoneServerHelper.resolveToEveryoneWaystoneUuid(source.getServer(), waystoneInput);
        if (resolved.isEmpty()) {
            source.sendFailure(Component.translatable("command.swg.error.waystone_not_found_or_not_everyone", styledWaystone(waystoneInput != null ? waystoneInput.trim() : "")));
            return 0;
        }
        UUID waystoneUid = resolved.get();
        String trimmed = name.trim();
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        if (!data.hasGroup(trimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.group_not_found", styledGroup(trimmed)));
            return 0;
        }
        // This check keeps a group free of duplicate UUIDs. A second add of the same waystone
        // reports its name, UUID and group as a failure instead of changing anything.
        if (data.getWaystonesInGroup(trimmed).contains(waystoneUid)) {
            String nameOnly = WaystoneServerHelper.getWaystoneNameOnly(source.getServer(), waystoneUid);
            source.sendFailure(Component.translatable("command.swg.error.already_in_group", styledWaystone(nameOnly), waystoneUid.toString(), styledGroup(trimmed)));
            return 0;
        }
        data.addWaystone(trimmed, waystoneUid);
        // The name is looked up into an effectively final local so the success lambda can capture
        // it; the message shows both the name and the raw UUID.
        String nameOnly = WaystoneServerHelper.getWaystoneNameOnly(source.getServer(), waystoneUid);
        source.sendSuccess(() -> Component.translatable("command.swg.added", styledWaystone(nameOnly), waystoneUid.toString(), styledGroup(trimmed)), true);
        syncAllPlayers(source);
        return 1;
    }

    /**
     * This mirrors executeAdd, with the membership check reversed: the waystone must already be in
     * the group before it can be removed.
     */
    private static int executeRemove(CommandSourceStack source, String name, String waystoneInput) {
        if (name == null || name.isBlank()) {
            source.sendFailure(Component.translatable("command.swg.error.empty_name"));
            return 0;
        }
        Optional<UUID> resolved = WaystoneServerHelper.resolveToEveryoneWaystoneUuid(source.getServer(), waystoneInput);
        if (resolved.isEmpty()) {
            source.sendFailure(Component.translatable("command.swg.error.waystone_not_found_or_not_everyone", styledWaystone(waystoneInput != null ? waystoneInput.trim() : "")));
            return 0;
        }
        UUID waystoneUid = resolved.get();
        String trimmed = name.trim();
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        if (!data.hasGroup(trimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.group_not_found", styledGroup(trimmed)));
            return 0;
        }
        // A waystone that resolves but is not a member fails with not_in_group. removeWaystone is
        // only reached for actual members.
        if (!data.getWaystonesInGroup(trimmed).contains(waystoneUid)) {
            String nameOnly = WaystoneServerHelper.getWaystoneNameOnly(source.getServer(), waystoneUid);
            source.sendFailure(Component.translatable("command.swg.error.not_in_group", styledWaystone(nameOnly), waystoneUid.toString(), styledGroup(trimmed)));
            return 0;
        }
        data.removeWaystone(trimmed, waystoneUid);
        String nameOnly = WaystoneServerHelper.getWaystoneNameOnly(source.getServer(), waystoneUid);
        source.sendSuccess(() -> Component.translatable("command.swg.removed", styledWaystone(nameOnly), waystoneUid.toString(), styledGroup(trimmed)), true);
        syncAllPlayers(source);
        return 1;
    }

    /**
     * Missing data gives an empty suggestion list rather than an error, so typing never fails.
     */
    private static CompletableFuture<Suggestions> suggestSharedGroupNames(CommandSourceStack source, SuggestionsBuilder builder) {
        ServerSharedGroupData data = getData(source);
        if (data == null) return builder.buildFuture();
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Group names are copied into a new list before sorting, so the set from getGroupNames is
        // left as it is, and suggestions appear alphabetically ignoring case.
        List<String> names = new ArrayList<>(data.getGroupNames());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        for (String g : names) {
            // Matching is a case-insensitive prefix test under Locale.ROOT. For example, typed fa
            // matches Farm and fast travel, and the second is suggested in quotes so it parses as
            // one argument.
            if (g != null && g.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(g.contains(" ") ? "\"" + g + "\"" : g);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Offers the names from WaystoneServerHelper, using the same prefix match and quoting as group
     * suggestions, without checking group membership.
     */
    private static CompletableFuture<Suggestions> suggestEveryoneWaystones(CommandSourceStack source, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        List<String> names = WaystoneServerHelper.getEveryoneWaystoneNamesForSuggestions(source.getServer());
        for (String displayName : names) {
            if (displayName.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(displayName.contains(" ") ? "\"" + displayName + "\"" : displayName);
            }
        }
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestWaystonesInGroup(CommandSourceStack source, SuggestionsBuilder builder, String groupName) {
        // The group name comes from the already parsed argument. A blank or unknown group yields
        // no waystone suggestions.
        if (groupName == null || groupName.isBlank()) return builder.buildFuture();
        String trimmed = groupName.trim();
        ServerSharedGroupData data = getData(source);
        if (data == null || !data.hasGroup(trimmed)) return builder.buildFuture();
        List<UUID> uids = data.getWaystonesInGroup(trimmed);
        if (uids.isEmpty()) return builder.buildFuture();
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        MinecraftServer server = source.getServer();
        // A waystone whose name cannot be found is offered by its UUID text. When the name does
        // not match what was typed but the UUID does, the UUID is suggested; for example, typing
        // 3f suggests the UUID of Home if it starts with 3f. The name-equals-UUID guard stops the
        // UUID from being tested a second time when it already served as the name.
        for (UUID uid : uids) {
            String name = WaystoneServerHelper.getWaystoneNameOnly(server, uid);
            if (name == null) name = uid.toString();
            if (name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(name.contains(" ") ? "\"" + name + "\"" : name);
            } else if (!name.equals(uid.toString()) && uid.toString().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(uid.toString());
            }
        }
        return builder.buildFuture();
    }

    /**
     * Feedback here is not broadcast, so only the caller sees it. The result is 1 for any listing,
     * including an empty one, and 0 only for missing data or an unknown group.
     */
    private static int executeList(CommandSourceStack source, String name) {
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        if (name == null || name.isBlank()) {
            Set<String> names = data.getGroupNames();
            if (names.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("command.swg.list_empty"), false);
            } else {
                // Names are copied into a list for joinStyledGroups in the set's iteration order,
                // without sorting.
                source.sendSuccess(() -> Component.translatable("command.swg.list_groups_prefix").append(joinStyledGroups(new ArrayList<>(names))), false);
            }
            return 1;
        }
        String trimmed = name.trim();
        if (!data.hasGroup(trimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.group_not_found", styledGroup(trimmed)));
            return 0;
        }
        List<UUID> uids = data.getWaystonesInGroup(trimmed);
        if (uids.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.swg.list_waystones_empty", styledGroup(trimmed)), false);
        } else {
            // The header carries the member count, and each member follows on its own indented
            // line as a raw UUID, not resolved to a name.
            source.sendSuccess(() -> Component.translatable("command.swg.list_waystones", styledGroup(trimmed), uids.size()), false);
            for (UUID uid : uids) {
                source.sendSuccess(() -> Component.literal("  " + uid.toString()), false);
            }
        }
        return 1;
    }

    /**
     * Only operators can reach this. The number of deleted groups is both the message argument and
     * the command result, so an empty store returns 0 even though it succeeds and still syncs.
     */
    private static int executeDeleteAll(CommandSourceStack source) {
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        int count = data.deleteAllGroups();
        source.sendSuccess(() -> Component.translatable("command.swg.deleteall_done", count), true);
        syncAllPlayers(source);
        return count;
    }

    /**
     * The group must exist. The count returned by clearWaystonesInGroup becomes the message
     * argument and the command result, so clearing an empty group returns 0 after reporting
     * success.
     */
    private static int executeRemoveAll(CommandSourceStack source, String name) {
        if (name == null || name.isBlank()) {
            source.sendFailure(Component.translatable("command.swg.error.empty_name"));
            return 0;
        }
        String trimmed = name.trim();
        ServerSharedGroupData data = getData(source);
        if (data == null) {
            source.sendFailure(Component.translatable("command.swg.error.no_data"));
            return 0;
        }
        if (!data.hasGroup(trimmed)) {
            source.sendFailure(Component.translatable("command.swg.error.group_not_found", styledGroup(trimmed)));
            return 0;
        }
        int count = data.clearWaystonesInGroup(trimmed);
        source.sendSuccess(() -> Component.translatable("command.swg.removeall_done", count, styledGroup(trimmed)), true);
        syncAllPlayers(source);
        return count;
    }

    /**
     * Sends one unbroadcast line per subcommand in a fixed order, including the operator-only ones
     * whatever the caller's permission. The result is always 1.
     */
    private static int executeHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.swg.help.header"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.create"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.delete"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.rename"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.add"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.remove"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.list"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.deleteall"), false);
        source.sendSuccess(() -> Component.translatable("command.swg.help.removeall"), false);
        return 1;
    }

    /**
     * Without a server nothing is sent. Otherwise, every player in the player list at that moment
     * receives ModPackets.sendSyncToPlayer once.
     */
    private static void syncAllPlayers(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ModPackets.sendSyncToPlayer(player);
        }
    }
}
