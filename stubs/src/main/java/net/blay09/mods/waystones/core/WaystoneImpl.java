// Stand-in for Waystones' own waystone (net.blay09.mods.waystones.core): a placed waystone.
package net.blay09.mods.waystones.core;

import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.minecraft.network.chat.Component;

public record WaystoneImpl(UUID uid, String name, WaystoneVisibility visibility) implements Waystone {

    @Override
    public UUID getWaystoneUid() {
        return uid;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public WaystoneVisibility getVisibility() {
        return visibility;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
