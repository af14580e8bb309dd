// Stand-in for Minecraft's HolderLookup (net.minecraft.core.HolderLookup): registry lookups, of which
// this host has none, so a provider is only ever the empty one.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface HolderLookup {

    interface Provider {
        List<?> lookups();

        static Provider create(Stream<?> lookups) {
            List<?> list = lookups.collect(Collectors.toList());
            return () -> list;
        }
    }
}
