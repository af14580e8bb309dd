/*
 * Wires the mod's networking: it registers six client-to-server payloads and one server-to-client
 * sync payload with their codecs, installs the receivers on each side, and offers static send
 * helpers for client code. registerPayloadTypes must run before the receivers are registered and
 * before anything is sent, because Fabric can only encode or accept registered types. Each server
 * handler that changes data first hops onto the server thread, then edits the sender's groups,
 * then answers with sendSyncToPlayer. The client therefore rebuilds its cache from a full snapshot
 * after every change.
 */
package net.pelveno.simplewaystonesgroups.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.pelveno.simplewaystonesgroups.SimpleWaystonesGroups;
import net.pelveno.simplewaystonesgroups.client.ClientGroupCache;
import net.pelveno.simplewaystonesgroups.client.WaystoneUiPreferences;
import net.pelveno.simplewaystonesgroups.data.ServerSharedGroupData;
import net.pelveno.simplewaystonesgroups.data.WaystoneGroupData;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers payload types and handlers.
 */
public class ModPackets {

    /**
     * The serverbound registrations list what clients may send; the single clientbound
     * registration is the sync reply.
     */
    public static void registerPayloadTypes() {
        PayloadTypeRegistry.serverboundPlay().register(RequestSyncPayload.TYPE, RequestSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CreateGroupPayload.TYPE, CreateGroupPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeleteGroupPayload.TYPE, DeleteGroupPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AddWaystoneToGroupPayload.TYPE, AddWaystoneToGroupPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RemoveWaystoneFromGroupPayload.TYPE, RemoveWaystoneFromGroupPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ReorderWaystonesPayload.TYPE, ReorderWaystonesPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncDataPayload.TYPE, SyncDataPayload.CODEC);
    }

    /**
     * Each handler copies the payload fields, then does its work inside server().execute so that
     * the data store is touched on the server thread. All changes are keyed by the sender's UUID,
     * so a request only affects that player's own groups.
     */
    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(RequestSyncPayload.TYPE, (payload, context) ->
                context.server().execute(() -> sendSyncToPlayer(context.player())));
        ServerPlayNetworking.registerGlobalReceiver(CreateGroupPayload.TYPE, (payload, context) -> {
            String name = payload.groupName();
            context.server().execute(() -> {
                WaystoneGroupData data = SimpleWaystonesGroups.getData();
                // Nothing happens, and no sync is sent, when the data store is unavailable or the
                // name is blank. Names are trimmed, so " Mine " and "Mine" name the same group.
                if (data != null && name != null && !name.isBlank()) {
                    data.createGroup(context.player().getUUID(), name.trim());
                    sendSyncToPlayer(context.player());
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(DeleteGroupPayload.TYPE, (payload, context) -> {
            String name = payload.groupName();
            context.server().execute(() -> {
                WaystoneGroupData data = SimpleWaystonesGroups.getData();
                if (data != null && name != null && !name.isBlank()) {
                    data.deleteGroup(context.player().getUUID(), name.trim());
                    sendSyncToPlayer(context.player());
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(AddWaystoneToGroupPayload.TYPE, (payload, context) -> {
            String groupName = payload.groupName();
            UUID waystoneUid = payload.waystoneUid();
            context.server().execute(() -> {
                WaystoneGroupData data = SimpleWaystonesGroups.getData();
                // Only the group name is checked here; the waystone UUID is passed on as received.
                if (data != null && groupName != null && !groupName.isBlank()) {
                    data.addWaystoneToGroup(context.player().getUUID(), groupName.trim(), waystoneUid);
                    sendSyncToPlayer(context.player());
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(RemoveWaystoneFromGroupPayload.TYPE, (payload, context) -> {
            String groupName = payload.groupName();
            UUID waystoneUid = payload.waystoneUid();
            context.server().execute(() -> {
                WaystoneGroupData data = SimpleWaystonesGroups.getData();
                if (data != null && groupName != null && !groupName.isBlank()) {
                    data.removeWaystoneFromGroup(context.player().getUUID(), groupName.trim(), waystoneUid);
                    sendSyncToPlayer(context.player());
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(ReorderWaystonesPayload.TYPE, (payload, context) -> {
            String groupName = payload.groupName();
            List<UUID> orderedIds = payload.orderedIds();
            context.server().execute(() -> {
                WaystoneGroupData data = SimpleWaystonesGroups.getData();
                // An empty order list is also dropped, so this path never sends an empty order to
                // setWaystonesOrder.
                if (data != null && groupName != null && !groupName.isBlank() && orderedIds != null && !orderedIds.isEmpty()) {
                    data.setWaystonesOrder(context.player().getUUID(), groupName.trim(), orderedIds);
                    sendSyncToPlayer(context.player());
                }
            });
        });
    }

    /**
     * Builds a snapshot of the player's own groups from WaystoneGroupData, then adds every shared
     * group from ServerSharedGroupData when that data exists, and sends both maps. It returns
     * without sending when the player data is unavailable; missing shared data only leaves
     * serverGroups empty.
     */
    public static void sendSyncToPlayer(ServerPlayer player) {
        WaystoneGroupData data = SimpleWaystonesGroups.getData();
        if (data == null) return;
        UUID playerUuid = player.getUUID();
        Map<String, List<UUID>> playerGroups = new HashMap<>();
        for (String groupName : data.getGroupNames(playerUuid)) {
            playerGroups.put(groupName, data.getWaystonesInGroup(playerUuid, groupName));
        }
        Map<String, List<UUID>> serverGroups = new HashMap<>();
        ServerSharedGroupData sharedData = SimpleWaystonesGroups.getServerSharedGroupData();
        if (sharedData != null) {
            for (String groupName : sharedData.getGroupNames()) {
                serverGroups.put(groupName, sharedData.getWaystonesInGroup(groupName));
            }
        }
        ServerPlayNetworking.send(player, new SyncDataPayload(playerGroups, serverGroups));
    }

    /**
     * Runs on the client thread and first replaces the client cache. Only then does it clear the
     * saved UI group selection if that selection is no longer among the valid keys, for example a
     * group that was just deleted. The order matters because the keys are read from the cache that
     * was just updated.
     */
    public static void registerClientReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(SyncDataPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    ClientGroupCache.receiveSync(payload.playerGroups(), payload.serverGroups() != null ? payload.serverGroups() : Map.of());
                    WaystoneUiPreferences.clearGroupIfNoLongerPresent(context.client(), ClientGroupCache.getValidSelectionKeys());
                }));
    }

    /**
     * The reply arrives later through the SyncDataPayload receiver; this method returns before the
     * cache changes.
     */
    public static void requestSync() {
        ClientPlayNetworking.send(new RequestSyncPayload());
    }

    public static void sendCreateGroup(String groupName) {
        // A null name is sent as "", which the server treats as blank and ignores.
        ClientPlayNetworking.send(new CreateGroupPayload(groupName != null ? groupName : ""));
    }

    public static void sendDeleteGroup(String groupName) {
        ClientPlayNetworking.send(new DeleteGroupPayload(groupName != null ? groupName : ""));
    }

    public static void sendAddWaystoneToGroup(String groupName, UUID waystoneUid) {
        ClientPlayNetworking.send(new AddWaystoneToGroupPayload(groupName != null ? groupName : "", waystoneUid));
    }

    public static void sendRemoveWaystoneFromGroup(String groupName, UUID waystoneUid) {
        ClientPlayNetworking.send(new RemoveWaystoneFromGroupPayload(groupName != null ? groupName : "", waystoneUid));
    }

    public static void sendReorderWaystones(String groupName, List<UUID> orderedIds) {
        // Unlike the other senders, this one sends nothing at all when an argument is null, rather
        // than substituting an empty value.
        if (groupName == null || orderedIds == null) return;
        ClientPlayNetworking.send(new ReorderWaystonesPayload(groupName, orderedIds));
    }
}
