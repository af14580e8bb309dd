/*
 * Sets up the mod at initialization by registering packet types and receivers and the command. It
 * then remembers the running server in a static field, which is set when the server starts and
 * cleared when it stops, and sends a sync to each player as they join. The static accessors depend
 * on that field to reach data kept per server, so they return null before start or after stop.
 */
package net.pelveno.simplewaystonesgroups;

import net.pelveno.simplewaystonesgroups.command.SharedGroupsCommand;
import net.pelveno.simplewaystonesgroups.data.ServerSharedGroupData;
import net.pelveno.simplewaystonesgroups.data.WaystoneGroupData;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleWaystonesGroups implements ModInitializer {

	public static final String MOD_ID = "simplewaystonesgroups";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static MinecraftServer server;

	@Override
	public void onInitialize() {
		ModPackets.registerPayloadTypes();
		ModPackets.registerServerReceivers();
		SharedGroupsCommand.register();

		// The server reference is kept only between the starting and stopping events, so code
		// running outside that window sees null here.
		ServerLifecycleEvents.SERVER_STARTING.register(s -> server = s);
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> server = null);
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
			ModPackets.sendSyncToPlayer(handler.getPlayer()));

		LOGGER.info("Simple Waystones Groups initialized");
	}

	public static MinecraftServer getServer() {
		return server;
	}

	/** Server-only. Returns null when no server is running. */
	public static WaystoneGroupData getData() {
		if (server == null) return null;
		return WaystoneGroupData.get(server);
	}

	/** Server-only. Returns null when no server is running. */
	public static ServerSharedGroupData getServerSharedGroupData() {
		if (server == null) return null;
		return ServerSharedGroupData.get(server);
	}
}
