// Stand-in for Waystones' Waystone (net.blay09.mods.waystones.api.Waystone).
package net.blay09.mods.waystones.api;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public interface Waystone {

    UUID getWaystoneUid();

    Component getName();

    WaystoneVisibility getVisibility();

    boolean isValid();
}
