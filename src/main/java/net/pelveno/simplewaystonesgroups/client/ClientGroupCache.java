/*
 * Keeps the client's copy of waystone groups in two static maps: player groups, which can be
 * edited, and server groups, which are read-only. Each map goes from a bare group name to an
 * ordered list of waystone UUIDs. Callers pass either a "server:"/"player:" key or a bare name;
 * keyToName strips the prefix, and the prefix picks the map, while bare names check server groups
 * first. receiveSync replaces both maps but keeps the local list of one sync-locked group, and
 * loadFromLocal replaces only the player map. The local edit methods change only the player map
 * and notify through onChange.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Client-side cache of group -> list of waystone UUIDs (in order).
 * Holds player-defined and server-wide groups.
 * Keys: "server:NAME", "player:NAME", or a bare name. Writes only for player groups.
 */
public class ClientGroupCache {
	public static final String PREFIX_SERVER = "server:";
	public static final String PREFIX_PLAYER = "player:";

	/**
	 * Keys are stored without a prefix, and every lookup passes its argument through keyToName
	 * before reading either map.
	 */
	private static final Map<String, List<UUID>> playerGroups = new HashMap<>();
	private static final Map<String, List<UUID>> serverGroups = new HashMap<>();
	/**
	 * Runs only at the end of receiveSync, just before onChange.
	 */
	private static Runnable onSyncReceived;
	/**
	 * Fired by receiveSync and by the local edits, but not by loadFromLocal or clear.
	 */
	private static Runnable onChange;
	/**
	 * Bare name of a player group whose local list outlives a server sync; null means no group is
	 * locked.
	 */
	private static String syncLockGroup;

	public static void setOnSyncReceived(Runnable r) {
		onSyncReceived = r;
	}

	/**
	 * A null or blank name clears the lock. For example, "player: Base " becomes " Base " and is
	 * stored trimmed as "Base".
	 */
	public static void setSyncLockGroup(String groupKeyOrName) {
		String name = keyToName(groupKeyOrName);
		syncLockGroup = (name == null || name.isBlank()) ? null : name.trim();
	}

	/** Convert cache key (server:X, player:Y) to group name for display/storage. */
	public static String keyToName(String keyOrName) {
		if (keyOrName == null) return null;
		// Bare names fall through unchanged, so a bare name is ambiguous between the two maps
		// until a lookup resolves it.
		if (keyOrName.startsWith(PREFIX_SERVER)) return keyOrName.substring(PREFIX_SERVER.length());
		if (keyOrName.startsWith(PREFIX_PLAYER)) return keyOrName.substring(PREFIX_PLAYER.length());
		return keyOrName;
	}

	public static String serverKey(String groupName) {
		return groupName == null ? null : PREFIX_SERVER + groupName;
	}

	public static String playerKey(String groupName) {
		return groupName == null ? null : PREFIX_PLAYER + groupName;
	}

	public static void receiveSync(Map<String, List<UUID>> newPlayerGroups, Map<String, List<UUID>> newServerGroups) {
		// The locked group's list is copied before the clear below, because the clear would
		// otherwise lose it.
		List<UUID> lockedGroupData = null;
		if (syncLockGroup != null) {
			List<UUID> existing = playerGroups.get(syncLockGroup);
			if (existing != null) lockedGroupData = new ArrayList<>(existing);
		}
		playerGroups.clear();
		if (newPlayerGroups != null) {
			for (Map.Entry<String, List<UUID>> e : newPlayerGroups.entrySet()) {
				// When the server also sends the locked group, the local copy wins. Other lists
				// are copied so that later local edits never touch the caller's lists.
				if (syncLockGroup != null && syncLockGroup.equals(e.getKey()) && lockedGroupData != null) {
					playerGroups.put(e.getKey(), lockedGroupData);
				} else {
					playerGroups.put(e.getKey(), new ArrayList<>(e.getValue()));
				}
			}
		}
		// If the server omitted the locked group, the local copy is re-added. If the group did not
		// exist locally, lockedGroupData is null and the server version, if any, is kept.
		if (syncLockGroup != null && lockedGroupData != null && !playerGroups.containsKey(syncLockGroup)) {
			playerGroups.put(syncLockGroup, lockedGroupData);
		}
		serverGroups.clear();
		if (newServerGroups != null) {
			for (Map.Entry<String, List<UUID>> e : newServerGroups.entrySet()) {
				serverGroups.put(e.getKey(), new ArrayList<>(e.getValue()));
			}
		}
		if (onSyncReceived != null) onSyncReceived.run();
		if (onChange != null) onChange.run();
	}

	public static void setOnChange(Runnable r) {
		onChange = r;
	}

	/**
	 * Holds player groups only, with each list copied so callers cannot change the cache. It has
	 * the same shape that ClientGroupPersistence.save accepts.
	 */
	public static Map<String, List<UUID>> getSnapshot() {
		Map<String, List<UUID>> out = new HashMap<>();
		for (Map.Entry<String, List<UUID>> e : playerGroups.entrySet()) {
			out.put(e.getKey(), new ArrayList<>(e.getValue()));
		}
		return out;
	}

	/**
	 * Replaces only the player groups. Server groups and the sync lock stay as they are, and no
	 * callback runs.
	 */
	public static void loadFromLocal(Map<String, List<UUID>> data) {
		playerGroups.clear();
		if (data != null) {
			for (Map.Entry<String, List<UUID>> e : data.entrySet()) {
				playerGroups.put(e.getKey(), new ArrayList<>(e.getValue()));
			}
		}
	}

	/** Whether the key is server-wide (read-only) vs player-defined (editable). */
	public static boolean isServerGroup(String keyOrName) {
		// A prefix decides the answer without checking that the group exists, so "server:Missing"
		// gives true. A bare name gives true only if a server group has that name.
		if (keyOrName == null) return false;
		if (keyOrName.startsWith(PREFIX_SERVER)) return true;
		if (keyOrName.startsWith(PREFIX_PLAYER)) return false;
		return serverGroups.containsKey(keyOrName);
	}

	public static Set<String> getServerGroupNames() {
		return new HashSet<>(serverGroups.keySet());
	}

	public static Set<String> getPlayerGroupNames() {
		return new HashSet<>(playerGroups.keySet());
	}

	/** All group keys in prefixed form: server:X, player:Y. */
	public static Set<String> getValidSelectionKeys() {
		// A name present in both maps produces two keys, "server:X" and "player:X".
		Set<String> keys = new HashSet<>();
		for (String name : serverGroups.keySet()) {
			keys.add(serverKey(name));
		}
		for (String name : playerGroups.keySet()) {
			keys.add(playerKey(name));
		}
		return keys;
	}

	public static Set<String> getGroupNames() {
		// Returns bare names; a name used by both maps appears once.
		Set<String> out = new HashSet<>(playerGroups.keySet());
		out.addAll(serverGroups.keySet());
		return out;
	}

	public static boolean isInGroup(UUID waystoneUid, String keyOrName) {
		if (keyOrName == null || keyOrName.isEmpty()) return false;
		String name = keyToName(keyOrName);
		// A prefixed key searches only its own map, so "player:X" never matches server group X.
		if (keyOrName.startsWith(PREFIX_SERVER)) {
			List<UUID> list = serverGroups.get(name);
			return list != null && list.contains(waystoneUid);
		}
		if (keyOrName.startsWith(PREFIX_PLAYER)) {
			List<UUID> list = playerGroups.get(name);
			return list != null && list.contains(waystoneUid);
		}
		// Key without prefix: check server groups first, then player groups
		List<UUID> list = serverGroups.get(name);
		if (list != null && list.contains(waystoneUid)) return true;
		list = playerGroups.get(name);
		return list != null && list.contains(waystoneUid);
	}

	public static List<UUID> getWaystonesInGroup(String keyOrName) {
		// Always returns a copy. An empty key, or a bare name found in neither map, returns
		// Collections.emptyList(), which is immutable, while a prefixed miss returns a new
		// ArrayList.
		if (keyOrName == null || keyOrName.isEmpty()) return Collections.emptyList();
		String name = keyToName(keyOrName);
		if (keyOrName.startsWith(PREFIX_SERVER)) {
			List<UUID> list = serverGroups.get(name);
			return list != null ? new ArrayList<>(list) : new ArrayList<>();
		}
		if (keyOrName.startsWith(PREFIX_PLAYER)) {
			List<UUID> list = playerGroups.get(name);
			return list != null ? new ArrayList<>(list) : new ArrayList<>();
		}
		// Key without prefix: server groups take precedence
		List<UUID> list = serverGroups.get(name);
		if (list != null) return new ArrayList<>(list);
		list = playerGroups.get(name);
		return list != null ? new ArrayList<>(list) : Collections.emptyList();
	}

	public static void addToGroupLocal(String groupKeyOrName, UUID waystoneUid) {
		// Server keys are refused here; the bare-name check against serverGroups below also blocks
		// adding to a server group by name.
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		String name = keyToName(groupKeyOrName);
		if (name == null || name.isBlank()) return;
		// The name is trimmed, so "player: Farm " writes to "Farm" and creates it if absent.
		name = name.trim();
		if (serverGroups.containsKey(name)) return;
		List<UUID> list = playerGroups.computeIfAbsent(name, k -> new ArrayList<>());
		// A duplicate is not added again, but onChange still runs.
		if (!list.contains(waystoneUid)) list.add(waystoneUid);
		if (onChange != null) onChange.run();
	}

	public static void removeFromGroupLocal(String groupKeyOrName, UUID waystoneUid) {
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		// Unlike addToGroupLocal, the name is not trimmed here, so it must match the stored key
		// exactly.
		String name = keyToName(groupKeyOrName);
		if (name == null) return;
		List<UUID> list = playerGroups.get(name);
		if (list != null) {
			list.remove(waystoneUid);
			// Removing the last waystone deletes the group. onChange runs whenever the group
			// exists, even if the UUID was not in it.
			if (list.isEmpty()) playerGroups.remove(name);
			if (onChange != null) onChange.run();
		}
	}

	public static void createGroupLocal(String groupName) {
		// Takes a bare name with no prefix stripping. An existing group is left untouched, but
		// onChange runs anyway.
		if (groupName == null || groupName.isBlank()) return;
		playerGroups.putIfAbsent(groupName.trim(), new ArrayList<>());
		if (onChange != null) onChange.run();
	}

	public static void deleteGroupLocal(String groupKeyOrName) {
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		String name = keyToName(groupKeyOrName);
		if (name == null) return;
		// onChange runs only when a group was actually removed.
		if (playerGroups.remove(name) != null) {
			if (onChange != null) onChange.run();
		}
	}

	public static void reorderMoveUp(String groupKeyOrName, UUID waystoneUid) {
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		String name = keyToName(groupKeyOrName);
		List<UUID> list = name != null ? playerGroups.get(name) : null;
		if (list == null) return;
		int i = list.indexOf(waystoneUid);
		// A result of -1 (absent) or 0 (already first) means nothing to do. For [a,b,c], moving c
		// gives i=2; removing leaves [a,b], and inserting at 1 gives [a,c,b].
		if (i <= 0) return;
		list.remove(i);
		list.add(i - 1, waystoneUid);
		if (onChange != null) onChange.run();
	}

	public static void reorderMoveDown(String groupKeyOrName, UUID waystoneUid) {
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		String name = keyToName(groupKeyOrName);
		List<UUID> list = name != null ? playerGroups.get(name) : null;
		if (list == null) return;
		int i = list.indexOf(waystoneUid);
		// A result of -1, or an index on the last element, stops here. For [a,b,c], moving a gives
		// i=0 and the list becomes [b,a,c].
		if (i < 0 || i >= list.size() - 1) return;
		list.remove(i);
		list.add(i + 1, waystoneUid);
		if (onChange != null) onChange.run();
	}

	public static void reorderMoveToFirst(String groupKeyOrName, UUID waystoneUid) {
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		String name = keyToName(groupKeyOrName);
		List<UUID> list = name != null ? playerGroups.get(name) : null;
		if (list == null) return;
		// remove returns false for an absent UUID, so nothing is reinserted and no callback runs.
		if (!list.remove(waystoneUid)) return;
		list.add(0, waystoneUid);
		if (onChange != null) onChange.run();
	}

	public static void reorderMoveToLast(String groupKeyOrName, UUID waystoneUid) {
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		String name = keyToName(groupKeyOrName);
		List<UUID> list = name != null ? playerGroups.get(name) : null;
		if (list == null) return;
		if (!list.remove(waystoneUid)) return;
		list.add(waystoneUid);
		if (onChange != null) onChange.run();
	}

	public static void setOrderLocal(String groupKeyOrName, List<UUID> orderedIds) {
		if (groupKeyOrName != null && groupKeyOrName.startsWith(PREFIX_SERVER)) return;
		String name = keyToName(groupKeyOrName);
		// Replaces the whole list and creates the group if it is absent. The list is copied, so
		// later changes to orderedIds do not reach the cache.
		if (name == null || name.isBlank() || orderedIds == null) return;
		playerGroups.put(name.trim(), new ArrayList<>(orderedIds));
		if (onChange != null) onChange.run();
	}

	/**
	 * Also drops both callbacks and the sync lock, so callers must register them again after
	 * clearing.
	 */
	public static void clear() {
		playerGroups.clear();
		serverGroups.clear();
		onSyncReceived = null;
		onChange = null;
		syncLockGroup = null;
	}
}
