package net.pelveno.simplewaystonesgroups.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.minecraft.server.MinecraftServer;

/**
 * Helpers for resolving EVERYONE waystones by name or UUID and suggesting names.
 * All functions are null-safe and work only for GLOBAL waystones.
 */
public final class WaystoneServerHelper {
    private WaystoneServerHelper() {}

    /**
     * Resolve a user-provided token (name or UUID) to a GLOBAL waystone UUID.
     * - If token parses as UUID and is a GLOBAL waystone, returns it.
     * - Else matches by exact name (case-sensitive first), then case-insensitive; if none, substring case-insensitive.
     * Returns Optional.empty() if not found or not GLOBAL.
     */
    public static Optional<UUID> resolveToEveryoneWaystoneUuid(MinecraftServer server, String nameOrUuid) {
        // Blank input is rejected before trimming, so the name search never sees an empty token,
        // which would match every name as a substring.
        if (server == null || nameOrUuid == null || nameOrUuid.isBlank()) return Optional.empty();

        final String token = nameOrUuid.trim();

        // If it's a UUID, accept only if it is a GLOBAL waystone
        try {
            // A parseable UUID never falls through to the name search, so a waystone whose name is
            // itself a UUID string can only be reached by its real UUID.
            UUID id = UUID.fromString(token);
            if (isEveryoneWaystone(server, id)) return Optional.of(id);
            return Optional.empty();
        } catch (IllegalArgumentException ignored) { /* not a UUID */ }

        // Search by name among GLOBAL waystones
        List<WaystoneEntry> entries = getEveryoneWaystones(server);
        if (entries.isEmpty()) return Optional.empty();

        // Exact case-sensitive
        for (WaystoneEntry e : entries) {
            if (token.equals(e.name)) return Optional.of(e.uuid);
        }
        // Exact case-insensitive
        final String tokenLower = token.toLowerCase(Locale.ROOT);
        for (WaystoneEntry e : entries) {
            if (e.name != null && e.name.toLowerCase(Locale.ROOT).equals(tokenLower)) {
                return Optional.of(e.uuid);
            }
        }
        // Substring (case-insensitive)
        for (WaystoneEntry e : entries) {
            if (e.name != null && e.name.toLowerCase(Locale.ROOT).contains(tokenLower)) {
                return Optional.of(e.uuid);
            }
        }

        return Optional.empty();
    }

    /**
     * Suggestions for EVERYONE waystone names (sorted, case-insensitive).
     * Falls back to UUID if a name is missing.
     */
    public static List<String> getEveryoneWaystoneNamesForSuggestions(MinecraftServer server) {
        return getEveryoneWaystones(server).stream()
                .map(e -> (e.name != null && !e.name.isBlank()) ? e.name : e.uuid.toString())
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }

    /**
     * True if the given UUID corresponds to a GLOBAL (EVERYONE) waystone.
     */
    public static boolean isEveryoneWaystone(MinecraftServer server, UUID waystoneUid) {
        // A null UUID matches nothing here, so it returns false.
        return getEveryoneWaystones(server).stream().anyMatch(e -> e.uuid.equals(waystoneUid));
    }

    /**
     * Returns a display string for a GLOBAL waystone as "(Name UUID)".
     * If unknown or not GLOBAL, returns "(UUID)"; returns "()" if null uid.
     */
    public static String getWaystoneDisplayString(MinecraftServer server, UUID waystoneUid) {
        if (waystoneUid == null) return "()";
        for (WaystoneEntry e : getEveryoneWaystones(server)) {
            if (e.uuid.equals(waystoneUid)) {
                String name = (e.name != null && !e.name.isBlank()) ? e.name : waystoneUid.toString();
                return "(" + name + " " + waystoneUid + ")";
            }
        }
        return "(" + waystoneUid + ")"; // fallback show UUID inside parentheses
    }

    /**
     * Returns only the Name part for a GLOBAL waystone (no UUID, no parentheses).
     * Falls back to UUID string if unknown or not GLOBAL; returns empty if null uid.
     */
    public static String getWaystoneNameOnly(MinecraftServer server, UUID waystoneUid) {
        if (waystoneUid == null) return "";
        for (WaystoneEntry e : getEveryoneWaystones(server)) {
            if (e.uuid.equals(waystoneUid)) {
                return (e.name != null && !e.name.isBlank()) ? e.name : waystoneUid.toString();
            }
        }
        return waystoneUid.toString();
    }

    // ---- Internal ----

    private static List<WaystoneEntry> getEveryoneWaystones(MinecraftServer server) {
        if (server == null) return List.of();
        List<WaystoneEntry> out = new ArrayList<>();
        // Any exception from the waystones API yields the entries gathered so far, possibly none,
        // so callers treat failure as "no GLOBAL waystones".
        try {
            // The list is rebuilt from the API on every call, so results reflect the current
            // visibility and validity of each waystone.
            Collection<Waystone> all = WaystonesAPI.getAllWaystones(server);
            if (all == null) return out;
            for (Waystone w : all) {
                if (w == null || !w.isValid()) continue;
                if (w.getVisibility() == WaystoneVisibility.GLOBAL) {
                    out.add(toEntry(w));
                }
            }
        } catch (Exception ignored) {}
        return out;
    }

    private static WaystoneEntry toEntry(Waystone w) {
        // Defaults to "" so a waystone without a name still yields an entry that can be matched by
        // UUID.
        String nm = "";
        if (w.getName() != null) {
            nm = w.getName().getString();
        }
        return new WaystoneEntry(w.getWaystoneUid(), nm);
    }

    private static final class WaystoneEntry {
        final UUID uuid;
        final String name;
        WaystoneEntry(UUID uuid, String name) {
            this.uuid = uuid;
            // Names are trimmed here and the token is trimmed in the resolver, so " Home " and
            // "Home" compare equal; a null name becomes "".
            this.name = name != null ? name.trim() : "";
        }
    }
}
