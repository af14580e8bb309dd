// Stand-in for Waystones' WaystoneVisibility (net.blay09.mods.waystones.api): who sees a waystone.
package net.blay09.mods.waystones.api;

public enum WaystoneVisibility {
    /** Listed for the players who activated it. */
    ACTIVATION,
    /** Listed for every player. */
    GLOBAL
}
