package net.pelveno.simplewaystonesgroups;

import net.blay09.mods.waystones.api.event.WaystonesListReceivedEvent;
import net.pelveno.simplewaystonesgroups.client.ClientGroupCache;
import net.pelveno.simplewaystonesgroups.client.ClientGroupPersistence;
import net.pelveno.simplewaystonesgroups.client.WaystoneUiPreferences;
import net.pelveno.simplewaystonesgroups.network.ModPackets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public class SimpleWaystonesGroupsClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		ModPackets.registerClientReceivers();

		// Saving happens only while a world key exists, so a change made with no world open is not
		// written to disk.
		Runnable saveLocally = () -> {
			Minecraft c = Minecraft.getInstance();
			if (c != null && WaystoneUiPreferences.getCurrentWorldKey(c) != null) {
				ClientGroupPersistence.save(c, ClientGroupCache.getSnapshot());
			}
		};
		ClientGroupCache.setOnChange(saveLocally);

		WaystonesListReceivedEvent.EVENT.register(this::onWaystonesListReceived);

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// Locally saved groups are loaded first so the list shows at once, then a sync is
			// requested to bring in the server state. The save callback is set again because
			// clear() on disconnect drops it.
			ClientGroupCache.setOnChange(saveLocally);
			ClientGroupCache.loadFromLocal(ClientGroupPersistence.load(client));
			ModPackets.requestSync();
		});
		// The cache is emptied on disconnect so one server's groups never carry over to the next.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientGroupCache.clear());
	}

	/**
	 * Every waystone list update from Waystones triggers a fresh group sync, keeping groups in
	 * step with the list shown.
	 */
	private void onWaystonesListReceived(WaystonesListReceivedEvent event) {
		ModPackets.requestSync();
	}
}
