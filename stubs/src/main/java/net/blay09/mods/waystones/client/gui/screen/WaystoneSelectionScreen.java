// Stand-in for Waystones' WaystoneSelectionScreen (net.blay09.mods.waystones.client.gui.screen): the
// screen opened by using a waystone.
package net.blay09.mods.waystones.client.gui.screen;

import java.util.Collection;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.network.chat.Component;

public class WaystoneSelectionScreen extends WaystoneSelectionScreenBase {

    public WaystoneSelectionScreen(Collection<Waystone> waystones) {
        super(waystones, Component.translatable("gui.waystones.waystone_selection.title"));
    }
}
