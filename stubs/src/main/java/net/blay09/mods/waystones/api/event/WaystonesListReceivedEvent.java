// Stand-in for Waystones' WaystonesListReceivedEvent (net.blay09.mods.waystones.api.event): fired
// on the client when the server sends the player's waystone list.
package net.blay09.mods.waystones.api.event;

import java.util.List;
import java.util.function.Consumer;

import net.blay09.mods.waystones.api.Waystone;
import net.fabricmc.fabric.api.event.Event;

public class WaystonesListReceivedEvent {
    public static final Event<Consumer<WaystonesListReceivedEvent>> EVENT = new Event<>(listeners -> event -> listeners.forEach(l -> l.accept(event)));

    private final List<Waystone> waystones;

    public WaystonesListReceivedEvent(List<Waystone> waystones) {
        this.waystones = waystones;
    }

    public List<Waystone> getWaystones() {
        return waystones;
    }
}
