/*
 * Exercises ClientGroupCache, which is static shared state, so every test starts and ends with
 * clear(), and the change callback counts notifications. A group key is either a bare name or a
 * name with a "player:" or "server:" prefix. The tests check how receiveSync merges server data
 * with a locked local group, that the client cannot edit server groups, how a key selects the kind
 * of group, and that local edits which change nothing send no notification.
 */
package net.pelveno.simplewaystonesgroups.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of the client's group cache that the screens rely on. */
class ClientGroupCacheTest {
    /**
     * c is never added in the edit test, so every move of c is a no-op there.
     */
    private final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
    /**
     * Counted by the onChange callback that start() installs.
     */
    private int changes;

    @BeforeEach
    void start() {
        // The cache is static, so clearing it before and after each test keeps tests from seeing
        // each other's groups.
        ClientGroupCache.clear();
        ClientGroupCache.setOnChange(() -> changes++);
    }

    @AfterEach
    void end() {
        ClientGroupCache.clear();
    }

    @Test
    void syncKeepsTheLockedGroupsLocalContents() {
        ClientGroupCache.setOrderLocal("Trips", List.of(b, a));
        ClientGroupCache.setOrderLocal("Other", List.of(a));
        // The lock key is trimmed after its prefix and names Trips. The sync therefore replaces
        // Other with the server's [c] but keeps the local [b, a] for Trips.
        ClientGroupCache.setSyncLockGroup("player:Trips ");
        ClientGroupCache.receiveSync(Map.of("Trips", List.of(a), "Other", List.of(c)), Map.of());
        assertEquals(Map.of("Trips", List.of(b, a), "Other", List.of(c)), ClientGroupCache.getSnapshot());
        ClientGroupCache.receiveSync(Map.of(), Map.of());
        assertEquals(Map.of("Trips", List.of(b, a)), ClientGroupCache.getSnapshot(), "kept though the server lacks it");

        // Moving the lock to New removes the protection from Trips, so the next sync takes the
        // server's map. A blank lock key locks nothing, and the empty sync that follows empties
        // the cache.
        ClientGroupCache.setSyncLockGroup("New");
        ClientGroupCache.receiveSync(Map.of("New", List.of(c)), Map.of());
        assertEquals(Map.of("New", List.of(c)), ClientGroupCache.getSnapshot(), "a lock without a local copy takes the server's");
        ClientGroupCache.setSyncLockGroup(" ");
        ClientGroupCache.receiveSync(Map.of(), Map.of());
        assertEquals(Map.of(), ClientGroupCache.getSnapshot());
    }

    @Test
    void serverGroupsAreNeverWrittenOrShadowed() {
        // Hubs arrives only as a server group. Every write below targets it by its bare, player:
        // or server: key, yet none of them changes it, and even the player: add creates no player
        // group of that name.
        ClientGroupCache.receiveSync(Map.of(), Map.of("Hubs", List.of(a)));
        ClientGroupCache.addToGroupLocal("Hubs", b);
        ClientGroupCache.addToGroupLocal("player:Hubs", b);
        ClientGroupCache.removeFromGroupLocal("server:Hubs", a);
        ClientGroupCache.deleteGroupLocal("server:Hubs");
        ClientGroupCache.setOrderLocal("server:Hubs", List.of());
        assertEquals(List.of(a), ClientGroupCache.getWaystonesInGroup("server:Hubs"));
        assertEquals(Set.of(), ClientGroupCache.getPlayerGroupNames());
        assertTrue(ClientGroupCache.isServerGroup("Hubs"));
        assertFalse(ClientGroupCache.isServerGroup("player:Hubs"));
    }

    @Test
    void keysChooseTheKindOfGroup() {
        // keyToName strips only the first prefix, so "server:player:A" yields "player:A".
        assertEquals("player:A", ClientGroupCache.keyToName("server:player:A"));
        ClientGroupCache.receiveSync(Map.of("Same", List.of(b), "Mine", List.of(c)), Map.of("Same", List.of(a)));
        assertEquals(List.of(a), ClientGroupCache.getWaystonesInGroup("Same"), "a bare name prefers the server group");
        assertEquals(List.of(b), ClientGroupCache.getWaystonesInGroup("player:Same"));
        assertTrue(ClientGroupCache.isInGroup(b, "Same"), "but still finds the player group's waystone");
        assertFalse(ClientGroupCache.isInGroup(b, "server:Same"));
        assertTrue(ClientGroupCache.isInGroup(c, "Mine"));
        // Selection keys always carry a prefix, one key per group, so the shared name Same yields
        // both server:Same and player:Same.
        assertEquals(Set.of("server:Same", "player:Same", "player:Mine"), ClientGroupCache.getValidSelectionKeys());
    }

    @Test
    void localEditsChangeOnlyWhatTheyCan() {
        // Keys are trimmed, so " Trips " creates Trips. b is added twice through two forms of the
        // key but is stored once, which gives [a, b].
        ClientGroupCache.addToGroupLocal(" Trips ", a);
        ClientGroupCache.addToGroupLocal("player:Trips", b);
        ClientGroupCache.addToGroupLocal("Trips", b);
        assertEquals(Map.of("Trips", List.of(a, b)), ClientGroupCache.getSnapshot());
        changes = 0;
        // Each of these calls leaves the cache as it was: a is already first, b is already last, c
        // is not in the group, and Nothing is not a group.
        ClientGroupCache.reorderMoveUp("Trips", a);
        ClientGroupCache.reorderMoveDown("Trips", b);
        ClientGroupCache.reorderMoveToFirst("Trips", c);
        ClientGroupCache.reorderMoveToLast("Trips", c);
        ClientGroupCache.deleteGroupLocal("Nothing");
        assertEquals(0, changes, "no-ops report no change");
        // The changes counted from here are this move and the two removals, 3 in total. Removing
        // the last waystone also deletes the group.
        ClientGroupCache.reorderMoveToLast("Trips", a);
        assertEquals(List.of(b, a), ClientGroupCache.getWaystonesInGroup("Trips"));
        ClientGroupCache.removeFromGroupLocal("Trips", a);
        ClientGroupCache.removeFromGroupLocal("Trips", b);
        assertEquals(Map.of(), ClientGroupCache.getSnapshot(), "the last removal deletes the group");
        assertEquals(3, changes);
    }
}
